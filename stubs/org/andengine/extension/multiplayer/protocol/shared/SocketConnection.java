/* Stand-in for AndEngine's multiplayer extension (not served by any registry): a small working
 * replacement that sends its messages over real TCP sockets and finds servers over UDP. */
package org.andengine.extension.multiplayer.protocol.shared;

import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/** One TCP connection: its thread reads flagged messages and hands them to its connector. */
public class SocketConnection extends Thread {
	/** What the connection tells its connector. */
	public interface IConnectionListener {
		void onStarted();

		void onMessage(short pFlag, DataInputStream pDataInputStream) throws IOException;

		void onTerminated();
	}

	private final Socket mSocket;
	private final DataInputStream mDataInputStream;
	private final DataOutputStream mDataOutputStream;
	private IConnectionListener mConnectionListener;
	private volatile boolean mTerminated;

	public SocketConnection(final Socket pSocket) throws IOException {
		mSocket = pSocket;
		mDataInputStream = new DataInputStream(new BufferedInputStream(pSocket.getInputStream()));
		mDataOutputStream = new DataOutputStream(new BufferedOutputStream(pSocket.getOutputStream()));
	}

	public Socket getSocket() {
		return mSocket;
	}

	public void setConnectionListener(final IConnectionListener pConnectionListener) {
		mConnectionListener = pConnectionListener;
	}

	@Override
	public void run() {
		mConnectionListener.onStarted();
		try {
			while (!mTerminated) {
				mConnectionListener.onMessage(mDataInputStream.readShort(), mDataInputStream);
			}
		} catch (final IOException e) {
			// the other side closed the connection, or this side terminated it
		} finally {
			terminate();
			mConnectionListener.onTerminated();
		}
	}

	public synchronized void sendMessage(final IMessage pMessage) throws IOException {
		mDataOutputStream.writeShort(pMessage.getFlag());
		pMessage.write(mDataOutputStream);
		mDataOutputStream.flush();
	}

	public void terminate() {
		mTerminated = true;
		try {
			mSocket.close();
		} catch (final IOException e) {
			// already closed
		}
	}
}
