/* Stand-in for AndEngine's multiplayer extension (not served by any registry): a small working
 * replacement that sends its messages over real TCP sockets and finds servers over UDP. */
package org.andengine.extension.multiplayer.protocol.server.connector;

import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;

import java.io.IOException;

public class SocketConnectionClientConnector extends ClientConnector<SocketConnection> {
	public interface ISocketConnectionClientConnectorListener {
		void onStarted(ClientConnector<SocketConnection> pConnector);

		void onTerminated(ClientConnector<SocketConnection> pConnector);
	}

	private ISocketConnectionClientConnectorListener mListener;
	private Runnable mOnTerminated;

	public SocketConnectionClientConnector(final SocketConnection pConnection) throws IOException {
		super(pConnection);
	}

	/** Set by the server that accepted the connection. */
	public void setListener(final ISocketConnectionClientConnectorListener pListener, final Runnable pOnTerminated) {
		mListener = pListener;
		mOnTerminated = pOnTerminated;
	}

	@Override
	public void onStarted() {
		if (mListener != null) {
			mListener.onStarted(this);
		}
	}

	@Override
	public void onTerminated() {
		if (mOnTerminated != null) {
			mOnTerminated.run();
		}
		if (mListener != null) {
			mListener.onTerminated(this);
		}
	}
}
