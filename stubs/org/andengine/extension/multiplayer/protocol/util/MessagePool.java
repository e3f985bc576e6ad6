/* Stand-in for AndEngine's multiplayer extension (not served by any registry): a small working
 * replacement that sends its messages over real TCP sockets and finds servers over UDP. */
package org.andengine.extension.multiplayer.protocol.util;

import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;

import java.util.ArrayList;
import java.util.HashMap;

/** Hands out messages by flag, reusing the ones given back. */
public class MessagePool<T extends IMessage> {
	private final HashMap<Short, Class<? extends T>> mClasses = new HashMap<Short, Class<? extends T>>();
	private final HashMap<Short, ArrayList<T>> mRecycled = new HashMap<Short, ArrayList<T>>();

	public synchronized void registerMessage(final short pFlag, final Class<? extends T> pMessageClass) {
		mClasses.put(pFlag, pMessageClass);
		mRecycled.put(pFlag, new ArrayList<T>());
	}

	public synchronized T obtainMessage(final short pFlag) {
		final ArrayList<T> recycled = mRecycled.get(pFlag);
		if (!recycled.isEmpty()) {
			return recycled.remove(recycled.size() - 1);
		}
		try {
			return mClasses.get(pFlag).getDeclaredConstructor().newInstance();
		} catch (final ReflectiveOperationException e) {
			throw new IllegalArgumentException("No message for flag " + pFlag, e);
		}
	}

	public synchronized void recycleMessage(final T pMessage) {
		mRecycled.get(pMessage.getFlag()).add(pMessage);
	}
}
