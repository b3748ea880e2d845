// Stand-in for the AppLovin SDK privacy settings: logs what it is given.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Only logged; the real SDK stores these settings.
 */
public class AppLovinPrivacySettings {
    private static final String TAG = "AppLovinPrivacySettings";

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
        Log.i(TAG, "setIsAgeRestrictedUser " + value);
    }

    public static void setHasUserConsent(boolean value, Context context) {
        Log.i(TAG, "setHasUserConsent " + value);
    }

    public static void setDoNotSell(boolean value, Context context) {
        Log.i(TAG, "setDoNotSell " + value);
    }
}
