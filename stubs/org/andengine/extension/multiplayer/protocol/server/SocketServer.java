/* Stand-in for AndEngine's multiplayer extension (not served by any registry): a small working
 * replacement that sends its messages over real TCP sockets and finds servers over UDP. */
package org.andengine.extension.multiplayer.protocol.server;

import org.andengine.extension.multiplayer.protocol.adt.message.server.IServerMessage;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector.ISocketConnectionClientConnectorListener;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

/** Accepts TCP connections on its port, each with a client connector, and sends to all of them. */
public abstract class SocketServer<CC extends SocketConnectionClientConnector> extends Thread {
	public interface ISocketServerListener<CC extends SocketConnectionClientConnector> {
		void onStarted(SocketServer<CC> pSocketServer);

		void onTerminated(SocketServer<CC> pSocketServer);

		void onException(SocketServer<CC> pSocketServer, Throwable pThrowable);
	}

	private final int mPort;
	private final ISocketConnectionClientConnectorListener mClientConnectorListener;
	private final ISocketServerListener<CC> mSocketServerListener;
	private final ArrayList<CC> mClientConnectors = new ArrayList<CC>();
	private ServerSocket mServerSocket;
	private volatile boolean mTerminated;

	public SocketServer(final int pPort, final ISocketConnectionClientConnectorListener pClientConnectorListener, final ISocketServerListener<CC> pSocketServerListener) {
		mPort = pPort;
		mClientConnectorListener = pClientConnectorListener;
		mSocketServerListener = pSocketServerListener;
	}

	protected abstract CC newClientConnector(SocketConnection pSocketConnection) throws IOException;

	@Override
	public void run() {
		try {
			mServerSocket = new ServerSocket();
			mServerSocket.setReuseAddress(true);
			mServerSocket.bind(new InetSocketAddress(mPort));
			mSocketServerListener.onStarted(this);
			while (!mTerminated) {
				final CC clientConnector = newClientConnector(new SocketConnection(mServerSocket.accept()));
				synchronized (mClientConnectors) {
					mClientConnectors.add(clientConnector);
				}
				clientConnector.setListener(mClientConnectorListener, new Runnable() {
					@Override
					public void run() {
						synchronized (mClientConnectors) {
							mClientConnectors.remove(clientConnector);
						}
					}
				});
				clientConnector.getConnection().start();
			}
		} catch (final IOException e) {
			// Closing the server socket in terminate makes the blocked accept throw, so the flag
			// keeps that expected exception from being reported.
			if (!mTerminated) {
				mSocketServerListener.onException(this, e);
			}
		} finally {
			terminate();
			mSocketServerListener.onTerminated(this);
		}
	}

	public void sendBroadcastServerMessage(final IServerMessage pServerMessage) throws IOException {
		synchronized (mClientConnectors) {
			for (final CC clientConnector : mClientConnectors) {
				clientConnector.sendServerMessage(pServerMessage);
			}
		}
	}

	public void terminate() {
		if (mTerminated) {
			return;
		}
		mTerminated = true;
		try {
			if (mServerSocket != null) {
				mServerSocket.close();
			}
		} catch (final IOException e) {
			// already closed
		}
		synchronized (mClientConnectors) {
			// Goes over a copy because terminating a connector can run its removal callback, which
			// takes this same lock on this thread and removes from the list.
			for (final CC clientConnector : new ArrayList<CC>(mClientConnectors)) {
				clientConnector.terminate();
			}
		}
	}
}
