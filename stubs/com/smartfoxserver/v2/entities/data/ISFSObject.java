/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package com.smartfoxserver.v2.entities.data;

public interface ISFSObject {
	int getInt(String pKey);

	String getUtfString(String pKey);

	void putInt(String pKey, int pValue);

	void putUtfString(String pKey, String pValue);
}
