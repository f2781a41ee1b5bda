package com.mellerel.bcore.platform.internal.common.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast made from another one: it takes over the other's duration and placement, and is itself
 * the toast that is shown, so the reflection on Toast's fields reaches it.
 */
public class ToastCompat extends Toast {

	public ToastCompat(Context context, Toast base) {
		super(context);
		setDuration(base.getDuration());
		setGravity(base.getGravity(), base.getXOffset(), base.getYOffset());
	}
}
