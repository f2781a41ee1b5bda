package com.elvano.h5sdklib.share;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.sharesdk.framework.Platform;

import com.elvano.h5sdklib.utils.H5SDKLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One share that an H5 page starts. Its result reaches the page's JavaScript function jsFunc as a
 * JSON report loaded into the page's WebView; unless onlyOne, a full-window backdrop covers the
 * page from the share's start until it ends (success, error or cancel).
 */
public class SharePage {

	final WebView webView;
	final String jsFunc;
	final int shareType;
	final boolean onlyOne;
	final WindowManager windowManager;
	final FrameLayout backFramelayout;

	/**
	 * Loads each what-0 message's text into the WebView.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				webView.loadUrl((String) msg.obj);
			}
		}
	};

	public SharePage(Activity activity, WebView webView, String jsFunc, int shareType, boolean onlyOne) {
		this.webView = webView;
		this.jsFunc = jsFunc;
		this.shareType = shareType;
		this.onlyOne = onlyOne;
		this.windowManager = activity.getWindowManager();
		this.backFramelayout = new FrameLayout(activity);
		backFramelayout.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
	}

	/**
	 * Starts the share of params on platform; the listener reports its result to the page.
	 */
	public void share(Platform platform, HashMap<String, Object> params) {
		H5SDKLog.d("share on " + platform.getName() + ", type " + shareType);
		if (!onlyOne) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, 0,
					PixelFormat.TRANSLUCENT);
			windowManager.addView(backFramelayout, lp);
		}
		platform.setPlatformActionListener(new SharePageListener(this));
		platform.share(params);
	}

	/**
	 * Removes the backdrop if shown and tells the page that the share was cancelled.
	 */
	void cancelShare(String type) {
		if (backFramelayout.getParent() != null) {
			windowManager.removeView(backFramelayout);
		}
		try {
			String report = new JSONObject().put("type", type).put("success", ShareName.FAILED + "").put("desc", "分享取消").toString();
			handler.sendMessage(handler.obtainMessage(0, ("javascript:" + jsFunc + "('" + report + "')").replaceAll("\\s+", " ")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
