// Stand-in for the TapTap login SDK's own screen: asks the TapTap login screen for result and hands
// what comes back to the login callback. A result with "access_token" (and "kid", "mac_key") is the
// account; an "error" extra is onLoginError; a cancelled or empty result is onLoginCancel.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class TapLoginActivity extends Activity {
    private static final int REQUEST_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent("com.taptap.sdk.action.LOGIN")
                    .putExtra("permissions", getIntent().getStringArrayExtra("permissions"));
            startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String error = data == null ? null : data.getStringExtra("error");
        String token = data == null ? null : data.getStringExtra("access_token");
        if (!TextUtils.isEmpty(error)) {
            TapLoginHelper.callback.onLoginError(new AccountGlobalError(error));
        } else if (resultCode != RESULT_OK || TextUtils.isEmpty(token)) {
            TapLoginHelper.callback.onLoginCancel();
        } else {
            TapLoginHelper.callback.onLoginSuccess(
                    new AccessToken(data.getStringExtra("kid"), token, data.getStringExtra("mac_key")));
        }
        finish();
    }
}
