/*
 * Wraps Huawei account sign-in, requesting an ID token and email. One shared instance holds an
 * auth service built from the first Activity given to getInstance. SignInIdToken stores the
 * listener and launches the sign-in screen. The game's onActivityResult, forwarded through PnSDK,
 * must reach onActivityResult here so the stored listener receives openId, ID token and email, or
 * the error message.
 */
package com.pn.sdk.huawei;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.utils.PnLog;

/**
 * 华为帐号登录（ID Token 方式）
 */
public class HuaweiLoginHelper {
    private static final String TAG = "PnSDK HuaweiLoginHelper";
    // 华为帐号登录请求码
    private static final int REQUEST_CODE_SIGN_IN = 8888;

    private static HuaweiLoginHelper instance;
    /**
     * Built once, with the first Activity; later getInstance calls with other activities reuse
     * this service.
     */
    private final AccountAuthService mAuthService;
    /**
     * Holds one pending listener only; a second SignInIdToken before the result arrives replaces
     * the first.
     */
    private ILoginListener mLoginListener;

    private HuaweiLoginHelper(Activity activity) {
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken()
                .setEmail()
                .createParams();
        mAuthService = AccountAuthManager.getService(activity, authParams);
    }

    /**
     * synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized HuaweiLoginHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new HuaweiLoginHelper(activity);
        }
        return instance;
    }

    /**
     * 拉起华为帐号登录页，结果在 onActivityResult 中返回
     */
    public void SignInIdToken(Activity activity, ILoginListener listener) {
        PnLog.d(TAG, "SignInIdToken()");
        mLoginListener = listener;
        // onActivityResult reacts only to this request code.
        activity.startActivityForResult(mAuthService.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    public void signOut() {
        PnLog.d(TAG, "signOut()");
        mAuthService.signOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SIGN_IN) {
            return;
        }
        // The listener is taken and cleared before parsing, so the latest caller of SignInIdToken
        // gets at most one result. A result that arrives with no pending sign-in is still parsed
        // but reaches no one.
        final ILoginListener listener = mLoginListener;
        mLoginListener = null;
        // Parsing returns a task that reports either success or failure to the matching listener
        // below.
        AccountAuthManager.parseAuthResultFromIntent(data).addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authAccount) {
                PnLog.d(TAG, "华为帐号登录成功");
                if (listener != null) {
                    // On success: true, openId, ID token, email and an empty error string.
                    listener.onLoginResult(true, authAccount.getOpenId(), authAccount.getIdToken(), authAccount.getEmail(), "");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.e(TAG, "华为帐号登录失败: " + e.getMessage());
                if (listener != null) {
                    // On failure: false, empty strings for the three account values, and the
                    // exception message last.
                    listener.onLoginResult(false, "", "", "", e.getMessage());
                }
            }
        });
    }
}
