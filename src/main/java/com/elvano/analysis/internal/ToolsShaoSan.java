package com.elvano.analysis.internal;

import android.content.Context;

/**
 * The device id that reportCustomData sends: the one Tools builds.
 */
public class ToolsShaoSan {

	public static String getDeviceId(Context context) {
		return Tools.getDeviceId(context);
	}
}
