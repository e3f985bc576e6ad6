/* Stand-in for the message classes of AndEngine's examples project (not published anywhere). */
package org.andengine.examples.adt.messages.server;

public interface ServerMessageFlags {
}
