/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package sfs2x.client;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.RoomSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The game server's zone "SwissJass" in memory: a lobby room, room groups, game rooms with
 * passwords, variables and a user limit, and the logged-in users. Requests of the game extension
 * are kept, as the extension is not rebuilt.
 */
public class InMemoryServer {
	public static final int PORT = 9933;
	public static final String ZONE = "SwissJass";
	public static final String LOBBY = "The Lobby";
	private static final int ERROR_LOGIN_BAD_ZONE = 1;
	private static final int ERROR_LOGIN_ALREADY_LOGGED = 6;
	private static final int ERROR_ROOM_DUPLICATE_NAME = 12;
	private static final int ERROR_JOIN_ROOM_NOT_FOUND = 19;
	private static final int ERROR_JOIN_ROOM_FULL = 20;
	private static final int ERROR_JOIN_BAD_PASSWORD = 21;

	private static InMemoryServer sInstance;

	private final ArrayList<SmartFox> mClients = new ArrayList<SmartFox>();
	private final ArrayList<Room> mRooms = new ArrayList<Room>();
	private final ArrayList<ExtensionRequest> mExtensionRequests = new ArrayList<ExtensionRequest>();
	private int mNextUserId = 1;
	private int mNextRoomId = 1;

	private InMemoryServer() {
		mRooms.add(new Room(mNextRoomId++, LOBBY, "default", 500, "", false));
	}

	public static synchronized InMemoryServer get() {
		if (sInstance == null) {
			sInstance = new InMemoryServer();
		}
		return sInstance;
	}

	public synchronized List<Room> getRooms() {
		return new ArrayList<Room>(mRooms);
	}

	public synchronized List<ExtensionRequest> getExtensionRequests() {
		return new ArrayList<ExtensionRequest>(mExtensionRequests);
	}

	public synchronized void login(final SmartFox pClient, final String pUserName, final String pZoneName) {
		if (!ZONE.equals(pZoneName)) {
			pClient.fire("loginError", "errorCode", ERROR_LOGIN_BAD_ZONE, "errorMessage", "Zone " + pZoneName + " does not exist");
			return;
		}
		final String name = pUserName.length() == 0 ? "Guest#" + mNextUserId : pUserName;
		for (final SmartFox client : mClients) {
			if (client.mMySelf != null && client.mMySelf.getName().equals(name)) {
				pClient.fire("loginError", "errorCode", ERROR_LOGIN_ALREADY_LOGGED, "errorMessage", "User " + name + " is already logged in");
				return;
			}
		}
		pClient.mMySelf = new User(mNextUserId++, name);
		mClients.add(pClient);
		pClient.fire("login", "user", pClient.mMySelf, "zone", ZONE);
	}

	public synchronized void logout(final SmartFox pClient) {
		leave(pClient, pClient.mLastJoinedRoom);
		mClients.remove(pClient);
		pClient.mSubscribedGroups.clear();
		if (pClient.mMySelf != null) {
			pClient.mMySelf = null;
			pClient.fire("logout");
		}
	}

	private Room findRoom(final String pName) {
		for (final Room room : mRooms) {
			if (room.getName().equals(pName)) {
				return room;
			}
		}
		return null;
	}

	private void leave(final SmartFox pClient, final Room pRoom) {
		// The leaver is removed before the loop, so only the users still in the room get
		// userExitRoom, while SmartFoxServer also sends it to the user who left.
		if (pRoom != null && pRoom.removeUser(pClient.mMySelf)) {
			for (final SmartFox client : mClients) {
				if (pRoom.getUserList().contains(client.mMySelf)) {
					client.fire("userExitRoom", "user", pClient.mMySelf, "room", pRoom);
				}
			}
			// Unlike SmartFoxServer, dropping an empty game room sends no roomRemove event to the
			// subscribers of its group.
			if (pRoom.isGame() && pRoom.getUserCount() == 0) {
				mRooms.remove(pRoom);
			}
		}
		if (pClient.mLastJoinedRoom == pRoom) {
			pClient.mLastJoinedRoom = null;
		}
	}

	public synchronized void joinRoom(final SmartFox pClient, final String pRoomName, final String pPassword, final Integer pRoomIdToLeave) {
		final Room room = findRoom(pRoomName);
		if (room == null) {
			pClient.fire("roomJoinError", "errorCode", ERROR_JOIN_ROOM_NOT_FOUND, "errorMessage", "Room " + pRoomName + " does not exist");
		} else if (room.getUserCount() >= room.getMaxUsers()) {
			pClient.fire("roomJoinError", "errorCode", ERROR_JOIN_ROOM_FULL, "errorMessage", "Room " + pRoomName + " is full");
		} else if (!room.checkPassword(pPassword)) {
			pClient.fire("roomJoinError", "errorCode", ERROR_JOIN_BAD_PASSWORD, "errorMessage", "Wrong password for room " + pRoomName);
		} else {
			Room toLeave = pClient.mLastJoinedRoom;
			if (pRoomIdToLeave != null) {
				toLeave = null;
				for (final Room r : mRooms) {
					if (r.getId() == pRoomIdToLeave) {
						toLeave = r;
					}
				}
			}
			leave(pClient, toLeave);
			for (final SmartFox client : mClients) {
				if (room.getUserList().contains(client.mMySelf)) {
					client.fire("userEnterRoom", "user", pClient.mMySelf, "room", room);
				}
			}
			room.addUser(pClient.mMySelf);
			pClient.mLastJoinedRoom = room;
			pClient.fire("roomJoin", "room", room);
		}
	}

	public synchronized void createRoom(final SmartFox pClient, final RoomSettings pSettings, final boolean pAutoJoin, final Room pRoomToLeave) {
		if (findRoom(pSettings.getName()) != null) {
			pClient.fire("roomCreationError", "errorCode", ERROR_ROOM_DUPLICATE_NAME, "errorMessage", "A room named " + pSettings.getName() + " already exists");
			return;
		}
		final Room room = new Room(mNextRoomId++, pSettings.getName(), pSettings.getGroupId(), pSettings.getMaxUsers(), pSettings.getPassword(), pSettings.isGame());
		mRooms.add(room);
		for (final SmartFox client : mClients) {
			if (client.mSubscribedGroups.contains(room.getGroupId())) {
				client.fire("roomAdd", "room", room);
			}
		}
		if (pAutoJoin) {
			joinRoom(pClient, room.getName(), pSettings.getPassword(), pRoomToLeave == null ? null : pRoomToLeave.getId());
		}
	}

	public synchronized void subscribeGroup(final SmartFox pClient, final String pGroupId) {
		if (pClient.mSubscribedGroups.contains(pGroupId)) {
			pClient.fire("roomGroupSubscribeError", "errorMessage", "Group " + pGroupId + " is already subscribed");
			return;
		}
		pClient.mSubscribedGroups.add(pGroupId);
		final ArrayList<Room> newRooms = new ArrayList<Room>();
		for (final Room room : mRooms) {
			if (room.getGroupId().equals(pGroupId)) {
				newRooms.add(room);
			}
		}
		pClient.fire("roomGroupSubscribe", "groupId", pGroupId, "newRooms", newRooms);
	}

	public synchronized void unsubscribeGroup(final SmartFox pClient, final String pGroupId) {
		// This always reports success, even for a group that was never subscribed, whereas
		// SmartFoxServer answers that case with an unsubscribe error.
		pClient.mSubscribedGroups.remove(pGroupId);
		pClient.fire("roomGroupUnsubscribe", "groupId", pGroupId);
	}

	public synchronized void publicMessage(final SmartFox pClient, final String pMessage) {
		final Room room = pClient.mLastJoinedRoom;
		if (room == null) {
			return;
		}
		for (final SmartFox client : mClients) {
			if (room.getUserList().contains(client.mMySelf)) {
				client.fire("publicMessage", "room", room, "sender", pClient.mMySelf, "message", pMessage);
			}
		}
	}

	public synchronized void keepExtensionRequest(final ExtensionRequest pRequest) {
		mExtensionRequests.add(pRequest);
	}

	synchronized List<Room> getRoomList(final SmartFox pClient) {
		final ArrayList<Room> rooms = new ArrayList<Room>();
		for (final Room room : mRooms) {
			if (pClient.mSubscribedGroups.contains(room.getGroupId()) || room == pClient.mLastJoinedRoom) {
				rooms.add(room);
			}
		}
		return rooms;
	}
}
