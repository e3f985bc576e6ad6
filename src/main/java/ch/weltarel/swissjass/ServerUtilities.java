package ch.weltarel.swissjass;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

/**
 * Talks to the game server's push script: registers and updates this device's push id, and asks
 * the server to send an invitation to the other players.
 */
public class ServerUtilities {
	private static final String SERVER_URL_GCM = "http://www.gameserver.example/android/gcmServer.php";

	private static RequestParams params(String pRegId, String pAction) {
		RequestParams params = new RequestParams();
		params.put("regid", pRegId);
		params.put("type", "GCM");
		params.put("action", pAction);
		return params;
	}

	/** Blocks until the server answers; run it off the UI thread. */
	public static boolean register(Context pContext, String pRegId) {
		final boolean[] registered = { false };
		RequestParams params = params(pRegId, "insert");
		params.put("package", pContext.getPackageName());
		new SyncHttpClient().post(SERVER_URL_GCM, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				registered[0] = true;
			}

			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			}
		});
		return registered[0];
	}

	public static void update(Context pContext, String pRegId) {
		RequestParams params = params(pRegId, "update");
		params.put("package", pContext.getPackageName());
		post(params);
	}

	public static void invite(String pRegId, String pMessage) {
		RequestParams params = params(pRegId, "invite");
		params.put("message", pMessage);
		post(params);
	}

	/** Sends without waiting for the answer, so it may be called on the UI thread. */
	private static void post(RequestParams pParams) {
		new AsyncHttpClient().post(SERVER_URL_GCM, pParams, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			}

			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			}
		});
	}
}
