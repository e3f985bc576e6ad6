/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.InMemoryServer;
import sfs2x.client.SmartFox;
import sfs2x.client.entities.Room;

/** A command for the server's game extension, which is not rebuilt: the server keeps it. */
public class ExtensionRequest implements IRequest {
	private final String mCommand;
	private final ISFSObject mParams;
	private final Room mRoom;

	public ExtensionRequest(final String pCommand, final ISFSObject pParams) {
		this(pCommand, pParams, null);
	}

	public ExtensionRequest(final String pCommand, final ISFSObject pParams, final Room pRoom) {
		mCommand = pCommand;
		mParams = pParams;
		mRoom = pRoom;
	}

	public String getCommand() {
		return mCommand;
	}

	public ISFSObject getParams() {
		return mParams;
	}

	public Room getRoom() {
		return mRoom;
	}

	@Override
	public void execute(final InMemoryServer pServer, final SmartFox pSender) {
		pServer.keepExtensionRequest(this);
	}
}
