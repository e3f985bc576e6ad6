/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
	public SFSException(final String pMessage) {
		super(pMessage);
	}
}
