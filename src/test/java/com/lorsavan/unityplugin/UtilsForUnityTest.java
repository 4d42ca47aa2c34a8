/*
 * Checks UtilsForUnity's alert and web-view dialogs, its store link, its network test and its
 * installed-app test as Robolectric sees them. Dialogs are read through their shadows and started
 * activities through the activity's shadow.
 */
package com.lorsavan.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class UtilsForUnityTest extends GameTestBase {
	@Test
	public void alertShowsTheMessageAndItsButtonClosesIt() {
		UtilsForUnity.ShowAlertDialog("Saved!", "OK");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Saved!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog is checked only after the main looper has idled, so the button's dismissal
		// has completed.
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void webViewShowsThePageAndSendsStoreLinksToTheStore() {
		UtilsForUnity.ShowWebView("https://example.com/news");

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView webView = (WebView) wapView(dialog).getChildAt(0);
		assertEquals("https://example.com/news", shadowOf(webView).getLastLoadedUrl());
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// The web view takes 80 percent of the screen width, cut to an int, so a 480-pixel screen
		// gives 384.
		assertEquals((int) (width * 0.8), webView.getLayoutParams().width);

		// An ordinary link loads in the same view and keeps the dialog open, while a market link
		// starts an activity and closes the dialog.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/more");
		assertEquals("https://example.com/more", shadowOf(webView).getLastLoadedUrl());
		assertTrue(dialog.isShowing());

		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=com.example.game");
		assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());

		// With no store app, the link leaves the page open instead of crashing.
		shadowOf(activity.getApplication()).checkActivities(true);
		// checkActivities makes Robolectric throw when no activity resolves an intent, so the
		// market link below finds no store, and shouldOverrideUrlLoading must still return true.
		UtilsForUnity.ShowWebView("https://example.com/news");
		dialog = ShadowDialog.getLatestDialog();
		webView = (WebView) wapView(dialog).getChildAt(0);
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=com.example.game"));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void webViewCloseButtonClosesTheDialog() {
		UtilsForUnity.ShowWebView("https://example.com/news");

		Dialog dialog = ShadowDialog.getLatestDialog();
		// The WapView's second child is the close button, and its image must have loaded with a
		// nonzero width.
		ImageButton close = (ImageButton) wapView(dialog).getChildAt(1);
		assertTrue(close.getDrawable().getIntrinsicWidth() > 0);
		close.performClick();
		assertFalse(dialog.isShowing());
	}

	private static WapView wapView(Dialog dialog) {
		return (WapView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void rateGameOpensTheStorePageOfThisPackage() {
		// The link names this app's own package, not the argument.
		UtilsForUnity.RateGame("ignored");

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.welbenia.games.unity.gogogo", intent.getDataString());

		// With no store app, the game goes on.
		shadowOf(activity.getApplication()).checkActivities(true);
		UtilsForUnity.RateGame("ignored");
	}

	@Test
	public void networkIsAvailableOnlyWhenConnected() {
		assertTrue(UtilsForUnity.IsNetworkAvailable());

		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A network that is only connecting counts as unavailable, as does having no active
		// network at all.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		assertFalse(UtilsForUnity.IsNetworkAvailable());

		disconnectNetwork();
		assertFalse(UtilsForUnity.IsNetworkAvailable());
	}

	@Test
	public void installedCheckKnowsThisAppAndNoUnknownOne() {
		// The app's own package counts as installed, and a package unknown to the package manager
		// does not.
		assertTrue(UtilsForUnity.CheckAppIsInstalledByPackgeName(activity.getPackageName()));
		assertFalse(UtilsForUnity.CheckAppIsInstalledByPackgeName("com.example.not.installed"));
	}
}
