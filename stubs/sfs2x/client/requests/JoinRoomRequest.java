/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package sfs2x.client.requests;

import sfs2x.client.InMemoryServer;
import sfs2x.client.SmartFox;

/** Joins a room by name; by default the last joined room is left. */
public class JoinRoomRequest implements IRequest {
	private final String mRoomName, mPassword;
	private final Integer mRoomIdToLeave;

	public JoinRoomRequest(final String pRoomName) {
		this(pRoomName, "", null);
	}

	public JoinRoomRequest(final String pRoomName, final String pPassword) {
		this(pRoomName, pPassword, null);
	}

	public JoinRoomRequest(final String pRoomName, final String pPassword, final Integer pRoomIdToLeave) {
		mRoomName = pRoomName;
		mPassword = pPassword;
		mRoomIdToLeave = pRoomIdToLeave;
	}

	@Override
	public void execute(final InMemoryServer pServer, final SmartFox pSender) {
		pServer.joinRoom(pSender, mRoomName, mPassword, mRoomIdToLeave);
	}
}
