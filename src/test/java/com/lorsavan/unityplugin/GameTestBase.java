package com.lorsavan.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the game as Android does, with the stand-in store bound as the device's billing
 * service, and reads what the game got through UnitySendMessage. The project's static state
 * (singletons, UnityPlayer.currentActivity, GameCenter's activity) lives on from test to test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<MyActivity> controller;
	protected MyActivity activity;

	@Before
	public void startGame() {
		Application app = RuntimeEnvironment.getApplication();
		// Maps each SKU to its title, description and price.
		Map<String, String[]> catalogue = new HashMap<String, String[]>();
		catalogue.put("a", new String[] {"Coins", "100 coins", "$0.99"});
		catalogue.put("b", new String[] {"Gems", "10 gems", "$1.99"});
		// Binding to this component returns the given service, so IabHelper's setup connects to
		// it.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
				new BillingServiceStandIn(app, catalogue));
		// setup takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		activity = controller.get();
		// Runs the work posted during start-up before the log is cleared, so each test sees only
		// its own messages.
		idle();
		ShadowLog.clear();
	}

	/** What the game got, in order, as "Method(message)". */
	protected static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// "CrossPlatform.Foo(bar)" reads as "Foo(bar)".
			messages.add(item.msg.replaceFirst("^CrossPlatform\\.", ""));
		}
		return messages;
	}

	/** Runs the main looper until the game got the message, while worker threads answer. */
	protected static void waitForMessage(String message) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 seconds, then it returns without failing; the
		// caller's assertion decides.
		for (int i = 0; i < 500 && !unityMessages().contains(message); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void disconnectNetwork() {
		// With no active network, code that asks ConnectivityManager sees the device as offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
}
