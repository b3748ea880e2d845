// Stand-in for HMS Account Kit (com.huawei.hms.support.account.AccountAuthManager). Signing in starts
// nothing real: the account is read from the result Intent handed back to onActivityResult
// (extras "openId", "idToken", "email"); a missing Intent or ID token is a failed sign-in.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthManager {

    /**
     * Both arguments are ignored in this stub; HMS builds the service from these params.
     */
    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService();
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data == null || TextUtils.isEmpty(data.getStringExtra("idToken"))) {
            return Tasks.fromException(new ApiException(new Status(-1, "sign in cancelled", null)));
        }
        return Tasks.fromResult(new AuthAccount(data.getStringExtra("openId"),
                data.getStringExtra("idToken"), data.getStringExtra("email")));
    }
}
