/*
 * A frame that shows a web page centred at 80% of the screen in each dimension, with a close
 * button loaded from assets in the top-right corner. It is meant to be the content of a Dialog it
 * is given. Links load in the same web view, except store links, which open the market app and
 * close the dialog.
 */
package com.lorsavan.unityplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;

public class WapView extends FrameLayout {
	private WebView webView;
	private int width;
	private int height;
	
	@SuppressLint("NewApi")
	public WapView(final Activity context, final Dialog dialog, String url) {
		super(context);
		
		webView = new WebView(context);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		
		// Both sizes come from the full display metrics, not from the dialog's window. A 1080x1920
		// display, for example, gives 864x1536 pixels.
		width = (int)(WapView.getMetric(context).widthPixels * 0.8);
		height = (int)(WapView.getMetric(context).heightPixels * 0.8);
		
		final LayoutParams layoutParams = new LayoutParams(width, height);
		layoutParams.gravity = Gravity.CENTER;
		addView(webView, layoutParams);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		webView.loadUrl(url); 
		
		final ImageButton close = new ImageButton(context);		
		InputStream in = null;
		try {
			in = context.getAssets().open("webviewclose.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The stream is closed as soon as the bitmap is decoded, because nothing reads it
		// afterwards.
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		if(in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		close.setImageBitmap(bitmap);
		close.setBackgroundColor(Color.TRANSPARENT);
		close.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				close.setVisibility(View.GONE);
			}
		});
		
		// The button's size comes from the bitmap, so the image shows at its own pixel size.
		LayoutParams layoutParamsClose = new LayoutParams(bitmap.getWidth(), bitmap.getHeight());
		layoutParamsClose.gravity = Gravity.RIGHT;	
		addView(close, layoutParamsClose);
		
		webView.setWebViewClient(new WebViewClient() {   	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The 80% layout is re-applied on every navigation, before the URL is handled.
				updateViewLayout(webView, layoutParams);
				
				// Store links leave the web view and open in the market app
				if(url.startsWith("market://details?id")) {
					Uri uri = Uri.parse(url);  
			        Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			        try {
			        	context.startActivity(it);
			        } catch (ActivityNotFoundException e) {
			        	// No market app: the page stays open.
			        	return true;
			        }
			        
			        dialog.dismiss();
			        close.setVisibility(View.GONE);
			        return true;
				}
				
				// All other URLs load in this web view. Returning true keeps the system from
				// handing them to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	/**
	 * Reads the default display's metrics into a new object on each call. WapView calls it twice,
	 * once for each dimension.
	 */
	public static DisplayMetrics getMetric(final Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        
        return metric;
    }
}
