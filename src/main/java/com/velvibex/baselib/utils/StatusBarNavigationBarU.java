/*
 * Puts a window into sticky immersive full-screen mode. Status and navigation bars are hidden and
 * content is laid out behind them.
 */
package com.velvibex.baselib.utils;

import android.view.View;
import android.view.Window;

public class StatusBarNavigationBarU {

    /**
     * 隐藏状态栏和导航栏（沉浸式）
     */
    public static void hide(Window window) {
        // With the sticky flag, a swipe shows the bars briefly and they hide again on their own.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
