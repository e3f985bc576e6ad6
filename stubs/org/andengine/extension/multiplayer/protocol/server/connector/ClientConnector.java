/* Stand-in for AndEngine's multiplayer extension (not served by any registry): a small working
 * replacement that sends its messages over real TCP sockets and finds servers over UDP. */
package org.andengine.extension.multiplayer.protocol.server.connector;

import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.IServerMessage;
import org.andengine.extension.multiplayer.protocol.server.IClientMessageHandler;
import org.andengine.extension.multiplayer.protocol.shared.Connector;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;

import java.io.IOException;

/** The server's end of a connection to one client. */
public abstract class ClientConnector<C extends SocketConnection> extends Connector<C, IClientMessageHandler<C>> {
	protected ClientConnector(final C pConnection) {
		super(pConnection);
	}

	public void registerClientMessage(final short pFlag, final Class<? extends IClientMessage> pMessageClass, final IClientMessageHandler<C> pHandler) {
		register(pFlag, pMessageClass, pHandler);
	}

	@Override
	protected void handle(final IClientMessageHandler<C> pHandler, final IMessage pMessage) throws IOException {
		pHandler.onHandleMessage(this, (IClientMessage) pMessage);
	}

	public void sendServerMessage(final IServerMessage pServerMessage) throws IOException {
		mConnection.sendMessage(pServerMessage);
	}
}
