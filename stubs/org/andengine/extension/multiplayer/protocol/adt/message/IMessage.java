/* Stand-in for AndEngine's multiplayer extension (not served by any registry): a small working
 * replacement that sends its messages over real TCP sockets and finds servers over UDP. */
package org.andengine.extension.multiplayer.protocol.adt.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A message goes on the wire as its flag followed by its own data. */
public interface IMessage {
	short getFlag();

	void read(DataInputStream pDataInputStream) throws IOException;

	void write(DataOutputStream pDataOutputStream) throws IOException;
}
