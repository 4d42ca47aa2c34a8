/*
 * Opens the share dialog. When the activity resumes after a share was clicked, it reports success
 * to Unity once and deletes the dialog's file ten seconds later.
 */
package com.lorsavan.unityplugin;

import android.app.Activity;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;

public class SocialManagerUtils {
	public static void sendShareReq (final Activity context, final String title, final String url, final  String imgThumb) {
		SocialShareDialog dialog = new SocialShareDialog(context, title, url, imgThumb);
		dialog.show();
	}
	
	public static void onResumeShareSuccess() {
		if(SocialShareDialog.isClickShare) {
			// The flag is cleared first, so a second resume does not report the same share again.
			SocialShareDialog.isClickShare = false;
			shareSuccess();
			
			final Handler handler=new Handler(); 
			Runnable runnable = new Runnable(){ 
			    @Override 
			    public void run() { 
			    	SocialShareDialog.deleteFile();
			    } 
			}; 
			handler.postDelayed(runnable, 10 * 1000);
		}
	}
	
	public static void shareSuccess() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UtilsForUnity.OnShareGameSuccessed();
			}
		});
	}
}
