/* Stand-in for the message classes of AndEngine's examples project (not published anywhere). */
package org.andengine.examples.adt.messages.server;

import org.andengine.extension.multiplayer.protocol.adt.message.server.ServerMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/** Tells the clients that the server closes the connection; it carries no data. */
public class ConnectionCloseServerMessage extends ServerMessage {
	@Override
	public short getFlag() {
		return Short.MIN_VALUE;
	}

	@Override
	protected void onReadTransmissionData(final DataInputStream pDataInputStream) {
	}

	@Override
	protected void onWriteTransmissionData(final DataOutputStream pDataOutputStream) {
	}
}
