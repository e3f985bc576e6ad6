/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package com.smartfoxserver.v2.entities.data;

import java.util.HashMap;

public class SFSObject implements ISFSObject {
	private final HashMap<String, Object> mData = new HashMap<String, Object>();

	@Override
	public int getInt(final String pKey) {
		return (Integer) mData.get(pKey);
	}

	@Override
	public String getUtfString(final String pKey) {
		return (String) mData.get(pKey);
	}

	@Override
	public void putInt(final String pKey, final int pValue) {
		mData.put(pKey, pValue);
	}

	@Override
	public void putUtfString(final String pKey, final String pValue) {
		mData.put(pKey, pValue);
	}
}
