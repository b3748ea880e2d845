// Stand-in for TapTap update: knows of no newer version, so updateGame shows nothing.
package com.taptap.services.update;

import android.app.Activity;
import android.util.Log;

public class TapUpdate {
    private static final String TAG = "TapUpdate";

    public static void init(Activity activity, String clientId, String clientToken) {
        Log.i(TAG, "init " + clientId);
    }

    public static void updateGame(Activity activity, TapUpdateCallback callback) {
        Log.i(TAG, "updateGame: no update");
    }
}
