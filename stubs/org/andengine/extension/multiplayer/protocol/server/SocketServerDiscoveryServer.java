/* Stand-in for AndEngine's multiplayer extension (not served by any registry): a small working
 * replacement that sends its messages over real TCP sockets and finds servers over UDP. */
package org.andengine.extension.multiplayer.protocol.server;

import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** Answers every datagram on its port with its discovery data, sent back to the asking address and port. */
public abstract class SocketServerDiscoveryServer<T extends IDiscoveryData> extends Thread {
	public interface ISocketServerDiscoveryServerListener<T extends IDiscoveryData> {
		void onStarted(SocketServerDiscoveryServer<T> pSocketServerDiscoveryServer);

		void onTerminated(SocketServerDiscoveryServer<T> pSocketServerDiscoveryServer);

		void onException(SocketServerDiscoveryServer<T> pSocketServerDiscoveryServer, Throwable pThrowable);

		void onDiscovered(SocketServerDiscoveryServer<T> pSocketServerDiscoveryServer, InetAddress pInetAddress, int pPort);
	}

	private final int mDiscoveryPort;
	private final ISocketServerDiscoveryServerListener<T> mListener;
	private DatagramSocket mDatagramSocket;
	private volatile boolean mTerminated;

	public SocketServerDiscoveryServer(final int pDiscoveryPort, final ISocketServerDiscoveryServerListener<T> pListener) {
		mDiscoveryPort = pDiscoveryPort;
		mListener = pListener;
	}

	protected abstract T onCreateDiscoveryResponse();

	@Override
	public void run() {
		try {
			mDatagramSocket = new DatagramSocket(null);
			mDatagramSocket.setReuseAddress(true);
			mDatagramSocket.bind(new InetSocketAddress(mDiscoveryPort));
			mListener.onStarted(this);
			final byte[] buffer = new byte[1024];
			while (!mTerminated) {
				final DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				// Blocks until a datagram arrives; terminate unblocks it by closing the socket,
				// and the flag keeps the resulting exception unreported.
				mDatagramSocket.receive(request);
				mListener.onDiscovered(this, request.getAddress(), request.getPort());
				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Each request gets a newly built response, sent back to the sender's own address
				// and port.
				onCreateDiscoveryResponse().write(new DataOutputStream(bytes));
				final byte[] response = bytes.toByteArray();
				mDatagramSocket.send(new DatagramPacket(response, response.length, request.getAddress(), request.getPort()));
			}
		} catch (final IOException e) {
			if (!mTerminated) {
				mListener.onException(this, e);
			}
		} finally {
			terminate();
			mListener.onTerminated(this);
		}
	}

	public void terminate() {
		mTerminated = true;
		if (mDatagramSocket != null) {
			mDatagramSocket.close();
		}
	}
}
