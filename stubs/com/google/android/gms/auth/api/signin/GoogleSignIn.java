/* Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): only the members PnSDK calls. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

    /** 登录结果 Intent 中账号的 Bundle extra（键 id、email、idToken），由扮演登录页的一方放入。 */
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    /** 登录页 Intent 的 boolean extra：客户端的选项是否请求了 ID token */
    public static final String EXTRA_ID_TOKEN_REQUESTED = "idTokenRequested";

    /** 登录取消(没有账号)的状态码 */
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    // 已完成的 Task：结果 Intent 中有账号则成功，否则(取消/空结果)以 ApiException 失败
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Bundle account = data == null ? null : data.getBundleExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        return Tasks.forResult(new GoogleSignInAccount(account));
    }
}
