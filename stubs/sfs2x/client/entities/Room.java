/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package sfs2x.client.entities;

import sfs2x.client.entities.variables.RoomVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A room of the in-memory server; every client sees the same object. */
public class Room {
	private final int mId;
	private final String mName;
	private final String mGroupId;
	private final int mMaxUsers;
	private final String mPassword;
	private final boolean mGame;
	private final List<User> mUsers = new ArrayList<User>();
	private final HashMap<String, RoomVariable> mVariables = new HashMap<String, RoomVariable>();

	public Room(final int pId, final String pName, final String pGroupId, final int pMaxUsers, final String pPassword, final boolean pGame) {
		mId = pId;
		mName = pName;
		mGroupId = pGroupId;
		mMaxUsers = pMaxUsers;
		mPassword = pPassword == null ? "" : pPassword;
		mGame = pGame;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public int getMaxUsers() {
		return mMaxUsers;
	}

	public boolean isGame() {
		return mGame;
	}

	public boolean isHidden() {
		return false;
	}

	public boolean isPasswordProtected() {
		return mPassword.length() > 0;
	}

	public boolean checkPassword(final String pPassword) {
		return mPassword.equals(pPassword == null ? "" : pPassword);
	}

	public synchronized int getUserCount() {
		return mUsers.size();
	}

	public synchronized List<User> getUserList() {
		return new ArrayList<User>(mUsers);
	}

	/** Game rooms have players only; spectators are not modelled. */
	public List<User> getPlayerList() {
		return getUserList();
	}

	public synchronized void addUser(final User pUser) {
		mUsers.add(pUser);
	}

	public synchronized boolean removeUser(final User pUser) {
		return mUsers.remove(pUser);
	}

	public RoomVariable getVariable(final String pName) {
		return mVariables.get(pName);
	}

	public void setVariable(final RoomVariable pVariable) {
		mVariables.put(pVariable.getName(), pVariable);
	}
}
