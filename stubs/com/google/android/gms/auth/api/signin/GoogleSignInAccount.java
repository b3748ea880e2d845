/* Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): only the members PnSDK calls. */
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

/* 账号信息来自登录结果 Intent 中的 Bundle（见 GoogleSignIn.EXTRA_ACCOUNT） */
public class GoogleSignInAccount {
    private final Bundle account;

    GoogleSignInAccount(Bundle account) {
        this.account = account;
    }

    public String getId() {
        return account.getString("id");
    }

    public String getEmail() {
        return account.getString("email");
    }

    public String getIdToken() {
        return account.getString("idToken");
    }
}
