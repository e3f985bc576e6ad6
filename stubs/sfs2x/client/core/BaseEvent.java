/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package sfs2x.client.core;

import java.util.Map;

public class BaseEvent {
	private final String mType;
	private final Map<String, Object> mArguments;

	public BaseEvent(final String pType, final Map<String, Object> pArguments) {
		mType = pType;
		mArguments = pArguments;
	}

	public String getType() {
		return mType;
	}

	public Map<String, Object> getArguments() {
		return mArguments;
	}
}
