/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package sfs2x.client.entities.variables;

/** A room or user variable: a name and an int or string value. */
public class Variable {
	private final String mName;
	private final Object mValue;

	public Variable(final String pName, final Object pValue) {
		mName = pName;
		mValue = pValue;
	}

	public String getName() {
		return mName;
	}

	public Integer getIntValue() {
		return (Integer) mValue;
	}

	public String getStringValue() {
		return (String) mValue;
	}
}
