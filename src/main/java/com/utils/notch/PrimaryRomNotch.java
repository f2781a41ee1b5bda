/*
 * Queries and switches the primary ROM's notch support by reflection, looking each target class up
 * by name at call time, so on any other system the lookup throws and the method falls back to
 * false, {0, 0} or doing nothing. setDisplayInNotch wraps the window's current layout params, adds
 * the notch flag through the wrapper, then hands the decor view's layout params back to the window
 * manager. isNotchEnabled delegates to NotchUtils.
 */
package com.utils.notch;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * The primary ROM's notch API (EMUI's HwNotchSizeUtil and LayoutParamsEx), reached by reflection;
 * elsewhere it gives false, {0, 0} or nothing.
 */
class PrimaryRomNotch {

    static final String SIZE_UTIL = "com.huawei.android.util.HwNotchSizeUtil";
    static final String LAYOUT_PARAMS_EX = "com.huawei.android.view.LayoutParamsEx";
    static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    static boolean hasNotch(Context context) {
        try {
            // Invoked with a null receiver as a static method; a missing class or method, or a
            // null result failing to unbox, lands in the catch and gives false.
            return (Boolean) Class.forName(SIZE_UTIL).getMethod("hasNotchInScreen").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    static void setDisplayInNotch(Window window) {
        try {
            WindowManager.LayoutParams params = window.getAttributes();
            Class<?> ex = Class.forName(LAYOUT_PARAMS_EX);
            Object paramsEx = ex.getConstructor(WindowManager.LayoutParams.class).newInstance(params);
            ex.getMethod("addHwFlags", int.class).invoke(paramsEx, FLAG_NOTCH_SUPPORT);
            window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
        } catch (Exception e) {
            // not this ROM
        }
    }

    /**
     * The ROM keeps whether the notch area is shown in "display_notch_status".
     */
    static boolean isNotchEnabled(Context context) {
        return NotchUtils.isDisplayNotchOn(context);
    }

    static int[] getNotchSize(Context context) {
        try {
            return (int[]) Class.forName(SIZE_UTIL).getMethod("getNotchSize").invoke(null);
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }
}
