/*
 * Static helpers for the SDK: a debounce check that keeps the time of the last call in one static
 * field, lookups of string resources by name in a chosen language, resource-id lookups by name,
 * and a toast call that moves to the main thread before passing the text to PnMessage.showMessage.
 * The getIdentifier overload without a Context, and showToast, read the
 * PnApplication.mPnApplication singleton, so that must be set first.
 */
package com.pn.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pn.sdk.application.PnApplication;

import java.util.Locale;

public class PnHelper {
    private static final String TAG = "PnSDK PnHelper";

    /**
     * Time in milliseconds of the previous isDoubleClick call, shared by every caller in the
     * process.
     */
    private static long lastClickTime;
    private static final int SPACE_TIME = 500;

    /**
     * Resetting to 0 makes the next isDoubleClick return false, because the current time is far
     * more than 500 ms past zero.
     */
    public static void initLastClickTime() {
        lastClickTime = 0;
    }

    /**
     * 是否是快速点击。 触发时间间隔  SPACE_TIME =  500
     * @return 是否是快速点击。
     */
    public static synchronized boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isClick;
        // The test is strictly greater than, so calls at 1000 and 1500 ms are 500 apart and still
        // count as a fast click, while calls at 1000 and 1501 ms do not.
        if (currentTime - lastClickTime > SPACE_TIME) {
            isClick = false;
        } else {
            isClick = true;
        }
        // Updated on every call, fast clicks included, so a steady run of taps less than 500 ms
        // apart keeps returning true.
        lastClickTime = currentTime;
        return isClick;
    }

    /**
     * 根据语言Code和key，获取到对应语言的文本
     *
     * @param activity 上下文
     * @param key      文本的key
     * @param langCode 语言Code
     * @return 对应语言的文本
     */
    public static String getStringByLanguage(Activity activity, String key, String langCode) {
        Locale locale = LocaleConfigurationWrapper.getLocale(langCode);

        //对应语言的资源
        Resources resources = LocaleConfigurationWrapper.getLocaleResource(activity, locale);

        //返回对应的文本
        return resources.getString(getIdentifier(activity, key, "string"));
    }

    /**
     * Works like the Activity overload. The id is found by name among the application's resources,
     * then read from the Resources built for langCode. An unknown key gives id 0, and getString
     * throws Resources.NotFoundException for it.
     */
    public static String getStringByLanguage(Context activity, String key, String langCode) {
        Locale locale = LocaleConfigurationWrapper.getLocale(langCode);

        //对应语言的资源
        Resources resources = LocaleConfigurationWrapper.getLocaleResource(activity, locale);

        //返回对应的文本
        return resources.getString(getIdentifier(activity, key, "string"));
    }

    /**
     * 获取R.java中对应的Identifier
     * 属性名 、控件id 等从资源文件获取
     */
    public static int getIdentifier(String str, String defType) {
        Resources res = PnApplication.mPnApplication.getResources();
        return res.getIdentifier(str, defType, PnApplication.mPnApplication.getPackageName());
    }

    public static int getIdentifier(Context context, String str, String defType) {
        Resources res = context.getApplicationContext().getResources();
        return res.getIdentifier(str, defType, context.getPackageName());
    }

    /**
     * 在主线程使用activity 显示Toast
     */
    public static void showToast(final Activity activity, final String msg) {
        PnLog.d(TAG, "showToast msg: "+msg);
        // Context.getMainExecutor exists only from API 28, so older releases post to a Handler on
        // the main looper. Both paths run showMessage on the main thread, where PnMessage builds
        // its Dialog and its delayed Handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PnApplication.mPnApplication.getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PnMessage.showMessage(activity, msg);
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PnMessage.showMessage(activity, msg);
                }
            });
        }
    }


}
