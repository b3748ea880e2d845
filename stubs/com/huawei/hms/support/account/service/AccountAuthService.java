// Stand-in for HMS Account Kit (com.huawei.hms.support.account.service.AccountAuthService).
// The sign-in Intent has no page behind it here; its result is whatever is handed back.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

public class AccountAuthService {

    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.action.SIGN_IN");
    }

    /**
     * Signs nothing out in this stub, unlike HMS; the task comes back already complete.
     */
    public Task<Void> signOut() {
        return Tasks.fromResult(null);
    }
}
