/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package sfs2x.client.entities;

import sfs2x.client.entities.variables.UserVariable;

import java.util.HashMap;

/** A logged-in user of the in-memory server; every client sees the same object. */
public class User {
	private final int mId;
	private final String mName;
	private final HashMap<String, UserVariable> mVariables = new HashMap<String, UserVariable>();

	public User(final int pId, final String pName) {
		mId = pId;
		mName = pName;
	}

	public String getName() {
		return mName;
	}

	public UserVariable getVariable(final String pName) {
		return mVariables.get(pName);
	}

	public void setVariable(final UserVariable pVariable) {
		mVariables.put(pVariable.getName(), pVariable);
	}
}
