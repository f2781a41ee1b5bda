package com.elvano.gserver.utils;

import android.content.Context;

import com.elvano.android.framework.util.LogUtils;

/**
 * The game server client's log.
 */
public class BCoreLog {

	/**
	 * Notes which app the client serves, and where it sends its requests.
	 */
	public static void initClientLog(Context context) {
		LogUtils.d("GServerSDK for " + (context == null ? "?" : context.getPackageName()) + " at " + Constant.getBaseUrl());
	}
}
