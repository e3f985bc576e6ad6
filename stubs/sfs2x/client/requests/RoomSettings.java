/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package sfs2x.client.requests;

public class RoomSettings {
	private final String mName;
	private int mMaxUsers = 10;
	private boolean mGame;
	private String mPassword = "";
	private String mGroupId = "default";
	private RoomExtension mExtension;

	public RoomSettings(final String pName) {
		mName = pName;
	}

	public String getName() { return mName; }

	public int getMaxUsers() { return mMaxUsers; }

	public void setMaxUsers(final int pMaxUsers) { mMaxUsers = pMaxUsers; }

	public boolean isGame() { return mGame; }

	public void setGame(final boolean pGame) { mGame = pGame; }

	public String getPassword() { return mPassword; }

	public void setPassword(final String pPassword) { mPassword = pPassword; }

	public String getGroupId() { return mGroupId; }

	public void setGroupId(final String pGroupId) { mGroupId = pGroupId; }

	public void setExtension(final RoomExtension pExtension) { mExtension = pExtension; }
}
