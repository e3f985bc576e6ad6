/* Stand-in for AndEngine's multiplayer extension (not served by any registry): a small working
 * replacement that sends its messages over real TCP sockets and finds servers over UDP. */
package org.andengine.extension.multiplayer.protocol.adt.message.client;

import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;

public interface IClientMessage extends IMessage {
}
