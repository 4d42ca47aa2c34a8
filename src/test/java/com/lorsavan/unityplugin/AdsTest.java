/*
 * Drives the ad calls that UtilsForUnity exposes to Unity. It checks which network shows, where
 * the banner sits, and which messages the game receives, using the activity that GameTestBase
 * starts and the message log it reads.
 */
package com.lorsavan.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class AdsTest extends GameTestBase {
	private static final String HIDE = "HideLoaddingDialog(HideLoaddingDialog)";

	@Test
	public void bannerStartsHiddenAndShowsAtTheBottomOrTheTop() {
		UtilsForUnity.InitBannerAD("banner-unit");
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The banner is taken as the first child of the last view added to the content frame.
		AdView banner = (AdView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		assertEquals(View.GONE, banner.getVisibility());

		UtilsForUnity.ShowBannerAD(true);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// true pins the banner to the bottom of its parent and false to the top; switching clears
		// the bottom rule.
		assertEquals(RelativeLayout.TRUE, rules(banner)[RelativeLayout.ALIGN_PARENT_BOTTOM]);

		UtilsForUnity.ShowBannerAD(false);
		assertEquals(RelativeLayout.TRUE, rules(banner)[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(0, rules(banner)[RelativeLayout.ALIGN_PARENT_BOTTOM]);

		UtilsForUnity.HideBannerAD();
		assertEquals(View.GONE, banner.getVisibility());
	}

	private static int[] rules(View view) {
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
	}

	@Test
	public void screenAdIsGooglesWhenLoadedElseChartboostsElseNone() {
		UtilsForUnity.LoadCBScreenAD("app", "signature");
		UtilsForUnity.LoadGoogleScreenAD("screen-unit");

		UtilsForUnity.ShowScreenAD();
		// Google's ad was the one shown, so Chartboost's stays in its cache and no Chartboost view
		// is there to take the back press.
		assertTrue("Chartboost's ad stays cached", Chartboost.hasInterstitial("Default"));
		assertFalse(Chartboost.onBackPressed());

		// offline, Google's next request fails and Chartboost's cached ad is shown
		disconnectNetwork();
		UtilsForUnity.LoadGoogleScreenAD("screen-unit");
		UtilsForUnity.ShowScreenAD();
		assertFalse(Chartboost.hasInterstitial("Default"));
		// onBackPressed returning true shows that a Chartboost ad is on screen.
		assertTrue(Chartboost.onBackPressed());

		ShadowLog.clear();
		UtilsForUnity.ShowScreenAD();
		assertFalse(Chartboost.onBackPressed());
		// With neither network holding a fresh ad, the show still sends HIDE twice and nothing
		// else.
		assertEquals(Arrays.asList(HIDE, HIDE), unityMessages());
	}

	@Test
	public void rewardedVideoIsVunglesWhenPlayableElseChartboosts() {
		UtilsForUnity.LoadCBScreenAD("app", "signature");
		UtilsForUnity.LoadVGScreenAD("vungle-app");
		// Lets the networks' posted load callbacks run before availability is asked.
		idle();
		assertTrue(UtilsForUnity.HasRewardAD());

		UtilsForUnity.ShowRewardAD();
		assertTrue(unityMessages().contains("RewardVideoComplete(RewardVideoComplete)"));
		assertFalse(Chartboost.onBackPressed());

		// Vungle has nothing left to play, so Chartboost's rewarded video was cached
		assertTrue(UtilsForUnity.HasRewardAD());
		ShadowLog.clear();
		UtilsForUnity.ShowRewardAD();
		// On this path HIDE comes before the reward message.
		assertEquals(Arrays.asList(HIDE, "RewardVideoComplete(RewardVideoComplete)"), unityMessages());
		activity.onBackPressed();
		// Closing the Chartboost video with back reports that the waiting task finished, and
		// leaves nothing to play.
		assertTrue(unityMessages().contains("OnWaittingTaskFinished(OnWaittingTaskFinished)"));
		assertFalse(UtilsForUnity.HasRewardAD());
	}
}
