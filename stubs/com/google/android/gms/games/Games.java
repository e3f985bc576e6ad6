/* Stand-in for Google Play Games services (a sign-in service, not served): nobody is ever
 * signed in, so a sign-in attempt fails and the games APIs refuse to run. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	public static final PlayersApi Players = new PlayersApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final AchievementsApi Achievements = new AchievementsApi();

	private static void checkConnected(final GoogleApiClient pClient) {
		if (!pClient.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}

	public static final class PlayersApi {
		public Player getCurrentPlayer(final GoogleApiClient pClient) {
			checkConnected(pClient);
			return null;
		}
	}

	public static final class LeaderboardsApi {
		public Intent getAllLeaderboardsIntent(final GoogleApiClient pClient) {
			checkConnected(pClient);
			return null;
		}

		public void submitScore(final GoogleApiClient pClient, final String pLeaderboardId, final long pScore) {
			checkConnected(pClient);
		}
	}

	public static final class AchievementsApi {
		public Intent getAchievementsIntent(final GoogleApiClient pClient) {
			checkConnected(pClient);
			return null;
		}

		public void increment(final GoogleApiClient pClient, final String pId, final int pNumSteps) {
			checkConnected(pClient);
		}
	}
}
