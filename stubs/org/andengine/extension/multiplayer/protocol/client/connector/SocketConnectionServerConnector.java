/* Stand-in for AndEngine's multiplayer extension (not served by any registry): a small working
 * replacement that sends its messages over real TCP sockets and finds servers over UDP. */
package org.andengine.extension.multiplayer.protocol.client.connector;

import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;

public class SocketConnectionServerConnector extends ServerConnector<SocketConnection> {
	public interface ISocketConnectionServerConnectorListener {
		void onStarted(ServerConnector<SocketConnection> pConnector);

		void onTerminated(ServerConnector<SocketConnection> pConnector);
	}

	private final ISocketConnectionServerConnectorListener mListener;

	public SocketConnectionServerConnector(final SocketConnection pConnection, final ISocketConnectionServerConnectorListener pListener) {
		super(pConnection);
		mListener = pListener;
	}

	@Override
	public void onStarted() {
		mListener.onStarted(this);
	}

	@Override
	public void onTerminated() {
		mListener.onTerminated(this);
	}
}
