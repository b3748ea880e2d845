// Stand-in for the Facebook SDK app events: logs each event it is given (android.util.Log).
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * The context and access token are ignored; events are only logged, never sent to Facebook as
     * the real logger does.
     */
    public static AppEventsLogger newLogger(Context context, String applicationId, AccessToken accessToken) {
        return new AppEventsLogger(applicationId);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i(TAG, applicationId + " logPurchase " + amount + " " + currency);
    }

    public void logEvent(String eventName) {
        Log.i(TAG, applicationId + " logEvent " + eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i(TAG, applicationId + " logEvent " + eventName + " " + valueToSum);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, applicationId + " logEvent " + eventName + " " + valueToSum + " " + parameters);
    }
}
