package com.pn.sdk.netease;

import android.content.Context;
import android.text.TextUtils;

import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;

/**
 * 网易一键登录（ntauth）。
 * 本工程不带网易易盾SDK：这里是替身，不发起真实取号/授权；
 * 授权页的结果由 {@link #onTokenResult(String)} 交回（token 为空即取消或失败）。
 * 未配置 ntauth_key（业务ID）时 getInstance 返回 null。
 */
public class NeteaseQuicklogin {
    private static final String TAG = "PnSDK NeteaseQuicklogin";

    private static NeteaseQuicklogin instance;
    private ILoginListener mLoginListener;

    private NeteaseQuicklogin() {
    }

    public static synchronized NeteaseQuicklogin getInstance(Context context) {
        if (TextUtils.isEmpty(PnConfigParameterUtil.getConfig("ntauth_key"))) {
            PnLog.e(TAG, "网易一键登录>> 缺少ntauth_key配置!");
            return null;
        }
        if (instance == null) {
            instance = new NeteaseQuicklogin();
        }
        return instance;
    }

    /**
     * 预取号
     */
    public void prefetchMobileNumber() {
        PnLog.d(TAG, "网易一键登录>> 预取号");
    }

    /**
     * 拉起一键登录授权页，结果经 onTokenResult 回调
     */
    public void login(ILoginListener listener) {
        PnLog.d(TAG, "网易一键登录>> login");
        mLoginListener = listener;
    }

    /**
     * 授权页返回的 token
     */
    public void onTokenResult(String token) {
        ILoginListener listener = mLoginListener;
        mLoginListener = null;
        if (listener == null) {
            PnLog.e(TAG, "网易一键登录>> 没有等待结果的登录");
            return;
        }
        if (TextUtils.isEmpty(token)) {
            PnLog.w(TAG, "网易一键登录>> 取消或失败");
            listener.onLoginResult(false, "", "", "", "");
        } else {
            listener.onLoginResult(true, token, "", "", "");
        }
    }
}
