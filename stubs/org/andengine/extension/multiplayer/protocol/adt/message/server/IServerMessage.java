/* Stand-in for AndEngine's multiplayer extension (not served by any registry): a small working
 * replacement that sends its messages over real TCP sockets and finds servers over UDP. */
package org.andengine.extension.multiplayer.protocol.adt.message.server;

import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;

public interface IServerMessage extends IMessage {
}
