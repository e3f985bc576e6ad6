/* Stand-in for the SmartFoxServer 2X Java client (not served by any registry). The game's server
 * is not rebuilt: all SmartFox objects of one process share one in-memory server, and no network
 * connection is made. */
package sfs2x.client.entities.variables;

public class UserVariable extends Variable {
	public UserVariable(final String pName, final Object pValue) {
		super(pName, pValue);
	}
}
