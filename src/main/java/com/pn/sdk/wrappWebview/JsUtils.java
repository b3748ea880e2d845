/*
 * Runs a Runnable on the main thread: on Android P and later through the application's main
 * executor, on older releases by posting it to a Handler bound to the main looper.
 */
package com.pn.sdk.wrappWebview;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pn.sdk.application.PnApplication;

public class JsUtils {

    public static void executeMain(Runnable mRunnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PnApplication.mPnApplication.getMainExecutor().execute(mRunnable);
        } else {
            new Handler(Looper.getMainLooper()).post(mRunnable);
        }
    }

}
