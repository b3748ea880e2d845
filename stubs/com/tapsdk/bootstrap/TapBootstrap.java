// Stand-in for the TapTap TDS SDK start: logs the settings it is given.
package com.tapsdk.bootstrap;

import android.app.Activity;
import android.util.Log;

import com.tds.common.entities.TapConfig;

public class TapBootstrap {
    private static final String TAG = "TapBootstrap";

    public static void init(Activity activity, TapConfig config) {
        Log.i(TAG, "init " + config);
    }
}
