package com.utils.notch;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.Window;

/**
 * The secondary ROM's notch API (MIUI's system properties, Window.addExtraFlags and dimensions),
 * reached by reflection; elsewhere it gives false, {0, 0} or nothing.
 */
class SecondaryRomNotch {

    /**
     * Lays the window out into the notch, in portrait and landscape.
     */
    static final int FLAGS_NOTCH = 0x00000100 | 0x00000200 | 0x00000400;

    static boolean hasNotch(Context context) {
        return "1".equals(RomUtils.getProp("ro.miui.notch"));
    }

    static void setDisplayInNotch(Window window) {
        try {
            Window.class.getMethod("addExtraFlags", int.class).invoke(window, FLAGS_NOTCH);
        } catch (Exception e) {
            // not this ROM
        }
    }

    /**
     * The ROM blacks the notch area out while "force_black" is set.
     */
    static boolean isNotchEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "force_black", 0) == 0;
    }

    static int[] getNotchSize(Context context) {
        Resources resources = context.getResources();
        int width = resources.getIdentifier("notch_width", "dimen", "android");
        int height = resources.getIdentifier("notch_height", "dimen", "android");
        return new int[]{width > 0 ? resources.getDimensionPixelSize(width) : 0,
                height > 0 ? resources.getDimensionPixelSize(height) : 0};
    }
}
