package com.utils.notch;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Reads the ROM's name and version from the system properties. The primary ROM is the one whose
 * notch API PrimaryRomNotch uses (EMUI), the secondary the one of SecondaryRomNotch (MIUI).
 */
public class RomUtils {

    static final String PRIMARY = "EMUI";
    static final String SECONDARY = "MIUI";

    private static RomInfo romInfo;

    /**
     * A system property, "" when it is unset or can't be read.
     */
    static String getProp(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static synchronized RomInfo getRomInfo() {
        if (romInfo == null) {
            romInfo = new RomInfo();
            String emui = getProp("ro.build.version.emui");
            String miui = getProp("ro.miui.ui.version.name");
            if (!TextUtils.isEmpty(emui)) {
                romInfo.name = PRIMARY;
                romInfo.version = emui;
            } else if (!TextUtils.isEmpty(miui)) {
                romInfo.name = SECONDARY;
                romInfo.version = miui;
            } else {
                romInfo.name = "Android";
                romInfo.version = getProp("ro.build.version.release");
            }
        }
        return romInfo;
    }

    public static boolean isPrimaryRom() {
        return PRIMARY.equals(getRomInfo().name);
    }

    public static boolean isSecondaryRom() {
        return SECONDARY.equals(getRomInfo().name);
    }
}
