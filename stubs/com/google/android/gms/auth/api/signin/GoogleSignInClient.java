/* Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): only the members PnSDK calls. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    // 登录页 Intent：不启动任何真实页面，结果由调用方在 onActivityResult 中交回；带着是否请求 ID token
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN_REQUESTED, options.idTokenRequested);
    }

    public Task<Void> signOut() {
        // Clears nothing, unlike the real sign-out.
        return Tasks.forResult(null);
    }
}
