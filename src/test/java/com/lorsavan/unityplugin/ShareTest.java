/*
 * Exercises the share dialog opened by ShareGame and the path that carries WeChat's answer back,
 * reading the dialog's views, the started intents, the toasts and the messages the game receives.
 * WeChat's side is played by building a send response and delivering it through the WeChat SDK's
 * message channel into WXEntryActivity.
 */
package com.lorsavan.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsavan.unityplugin.wx.WeChatManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.welbenia.games.unity.gogogo.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

public class ShareTest extends GameTestBase {
	private static final String SHARED = "OnShareGameSuccessed(OnShareGameSuccessed)";

	/** The share dialog's targets: WeChat, WeChat moments and other apps. */
	private static ViewGroup shareTargets() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SocialShareDialog && dialog.isShowing());
		// The content view's first child is the dialog's layout, and that layout's second child is
		// the row of targets.
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return (ViewGroup) content.getChildAt(1);
	}

	@Test
	public void otherAppsGetTextAndImageAndTheShareIsReportedOnReturn() {
		UtilsForUnity.ShareGame("Play with me", "https://example.com/game", "webviewclose.png");
		ViewGroup targets = shareTargets();
		assertEquals(3, targets.getChildCount());
		assertEquals("Other", ((TextView) targets.getChildAt(2)).getText().toString());

		targets.getChildAt(2).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the title, a space and the link, and the image arrives as a file
		// stream that must not be empty.
		assertEquals("Play with me https://example.com/game", send.getStringExtra(Intent.EXTRA_TEXT));
		File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(image.length() > 0);

		// After two pause and resume cycles, the game has been told of the share exactly once.
		controller.pause().resume();
		controller.pause().resume();
		idle();
		assertEquals(Collections.singletonList(SHARED), unityMessages());
		// The shared image file outlives 9 seconds of idling on the main looper but is gone by 10,
		// so its removal falls between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertTrue(image.exists());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(image.exists());
	}

	@Test
	public void weChatShareChecksTheNetworkThenWeChat() {
		UtilsForUnity.RegisterWeixinApp("wx0123456789");
		UtilsForUnity.ShareGame("Play with me", "https://example.com/game", "webviewclose.png");
		shareTargets().getChildAt(0).performClick();
		assertEquals("WeChat no installed!", ShadowToast.getTextOfLatestToast());

		// With the network down, the moments target shows the network toast rather than the WeChat
		// toast and starts nothing, so the network is checked before WeChat.
		disconnectNetwork();
		UtilsForUnity.ShareGame("Play with me", "https://example.com/game", "webviewclose.png");
		shareTargets().getChildAt(1).performClick();
		assertEquals("Network is not available!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Plays WeChat's part: its answer to a share, sent as WeChat sends it. */
	private void weChatAnswers(int errCode) {
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = errCode;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		// The token key, together with sendresp content that carries the registered app id, makes
		// the message arrive as WeChat's reply to this package.
		bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = activity.getPackageName();
		args.content = "weixin://sendresp?appid=" + WeChatManager.getWeiXinId();
		args.bundle = bundle;
		MMessageActV2.send(activity, args);
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
	}

	@Test
	public void weChatsAnswerReportsOnlyASuccessfulShare() {
		UtilsForUnity.RegisterWeixinApp("wx0123456789");

		// A cancelled share reports nothing to the game, and only ERR_OK yields the share message.
		weChatAnswers(SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL);
		assertTrue(unityMessages().isEmpty());

		weChatAnswers(SendMessageToWX.Resp.ErrCode.ERR_OK);
		assertEquals(Collections.singletonList(SHARED), unityMessages());
	}
}
