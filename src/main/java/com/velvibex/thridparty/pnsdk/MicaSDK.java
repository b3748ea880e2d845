/*
 * Singleton entry point that forwards game calls to MicaSDKHelper after running a set of shared
 * checks. Most user-action methods first confirm the game activity through InterfaceImpl, then
 * post to that activity's UI thread. On the UI thread they drop a repeat of the same API name
 * within one second, stop if third-party init has not succeeded (which also starts a retry of that
 * init), and finally wait on BaseSDK's platform-init check before calling the helper. Application
 * and activity lifecycle hooks skip all of these checks and call the helper directly on the
 * caller's thread. The only shared state is the lastMS map of accepted call times, which is
 * touched only from those UI-thread runnables.
 */
package com.velvibex.thridparty.pnsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.ArrayMap;

import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.thridparty.sdk.BaseSDK;
import com.velvibex.baselib.thridparty.sdk.InterfaceImpl;
import com.velvibex.baselib.thridparty.sdk.base.IOverseasBaseMicaSDK;

import java.util.List;

/**
 * Mica中转入口
 */
public class MicaSDK implements IOverseasBaseMicaSDK {
    /**
     * Width of the repeat-call window in milliseconds, compared against the gap since the last
     * accepted call of the same API name.
     */
    private static final int LIMIT_TIME_MS = 1000;
    /**
     * Keys are the API name strings that callers pass to checkIsRepeatClick. Only accepted calls
     * write a time, and nothing in this class removes entries.
     */
    final ArrayMap<String, Long> lastMS = new ArrayMap<>(); // 各接口上次调用的时间

    // 单例
    public static MicaSDK getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and the JVM's
     * class initialization makes that creation happen once even across threads.
     */
    private static class SingleHolder {
        private static final MicaSDK INSTANCE = new MicaSDK();
    }

    private MicaSDK() {
    }

    /**
     * 防止1S内重复点击同一接口
     * @param api 接口名
     */
    private boolean checkIsRepeatClick(String api) {
        // Returns true when the same API name was accepted less than LIMIT_TIME_MS ago. A name
        // seen for the first time defaults to 0, so the gap is the whole current time and the call
        // is accepted. Example: accepted at 10000, called at 10400, gap 400, so it is rejected.
        // Called again at 11000, gap 1000 is not below 1000, so it is accepted and stored.
        long nowMS = System.currentTimeMillis();
        long sub = nowMS - this.lastMS.getOrDefault(api, 0L);
        // A gap of zero or less counts as a new call, so two calls in the same millisecond, or
        // after the clock moves back, both pass.
        if (sub > 0 && sub < LIMIT_TIME_MS) {
            return true;
        }
        // Rejected calls leave the stored time unchanged, so the window is measured from the last
        // accepted call and not from the latest attempt.
        this.lastMS.put(api, nowMS);
        return false;
    }

    ////////////////需要渠道初始化才能调用的接口//////////////

    /**
     * SDK初始化
     * 初始化或者重新初始化SDK
     * 此方法非必须 SDK支持登陆及其他接口前自动初始化
     * @param initParams 初始化相关参数{@link com.velvibex.baselib.sdk.constant.MTSInitParamKey}
     * @param mtsCallback 初始化成功/失败回调{@link MTSCallback}
     *                    初始化失败可能原因：初始化参数有误等
     */
    @Override
    public void init(final Activity activity, final ArrayMap<MTSInitParamKey, String> initParams, MTSCallback mtsCallback) {
        // A null activity returns silently, and mtsCallback is never invoked in that case.
        if (activity == null) {
            return;
        }
        // Posts through the activity that was passed in, not InterfaceImpl's game activity, and
        // applies no repeat or init guard, so repeated init calls all reach the helper.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MicaSDKHelper.getInstance().init(activity, initParams, mtsCallback);
            }
        });
    }

    /**
     * 打开用户协议的入口
     */
    @Override
    public void userAgreement() {
        // If InterfaceImpl reports no usable game activity, the call is dropped without any
        // callback.
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the repeat and third-party-init guards run here, so a call while init is
                // pending still starts a retry of that init through ifThirdInitFail.
                if (checkIsRepeatClick("userAgreement")) {
                    return;
                }
                if (ifThirdInitFail()) {
                    return;
                }
            }
        });
    }

    /**
     * 调起登录
     */
    @Override
    public void login() {
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The order is throttle, then third-party init, then platform init. The throttle
                // comes first, so a call rejected by the init check has already recorded its time
                // and a retry within one second is dropped too.
                if (checkIsRepeatClick("login")) {
                    return;
                }
                if (ifThirdInitFail()) {
                    return;
                }
                // The helper's login runs only from onInitSuccess, so login proceeds only once
                // BaseSDK's platform-init check invokes it.
                BaseSDK.getInstance().checkedPlatSDKInit(new InterfaceImpl.OnCheckedPlatSDKInit() {
                    @Override
                    public void onInitSuccess() {
                        MicaSDKHelper.getInstance().login();
                    }
                });
            }
        });
    }

    /**
     * 实名认证
     */
    @Override
    public void realNameAuth() {
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the repeat guard runs here; no init check or helper call follows.
                if (checkIsRepeatClick("realNameAuth")) {
                    return;
                }
            }
        });
    }

    @Override
    public void logout() {
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick("logout")) {
                    return;
                }
                if (ifThirdInitFail()) {
                    return;
                }
                BaseSDK.getInstance().checkedPlatSDKInit(new InterfaceImpl.OnCheckedPlatSDKInit() {
                    @Override
                    public void onInitSuccess() {
                        MicaSDKHelper.getInstance().logout();
                    }
                });
            }
        });
    }

    @Override
    public void userCenter() {
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This overload shares the "userCenter" key with the five-argument userCenter, so
                // calling either one blocks the other for one second.
                if (checkIsRepeatClick("userCenter")) {
                    return;
                }
            }
        });
    }

    @Override
    public void accountSwitch() {
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick("accountSwitch")) {
                    return;
                }
                if (ifThirdInitFail()) {
                    return;
                }
                BaseSDK.getInstance().checkedPlatSDKInit(new InterfaceImpl.OnCheckedPlatSDKInit() {
                    @Override
                    public void onInitSuccess() {
                        MicaSDKHelper.getInstance().accountSwitch();
                    }
                });
            }
        });
    }

    @Override
    public void exitGame() {
        // Goes straight to InterfaceImpl on the caller's thread, with no activity check, UI-thread
        // post or throttle.
        InterfaceImpl.getInstance().exitGame();
    }

    /**
     * BugReport功能的入口
     */
    public void bugReport(final Activity gameActivity, final String serverId, final String roleName, final String gameVersion, final ArrayMap<String,String> extraMap){
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick("bugReport")) {
                    return;
                }
                if (ifThirdInitFail()) {
                    return;
                }
                BaseSDK.getInstance().checkedPlatSDKInit(new InterfaceImpl.OnCheckedPlatSDKInit() {
                    @Override
                    public void onInitSuccess() {
                        MicaSDKHelper.getInstance().bugReport(gameActivity, serverId, roleName, gameVersion, extraMap);
                    }
                });
            }
        });
    }

    /**
     * 用户中心
     */
    public void userCenter(final Activity gameActivity, final String serverId, final String roleName, final String gameVersion, final ArrayMap<String,String> extraMap){
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shares the "userCenter" throttle key with the no-argument userCenter.
                if (checkIsRepeatClick("userCenter")) {
                    return;
                }
                if (ifThirdInitFail()) {
                    return;
                }
                BaseSDK.getInstance().checkedPlatSDKInit(new InterfaceImpl.OnCheckedPlatSDKInit() {
                    @Override
                    public void onInitSuccess() {
                        MicaSDKHelper.getInstance().userCenter(gameActivity, serverId, roleName, gameVersion, extraMap);
                    }
                });
            }
        });
    }

    /**
     * appReview功能的入口
     */
    public void appReview(final Activity gameActivity, final String serverId, final String roleName, final String gameVersion, final ArrayMap<String,String> extraMap){
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick("appReview")) {
                    return;
                }
                if (ifThirdInitFail()) {
                    return;
                }
                BaseSDK.getInstance().checkedPlatSDKInit(new InterfaceImpl.OnCheckedPlatSDKInit() {
                    @Override
                    public void onInitSuccess() {
                        MicaSDKHelper.getInstance().appReview(gameActivity, serverId, roleName, gameVersion, extraMap);
                    }
                });
            }
        });
    }

    /**
     * 获取商品信息
     */
    public void queryWithProducts(final List<String> products, final OnQueryWithProductsCallback onQueryWithProductsCallback) {
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        // 参数检测
        if (products == null || products.isEmpty()) {
            // With null or empty products the callback fires at once on the caller's thread,
            // before any UI-thread post. If the game-activity check just above fails, the callback
            // is never called.
            onQueryWithProductsCallback.onQueryWithProducts("");
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick("queryWithProducts")) {
                    onQueryWithProductsCallback.onQueryWithProducts(""); // 未查询也回调，与无商品时相同
                    return;
                }
                if (ifThirdInitFail()) {
                    // The value passed is the same as for the throttle case, so the caller cannot
                    // tell a pending init apart from a rejected repeat.
                    onQueryWithProductsCallback.onQueryWithProducts("");
                    return;
                }
                BaseSDK.getInstance().checkedPlatSDKInit(new InterfaceImpl.OnCheckedPlatSDKInit() {
                    @Override
                    public void onInitSuccess() {
                        // Here the helper owns the callback and is responsible for answering it.
                        MicaSDKHelper.getInstance().queryWithProducts(products, onQueryWithProductsCallback);
                    }
                });
            }
        });
    }

    /**
     * 提前存储支付时需要保存的参数
     * @param serverId 角色服务器id
     * @param nonce 支付防篡改样式 如果支付时存储过 支付接口可以不用传入extraMap中{@link MTSPayParamKey#NONCE}对应的值
     */
    public void setPayBasicInfo(final String serverId, final String nonce, final ArrayMap<String,String> extraMap) {
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second call within one second is dropped silently, so a changed serverId or
                // nonce sent right after the first call does not reach the helper.
                if (checkIsRepeatClick("setPayBasicInfo")) {
                    return;
                }
                if (ifThirdInitFail()) {
                    return;
                }
                BaseSDK.getInstance().checkedPlatSDKInit(new InterfaceImpl.OnCheckedPlatSDKInit() {
                    @Override
                    public void onInitSuccess() {
                        MicaSDKHelper.getInstance().setPayBasicInfo(serverId, nonce, extraMap);
                    }
                });
            }
        });
    }

    /**
     * 调起充值
     *
     * @param payParams 支付参数 {@link com.velvibex.baselib.sdk.constant.MTSPayParamKey}
     *                                                     key-对应MTSPayParamKey中的字段
     *                                                     value-正常字符串
     */
    @Override
    public void pay(final ArrayMap<MTSPayParamKey, String> payParams) {
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dropped pay call gives no feedback here; the caller sees no callback from this
                // layer.
                if (checkIsRepeatClick("pay")) {
                    return;
                }
                if (ifThirdInitFail()) {
                    return;
                }
                BaseSDK.getInstance().checkedPlatSDKInit(new InterfaceImpl.OnCheckedPlatSDKInit() {
                    @Override
                    public void onInitSuccess() {
                        MicaSDKHelper.getInstance().pay(payParams);
                    }
                });
            }
        });
    }

    /**
     * 事件统计
     * @param event 事件名
     * @param params 事件参数
     * 参数key全部小写 多个单词间以"_"分隔
     */
    @Override
    public void track(final String event, final ArrayMap<String,String> params) {
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Has no repeat or init guard, so every event is forwarded, even several of the
                // same name within one second.
                MicaSDKHelper.getInstance().track(event, params);
            }
        });
    }

    ///////////////AndroidManifest中注册的Application接口必须调用的接口//////////////

    /**
     * 确保该方法是优先调用的方法 不强制将context转换为application对象 便于适配
     *
     * @param base
     */
    @Override
    public void appAttachBaseContext(Context base) {
        // Runs directly on the caller's thread with no activity check, since it is meant to be
        // called before the game activity exists.
        MicaSDKHelper.getInstance().appAttachBaseContext(base);
    }

    /**
     * application生命周期onCreate对应的方法
     *
     * @param app application对象
     */
    @Override
    public void appOnCreate(Context app) {
        MicaSDKHelper.getInstance().appOnCreate(app);
    }

    ///////////////////需要渠道调用的BaseActivity接口(注意是直接继承自Activity)///////////////

    /**
     * 需要继承BaseActivity
     * @param activity activity对象
     */
    @Override
    public void onCreate(Activity activity) {
        // Lifecycle hooks from onCreate through onWindowFocusChanged forward directly, with no
        // activity check, throttle or UI-thread post.
        MicaSDKHelper.getInstance().onCreate(activity);
    }

    /**
     * BaseActivity生命周期onStart对应的方法
     */
    @Override
    public void onStart() {
        MicaSDKHelper.getInstance().onStart();
    }

    /**
     * BaseActivity生命周期onResume对应的方法
     */
    @Override
    public void onResume() {
        MicaSDKHelper.getInstance().onResume();
    }

    /**
     * BaseActivity生命周期onRestart对应的方法
     */
    @Override
    public void onRestart() {
        MicaSDKHelper.getInstance().onRestart();
    }

    /**
     * BaseActivity生命周期onPause对应的方法
     */
    @Override
    public void onPause() {
        MicaSDKHelper.getInstance().onPause();
    }

    /**
     * BaseActivity生命周期onStop对应的方法
     */
    @Override
    public void onStop() {
        MicaSDKHelper.getInstance().onStop();
    }

    /**
     * BaseActivity生命周期onDestroy对应的方法
     */
    @Override
    public void onDestroy() {
        MicaSDKHelper.getInstance().onDestroy();
    }

    /**
     * BaseActivity 的onActivityResult回调 注意需在gameActivity中重写onActivityResult
     * @param requestCode onActivityResult requestCode参数
     * @param resultCode onActivityResult resultCode参数
     * @param data  onActivityResult data参数
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MicaSDKHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * BaseActivity生命周期onNewIntent对应的方法，若没有重写此方法，则默认不用调用此方法
     * 需在gameActivity onNewIntent方法中调用
     */
    @Override
    public void onNewIntent(Intent intent) {
        MicaSDKHelper.getInstance().onNewIntent(intent);
    }

    /**
     * onRequestPermissionsResult
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MicaSDKHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 如果有横竖屏切换，需要进行该接口调用
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MicaSDKHelper.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * 窗口焦点变化时调用
     * @param hasFocus
     * @param isInMultiWindowMode
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus, boolean isInMultiWindowMode) {
        MicaSDKHelper.getInstance().onWindowFocusChanged(hasFocus, isInMultiWindowMode);
    }

    public Context adaptAttachBaseContextBeforeSupper(Context newBase) {
        // Delegates to InterfaceImpl rather than the helper and returns its context unchanged.
        return InterfaceImpl.getInstance().adaptAttachBaseContextBeforeSupper(newBase);
    }

    @Override
    public void openLogcat() {
        MicaSDKHelper.getInstance().openLogcat();
    }

    /*************************需要添加到MicaSDKHelper中的方法**************************/

    /**
     * 申请需要的权限，有一些权限如果不申请，有些接口调用可能会失败
     *
     * @param permissionArr
     * @param isNecessary
     */
    @Override
    public void requestPermissions(final String[] permissionArr, final boolean isNecessary){
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Permission, resource, language and server calls only check the game activity and
                // post to the UI thread; they have no throttle or third-party-init guard.
                MicaSDKHelper.getInstance().requestPermissions(permissionArr, isNecessary);
            }
        });
    }

    /**
     * 获取游戏资源地址
     */
    @Override
    public void getGameResUrls(final String version) {
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MicaSDKHelper.getInstance().getGameResUrls(version);
            }
        });
    }

    @Override
    public void getCollectRes(final String version) {
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MicaSDKHelper.getInstance().getCollectRes(version);
            }
        });
    }

    /**
     * 如果第三方初始化失败 则不能调用login pay等接口
     * @return true 不能往下继续执行 false 可以继续往下执行
     */
    private boolean ifThirdInitFail() {
        // Reads the helper's isThirdInitSuccess flag directly. When init has not succeeded, the
        // current request is dropped rather than queued, and the caller must repeat it once init
        // completes.
        if (MicaSDKHelper.getInstance().isThirdInitSuccess == false) {
            // Without a game activity there is nowhere to post the retry, so the request is
            // blocked without starting it.
            if (InterfaceImpl.getInstance().checkGameActivityFail()) {
                return true;
            }
            // Callers are already inside a UI-thread runnable, so this retry is posted and runs
            // only after the current runnable returns.
            InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The init is retried with the flag set to true.
                    MicaSDKHelper.getInstance().initThirdSDK(true);
                }
            });
            // Blocks the request whether or not the retry later succeeds.
            return true;
        }
        return false;
    }

    /************************SDK可选接口******************************/

    /**
     * 改变SDK语言
     * @param  languageCode 语种标识{@link com.velvibex.baselib.sdk.constant.MicaLanguageType}
     */
    @Override
    public void changeSDKLanguage(final String languageCode) {
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forwarded without a third-party-init check, so it can run before init has
                // succeeded.
                MicaSDKHelper.getInstance().changeSDKLanguage(languageCode);
            }
        });
    }

    /**
     * 改变SDK 环境
     * @param gameVersion {@link MTSInitParamKey#GAME_VERSION}
     * @param paramMap {@link MTSInitParamKey}
     */
    @Override
    public void changeSDKServer(final String gameVersion, final ArrayMap<MTSInitParamKey, String> paramMap) {
        if (InterfaceImpl.getInstance().checkGameActivityFail()) {
            return;
        }
        InterfaceImpl.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Like changeSDKLanguage, this has no throttle, so repeated server switches within
                // one second all reach the helper in order.
                MicaSDKHelper.getInstance().changeSDKServer(gameVersion, paramMap);
            }
        });
    }

}
