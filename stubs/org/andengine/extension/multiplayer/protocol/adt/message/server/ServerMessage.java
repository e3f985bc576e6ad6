/* Stand-in for AndEngine's multiplayer extension (not served by any registry): a small working
 * replacement that sends its messages over real TCP sockets and finds servers over UDP. */
package org.andengine.extension.multiplayer.protocol.adt.message.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ServerMessage implements IServerMessage {
	protected abstract void onReadTransmissionData(DataInputStream pDataInputStream) throws IOException;

	protected abstract void onWriteTransmissionData(DataOutputStream pDataOutputStream) throws IOException;

	@Override
	public void read(final DataInputStream pDataInputStream) throws IOException {
		onReadTransmissionData(pDataInputStream);
	}

	@Override
	public void write(final DataOutputStream pDataOutputStream) throws IOException {
		onWriteTransmissionData(pDataOutputStream);
	}
}
