// Stand-in for TapDB analytics: logs what it is given (android.util.Log).
package com.tds.tapdb.sdk;

import android.util.Log;

public class TapDB {
    private static final String TAG = "TapDB";

    public static void clearUser() {
        Log.i(TAG, "clearUser");
    }

    public static void onCharge(String orderId, String product, long amount, String currencyType, String payment) {
        Log.i(TAG, "onCharge " + orderId + " " + product + " " + amount + " " + currencyType + " " + payment);
    }
}
