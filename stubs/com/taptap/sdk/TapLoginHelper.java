// Stand-in for TapTap login. Login opens the SDK's own TapLoginActivity, which asks the TapTap login
// screen for result; the account comes from that result (see TapLoginActivity). Nobody is signed in
// by the stand-in itself.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class TapLoginHelper {
    private static final String TAG = "TapLoginHelper";

    static TapLoginResultCallback callback;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    public static void registerLoginCallback(TapLoginResultCallback loginCallback) {
        callback = loginCallback;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        activity.startActivity(new Intent(activity, TapLoginActivity.class).putExtra("permissions", permissions));
    }

    /**
     * Only logs here; the real SDK signs the current account out.
     */
    public static void logout() {
        Log.i(TAG, "logout");
    }
}
