/*
 * Uses the current display metrics to convert between px and dp and to report screen height in
 * pixels.
 */
package com.pn.sdk.ali;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算
 */
public class AppUtils {

    /**
     * 屏幕高度（像素）
     */
    public static int getPhoneHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 101 px at density 3.0 is 33.67, plus
        // 0.5 gives 34.17, which casts to 34.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 30 dp at density 2.75 is 82.5, plus 0.5 gives 83.0, so the result is 83 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
