package com.elvano.analysis.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery level, in percent, from the last ACTION_BATTERY_CHANGED broadcast.
 */
public class BatteryReceiver extends BroadcastReceiver {

	/**
	 * "" until the first broadcast arrives.
	 */
	static volatile String level = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		int value = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		if (value >= 0 && scale > 0) {
			level = String.valueOf(value * 100 / scale);
		}
	}
}
