/*
 * Exercises GameCenter through UtilsForUnity: sign-in and its failure, score posting and the
 * screens it opens, achievements, and sign-out surviving an activity restart. GameCenter's state
 * carries over between tests, so tests that need a signed-out start call signOut first. Started
 * screens are read from the activity GameCenter holds, not from this test's activity.
 */
package com.lorsavan.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.games.Games;
import com.lorsavan.unityplugin.gamecenter.GameCenter;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GameCenterTest extends GameTestBase {
	/**
	 * The next screen that GameCenter started. It starts them from the activity that was current
	 * at its first use, an earlier test's, whose Instrumentation recorded them.
	 */
	private static IntentForResult nextScreen() throws Exception {
		// GameCenter's static activity field, that activity's Instrumentation and its next-started
		// method are all reached by reflection, with access forced on each member.
		Field activity = GameCenter.class.getDeclaredField("activity");
		activity.setAccessible(true);
		Field instrumentation = Activity.class.getDeclaredField("mInstrumentation");
		instrumentation.setAccessible(true);
		ShadowInstrumentation shadow = Shadow.extract(instrumentation.get(activity.get(null)));
		Method next = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivityForResult");
		next.setAccessible(true);
		// A null result means no screen is waiting, which signedOutScreensDoNotOpen checks.
		return (IntentForResult) next.invoke(shadow);
	}

	private static boolean listenerHeard(String event) {
		// The listener's callbacks appear as log messages under the GameCenter tag and are matched
		// exactly.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameCenter")) {
			if (item.msg.equals(event)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void loginSignsInAndTheListenerHearsIt() {
		GameCenter.signOut();
		assertFalse(GameCenter.isSignedIn());

		UtilsForUnity.LoginGameCenter();
		assertTrue(GameCenter.isSignedIn());
		assertTrue(listenerHeard("onSignInSucceeded"));
	}

	@Test
	public void loginWithoutANetworkFails() {
		GameCenter.signOut();
		// With no active network the sign-in fails, and onSignInFailed is logged instead of
		// onSignInSucceeded.
		disconnectNetwork();

		UtilsForUnity.LoginGameCenter();
		assertFalse(GameCenter.isSignedIn());
		assertTrue(listenerHeard("onSignInFailed"));
	}

	@Test
	public void postedScoreReachesItsLeaderboardWhoseScreenOpens() throws Exception {
		UtilsForUnity.LoginGameCenter();
		UtilsForUnity.PostScore(120, "board");
		UtilsForUnity.ShowLeaderboard("board");

		// The posted score is read back from Games.Leaderboards.scores under its leaderboard id.
		assertEquals(Long.valueOf(120), Games.Leaderboards.scores.get("board"));
		IntentForResult screen = nextScreen();
		assertEquals("board", screen.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
		// 9004 is the request code the leaderboard screen is started with; 9003 below is the one
		// for achievements.
		assertEquals(9004, screen.requestCode);
	}

	@Test
	public void signedOutScreensDoNotOpen() throws Exception {
		GameCenter.signOut();

		UtilsForUnity.ShowLeaderboard("board");
		// While signed out, ShowLeaderboard shows a toast instead, and both show methods return
		// false without starting a screen.
		assertEquals("Game Services is not available!", ShadowToast.getTextOfLatestToast());
		assertFalse(GameCenter.showScores());
		assertFalse(GameCenter.showAchievements());
		assertNull(nextScreen());

		UtilsForUnity.LoginGameCenter();
		assertTrue(GameCenter.showScores());
		assertEquals(9004, nextScreen().requestCode);
		assertTrue(GameCenter.showAchievements());
		assertEquals(9003, nextScreen().requestCode);
	}

	@Test
	public void achievementUnlocksTheIdOfItsStringOnlyWhenComplete() {
		UtilsForUnity.LoginGameCenter();
		// Earlier tests may have unlocked achievements, so the set is emptied first.
		Games.Achievements.unlocked.clear();

		GameCenter.postAchievement("s2", 99);
		GameCenter.postAchievement("no_such_achievement", 100);
		// A value under 100, or a name with no matching string, unlocks nothing.
		assertTrue(Games.Achievements.unlocked.isEmpty());

		GameCenter.postAchievement("s2", 100);
		// At 100 the string named s2 resolves to its id, and that id is what gets unlocked.
		assertTrue(Games.Achievements.unlocked.contains("ACHIEVEMENT_ID_S2"));
	}

	@Test
	public void afterSignOutANewStartStaysSignedOut() {
		UtilsForUnity.LoginGameCenter();
		GameCenter.signOut();

		// Runs a full stop and restart; after signOut, the new start does not sign back in.
		controller.pause().stop().restart().start().resume();
		assertFalse(GameCenter.isSignedIn());
	}
}
