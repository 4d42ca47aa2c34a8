/*
 * Checks how the game's activity ties its lifecycle to Unity, the billing service, Play Games
 * sign-in and Chartboost. It drives the activity through Robolectric's activity controller and
 * reads the state of those classes.
 */
package com.lorsavan.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.chartboost.sdk.Chartboost;
import com.lorsavan.unityplugin.gamecenter.GameCenter;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class MyActivityTest extends GameTestBase {
	@Test
	public void startMakesUnityCurrentAndBindsTheStoreUntilDestroyed() {
		assertSame(activity, UnityPlayer.currentActivity);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertEquals(1, app.getBoundServiceConnections().size());

		controller.pause().stop().destroy();
		assertEquals(1, app.getUnboundServiceConnections().size());
	}

	@Test
	public void lifecycleAndResultsReachGameServices() {
		UtilsForUnity.LoginGameCenter();
		assertTrue(GameCenter.isSignedIn());

		// Stopping the activity signs the player out, and starting it again signs them back in
		// while a network is connected.
		controller.pause().stop();
		assertFalse(GameCenter.isSignedIn());
		controller.start().resume();
		assertTrue(GameCenter.isSignedIn());

		// Play Games' screens answer this when the player signed out inside them
		shadowOf(activity).callOnActivityResult(9004, 10001, null);
		assertFalse(GameCenter.isSignedIn());
	}

	@Test
	public void chartboostFollowsTheLifecycleAndBackClosesItsAdElseLeaves() {
		UtilsForUnity.LoadCBScreenAD("app", "signature");
		// After stop, Chartboost keeps no host, so showInterstitial leaves the cached ad unshown
		// and back has nothing to close. Once resumed, the first back closes the ad and hides the
		// loading dialog, and only the second back finishes the activity.
		controller.pause().stop();
		Chartboost.showInterstitial("Default");
		assertFalse("no ad shows over a stopped activity", Chartboost.onBackPressed());

		controller.restart().start().resume();
		Chartboost.showInterstitial("Default");
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertTrue(unityMessages().contains("HideLoaddingDialog(HideLoaddingDialog)"));

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
