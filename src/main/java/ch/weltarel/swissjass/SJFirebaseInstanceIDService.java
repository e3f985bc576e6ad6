/*
 * Registers this device's Firebase messaging token with the game server. onTokenRefresh fetches
 * the new token and hands it to sendRegistrationToServer. That method gathers the app version,
 * package name, OS release and invite-notification preference into POST parameters and sends them
 * through post. The response is ignored and every failure is dropped silently, so callers learn
 * nothing about the outcome.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

public class SJFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(getApplicationContext(), refreshedToken);
    }

    public static void sendRegistrationToServer(Context context, String refreshedToken) {
        final String SERVER_URL_GCM = "http://www.gameserver.example/android/gcmServer.php";
        final RequestParams params = new RequestParams();
        String versionName = "";
        String versionCode = "";

        // If the package lookup fails, the version name and code are sent as empty strings.
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (pinfo != null) {
            versionName = pinfo.versionName;
            versionCode = String.valueOf(pinfo.versionCode);
        }
        params.put("regid", refreshedToken);
        params.put("email", "");
        params.put("verName", versionName);
        params.put("verCode", versionCode);
        params.put("package", context.getPackageName());
        params.put("osRelease", Build.VERSION.RELEASE);
        params.put("type", "FCM");
        params.put("action", "insert");
        // Sends the showInviteNotification preference as 1 or 0, with an unset preference counting
        // as on.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showInviteNotification", true)) {
            params.put("sendInvitation", "1");
        } else {
            params.put("sendInvitation", "0");

        }

        // Any exception from the request is swallowed.
        try {
            post(SERVER_URL_GCM, params);
        } catch (Exception e) {
        }
    }

    public static void post(String serverURL, RequestParams params) throws Exception {
        // The synchronous client completes the request on the calling thread before post returns.
        // All handler callbacks are empty, so the result is discarded.
        SyncHttpClient client = new SyncHttpClient();
        client.post(serverURL, params, new AsyncHttpResponseHandler() {
            public void onStart() {
            }

            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            }

            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }

            public void onRetry(int retryNo) {
            }
        });
    }
}
