/*
 * Runs QQ login through the Tencent open SDK and turns its callbacks into a single ILoginListener
 * result. A static Tencent instance is created in init, or later on demand by getTencentInstance,
 * from the qq_appid config value. A static loginListener built in init parses the SDK response.
 * login stores the caller's listener in a static field and starts the SDK login; the host activity
 * must forward its results to onActivityResult so that the SDK can deliver them to loginListener.
 * Because all state is static, a later login replaces the listener of an earlier caller.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentHelper {

    private final static String TAG = "PnSDK TencentHelper";
    /**
     * Shared by init, getTencentInstance, login and logout. It stays null while qq_appid is empty
     * or creation fails, and each lookup through getTencentInstance tries to create it again.
     */
    public static Tencent mTencent;
    /**
     * Assigned only in init; login and onActivityResult use it as it is, so init must run before a
     * login for results to be parsed.
     */
    static IUiListener loginListener;
    /**
     * Set by login and read when the SDK reports back. It is null until the first login, and any
     * result that arrives before then is dropped with an error log.
     */
    private static ILoginListener pnLoginListener = null;

    public static void init(final Activity activity) {
        PnLog.d(TAG, "初始化QQ");
        try {
            // Built before the app id check, so this listener exists even when no QQ app id is
            // configured.
            loginListener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    PnLog.d(TAG, "qq loginListener , AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());

                    if (null == pnLoginListener) {
                        PnLog.e(TAG, "pnLoginListener is null,return!");
                        return;
                    }

                    // These defaults make a missing ret count as failure:
                    // {"access_token":"t","openid":"o"} with no ret leaves result as "" and
                    // reports failure.
                    boolean isSuccess = false;
                    String userId = "";
                    String token = "";
                    String result = "";

                    if (values == null) {
                        PnLog.d(TAG, "qqLoginListener , values is null!");
                    } else {
                        try {
                            if (values.has("ret")) {
                                result = values.getString("ret");
                            }

                            if (values.has("access_token")) {
                                token = values.getString("access_token");
                            }

                            if (values.has("openid")) {
                                userId = values.getString("openid");
                            }

                        } catch (JSONException e) {
                            // On a JSON error the fields read before it are kept, and success
                            // still depends only on ret.
                            e.printStackTrace();
                        }

                        // ret is compared as a string, so a ret of 0 reads as "0" and means
                        // success, while any other value such as "-1" means failure.
                        if (result.equals("0")) {
                            isSuccess = true;
                            PnLog.d(TAG, "loginListener,ret 0");

                        } else {
                            PnLog.d(TAG, "loginListener,ret " + result);
                        }

                    }

                    // On failure no user id or token is passed on
                    pnLoginListener.onLoginResult(isSuccess, isSuccess ? userId : "", isSuccess ? token : "", "", "");
                }
            };

        } catch (Throwable e) {
            e.printStackTrace();
        }

        final String mAppId = getAppId();
        if (TextUtils.isEmpty(mAppId)) {
            PnLog.d(TAG, "mAppId is empty,return.");
            return;
        }

        try {
            // The permission flag is set before each createInstance call, both here and in
            // getTencentInstance.
            Tencent.setIsPermissionGranted(true, Build.MODEL);
            mTencent = Tencent.createInstance(mAppId, activity, "");

            if (mTencent == null) {
                PnLog.e(TAG, "Tencent instance create fail!");
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached instance, or makes one attempt to create it. It returns null when
     * qq_appid is empty, and also when creation returns null or throws.
     */
    private static Tencent getTencentInstance(final Activity activity) {
        if (mTencent != null) {
            return mTencent;

        } else {
            final String mAppId = getAppId();
            if (TextUtils.isEmpty(mAppId)) {
                PnLog.d(TAG, "mAppId is empty,return null.");
                return null;
            }

            try {
                Tencent.setIsPermissionGranted(true, Build.MODEL);
                mTencent = Tencent.createInstance(mAppId, activity, "");

                if (mTencent == null) {
                    PnLog.e(TAG, "Tencent instance create fail !");
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

            return mTencent;
        }

    }

    /**
     * Desc: qq登录
     *
     * @param activity
     */
    public static void login(final Activity activity, ILoginListener pbloginListener) {
        if (getTencentInstance(activity) == null) {
            PnLog.w(TAG, "mTencent is null, return");
            return;
        }

        PnLog.d(TAG, "QQ登录...");
        try {
            pnLoginListener = pbloginListener;
            HashMap<String, Object> params = new HashMap<String, Object>();
            // KEY_RESTORE_LANDSCAPE is set to false only for activities requesting sensor
            // landscape; for other orientations it is left unset.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                params.put(Constants.KEY_RESTORE_LANDSCAPE, false);
            }
            params.put(Constants.KEY_SCOPE, "all");
            params.put(Constants.KEY_QRCODE, false);
            params.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, true);
            // Using the field directly relies on the getTencentInstance check above having
            // returned non-null.
            mTencent.login(activity, loginListener, params);

        } catch (Throwable e) {
            PnLog.e(TAG, "QQ登录异常:");
            e.printStackTrace();
        }

    }


    public static void logout(Activity activity) {
        PnLog.d(TAG, "logout()");

        if (getTencentInstance(activity) == null) {
            PnLog.d(TAG, "mTencent is null, return");
            return;
        }
        // As in login, the field is non-null here because getTencentInstance returned non-null.
        mTencent.logout(activity);

    }

    /**
     * Only request code 11101 is forwarded, together with the loginListener built in init; other
     * codes are ignored here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PnLog.d(TAG, "onActivityResult()");
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }

    /**
     * Desc: 是否有qq集成
     *
     * @return boolean
     */
    public static boolean hasTencent() {
        // Reads qq_appid directly and reports only whether it is non-empty; no Tencent instance is
        // created.
        final String mAppId = PnConfigParameterUtil.getConfig("qq_appid");
        boolean result = true;

        if (TextUtils.isEmpty(mAppId)) {
            PnLog.d(TAG, "未配置qq_appId");
            result = false;

        } else {
            PnLog.i_permission(TAG, "qq_appId :" + mAppId);
        }

        return result;

    }


    /**
     * Desc: 获取配置参数qq_appId
     *
     * @return String
     */
    private static String getAppId() {
        PnLog.d(TAG, "**--getAppId()--**");
        String mAppId = PnConfigParameterUtil.getConfig("qq_appid");

        if (TextUtils.isEmpty(mAppId)) {
            PnLog.e(TAG, "getAppId()>> not config qq appId , please check! return empty!");
            return "";

        } else {
            PnLog.i_permission(TAG, "appId :" + mAppId);
        }

        return mAppId;
    }

    /**
     * Turns every SDK outcome into one doComplete call. A non-empty JSON response is passed
     * through, while null, an empty JSON object, errors, cancels and warnings all pass null, which
     * the login listener reports as failure.
     */
    private static class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            PnLog.d(TAG, "登录结束。 ");
            if (null == response) {
                PnLog.e(TAG, "返回为空,登录失败");
                doComplete(null);

            } else {
                // The response is cast to JSONObject, and an empty object {} is treated the same
                // as no response.
                JSONObject jsonResponse = (JSONObject) response;
                if (null != jsonResponse && jsonResponse.length() == 0) {
                    PnLog.e(TAG, "返回空字符串,登录失败");
                    doComplete(null);

                } else {
                    PnLog.i_permission(TAG, "登录成功");
                    doComplete(jsonResponse);
                }
            }
        }

        /**
         * Empty by default; init overrides it to report the result to the stored login listener.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            PnLog.e(TAG, "onError code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
            doComplete(null);
        }

        @Override
        public void onCancel() {
            PnLog.d(TAG, "onCancel");
            doComplete(null);
        }

        @Override
        public void onWarning(int i) {
            PnLog.w(TAG, "onWarning: " + i);
            // From the caller's point of view, a warning also ends the login as a failure.
            doComplete(null);
        }

    }

}
