/*
 * Wraps the NetEase one-tap login SDK behind a lazily created singleton whose QuickLogin is bound
 * to the application context and the ntauth_key business id. getInstance must return non-null
 * before prefetchMobileNumber or login can be called. Prefetch only logs its outcome, while login
 * turns the onePass token result into an ILoginListener callback.
 */
package com.pn.sdk.netease;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;

/**
 * 网易一键登录（ntauth）封装类：网易易盾一键登录SDK，业务ID为 ntauth_key。
 * 未配置 ntauth_key 时 getInstance 返回 null。
 */
public class NeteaseQuicklogin {
    private static final String TAG = "PnSDK NeteaseQuicklogin";

    private static NeteaseQuicklogin instance;
    private final QuickLogin mQuickLogin;

    private NeteaseQuicklogin(Context context, String businessId) {
        mQuickLogin = QuickLogin.getInstance(context.getApplicationContext(), businessId);
    }

    /**
     * The config is read on every call and checked before the cached instance, so an empty
     * ntauth_key yields null even after an earlier successful call. A later, different key does
     * not replace the business id of the existing instance.
     */
    public static synchronized NeteaseQuicklogin getInstance(Context context) {
        String businessId = PnConfigParameterUtil.getConfig("ntauth_key");
        if (TextUtils.isEmpty(businessId)) {
            PnLog.e(TAG, "网易一键登录>> 缺少ntauth_key配置!");
            return null;
        }
        if (instance == null) {
            instance = new NeteaseQuicklogin(context, businessId);
        }
        return instance;
    }

    /**
     * 预取号
     */
    public void prefetchMobileNumber() {
        PnLog.d(TAG, "网易一键登录>> 预取号");
        // The YDToken from a successful prefetch is only logged and is not kept here.
        mQuickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken) {
                PnLog.d(TAG, "网易一键登录>> 预取号成功");
            }

            @Override
            public void onGetMobileNumberError(String msg) {
                PnLog.w(TAG, "网易一键登录>> 预取号失败：" + msg);
            }
        });
    }

    /**
     * 一键登录取 token，结果交给 listener
     */
    public void login(final ILoginListener listener) {
        PnLog.d(TAG, "网易一键登录>> login");
        mQuickLogin.onePass(new QuickLoginTokenListener() {
            @Override
            public void onGetTokenSuccess(String YDToken) {
                PnLog.d(TAG, "网易一键登录>> 获取token成功");
                // On success the token travels in the openid slot, while idToken, email and msg
                // stay empty.
                listener.onLoginResult(true, YDToken, "", "", "");
            }

            @Override
            public void onGetTokenError(String msg) {
                PnLog.w(TAG, "网易一键登录>> 获取token失败：" + msg);
                // On failure openid is empty and msg carries the SDK error text.
                listener.onLoginResult(false, "", "", "", msg);
            }
        });
    }
}
