/*
 * Checks whether an Activity, held directly or through a weak reference, can still be used for UI
 * work.
 */
package com.velvibex.baselib.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityU {

    /**
     * Activity 不为空，且未结束、未销毁
     */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * A cleared reference yields null and so counts as invalid.
     */
    public static boolean isActivityValid(WeakReference<Activity> wrActivity) {
        return wrActivity != null && isActivityValid(wrActivity.get());
    }
}
