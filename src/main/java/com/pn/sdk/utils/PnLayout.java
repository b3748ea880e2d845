/*
 * Logs the screen's pixel size and density; the line appears only when PnLog debug or full output
 * is on.
 */
package com.pn.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 布局初始化：输出屏幕尺寸
 */
public class PnLayout {
    private static final String TAG = "PnSDK PnLayout";

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        PnLog.d(TAG, "屏幕: " + dm.widthPixels + "x" + dm.heightPixels + " density: " + dm.density);
    }
}
