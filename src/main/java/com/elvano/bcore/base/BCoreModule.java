package com.elvano.bcore.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * The base of a BCore module. The host calls attachBaseContext with the module's config, then init
 * with the activity and its listener, then callFunction for each call.
 */
public abstract class BCoreModule {

	protected Activity activity;
	protected Map<String, String> params;
	protected OnModuleListener onModuleListener;

	public void init(Activity activity, Map<String, String> params, OnModuleListener onModuleListener) {
		this.activity = activity;
		this.params = params;
		this.onModuleListener = onModuleListener;
	}

	public abstract Object callFunction(String functionName, Map<String, Object> params);

	public abstract String getModuleName();

	public abstract String getModuleVersion();

	public abstract void attachBaseContext(Application application, Context context, String config);

	/**
	 * Sends a result of the module's handler to the listener under the module's name.
	 */
	public void sendResult(String functionName, String json) {
		if (onModuleListener == null) {
			BCoreLog.d(getModuleName() + ":" + functionName + " has no listener, result dropped");
			return;
		}
		onModuleListener.onResult(getModuleName(), functionName, json);
	}
}
