/*
 * Acts as the single entry point a game uses to drive the SDK. It keeps the game Activity by weak
 * reference, along with the init parameters, the HTTP method holder and the game's callback, so
 * every caller shares one state. The game is expected to call setInitParams first, then
 * initWithNoPrivacyProtocol. That call validates the parameters, fetches configs through
 * InterfaceImplHelper and reports INIT_SUCCESS or INIT_FAIL through the internal sdkCallback.
 * sdkCallback filters and de-duplicates events before forwarding them to the game. Login, logout
 * and agreement calls start a retry init instead of acting while the init flag is false. The
 * lifecycle hooks forward to the helper or re-apply the saved language.
 */
package com.velvibex.baselib.thridparty.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.ArrayMap;

import com.google.gson.JsonObject;
import com.velvibex.baselib.base.app.CrashHandler;
import com.velvibex.baselib.base.app.SDKActivityCache;
import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.thridparty.R;
import com.velvibex.baselib.thridparty.custom.tools.LocaleLanguageTool;
import com.velvibex.baselib.thridparty.repository.http.ApiMethodPlat;
import com.velvibex.baselib.thridparty.repository.sharedpf.ConfigsHelper;
import com.velvibex.baselib.thridparty.repository.sharedpf.UserHelper;
import com.velvibex.baselib.thridparty.sdk.utils.CallbackDataCreateU;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.OneBtnNoticeSmallBtnDialog;

import java.lang.ref.WeakReference;

/**
 * The constructor is private, so the instance held by SingleHolder is the only one, and all fields
 * below live for the whole process.
 */
public class InterfaceImpl {
    public interface OnCreateOrder {
        void onCreated(JsonObject orderData);
    }

    /**
     * Receives onInitSuccess from checkedPlatSDKInit, either at once when already initialized or
     * after a successful config fetch. There is no failure method because failures show a retry
     * dialog instead.
     */
    public interface OnCheckedPlatSDKInit {
        void onInitSuccess();
    }

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches SingleHolder, and JVM
     * class initialization makes that happen once even with concurrent callers.
     */
    private static class SingleHolder {
        private static final InterfaceImpl INSTANCE = new InterfaceImpl();
    }

    /**
     * This is the very map the caller passed to setInitParams, with its base URLs normalized in
     * place. It stays null until then unless getInitParams fills a fallback.
     */
    private ArrayMap<MTSInitParamKey, String> initParams;
    private ApiMethodPlat apiMethodPlat;
    /**
     * Set on the UI thread by requestPermissions. sdkCallback clears it on the next permission
     * result and reads it when INIT_SUCCESS arrives.
     */
    private boolean isGameRequestPermission = false;
    private boolean initSuccess = false;
    /**
     * The last listener given to checkedPlatSDKInit, kept so the retry dialog can re-run the check
     * with the same listener.
     */
    private OnCheckedPlatSDKInit onCheckedPlatSDKInit = null;
    /**
     * Held weakly so the singleton does not keep the game Activity alive. Most public entry points
     * go through checkGameActivityFail before using it.
     */
    private WeakReference<Activity> wrActivity;
    /**
     * Built lazily by getSdkCallback. SDK code reports every event here, and it decides which ones
     * reach mtsGameCallback.
     */
    private MTSCallback sdkCallback;
    private MTSCallback mtsGameCallback;
    /**
     * Becomes true once an INIT_SUCCESS has been forwarded to the game. After that it drops repeat
     * INIT_SUCCESS and any INIT_FAIL until an exit event resets it.
     */
    private boolean isInitSuccHadReturnedToGame;
    private boolean isInOnNewIntentUserProtocolUICanShow = false;
    /**
     * Created once, on the first setInitParams. It is enabled there and in onResume, and disabled
     * in onPause.
     */
    private LocaleLanguageTool.MyOrientationDetectorForResetLanguage myOrientationDetector;

    /**
     * Before setInitParams runs, this builds a fallback map, stores it and logs an error, so
     * callers never get null. The fallback has an empty game name, and setInitParams later
     * replaces the field.
     */
    public ArrayMap<MTSInitParamKey, String> getInitParams() {
        if (null == this.initParams) {
            initParams = new ArrayMap<>();
            initParams.put(MTSInitParamKey.GAME_NAME, "");
            initParams.put(MTSInitParamKey.GAME_CHANNEL_ID, "-1");
            initParams.put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, "https");
            initParams.put(MTSInitParamKey.SDK_PAY_BASE_URL, "https");
            initParams.put(MTSInitParamKey.SDK_CONFIG_BASE_URL, "https");
            LogU.e("initParams == null , init(...) params are error!!!");
        }
        return this.initParams;
    }

    /**
     * Builds a placeholder with three empty arguments if none was supplied; setInitParams
     * overwrites the field with the game's instance.
     */
    public ApiMethodPlat getApiMethodPlat() {
        if (null == this.apiMethodPlat) {
            this.apiMethodPlat = new ApiMethodPlat("", "", "");
        }
        return this.apiMethodPlat;
    }

    public MTSCallback getSdkCallback() {
        if (null == this.sdkCallback) {
            // Each switch case either returns, which drops the event, or breaks, which falls
            // through to forwarding it to the game's callback.
            this.sdkCallback = new MTSCallback() {

                @Override
                public void onBack(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> data) {
                    LogU.d("SDK 内部的sdkCallback ：type = %s, data = %s", type, data.toString());

                    switch (type) {

                        case ACCOUNT_SWITCH_SUCCESS:
                        case REGISTER_SUCCESS:
                        case LOGIN_SUCCESS:
                            // Account events are dropped, not forwarded, once the game Activity is
                            // gone or finishing.
                            if (checkGameActivityFail()) {
                                return;
                            }
                            break;

                        case PERMISSION_ALL_SUCCESS:
                        case PERMISSION_PART_FAIL:
                            // Both branches break, so permission results are always forwarded; the
                            // only effect here is clearing the flag set by requestPermissions.
                            if (isGameRequestPermission) {
                                isGameRequestPermission = false;
                                break;
                            }
                            break;

                        case INIT_SUCCESS:
                            if (checkGameActivityFail()) {
                                return;
                            }
                            // Example: the game requested permissions, and INIT_SUCCESS arrives
                            // twice. The first sets the flag here and is forwarded, and the second
                            // hits the next check and is dropped. Without a permission request the
                            // lines below give the same once-only result.
                            if (isGameRequestPermission && !isInitSuccHadReturnedToGame) {
                                isInitSuccHadReturnedToGame = true;
                                break;
                            }
                            if (isInitSuccHadReturnedToGame) {
                                //防止多次调用初始化成功后通知给游戏
                                return;
                            }
                            isInitSuccHadReturnedToGame = true;
                            break;

                        case INIT_FAIL:
                            // An INIT_FAIL after a forwarded success is dropped, so a failed retry
                            // cannot contradict a success already reported. Before any success,
                            // every failure is forwarded.
                            if (isInitSuccHadReturnedToGame) {
                                //防止多次调用初始化失败后通知给游戏
                                return;
                            }
                            break;

                        case EXIT_CHANNEL_HAD_DIALOG_OK:
                        case EXIT_SELF_SHOW_DIALOG:
                            // Exit events re-arm the flag so that a later init is reported to the
                            // game again.
                            isInitSuccHadReturnedToGame = false;
                            break;

                        default:
                            break;
                    }

                    // If setInitParams got no game callback, events are only logged and then lost.
                    if (mtsGameCallback != null) {
                        mtsGameCallback.onBack(type, data);
                    } else {
                        LogU.e("init(...) params are error, mtsCallback is null!!!");
                    }
                }
            };
        }
        return this.sdkCallback;
    }

    private InterfaceImpl() {
    }

    public static InterfaceImpl getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Requires a reference to have been set, the referent still present, and the Activity neither
     * finishing nor destroyed.
     */
    public boolean isGameActivityValid() {
        return null != this.wrActivity
                && null != wrActivity.get()
                && !wrActivity.get().isFinishing()
                && !wrActivity.get().isDestroyed();

    }

    /**
     * Precondition: setGameActivity or onCreate must have run, since wrActivity starts null. It
     * does not check validity itself.
     */
    public Activity getGameActivity() {
        return this.wrActivity.get();
    }

    /**
     * Replaces any earlier reference, so only the latest Activity is tracked.
     */
    public void setGameActivity(Activity activity) {
        this.wrActivity = new WeakReference<>(activity);
    }

    public boolean isInitSuccess() {
        return this.initSuccess;
    }

    /**
     * In this class the flag is only read. Until it is set true, login, logout and userAgreement
     * start realInit(true) instead of acting.
     */
    public void setInitSuccess(boolean success) {
        this.initSuccess = success;
    }

    public OnCheckedPlatSDKInit getOnCheckedPlatSDKInit() {
        return onCheckedPlatSDKInit;
    }

    /**
     * Registration is posted to the UI thread, so it takes effect after this returns, not during
     * the call.
     */
    public void onCreate(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setGameActivity(activity);
                SDKActivityCache.getInstance().addActivity(activity);
            }
        });
    }

    /**
     * 初始化
     *
     * @param activity         游戏 Activity 实例
     * @param initParams       init 初始化参数
     * @param apiMethodPlat    api's http method
     * @param mtsGameCallback  sdk server请求状态回调
     */
    public void setInitParams(Activity activity,
                              ArrayMap<MTSInitParamKey, String> initParams,
                              ApiMethodPlat apiMethodPlat,
                              MTSCallback mtsGameCallback) {
        // The four base URLs are normalized by writing back into the caller's own map, which is
        // then stored as-is, so the caller sees the changes too.
        setGameActivity(activity);
        initParams.put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL,
                StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL)));
        initParams.put(MTSInitParamKey.SDK_CONFIG_BASE_URL,
                StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_CONFIG_BASE_URL)));
        initParams.put(MTSInitParamKey.SDK_PAY_BASE_URL,
                StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_PAY_BASE_URL)));
        initParams.put(MTSInitParamKey.SDK_STATIC_BASE_URL,
                StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_STATIC_BASE_URL)));

        this.initParams = initParams;
        this.apiMethodPlat = apiMethodPlat;
        //默认收集基础信息Res请求的地址，是config请求的地址
        this.initParams.put(MTSInitParamKey.SDK_COLLECT_RES_CONST_BASE_URL,
                this.initParams.get(MTSInitParamKey.SDK_CONFIG_BASE_URL));
        this.mtsGameCallback = mtsGameCallback;

        // The detector is tied to the Activity passed on the first call; later calls only
        // re-enable the same detector.
        if (null == myOrientationDetector) {
            myOrientationDetector = new LocaleLanguageTool.MyOrientationDetectorForResetLanguage(getGameActivity());
        }
        myOrientationDetector.enable();
    }

    /**
     * First-time init passes isRetry false. It must follow setInitParams, because realInit
     * validates the params and callback stored there.
     */
    public void initWithNoPrivacyProtocol() {
        if (checkGameActivityFail()) {
            return;
        }
        //初始化
        realInit(false);
    }

    /**
     * The Activity is checked before posting, and the params are checked on the UI thread. The
     * fetch result arrives through the listener: success becomes INIT_SUCCESS, and both failure
     * kinds become a retry dialog plus INIT_FAIL.
     */
    private void realInit(boolean isRetry) {
        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //检查影响初始化的几个参数
                if (checkInitParamsFail(getGameActivity(), initParams, mtsGameCallback)) {
                    return;
                }

                // isRetry is passed through unchanged: false from initWithNoPrivacyProtocol, true
                // from checkInitFail and from the retry dialog.
                InterfaceImplHelper.getInstance().getInitConfigs(getGameActivity(), isRetry, new InterfaceImplHelper.OnGetInitConfigsListener() {
                    @Override
                    public void onGetSuccess(String gameResInitUrl, String conResInitUrl) {
                        onGetInitConfigsSuccess(gameResInitUrl, conResInitUrl);
                    }

                    @Override
                    public void onGetFailed() {
                        onGetInitConfigsFailed(getGameActivity().getString(R.string.mts_sdk_init_fail));
                    }

                    @Override
                    public void onNoNetFailed() {
                        onGetInitConfigsFailed(getGameActivity().getString(R.string.mts_need_check_net_setting));
                    }
                });
            }
        });
    }

    /**
     * Success is sent through sdkCallback rather than straight to the game, so the once-only rule
     * for INIT_SUCCESS applies. getSdkCallback never returns null, so this check always passes.
     */
    private void onGetInitConfigsSuccess(String gameResInitUrl, String conResInitUrl) {
        //回调
        if (getSdkCallback() != null) {
            getSdkCallback().onBack(MTSCallBackEventType.INIT_SUCCESS,
                    CallbackDataCreateU.initData(gameResInitUrl, conResInitUrl));
        }
    }

    /**
     * INIT_FAIL is sent right after the dialog is shown, without waiting for the button. Pressing
     * the button runs realInit(true), which can still lead to a later INIT_SUCCESS.
     */
    private void onGetInitConfigsFailed(String msg) {
        InterfaceImplHelper.getInstance().showInitFailBtnDialog(getGameActivity(), msg, new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
            @Override
            public void onBtnClick() {
                realInit(true);
            }
        });
        getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL,
                CallbackDataCreateU.initData("", ""));
    }

    /**
     * 检查平台 SDK 是否已初始化，未初始化则获取初始化配置
     *
     * @param onCheckedPlatSDKInit 检查之后的回调
     */
    public void checkedPlatSDKInit(final OnCheckedPlatSDKInit onCheckedPlatSDKInit) {
        // The listener is stored before the check so the retry path can reuse it. Unlike realInit,
        // this validates no params and sends no INIT_SUCCESS or INIT_FAIL events.
        this.onCheckedPlatSDKInit = onCheckedPlatSDKInit;
        if (isInitSuccess()) {
            onCheckedPlatSDKInitSuccess();
        } else {
            // Always passes isRetry true. A success here only calls the listener and does not
            // change initSuccess in this class.
            InterfaceImplHelper.getInstance().getInitConfigs(getGameActivity(), true, new InterfaceImplHelper.OnGetInitConfigsListener() {
                @Override
                public void onGetSuccess(String gameResInitUrl, String conResInitUrl) {
                    onCheckedPlatSDKInitSuccess();
                }

                @Override
                public void onGetFailed() {
                    onCheckedPlatSDKInitFailed(getGameActivity().getString(R.string.mts_sdk_init_fail));
                }

                @Override
                public void onNoNetFailed() {
                    onCheckedPlatSDKInitFailed(getGameActivity().getString(R.string.mts_need_check_net_setting));
                }

            });
        }
    }

    private void onCheckedPlatSDKInitSuccess() {
        if (null != onCheckedPlatSDKInit) {
            onCheckedPlatSDKInit.onInitSuccess();
        }
    }

    /**
     * No event is sent to the game. The only way forward is the dialog button, which re-runs the
     * whole check with the stored listener, as many times as it is pressed.
     */
    private void onCheckedPlatSDKInitFailed(String msg) {
        InterfaceImplHelper.getInstance().showInitFailBtnDialog(getGameActivity(), msg, new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
            @Override
            public void onBtnClick() {
                checkedPlatSDKInit(onCheckedPlatSDKInit);
            }
        });
    }


    /**
     * 检查初始化的几个参数
     *
     * @return 参数有误时返回 true
     */
    private boolean checkInitParamsFail(Activity activity,
                                        ArrayMap<MTSInitParamKey, String> params,
                                        MTSCallback mtsCallback) {
        // Checks run in a fixed order and stop at the first failure. Every branch except the
        // null-callback one sends INIT_FAIL, and every branch except the invalid-Activity one
        // shows the retry dialog.
        String str;
        // No INIT_FAIL is sent here, because sdkCallback would have no game callback to forward it
        // to.
        if (mtsCallback == null) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
            LogU.e("init(...) params are error, mtsCallback is null!!!");
            return true;
        }

        // Only INIT_FAIL is sent; no dialog is shown on an Activity that failed the validity
        // check.
        if (!ActivityU.isActivityValid(activity)) {
            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL,
                    CallbackDataCreateU.initData("", ""));
            LogU.e("init(...) params are error, GameActivity instance is null!!!");
            return true;
        }

        if (params == null || params.isEmpty()) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL,
                    CallbackDataCreateU.initData("", ""));
            LogU.e("init(...) params are error, initParams is null!!!");
            return true;
        }

        str = params.get(MTSInitParamKey.GAME_NAME);
        if (StringU.isNullOrEmpty(str)) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL,
                    CallbackDataCreateU.initData("", ""));
            LogU.e("init param gameName is necessary!!! now it is : null");
            return true;
        }

        String gameChannelId = params.get(MTSInitParamKey.GAME_CHANNEL_ID);
        // Fails both on an empty value and on one rejected by checkStrIsNum; the log line includes
        // the bad value.
        if (StringU.isNullOrEmpty(gameChannelId)
                || !StringU.checkStrIsNum(gameChannelId)) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL,
                    CallbackDataCreateU.initData("", ""));
            LogU.e("init param game_channel_id must be a number!!! now it is : " + gameChannelId);
            return true;
        }

        str = params.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL);
        if (StringU.isNullOrEmpty(str)) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL,
                    CallbackDataCreateU.initData("", ""));
            LogU.e("init param sdkAccountBaseUrl is necessary!!! now it is : null");
            return true;
        }

        // Only the account and config URLs are required; the pay and static URLs normalized in
        // setInitParams are not checked.
        str = params.get(MTSInitParamKey.SDK_CONFIG_BASE_URL);
        if (StringU.isNullOrEmpty(str)) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL,
                    CallbackDataCreateU.initData("", ""));
            LogU.e("init param sdkConfigBaseUrl is necessary!!! now it is : null");
            return true;
        }
        return false;
    }

    /**
     * 协议确认：未初始化成功时重试初始化
     */
    public void userAgreement() {
        // Once init has succeeded this does nothing more; otherwise it starts a retry init.
        if (checkGameActivityFail()) {
            return;
        }
        //失败，重试初始化
        checkInitFail();
    }

    public void login(final JsonObject thirdUserJb, final String thirdAccount) {
        if (checkGameActivityFail()) {
            return;
        }
        //初始化成功，展示;失败，重试初始化
        if (checkInitFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startLogin(thirdUserJb, thirdAccount);
            }
        });
    }

    /**
     * This is public and unguarded: it checks neither the Activity nor the init state, and runs on
     * the caller's thread.
     */
    public void startLogin(JsonObject thirdUserJb, String thirdAccount) {
        InterfaceImplHelper.getInstance().startLogin(getGameActivity(), thirdUserJb, thirdAccount);
    }

    /**
     * 账号切换，退出当前账号
     */
    public void logout() {
        if (checkGameActivityFail()) {
            return;
        }
        //初始化成功，展示;失败，重试初始化
        if (checkInitFail()) {
            return;
        }

        // Same guard order as login: Activity first, then init state, then the logout is posted to
        // the UI thread.
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                normalLogout(getGameActivity());
            }
        });
    }

    public void normalLogout(Activity activity) {
        // The stored token is read here, before the overload clears the user.
        normalLogout(activity, UserHelper.getInstance().getToken(activity));
    }

    /**
     * The game is notified before clearUser, so a game callback that reads UserHelper still sees
     * the old user.
     */
    public void normalLogout(Activity activity, String token) {
        //回调
        getSdkCallback().onBack(MTSCallBackEventType.LOGOUT_SUCCESS,
                CallbackDataCreateU.tokenData(token));
        //本地存储切换账号
        UserHelper.getInstance().clearUser(activity);
    }


    /**
     * 防沉迷退出游戏
     */
    public void antiAddictionOut(Activity activity) {
        //回调
        getSdkCallback().onBack(MTSCallBackEventType.ANTI_ADDICTION_OUT,
                CallbackDataCreateU.tokenData(UserHelper.getInstance().getToken(activity)));
        //本地存储切换账号
        UserHelper.getInstance().clearUser(activity);
    }

    /**
     * Only posts EXIT_SELF_SHOW_DIALOG through sdkCallback, which also re-arms the init-success
     * flag; no dialog is shown in this class.
     */
    public void exitGame() {
        if (checkGameActivityFail()) {
            return;
        }

        exitGame(getGameActivity());
    }

    private void exitGame(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().getSdkCallback().onBack(MTSCallBackEventType.EXIT_SELF_SHOW_DIALOG, CallbackDataCreateU.emptyData());
            }
        });
    }

    public void track(final String event, final ArrayMap<String, String> params) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the Activity may become invalid between posting and
                // running.
                if (checkGameActivityFail()) {
                    return;
                }

                if (StringU.isNotNullOrEmpty(event)) {
                    event.equals("role_create");
                }
            }
        });
    }

    /**
     * A null or empty code falls back to the saved one. The code is applied before it is saved, so
     * passing an empty code re-applies the current setting.
     */
    public void changeSDKLanguage(String languageCode) {
        if (checkGameActivityFail()) {
            return;
        }
        //没传，使用已保存的语言
        if (!StringU.isNotNullOrEmpty(languageCode)) {
            languageCode = ConfigsHelper.getInstance().getLanguageCode(getGameActivity());
        }
        LogU.d("newLanguageCode = " + languageCode);

        LocaleLanguageTool.changeLocaleLanguage(getGameActivity(), languageCode);
        ConfigsHelper.getInstance().setLanguageCode(getGameActivity(), languageCode);
    }

    public void changeSDKServer(String gameVersion, ArrayMap<MTSInitParamKey, String> urls) {
        if (checkGameActivityFail()) {
            return;
        }

        // The new URL map goes to the helper before the collect-resource refresh for gameVersion
        // starts.
        InterfaceImplHelper.getInstance().changeServersAllUrls(urls);
        //更新 收集基础信息相关的数据。
        InterfaceImplHelper.getInstance().changeSDKServerThenGetCollectRes(getGameActivity(), gameVersion);
    }

    /**
     * Installs a process-wide default uncaught-exception handler, replacing any set earlier, and
     * starts file logging under a fixed tag. It needs no game Activity.
     */
    public void appOnCreate(Context application) {
        //设置此线程组的未捕获异常的默认处理程序。
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(application));

        //初始化框架用于文件打印
        LogU.init("mica_team_sdk");
    }

    /**
     * Does nothing before setInitParams has created the detector; paired with onPause.
     */
    public void onResume() {
        if (null != myOrientationDetector) {
            myOrientationDetector.enable();
        }
    }

    public void onRestart() {
        if (checkGameActivityFail()) {
            return;
        }

        // Re-applies the saved language code to the game Activity when it restarts.
        LocaleLanguageTool.changeLocaleLanguage(getGameActivity(), ConfigsHelper.getInstance().getLanguageCode(getGameActivity()));
    }

    public void onPause() {
        if (null != myOrientationDetector) {
            myOrientationDetector.disable();
        }
    }

    public void onDestroy() {
        if (checkGameActivityFail()) {
            return;
        }
        // Unlike most hooks, this one is not posted to the UI thread; it runs on the caller's
        // thread.
        InterfaceImplHelper.getInstance().onDestroy(getGameActivity());
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (checkGameActivityFail()) {
            return;
        }
        // Posted to the UI thread, so the helper receives the result after this method returns.
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterfaceImplHelper.getInstance().onActivityResult(getGameActivity(), requestCode, resultCode, data);
            }
        });
    }

    public void onNewIntent(Intent intent) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogU.d("onNewIntent");
                LocaleLanguageTool.changeLocaleLanguage(getGameActivity(), ConfigsHelper.getInstance().getLanguageCode(getGameActivity()));
            }
        });
    }

    public void onWindowFocusChanged(boolean hasFocus, boolean isInMultiWindowMode) {
    }

    public void onStart() {
    }

    public void onStop(){
    }

    /**
     * Forwarded synchronously on the caller's thread, not posted.
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (checkGameActivityFail()) {
            return;
        }
        InterfaceImplHelper.getInstance().onRequestPermissionsResult(getGameActivity(), requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(final Configuration newConfig) {
        if (checkGameActivityFail()) {
            return;
        }

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The new Configuration itself is ignored; only the saved language code is
                // re-applied.
                LocaleLanguageTool.changeLocaleLanguage(getGameActivity(), ConfigsHelper.getInstance().getLanguageCode(getGameActivity()));
            }
        });
    }

    /**
     * 由于游戏App需要在应用有视图生成之前，进行本地语言设置初始化。这里提供在Base Context适配/切换语言方法
     */
    public Context adaptAttachBaseContextBeforeSupper(Context baseContext) {
        // Uses only the given base context, so it works before any Activity is set. The returned
        // context is what should be passed to super.attachBaseContext.
        return LocaleLanguageTool.attachBaseContextAdaptByChangeLanguage(baseContext, ConfigsHelper.getInstance().getLanguageCode(baseContext));
    }

    public void appAttachBaseContext(Context base) {

    }

    public void requestPermissions(final String[] permissionArr, final boolean isNecessary) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is set just before the request, so sdkCallback treats the next
                // permission event, and any INIT_SUCCESS arriving meanwhile, as part of this
                // game-driven request.
                isGameRequestPermission = true;
                InterfaceImplHelper.getInstance().requestPermissions(getGameActivity(), permissionArr, isNecessary);
            }
        });
    }

    public void getGameResUrls(String version) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread; the helper delivers the result.
                InterfaceImplHelper.getInstance().getGameResUrls(getGameActivity(), version);
            }
        });
    }

    public void getCollectRes(String version) {
        if (checkGameActivityFail()) {
            return;
        }
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same posting pattern as getGameResUrls, for the collect-resource request.
                InterfaceImplHelper.getInstance().getCollectRes(getGameActivity(), version);
            }
        });
    }

    public void openLogcat() {
        // Turns on logging globally; nothing in this class turns it off again.
        LogU.isOpenLog = true;
    }

    /**
     * Returns true on failure, so callers use it as an early-return guard.
     */
    public boolean checkGameActivityFail() {
        if (!isGameActivityValid()) {
            LogU.e("GameActivity instance == null , GameActivity instance had been recycled!!!");
            return true;
        }
        return false;
    }

    /**
     * Returns true, after starting realInit(true), when init has not succeeded; callers then
     * abandon their own action.
     */
    private boolean checkInitFail() {
        //初始化成功，展示;失败，重试初始化
        if (!isInitSuccess()) {
            realInit(true);
            return true;
        }
        return false;
    }

}
