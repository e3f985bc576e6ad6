/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package sfs2x.client.requests;

import sfs2x.client.InMemoryServer;
import sfs2x.client.SmartFox;

public class LoginRequest implements IRequest {
	private final String mUserName, mPassword, mZoneName;

	public LoginRequest(final String pUserName, final String pPassword, final String pZoneName) {
		mUserName = pUserName;
		mPassword = pPassword;
		mZoneName = pZoneName;
	}

	@Override
	public void execute(final InMemoryServer pServer, final SmartFox pSender) {
		pServer.login(pSender, mUserName, mZoneName);
	}
}
