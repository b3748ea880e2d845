/*
 * Tells whether the system navigation mode setting equals gesture mode.
 */
package com.pn.sdk.utils;

import android.provider.Settings;

import com.pn.sdk.application.PnApplication;

public class NavigationUtils {

    /** Settings.Secure "navigation_mode"：0 三键，1 双键，2 手势 */
    private static final int NAV_MODE_GESTURE = 2;

    /**
     * 当前是否为全面屏手势导航
     */
    public static boolean isGestureNavigation() {
        // A missing setting defaults to 0 and so reads as not gesture. This needs
        // PnApplication.mPnApplication to be set.
        return Settings.Secure.getInt(PnApplication.mPnApplication.getContentResolver(),
                "navigation_mode", 0) == NAV_MODE_GESTURE;
    }
}
