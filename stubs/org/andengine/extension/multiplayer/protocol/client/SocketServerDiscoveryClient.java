/* Stand-in for AndEngine's multiplayer extension (not served by any registry): a small working
 * replacement that sends its messages over real TCP sockets and finds servers over UDP. */
package org.andengine.extension.multiplayer.protocol.client;

import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/** Sends one datagram to the discovery address and waits on its own port for a server's answer. */
public class SocketServerDiscoveryClient<T extends IDiscoveryData> {
	private static final int TIMEOUT_MILLIS = 5000;

	public interface ISocketServerDiscoveryClientListener<T extends IDiscoveryData> {
		void onDiscovery(SocketServerDiscoveryClient<T> pSocketServerDiscoveryClient, T pDiscoveryData);

		void onTimeout(SocketServerDiscoveryClient<T> pSocketServerDiscoveryClient, SocketTimeoutException pSocketTimeoutException);

		void onException(SocketServerDiscoveryClient<T> pSocketServerDiscoveryClient, Throwable pThrowable);
	}

	private final InetAddress mDiscoveryAddress;
	private final int mDiscoveryPort;
	private final int mLocalPort;
	private final Class<T> mDiscoveryDataClass;
	private final ISocketServerDiscoveryClientListener<T> mListener;
	private DatagramSocket mDatagramSocket;

	public SocketServerDiscoveryClient(final byte[] pDiscoveryIPAddress, final int pDiscoveryPort, final int pLocalPort, final Class<T> pDiscoveryDataClass, final ISocketServerDiscoveryClientListener<T> pListener) throws java.net.UnknownHostException {
		mDiscoveryAddress = InetAddress.getByAddress(pDiscoveryIPAddress);
		mDiscoveryPort = pDiscoveryPort;
		mLocalPort = pLocalPort;
		mDiscoveryDataClass = pDiscoveryDataClass;
		mListener = pListener;
	}

	public void discoverAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				discover();
			}
		}).start();
	}

	/**
	 * Runs on the thread from discoverAsync: it sends a one-byte datagram, waits at most
	 * TIMEOUT_MILLIS for a single reply, builds T through its no-argument constructor, reads the
	 * reply into it, and then closes the socket.
	 */
	private void discover() {
		try {
			mDatagramSocket = new DatagramSocket(null);
			mDatagramSocket.setReuseAddress(true);
			mDatagramSocket.setBroadcast(true);
			mDatagramSocket.bind(new InetSocketAddress(mLocalPort));
			mDatagramSocket.setSoTimeout(TIMEOUT_MILLIS);
			final byte[] request = new byte[] { 1 };
			mDatagramSocket.send(new DatagramPacket(request, request.length, mDiscoveryAddress, mDiscoveryPort));
			final byte[] buffer = new byte[1024];
			final DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			mDatagramSocket.receive(response);
			final T discoveryData = mDiscoveryDataClass.getDeclaredConstructor().newInstance();
			discoveryData.read(new DataInputStream(new ByteArrayInputStream(response.getData(), 0, response.getLength())));
			mListener.onDiscovery(this, discoveryData);
		} catch (final SocketTimeoutException e) {
			mListener.onTimeout(this, e);
		} catch (final Throwable t) {
			mListener.onException(this, t);
		} finally {
			terminate();
		}
	}

	public void terminate() {
		if (mDatagramSocket != null) {
			mDatagramSocket.close();
		}
	}
}
