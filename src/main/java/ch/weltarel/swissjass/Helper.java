package ch.weltarel.swissjass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

import cz.msebera.android.httpclient.Header;

/**
 * Static helpers of the game activities: the comma format of card and factor lists in messages
 * and the game log, the push registration id, the network state and the log of network games.
 */
public class Helper {
	private static final String SERVER_URL_LOG = "http://www.gameserver.example/android/onlineLog.php";

	public static String getGCMRegId(Context pCtx) {
		return GCMRegistrar.getRegistrationId(pCtx);
	}

	public static String stringArrayToString(ArrayList<String> pList) {
		return String.join(",", pList);
	}

	public static ArrayList<String> stringToStringArray(String pString) {
		return new ArrayList<String>(Arrays.asList(pString.split(",")));
	}

	public static String intArrayToString(int[] pArray) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pArray.length; i++) {
			sb.append(i == 0 ? "" : ",").append(pArray[i]);
		}
		return sb.toString();
	}

	public static int[] stringToIntArray(String pString) {
		String[] s = pString.split(",");
		int[] values = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			values[i] = Integer.valueOf(s[i].trim());
		}
		return values;
	}

	public static boolean checkInternet(Context pCtx) {
		ConnectivityManager cm = (ConnectivityManager) pCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// Sends the end of a WiFi or Bluetooth game to the game server, without waiting for its answer.
	public static void writeOnlineLog(String pType, String pName, String pPlayerId, int pPlayers, Context pCtx) {
		RequestParams params = new RequestParams();
		params.put("type", pType);
		params.put("name", pName);
		params.put("pid", pPlayerId);
		params.put("players", String.valueOf(pPlayers));
		params.put("package", pCtx.getPackageName());
		new AsyncHttpClient().post(SERVER_URL_LOG, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			}

			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			}
		});
	}
}
