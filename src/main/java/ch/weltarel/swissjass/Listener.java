package ch.weltarel.swissjass;

/**
 * Callbacks of the statistics downloads.
 */
public class Listener {
	public interface OnResponseListener {
		void success(StatisticData pData);

		void error(String pCode, String pMessage);
	}
}
