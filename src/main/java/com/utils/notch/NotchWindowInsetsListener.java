/*
 * Refreshes the cutout rectangles and safe insets stored in NotchUtils each time window insets are
 * applied to the decor view. It returns the received insets as they are, without applying them to
 * the view.
 */
package com.utils.notch;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

final class NotchWindowInsetsListener implements View.OnApplyWindowInsetsListener {
    final Context  context;
    NotchWindowInsetsListener(Context mActivity){
        this.context = mActivity;
    }

    @TargetApi(Build.VERSION_CODES.P)
    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        NotchUtils.notchRectsJson = NotchUtils.getNotchRectsJson(context);
        NotchUtils.safeInsets = NotchUtils.getSafeInsets(context);
        Log.e(NotchUtils.TAG, "isNotchEnable " + NotchUtils.notchEnabled);
        return insets;
    }
}
