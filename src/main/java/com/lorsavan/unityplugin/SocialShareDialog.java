/*
 * Builds a share dialog that sits at the bottom of the screen and holds three targets of equal
 * width. The first two send the title, url and image through WeChatManager.sendWXMsg and differ
 * only in the final boolean. The third hands text plus a copied image to the system chooser. Each
 * target dismisses the dialog before it acts. The chooser path leaves static state behind:
 * isClickShare, raised before the chooser starts, and sharedFile, the copied image, which
 * deleteFile removes and clears.
 */
package com.lorsavan.unityplugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsavan.unityplugin.wx.WeChatManager;
import com.welbenia.games.unity.gogogo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Share panel that slides in from the bottom: WeChat, WeChat moments, or other apps through the
 * system's share chooser, which get the title with the url and the image asset copied to a file.
 */
public class SocialShareDialog extends Dialog {
	/**
	 * Set when the player chose other apps, so that returning to the game reports the share.
	 */
	public static boolean isClickShare = false;
	/**
	 * Last image copied for the chooser, kept so deleteFile can remove it. Each successful copy
	 * replaces the reference, so only the newest copy is tracked; a failed copy leaves the old
	 * reference in place.
	 */
	private static File sharedFile = null;

	/**
	 * On the chooser path, imgThumb is opened as a path inside the app's assets. title is passed
	 * both as the message title and as its description.
	 */
	public SocialShareDialog(final Activity activity, final String title, final String url, final String imgThumb) {
		super(activity, R.style.shareDialogTheme);

		LinearLayout targets = new LinearLayout(activity);
		addTarget(targets, R.drawable.logo_wechat, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				WeChatManager.sendWXMsg(title, url, title, imgThumb, false);
			}
		});
		addTarget(targets, R.drawable.logo_wechatmoments, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				WeChatManager.sendWXMsg(title, url, title, imgThumb, true);
			}
		});
		// Only this target shows a label; the WeChat targets pass null text and show their logo
		// alone.
		addTarget(targets, R.drawable.logo_other, activity.getString(R.string.share_other), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Title and url are joined with one space, so "t" and "u" give "t u".
				shareToOtherApps(activity, title + " " + url, imgThumb);
			}
		});

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView heading = new TextView(activity);
		heading.setText(R.string.share_to);
		heading.setTextColor(Color.DKGRAY);
		heading.setPadding(24, 24, 24, 24);
		content.addView(heading);
		content.addView(targets);
		setContentView(content);

		Window window = getWindow();
		// Full width and content height, pinned to the bottom edge, with enter and exit animations
		// taken from the mystyle style.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
	}

	private void addTarget(LinearLayout targets, int logo, String label, View.OnClickListener listener) {
		TextView target = new TextView(getContext());
		target.setCompoundDrawablesWithIntrinsicBounds(0, logo, 0, 0);
		target.setText(label);
		target.setTextColor(Color.DKGRAY);
		target.setGravity(Gravity.CENTER);
		target.setPadding(0, 0, 0, 24);
		target.setOnClickListener(listener);
		// A width of 0 with weight 1 splits the row equally, so three targets get a third each.
		targets.addView(target, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	private static void shareToOtherApps(Activity activity, String text, String imgThumb) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			sharedFile = copyAsset(activity, imgThumb);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharedFile));
		} catch (IOException e) {
			// Without the image the text alone is shared.
			e.printStackTrace();
		}
		// Raised before the chooser opens, whether or not the image copied and whichever app the
		// player then picks.
		isClickShare = true;
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
	}

	private static File copyAsset(Activity activity, String asset) throws IOException {
		// The copy is named after the asset's last path segment, placed in the external cache
		// directory; "share/icon.png" becomes "icon.png", and a later copy with the same name
		// overwrites it.
		File file = new File(activity.getExternalCacheDir(), new File(asset).getName());
		InputStream in = activity.getAssets().open(asset);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			// Copies in 8 KB chunks until read reports no more bytes.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} finally {
			// Both streams close even when the copy throws, and the exception still reaches
			// shareToOtherApps.
			in.close();
			if (out != null) {
				out.close();
			}
		}
		return file;
	}

	/**
	 * Deletes the image file that the last share to other apps handed on.
	 */
	public static void deleteFile() {
		// Null before any copy and after a delete, so repeated calls do nothing.
		if (sharedFile != null) {
			sharedFile.delete();
			sharedFile = null;
		}
	}
}
