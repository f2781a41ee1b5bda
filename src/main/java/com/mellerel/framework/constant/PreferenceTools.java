/*
 * Reads and writes string values in one private preferences file named by NAME.
 */
package com.mellerel.framework.constant;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The platform's preferences.
 */
public class PreferenceTools {

	static final String NAME = "mellerel_preferences";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The kept value, "" when there is none.
	 */
	public static String getString(Context context, String key) {
		return preferences(context).getString(key, "");
	}

	public static void saveString(Context context, String key, String value) {
		// apply writes to disk in the background, so saveString returns before the write is done.
		// A getString in the same process already sees the new value.
		preferences(context).edit().putString(key, value).apply();
	}
}
