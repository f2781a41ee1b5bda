package com.elvano.android.framework.util;

import android.util.Log;

/**
 * The framework's log, under one tag.
 */
public class LogUtils {

	static final String TAG = "ElvanoSDK";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
