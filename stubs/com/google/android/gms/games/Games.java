package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play Games (a sign-in service is not rebuilt here). It keeps the
 * achievements unlocked and the scores submitted through a connected client, and its intents
 * open Play Games' screens.
 */
public final class Games {
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
	private static final String PLAY_GAMES_PACKAGE = "com.google.android.play.games";

	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

	public static class AchievementsApi {
		public final Set<String> unlocked = new HashSet<String>();

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return screen(client, "com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public void unlock(GoogleApiClient client, String id) {
			checkConnected(client);
			unlocked.add(id);
		}
	}

	public static class LeaderboardsApi {
		public final Map<String, Long> scores = new HashMap<String, Long>();

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return screen(client, "com.google.android.gms.games.VIEW_LEADERBOARDS");
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return screen(client, "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
		}

		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			checkConnected(client);
			// Each submit replaces the stored score, even with a lower one, whereas a Play Games
			// leaderboard keeps the player's best score by the leaderboard's ordering.
			scores.put(leaderboardId, score);
		}
	}

	private static Intent screen(GoogleApiClient client, String action) {
		checkConnected(client);
		return new Intent(action).setPackage(PLAY_GAMES_PACKAGE);
	}

	private static void checkConnected(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}
}
