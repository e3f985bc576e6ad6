/* Stand-in for Google Play Games services (a sign-in service, not served): nobody is ever
 * signed in, so a sign-in attempt fails and the games APIs refuse to run. */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/** Signs in to Play Games: here every attempt, automatic or by the user, fails through the listener. */
public class GameHelper {
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final GoogleApiClient mApiClient = new GoogleApiClient();
	private GameHelperListener mListener;
	private int mMaxAutoSignInAttempts = 3;
	private int mAutoSignInAttempts;

	public GameHelper(final Activity pActivity, final int pRequestedClients) {
	}

	public void setMaxAutoSignInAttempts(final int pMax) {
		mMaxAutoSignInAttempts = pMax;
	}

	public void setup(final GameHelperListener pListener) {
		mListener = pListener;
	}

	public void onStart(final Activity pActivity) {
		if (mAutoSignInAttempts < mMaxAutoSignInAttempts) {
			mAutoSignInAttempts++;
			failSignIn();
		}
	}

	public void onStop() {
	}

	public void onActivityResult(final int pRequestCode, final int pResultCode, final Intent pData) {
	}

	public boolean isSignedIn() {
		return mApiClient.isConnected();
	}

	public GoogleApiClient getApiClient() {
		return mApiClient;
	}

	public void beginUserInitiatedSignIn() {
		failSignIn();
	}

	private void failSignIn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onSignInFailed();
				}
			}
		});
	}
}
