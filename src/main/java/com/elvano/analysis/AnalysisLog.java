package com.elvano.analysis;

import android.content.Context;
import android.util.Log;

/**
 * The analytics SDK's log: writes to android.util.Log only while allowLog is on.
 */
public class AnalysisLog {

	public static boolean allowLog = false;

	static final String TAG = "AnalysisSDK";

	/**
	 * Turns the log on when the device asks for it (setprop log.tag.AnalysisSDK DEBUG); never
	 * turns off what setLogEnabled turned on.
	 */
	public static void initAdLog(Context context) {
		allowLog = allowLog || Log.isLoggable(TAG, Log.DEBUG);
	}

	public static void i(String tag, String msg) {
		if (allowLog) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (allowLog) {
			Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (allowLog) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (allowLog) {
			Log.e(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (allowLog) {
			Log.v(tag, msg);
		}
	}
}
