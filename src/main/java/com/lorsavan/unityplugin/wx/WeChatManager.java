/*
 * Shares a web link with a thumbnail to WeChat, either to a chat or to the timeline, from a Unity
 * activity. RegisterWeixinApp must run first, because it creates the static api that every check
 * and send uses. sendWXMsg moves the work onto the UI thread. handlerSendWXMsg then checks the
 * network, that WeChat is installed and, for the timeline, the API level. It loads the thumbnail
 * from the app assets, compresses it to JPEG and sends the request.
 */
package com.lorsavan.unityplugin.wx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.lorsavan.unityplugin.UtilsForUnity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WeChatManager
{
	/**
	 * Timeline sharing counts as available only when getWXAppSupportAPI reports a value at or
	 * above this constant.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	/**
	 * Null until RegisterWeixinApp runs; all other api calls depend on it.
	 */
	private static IWXAPI api;
	
	public static String mWeiXinID = "";
	
	public static void RegisterWeixinApp(String wxId) {
		mWeiXinID = wxId;
	    // 通过WXAPIFactory工厂，获取IWXAPI的实例
	    api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, mWeiXinID, true);
	    // 将该app注册到微信
	    api.registerApp(mWeiXinID);
	}

	/**
	 * Shows a long toast when it returns false, so callers need not report the failure themselves.
	 */
	public static boolean isSupportedWXTimeLine()
	{
		boolean ret = false;
		if(api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) { 
			ret = true;
		} else { 
			Toast.makeText(UnityPlayer.currentActivity, "WeChat timeline not supported!", Toast.LENGTH_LONG).show();
		} 
		return ret;
	}
	
	/**
	 * Each check shows its own toast and returns early; the timeline check runs only when
	 * isTimeLine is true.
	 */
	private static void handlerSendWXMsg(String title, String url, String text, String thumbImgPath, boolean isTimeLine)
	{
		if (!UtilsForUnity.IsNetworkAvailable()) {
			Toast.makeText(UnityPlayer.currentActivity, "Network is not available!", Toast.LENGTH_SHORT).show();
			return;
		}
		
	    if(!api.isWXAppInstalled()) { 
	    	Toast.makeText(UnityPlayer.currentActivity, "WeChat no installed!", Toast.LENGTH_LONG).show();
	    	return;
	    } 
	    
	    if(isTimeLine)
	    {
	    	if(!isSupportedWXTimeLine()) {
	    		return;
	    	}
	    }

	    // Declared outside the try so the finally block can close the asset stream on every path.
	    InputStream in = null;
		try {
			in = UnityPlayer.currentActivity.getAssets().open(thumbImgPath);
			Bitmap thumb = BitmapFactory.decodeStream(in);

		    WXWebpageObject webpage = new WXWebpageObject();
		    webpage.webpageUrl = url;
		    WXMediaMessage msg = new WXMediaMessage(webpage);
		    msg.description = text;
		    msg.title = title;
		    // Passing true recycles thumb after compression, so the bitmap must not be used past
		    // this point.
		    msg.thumbData = bmpToByteArray(thumb, true); 

		    SendMessageToWX.Req req = new SendMessageToWX.Req();
		    // For example, "imgtext" at 1234 ms gives the transaction "imgtext1234".
		    req.transaction = buildTransaction("imgtext");
		    req.message = msg;
		    req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		    api.sendReq(req); 
		} catch (IOException e) {
		    // Reached when the asset cannot be opened; the message appends the path with no space.
		    Toast.makeText(UnityPlayer.currentActivity, thumbImgPath + "no found!", Toast.LENGTH_LONG).show();
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) {}
			}
		}
	}
	
	public static void sendWXMsg(final String title, final String url, final String text, final String imgPath, final boolean isTimeLine)
	{
		// Returns at once; the checks and the send happen later on the UI thread, where the toasts
		// are shown.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() { 
			public void run() {
				handlerSendWXMsg(title, url, text, imgPath, isTimeLine);
			}
		});
	}
	
	private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) { 
	    byte[] array = null; 
	    try { 
	        ByteArrayOutputStream output = new ByteArrayOutputStream(); 
	        // JPEG at quality 95; the whole image becomes the byte array, with no resizing.
	        bmp.compress(Bitmap.CompressFormat.JPEG, 95, output); 
	        array = output.toByteArray(); 
	        if (needRecycle) { 
	            bmp.recycle(); 
	        } 

	        output.close(); 
	    } catch (IOException e) { 
	        e.printStackTrace(); 
	        array = null; 
	    } 
	    
	    return array; 
	}
	
	private static String buildTransaction(final String type) { 
	    // A null type gives just the millisecond timestamp.
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis(); 
	}
	
	public static String getWeiXinId() {
		return mWeiXinID;
	}
	
	/**
	 * Only forwards to UtilsForUnity.OnShareGameSuccessed on the UI thread; no share result is
	 * checked here.
	 */
	public static void handleWXShare() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() { 
			public void run() {
				UtilsForUnity.OnShareGameSuccessed();
			}
		});
	}
}
