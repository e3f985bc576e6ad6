/* Stand-in for AndEngine's multiplayer extension (not served by any registry): a small working
 * replacement that sends its messages over real TCP sockets and finds servers over UDP. */
package org.andengine.extension.multiplayer.protocol.client.connector;

import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.IServerMessage;
import org.andengine.extension.multiplayer.protocol.client.IServerMessageHandler;
import org.andengine.extension.multiplayer.protocol.shared.Connector;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;

import java.io.IOException;

/** The client's end of its connection to the server. */
public abstract class ServerConnector<C extends SocketConnection> extends Connector<C, IServerMessageHandler<C>> {
	protected ServerConnector(final C pConnection) {
		super(pConnection);
	}

	public void registerServerMessage(final short pFlag, final Class<? extends IServerMessage> pMessageClass, final IServerMessageHandler<C> pHandler) {
		register(pFlag, pMessageClass, pHandler);
	}

	@Override
	protected void handle(final IServerMessageHandler<C> pHandler, final IMessage pMessage) throws IOException {
		pHandler.onHandleMessage(this, (IServerMessage) pMessage);
	}

	public void sendClientMessage(final IClientMessage pClientMessage) throws IOException {
		mConnection.sendMessage(pClientMessage);
	}
}
