/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package sfs2x.client.core;

import java.util.Map;

public class SFSEvent extends BaseEvent {
	public static final String CONNECTION = "connection";
	public static final String LOGIN = "login";
	public static final String LOGIN_ERROR = "loginError";
	public static final String LOGOUT = "logout";
	public static final String ROOM_JOIN = "roomJoin";
	public static final String ROOM_JOIN_ERROR = "roomJoinError";
	public static final String ROOM_GROUP_SUBSCRIBE = "roomGroupSubscribe";
	public static final String ROOM_GROUP_UNSUBSCRIBE = "roomGroupUnsubscribe";

	public SFSEvent(final String pType, final Map<String, Object> pArguments) {
		super(pType, pArguments);
	}
}
