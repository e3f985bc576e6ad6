/* Stand-in for AndEngine's multiplayer extension (not served by any registry): a small working
 * replacement that sends its messages over real TCP sockets and finds servers over UDP. */
package org.andengine.extension.multiplayer.protocol.shared;

import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

/** One end of a connection: it turns incoming flags into registered message classes and hands them to their handlers. */
public abstract class Connector<C extends SocketConnection, H> implements SocketConnection.IConnectionListener {
	protected final C mConnection;
	private final HashMap<Short, Class<? extends IMessage>> mMessageClasses = new HashMap<Short, Class<? extends IMessage>>();
	private final HashMap<Short, H> mHandlers = new HashMap<Short, H>();

	protected Connector(final C pConnection) {
		mConnection = pConnection;
		pConnection.setConnectionListener(this);
	}

	public C getConnection() {
		return mConnection;
	}

	protected void register(final short pFlag, final Class<? extends IMessage> pMessageClass, final H pHandler) {
		mMessageClasses.put(pFlag, pMessageClass);
		mHandlers.put(pFlag, pHandler);
	}

	protected abstract void handle(H pHandler, IMessage pMessage) throws IOException;

	@Override
	public void onMessage(final short pFlag, final DataInputStream pDataInputStream) throws IOException {
		final Class<? extends IMessage> messageClass = mMessageClasses.get(pFlag);
		if (messageClass == null) {
			throw new IOException("Unknown message flag " + pFlag);
		}
		final IMessage message;
		try {
			message = messageClass.getDeclaredConstructor().newInstance();
		} catch (final ReflectiveOperationException e) {
			throw new IOException(e);
		}
		message.read(pDataInputStream);
		handle(mHandlers.get(pFlag), message);
	}

	public void terminate() {
		mConnection.terminate();
	}
}
