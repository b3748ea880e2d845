/*
 * Wraps the TapTap SDK for initialization, update prompts, login and logout, and reads all its
 * settings from config keys on each call. Most public entry points first check tap_clientid and
 * return early when it is empty; update support also needs tap_client_token. Initialization builds
 * a TapConfig from four keys and hands it to TapBootstrap. Login runs on the UI thread in a fixed
 * order: initialize, register the result callback, then start the login, so the callback is in
 * place before a result can arrive. Most SDK calls are wrapped so that their failures are printed
 * and not passed to callers.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.text.TextUtils;

import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.tapsdk.bootstrap.TapBootstrap;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.services.update.TapUpdate;
import com.taptap.services.update.TapUpdateCallback;
import com.tds.common.entities.TapConfig;

/**
 * Desc: Tap辅助类
 */
public class TapHelper {

    private static final String TAG = "PnSDK TapHelper";

    /**
     * Nothing is cached, so each call reads the config again and calls TapBootstrap.init again.
     * login calls this too, so a login also works when this method was never called first.
     */
    public static void initTapTap(Activity activity) {
        if (!isConfigTapID()) {
            return;
        }

        PnLog.d(TAG, "初始化Tap");
        try {
            String mClientId = PnConfigParameterUtil.getConfig("tap_clientid");
            String mClientToken = PnConfigParameterUtil.getConfig("tap_client_token");
            String mTapServer = PnConfigParameterUtil.getConfig("tap_server");
            String tapRegion = PnConfigParameterUtil.getConfig("tap_region");
            int region;
            // TextUtils.equals is null-safe and case-sensitive: only the exact value "cn" selects
            // region 0, while a missing key, "CN" or "us" all select 1.
            if (TextUtils.equals(tapRegion, "cn")) {
                region = 0;
            } else {
                region = 1;
            }

            TapConfig tds = new TapConfig.Builder()
                    .withAppContext(activity)
                    .withClientId(mClientId)
                    .withClientToken(mClientToken)
                    .withServerUrl(mTapServer)
                    .withRegionType(region)
                    .build();

            TapBootstrap.init(activity, tds);

        } catch (Throwable e) {
            PnLog.e(TAG, "初始化Tap发生异常，请将异常发给sdk开发人员");
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other SDK calls here, TapUpdate.init has no try block around it, so its
     * exceptions reach the caller.
     */
    public static void initTapUpdate(Activity activity) {
        if (!isSupportTapUpdate()) {
            PnLog.e(TAG, "未配置TapID或TapClientToken,或者TapUpdate不支持，return");
            return;
        }
        PnLog.d(TAG, "初始化TapUpdate");
        String mClientId = PnConfigParameterUtil.getConfig("tap_clientid");
        String mClientToken = PnConfigParameterUtil.getConfig("tap_client_token");

        TapUpdate.init(activity, mClientId, mClientToken);
    }

    /**
     * Both the client id and the client token must be non-empty.
     */
    public static boolean isSupportTapUpdate() {
        return isConfigTapID() && isConfigTapToken();
    }

    /**
     * Only cancellation is passed on to the caller; a null callback means cancellation is ignored.
     */
    public static void updateGame(final Activity activity, final PnTapUpdateCallback callback) {
        if (!isConfigTapID() || !isConfigTapToken()) {
            PnLog.e(TAG, "updateGame, 未配置TapID或TapClientToken,retrun");
            return;
        }

        PnLog.d(TAG, "执行TapUpdate.updateGame唤起更新。");
        try {
            TapUpdate.updateGame(activity, new TapUpdateCallback() {
                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });

        } catch (Throwable e) {
            PnLog.e(TAG, "执行TapUpdate.updateGame发生异常，请将异常发给sdk开发人员");
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when no client id is configured and otherwise a fixed version string; the SDK is
     * not asked for its version.
     */
    public static String getTapVer() {
        if (!isConfigTapID()) {
            return "";
        }

        String tapVer = "";

        try {
            tapVer = "3.29.0";
        } catch (Throwable e) {
            PnLog.e(TAG, "获取Tap版本发生异常，请将异常发给sdk开发人员");
            e.printStackTrace();
        }

        return tapVer;
    }

    /**
     * 注册登录结果回调
     *
     * @param loginListener
     */
    private static void registerLoginResult(final ILoginListener loginListener) {
        if (!isConfigTapID()) {
            return;
        }
        PnLog.d(TAG, "Tap注册登录监听(登录成功后会回调)");
        try {
            // A new callback is registered on each call. Success and error both put JSON into the
            // second argument and cancel puts "", so only the boolean tells the cases apart.
            TapLoginHelper.TapLoginResultCallback mCallback = new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(AccessToken token) {
                    PnLog.d(TAG, "Tap登录成功");
                    // Because the error case also fills the second argument, a listener must check
                    // the boolean before treating this value as a token.
                    loginListener.onLoginResult(true, token.toJsonString(), "", "", "");
                }

                @Override
                public void onLoginCancel() {
                    PnLog.d(TAG, "Tap登录取消");
                    loginListener.onLoginResult(false, "", "", "", "");
                }

                @Override
                public void onLoginError(AccountGlobalError error) {
                    PnLog.e(TAG, "Tap登录失败: " + error.toJsonString());
                    loginListener.onLoginResult(false, error.toJsonString(), "", "", "");
                }
            };

            TapLoginHelper.registerLoginCallback(mCallback);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录
     *
     * @param activity
     */
    public static void login(final Activity activity, final ILoginListener loginListener) {
        // With no client id this returns without ever calling loginListener.
        if (!isConfigTapID()) {
            return;
        }
        PnLog.d(TAG, "Tap登录...");
        // The whole sequence runs on the UI thread, and the callback is registered before
        // startTapLogin so that it exists when TapTap reports back.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initTapTap(activity);
                registerLoginResult(loginListener);
                try {
                    // Only the public_profile scope is requested.
                    TapLoginHelper.startTapLogin(activity, new String[]{"public_profile"});
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 登出
     */
    public static void logout() {
        if (!isConfigTapID()) {
            return;
        }
        PnLog.d(TAG, "Tap登出...");
        try {
            TapLoginHelper.logout();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as not configured.
     */
    private static boolean isConfigTapID() {
        String mAppId = PnConfigParameterUtil.getConfig("tap_clientid");

        if (TextUtils.isEmpty(mAppId)) {
            return false;
        } else {
            return true;
        }
    }

    private static boolean isConfigTapToken() {
        String mClientToken = PnConfigParameterUtil.getConfig("tap_client_token");

        if (TextUtils.isEmpty(mClientToken)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Lets callers learn that the user cancelled the update prompt without depending on TapTap's
     * own callback type.
     */
    public interface PnTapUpdateCallback {
        public void onCancel();
    }
}
