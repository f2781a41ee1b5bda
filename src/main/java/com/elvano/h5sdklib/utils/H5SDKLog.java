package com.elvano.h5sdklib.utils;

import android.util.Log;

/**
 * The H5 SDK's log.
 */
public class H5SDKLog {

	static final String TAG = "H5SDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
