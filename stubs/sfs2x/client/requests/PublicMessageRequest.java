/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package sfs2x.client.requests;

import sfs2x.client.InMemoryServer;
import sfs2x.client.SmartFox;

public class PublicMessageRequest implements IRequest {
	private final String mMessage;

	public PublicMessageRequest(final String pMessage) {
		mMessage = pMessage;
	}

	@Override
	public void execute(final InMemoryServer pServer, final SmartFox pSender) {
		pServer.publicMessage(pSender, mMessage);
	}
}
