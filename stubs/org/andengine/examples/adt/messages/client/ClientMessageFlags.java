/* Stand-in for the message classes of AndEngine's examples project (not published anywhere). */
package org.andengine.examples.adt.messages.client;

public interface ClientMessageFlags {
}
