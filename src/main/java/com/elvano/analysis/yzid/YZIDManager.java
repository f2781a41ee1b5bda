package com.elvano.analysis.yzid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Creates the YZ id once and keeps it in preferences across runs.
 */
public class YZIDManager {

	private static final String SP_NAME = "yzid_sp_name";
	private static final String KEY = "yzid";

	private static class InstanceImpl {
		private static final YZIDManager mInstance = new YZIDManager();
	}

	public static YZIDManager getInstance() {
		return InstanceImpl.mInstance;
	}

	YZIDManager() {
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Creates the id if there is none yet, unless isStop.
	 */
	public synchronized void init(Context context, Boolean isStop) {
		if (Boolean.TRUE.equals(isStop) || !getYZID(context).isEmpty()) {
			return;
		}
		preferences(context).edit().putString(KEY, UUID.randomUUID().toString().replace("-", "")).commit();
	}

	/**
	 * The kept id, "" when there is none.
	 */
	public String getYZID(Context context) {
		return preferences(context).getString(KEY, "");
	}
}
