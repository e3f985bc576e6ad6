/*
 * Runs one Bluetooth link through up to four worker threads: two accept threads listen for a host,
 * a connect thread dials out for a client, and a connected thread reads and writes once a socket
 * is open. start() begins listening and connect() begins dialling. Whichever thread first gets a
 * socket calls connected(), which cancels every other thread and starts the reader. The thread
 * fields and mState are read and changed only under the service's monitor, and each state change
 * is posted to the handler. stop() tears everything down, and write() forwards a message only
 * while connected.
 */
package ch.weltarel.swissjass;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * The Bluetooth link of a two-device game: the host listens for an RFCOMM connection, the client
 * connects to the host. Each write goes out as one length-prefixed frame, so each read hands the
 * handler one whole message. The handler gets: 1 state change (state in arg1), 2 read (bytes in
 * obj, count in arg1), 4 device name ("device_name"), 5 toast ("toast", "Action" 0 = finish).
 */
public class BluetoothService {
	/**
	 * The values of mState; setState sends the new one in arg1 of MESSAGE_STATE_CHANGE, so the UI
	 * can compare against these constants.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	private static final String NAME_SECURE = "SwissJassSecure";
	private static final String NAME_INSECURE = "SwissJassInsecure";
	/**
	 * Each socket kind has its own service record, and the client dials the UUID that matches its
	 * pSecure flag, so a secure client only reaches the host's secure accept thread.
	 */
	private static final UUID UUID_SECURE = UUID.fromString("5a3c2f0e-8d7b-4a51-9c1e-6b2d4f8a9e01");
	private static final UUID UUID_INSECURE = UUID.fromString("5a3c2f0e-8d7b-4a51-9c1e-6b2d4f8a9e02");

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private AcceptThread mSecureAcceptThread;
	private AcceptThread mInsecureAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/**
	 * Guarded by the service's monitor: the worker threads read it only inside synchronized
	 * (BluetoothService.this).
	 */
	private int mState = STATE_NONE;

	public BluetoothService(Context pContext, Handler pHandler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = pHandler;
	}

	/**
	 * Posting through the handler delivers the change on the handler's thread, even when a worker
	 * thread calls this through fail or connected.
	 */
	private synchronized void setState(int pState) {
		mState = pState;
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, pState, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Accept threads are left running here, so start and connect can drop an outgoing attempt or a
	 * live link while any listening goes on.
	 */
	private synchronized void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private synchronized void cancelAcceptThreads() {
		if (mSecureAcceptThread != null) {
			mSecureAcceptThread.cancel();
			mSecureAcceptThread = null;
		}
		if (mInsecureAcceptThread != null) {
			mInsecureAcceptThread.cancel();
			mInsecureAcceptThread = null;
		}
	}

	/** Listens for a client, on a secure and an insecure socket. */
	public synchronized void start() {
		// Accept threads are created only where none exist, so calling start again while listening
		// keeps the same server sockets.
		cancelThreads();
		setState(STATE_LISTEN);
		if (mSecureAcceptThread == null) {
			mSecureAcceptThread = new AcceptThread(true);
			mSecureAcceptThread.start();
		}
		if (mInsecureAcceptThread == null) {
			mInsecureAcceptThread = new AcceptThread(false);
			mInsecureAcceptThread.start();
		}
	}

	public synchronized void connect(BluetoothDevice pDevice, boolean pSecure) {
		cancelThreads();
		mConnectThread = new ConnectThread(pDevice, pSecure);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * Runs on an accept thread or a connect thread. cancelAcceptThreads closes both server
	 * sockets, the caller's included; the accepted socket is a separate object and stays open.
	 * Closing the other server socket makes its blocked accept() throw, which ends that thread.
	 */
	private synchronized void connected(BluetoothSocket pSocket, BluetoothDevice pDevice) throws IOException {
		cancelThreads();
		cancelAcceptThreads();
		mConnectedThread = new ConnectedThread(pSocket);
		mConnectedThread.start();
		Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", pDevice.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		// Set last, so a write that comes in before the reader has started is dropped by write's
		// state check.
		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelThreads();
		cancelAcceptThreads();
		setState(STATE_NONE);
	}

	/** Sends one message; it is dropped unless connected. */
	public void write(byte[] pOut) {
		// The thread reference is copied under the lock and the write is done outside it, so a
		// slow socket write does not block state changes. ConnectedThread.write is itself
		// synchronized, so frames from concurrent callers do not interleave.
		ConnectedThread connectedThread;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			connectedThread = mConnectedThread;
		}
		connectedThread.write(pOut);
	}

	/**
	 * Reports a failed or lost link as a toast with Action 0, then drops to STATE_NONE; called
	 * from worker threads.
	 */
	private void fail(String pText) {
		Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString("toast", pText);
		bundle.putInt("Action", 0);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(STATE_NONE);
	}

	/**
	 * One instance per socket kind. accept() blocks until a client connects or cancel closes the
	 * server socket, and either way run ends after one outcome.
	 */
	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mServerSocket;

		AcceptThread(boolean pSecure) {
			BluetoothServerSocket socket = null;
			try {
				socket = pSecure ? mAdapter.listenUsingRfcommWithServiceRecord(NAME_SECURE, UUID_SECURE)
						: mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME_INSECURE, UUID_INSECURE);
			} catch (IOException e) {
				// no listening socket: this thread ends at once
			}
			mServerSocket = socket;
		}

		@Override
		public void run() {
			// The constructor could not open a server socket, so there is nothing to accept on.
			if (mServerSocket == null) {
				return;
			}
			try {
				BluetoothSocket socket = mServerSocket.accept();
				synchronized (BluetoothService.this) {
					// Both accept threads can get a client at the same time; the monitor lets only
					// the first one in while the state is still LISTEN or CONNECTING. A later
					// socket, or one that arrives after stop, is closed.
					if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
						// Java monitors are reentrant, so calling the synchronized connected while
						// holding the same lock does not block; the return skips the close below.
						connected(socket, socket.getRemoteDevice());
						return;
					}
				}
				socket.close();
			} catch (IOException e) {
				// cancelled, or the other accept thread got the connection
			}
		}

		void cancel() {
			try {
				if (mServerSocket != null) {
					mServerSocket.close();
				}
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice pDevice, boolean pSecure) {
			mDevice = pDevice;
			mSecure = pSecure;
		}

		@Override
		public void run() {
			// A running discovery scan slows down a connection attempt, so it is stopped first.
			mAdapter.cancelDiscovery();
			try {
				mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(UUID_SECURE)
						: mDevice.createInsecureRfcommSocketToServiceRecord(UUID_INSECURE);
				mSocket.connect();
				synchronized (BluetoothService.this) {
					// Cleared under the lock before connected runs, so that connected's
					// cancelThreads does not cancel this thread and close the socket it is handing
					// over.
					mConnectThread = null;
				}
				connected(mSocket, mDevice);
			} catch (IOException e) {
				// Closes the half-opened socket, then reports "Unable to connect device" and sets
				// STATE_NONE.
				cancel();
				fail("Unable to connect device");
			}
		}

		void cancel() {
			try {
				if (mSocket != null) {
					mSocket.close();
				}
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private final DataInputStream mIn;
		private final DataOutputStream mOut;
		/**
		 * Set by cancel on another thread and read by run after the socket closes; volatile makes
		 * the write visible, so run can tell a deliberate close from a lost link.
		 */
		private volatile boolean mCancelled;

		ConnectedThread(BluetoothSocket pSocket) throws IOException {
			mSocket = pSocket;
			mIn = new DataInputStream(pSocket.getInputStream());
			mOut = new DataOutputStream(pSocket.getOutputStream());
		}

		@Override
		public void run() {
			try {
				while (true) {
					// A frame is a 4-byte big-endian length followed by that many bytes, and
					// readFully blocks until the whole body has arrived. For example,
					// "51,1,Anna,0" is 11 bytes and arrives as 00 00 00 0B followed by those 11
					// bytes.
					byte[] buffer = new byte[mIn.readInt()];
					mIn.readFully(buffer);
					// A new buffer is made for each frame, so the handler may keep the array it
					// receives.
					mHandler.obtainMessage(MESSAGE_READ, buffer.length, -1, buffer).sendToTarget();
				}
			} catch (IOException e) {
				// Any IOException, such as end of stream or a closed socket, ends the loop. Only a
				// close that did not come from cancel is reported as a lost connection.
				if (!mCancelled) {
					fail("Device connection was lost");
				}
			}
		}

		/**
		 * Synchronized so that the length and the body of one frame go out together.
		 */
		synchronized void write(byte[] pBuffer) {
			try {
				mOut.writeInt(pBuffer.length);
				mOut.write(pBuffer);
				mOut.flush();
			} catch (IOException e) {
				// the read loop reports the lost connection
			}
		}

		/**
		 * The flag is set before the socket is closed, so the read loop's exception path already
		 * sees it and does not report a lost link.
		 */
		void cancel() {
			mCancelled = true;
			try {
				mSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
