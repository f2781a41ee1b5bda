package com.elvano.bcore.base;

import android.util.Log;

/**
 * The BCore modules' log.
 */
public class BCoreLog {

	static final String TAG = "BCore";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
