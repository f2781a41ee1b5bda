package com.mellerel.bcore.platform.internal.common.screenutil;

import android.app.Activity;

import com.utils.notch.NotchUtils;

/**
 * Lets an activity's window draw into the display cutout, through NotchUtils.
 */
public class NotchScreenManager {

	private static final NotchScreenManager instance = new NotchScreenManager();

	private NotchScreenManager() {
	}

	public static NotchScreenManager getInstance() {
		return instance;
	}

	public void setDisplayInNotch(Activity activity) {
		NotchUtils.applyNotch(activity, activity.getWindow());
	}
}
