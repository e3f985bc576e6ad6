/* Stand-in for AndEngine's multiplayer extension (not served by any registry): a small working
 * replacement that sends its messages over real TCP sockets and finds servers over UDP. */
package org.andengine.extension.multiplayer.protocol.shared;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** What a discovery server answers; it is written to and read from the reply datagram. */
public interface IDiscoveryData {
	void read(DataInputStream pDataInputStream) throws IOException;

	void write(DataOutputStream pDataOutputStream) throws IOException;

	class DefaultDiscoveryData implements IDiscoveryData {
		private byte[] mServerIP;
		private int mServerPort;

		public DefaultDiscoveryData() {
		}

		public DefaultDiscoveryData(final byte[] pServerIP, final int pServerPort) {
			mServerIP = pServerIP;
			mServerPort = pServerPort;
		}

		public byte[] getServerIP() {
			return mServerIP;
		}

		@Override
		public void read(final DataInputStream pDataInputStream) throws IOException {
			mServerIP = new byte[pDataInputStream.readByte()];
			pDataInputStream.readFully(mServerIP);
			mServerPort = pDataInputStream.readInt();
		}

		@Override
		public void write(final DataOutputStream pDataOutputStream) throws IOException {
			pDataOutputStream.writeByte(mServerIP.length);
			pDataOutputStream.write(mServerIP);
			pDataOutputStream.writeInt(mServerPort);
		}
	}
}
