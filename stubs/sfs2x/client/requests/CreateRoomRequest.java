/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package sfs2x.client.requests;

import sfs2x.client.InMemoryServer;
import sfs2x.client.SmartFox;
import sfs2x.client.entities.Room;

public class CreateRoomRequest implements IRequest {
	private final RoomSettings mSettings;
	private final boolean mAutoJoin;
	private final Room mRoomToLeave;

	public CreateRoomRequest(final RoomSettings pSettings, final boolean pAutoJoin, final Room pRoomToLeave) {
		mSettings = pSettings;
		mAutoJoin = pAutoJoin;
		mRoomToLeave = pRoomToLeave;
	}

	@Override
	public void execute(final InMemoryServer pServer, final SmartFox pSender) {
		pServer.createRoom(pSender, mSettings, mAutoJoin, mRoomToLeave);
	}
}
