// Stand-in for the Facebook SDK: SDK settings. The real SDK initializes itself at app start (its own
// provider); the stand-in is ready from the start too.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Log.i(TAG, "setAutoLogAppEventsEnabled " + enabled);
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static boolean isInitialized() {
        return true;
    }

    public static void sdkInitialize(Context context) {
        Log.i(TAG, "sdkInitialize");
    }
}
