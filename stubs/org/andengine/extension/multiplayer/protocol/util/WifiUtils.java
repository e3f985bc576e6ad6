/* Stand-in for AndEngine's multiplayer extension (not served by any registry): a small working
 * replacement that sends its messages over real TCP sockets and finds servers over UDP. */
package org.andengine.extension.multiplayer.protocol.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.net.UnknownHostException;

/** This device's WiFi address and its network's broadcast address, from the WiFi service. */
public class WifiUtils {
	private static WifiManager getWifiManager(final Context pContext) {
		return (WifiManager) pContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** Android gives IPv4 addresses as ints with the first byte lowest. */
	private static byte[] toBytes(final int pAddress) {
		return new byte[] { (byte) pAddress, (byte) (pAddress >> 8), (byte) (pAddress >> 16), (byte) (pAddress >> 24) };
	}

	public static byte[] getWifiIPv4AddressRaw(final Context pContext) {
		return toBytes(getWifiManager(pContext).getConnectionInfo().getIpAddress());
	}

	public static String getWifiIPv4Address(final Context pContext) throws UnknownHostException {
		return IPUtils.ipAddressToString(getWifiIPv4AddressRaw(pContext));
	}

	public static byte[] getBroadcastIPAddressRaw(final Context pContext) {
		final DhcpInfo dhcp = getWifiManager(pContext).getDhcpInfo();
		return toBytes((dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask);
	}
}
