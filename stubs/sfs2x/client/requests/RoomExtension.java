/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package sfs2x.client.requests;

public class RoomExtension {
	private final String mId, mClassName;

	public RoomExtension(final String pId, final String pClassName) {
		mId = pId;
		mClassName = pClassName;
	}
}
