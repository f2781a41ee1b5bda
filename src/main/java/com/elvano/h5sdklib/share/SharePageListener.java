/*
 * Turns ShareSDK share callbacks into a reply to the page that started the share. On completion or
 * error, it removes the page's backing overlay when onlyOne is false. It then builds JSON with the
 * share type, a ShareName success flag and a message, wraps it as jsFunc('...') behind a
 * javascript: prefix, and posts it to page.handler with what 0. On cancel, it calls
 * page.cancelShare with the type as a string instead.
 */
package com.elvano.h5sdklib.share;

import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.elvano.h5sdklib.utils.H5SDKLog;

import java.util.HashMap;

import org.json.JSONObject;

class SharePageListener implements PlatformActionListener{
	/**
	 * Shared SharePage whose fields the callbacks read and whose views and handler they act on.
	 */
	final SharePage page ;
	SharePageListener(SharePage sharePage) {
		this.page = sharePage;
	}

	@Override
	public void onCancel(Platform platform, int i) {
		// A null platform makes the cancel a no-op, so cancelShare is not called.
		if(platform != null) {
			H5SDKLog.d("分享取消,Platform为:"+platform.getName()+",int为"+i);
			Log.d("ShareSDK", "onCancel ---->  分享取消");
			page.cancelShare(page.shareType+"");
		}
	}

	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		try {
			H5SDKLog.d("分享完毕,Platform为:"+platform.getName()+",int为"+i+",HashMap为"+hashMap.toString());
			// backFramelayout is shown, and so removed, only when onlyOne is false.
			if(!page.onlyOne){
				page.windowManager.removeView(page.backFramelayout);
			}
			JSONObject jsStr = new JSONObject();
			String sendStr = page.jsFunc+"('" + jsStr.put("type", page.shareType+"").put("success", ShareName.SUCCESS+"").put("desc", "分享成功")+"')";
			sendStr = ("javascript:" + sendStr).replaceAll("\\s+", " ");
			Message message = new Message();
			message.what = 0;
			message.obj = sendStr;
			page.handler.sendMessage(message);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		try {
			H5SDKLog.d("分享失败,Platform为:" + platform.getName() + ",int为" + i + ",throwable为" + throwable.toString());
			if(!page.onlyOne){
				page.windowManager.removeView(page.backFramelayout);
			}
			JSONObject jsStr = new JSONObject();
			// Single quotes in the JSON, such as in the throwable text, are escaped so they don't
			// end the quoted jsFunc argument; the next line then folds each whitespace run, for
			// example a newline plus tab, into one space.
			String sendStr= page.jsFunc + "('" + jsStr.put("type", page.shareType + "").put("success", ShareName.FAILED + "").put("desc", "分享失败:" + throwable.toString()).toString().replace("'", "\\'") + "')";
			sendStr = ("javascript:" + sendStr).replaceAll("\\s+", " ");
			Message message = new Message();
			message.what = 0;
			message.obj = sendStr;
			page.handler.sendMessage(message);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
