// Stand-in for the TikTok Business SDK analytics: logs what it is given (android.util.Log).
package com.tiktok;

import android.util.Log;

import org.json.JSONObject;

public class TikTokBusinessSdk {
    private static final String TAG = "TikTokBusinessSdk";

    public static void logout() {
        Log.i(TAG, "logout");
    }

    public static void trackEvent(String event, JSONObject properties) {
        Log.i(TAG, "trackEvent " + event + " " + properties);
    }
}
