/*
 * Detects a display cutout and keeps its geometry in public static fields for other code to read.
 * applyNotch must run first. On Android P and above it lets the window draw into the short-edge
 * cutout and installs an insets listener that calls the two geometry getters each time insets are
 * applied. Below P it uses ROM-specific helpers chosen through RomUtils. The getters read the
 * decor view's root window insets, which are null before the view is attached, and in that case
 * they return the last stored values.
 */
package com.utils.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotchUtils{

    static final String TAG = "NotchUtils";

    /**
     * On P and above this flag is set only by the getters. Below P it is set only when a ROM
     * helper reports a notch.
     */
    public static boolean hasNotch = false;
    public static boolean notchEnabled = false;
    /**
     * Holds a JSON array of {left, top, right, bottom} objects, one for each cutout bounding
     * rectangle. It stays an empty string until rectangles are found.
     */
    public static String notchRectsJson = "";
    /**
     * getSafeInsets writes into this array in place and returns the same array, so callers holding
     * it see later updates. Below P, applyNotch replaces the array with whatever the ROM helper
     * returns.
     */
    public static int[] safeInsets = {0, 0};

    /**
     * Unwraps ContextWrapper layers recursively until it reaches an Activity, and returns null for
     * any other context. The getters below dereference the result, so they must be given a context
     * backed by an Activity.
     */
    public static Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }


    public static void applyNotch(final Context mActivity, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            //表示在刘海区显示
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
            //是否隐藏刘海区
            notchEnabled = isDisplayNotchOn(mActivity);
            View rootView = window.getDecorView();
            if (rootView != null) {
                // Attaches a listener that refreshes notchRectsJson and safeInsets whenever insets
                // are dispatched, because the cutout is only known after the window is attached.
                rootView.setOnApplyWindowInsetsListener(new NotchWindowInsetsListener(mActivity));
            }
        } else {
            // The primary ROM is checked first, so a device that matches both checks uses
            // PrimaryRomNotch. If neither matches, every field keeps its current value.
            if (RomUtils.isPrimaryRom() && PrimaryRomNotch.hasNotch(mActivity)) {
                PrimaryRomNotch.setDisplayInNotch(window);
                notchEnabled = PrimaryRomNotch.isNotchEnabled(mActivity);
                hasNotch = true;
                safeInsets = PrimaryRomNotch.getNotchSize(mActivity);
                Log.e(TAG, "isNotchEnable " + notchEnabled);
            } else if (RomUtils.isSecondaryRom() && SecondaryRomNotch.hasNotch(mActivity)) {
                SecondaryRomNotch.setDisplayInNotch(window);
                notchEnabled = SecondaryRomNotch.isNotchEnabled(mActivity);
                hasNotch = true;
                safeInsets = SecondaryRomNotch.getNotchSize(mActivity);
                Log.e(TAG, "isNotchEnable " + notchEnabled);
            }
        }
    }

    //提供安全区域几何数据
    @TargetApi(Build.VERSION_CODES.P)
    public static int[] getSafeInsets(Context mActivity) {
        // Below P, and whenever there are no insets or no cutout, the stored array is returned
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View rootView = NotchUtils.getActivity(mActivity).getWindow().getDecorView();
            if (rootView != null) {
                WindowInsets insets = rootView.getRootWindowInsets();
                if (insets != null) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout != null) {
                        List<Rect> rects = cutout.getBoundingRects();
                        if (rects == null || rects.size() == 0) {
                            // The flag is cleared, but safeInsets is not reset, so earlier values
                            // are still returned.
                            hasNotch = false;
                            Log.e(TAG, "没有刘海");
                        } else {
                            hasNotch = true;
                            Log.i(TAG, "刘海屏数量:" + rects.size());
                            for (Rect rect : rects) {
                                Log.i(TAG, "cutout.getSafeInsetTop():" + cutout.getSafeInsetTop()
                                        + ", cutout.getSafeInsetBottom():" + cutout.getSafeInsetBottom()
                                        + ", cutout.getSafeInsetLeft():" + cutout.getSafeInsetLeft()
                                        + ", cutout.getSafeInsetRight():" + cutout.getSafeInsetRight()
                                        + ", cutout.rects:" + rect);
                            }
                            safeInsets[0] = 0;
                            // Only the top inset is kept: for example, a 90 px top cutout gives
                            // {0, 90}. The left, right and bottom insets are logged but not
                            // stored.
                            safeInsets[1] = cutout.getSafeInsetTop();
                        }
                    }
                }
            }
        }
        return safeInsets;
    }

    //提供刘海的几何数据
    @TargetApi(Build.VERSION_CODES.P)
    public static String getNotchRectsJson(Context mActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View rootView = NotchUtils.getActivity(mActivity).getWindow().getDecorView();
            if (rootView != null) {
                WindowInsets insets = rootView.getRootWindowInsets();
                if (insets != null) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout != null) {
                        Log.e(TAG, "安全区域距离屏幕左边的距离 SafeInsetLeft:" + cutout.getSafeInsetLeft());
                        Log.e(TAG, "安全区域距离屏幕右部的距离 SafeInsetRight:" + cutout.getSafeInsetRight());
                        Log.e(TAG, "安全区域距离屏幕顶部的距离 SafeInsetTop:" + cutout.getSafeInsetTop());
                        Log.e(TAG, "安全区域距离屏幕底部的距离 SafeInsetBottom:" + cutout.getSafeInsetBottom());
                        List<Rect> rects = cutout.getBoundingRects();
                        // With no rectangles, the previously stored JSON is returned unchanged.
                        if (rects == null || rects.size() == 0) {
                            hasNotch = false;
                            Log.e(TAG, "没有刘海");
                        } else {
                            hasNotch = true;
                            Log.e(TAG, "刘海屏数量:" + rects.size());
                            JSONArray jsonArray = new JSONArray();
                            for (Rect rect : rects) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("left", rect.left);
                                    jsonObject.put("top", rect.top);
                                    jsonObject.put("right", rect.right);
                                    jsonObject.put("bottom", rect.bottom);
                                    jsonArray.put(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // For example, one rectangle spanning 400 to 680 horizontally and 0 to
                            // 90 vertically gives [{"left":400,"top":0,"right":680,"bottom":90}].
                            notchRectsJson = jsonArray.toString();
                        }
                    }
                }
            }
        }
        return notchRectsJson;
    }

    /**
     * Reads the secure setting "display_notch_status", which defaults to 0 when absent. A value of
     * 0 counts as on, and any other value counts as off.
     */
    public static boolean isDisplayNotchOn(Context context) {
        int notchStatus = Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0);
        Log.i(TAG, "DISPLAY_NOTCH_STATUS:" + notchStatus);
        return notchStatus == 0;
    }

}
