/*
 * Sets up process-wide SDK state from the application Context and follows the activity lifecycle
 * to tell when the app is in the foreground or background. initPnProvider must run first: it sets
 * mPnApplication, which the timer and onAlive need, stores the asset config and registers the
 * lifecycle callbacks. The callbacks count started activities. The first start posts a repeating
 * 120-second Handler task, and the last stop removes it. Each run of that task loads
 * antiaddiction.html when PnUtils.isAntiaddiction() holds, then loads alive.html.
 * checkAntiAddiction and checkRestartAntiAddiction count open pages whose URL carries
 * disable_fcm_dialog, and the task is held back while that count is above zero.
 */
package com.pn.sdk.application;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bytedance.applog.AppLog;
import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.ali.cloud.AliCloudHelper;
import com.pn.sdk.api.Api;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance methods add nothing to Application; all setup is static and depends on
 * initPnProvider being given the application Context.
 */
public class PnApplication extends Application {

    private static final String TAG = "PnSDK PnApplication";

    /**
     * Assigned only in initPnProvider and null before it, so the timer task and onAlive must not
     * run before that call.
     */
    public static Application mPnApplication;

    /**
     * Holds the raw asset config text under the key "config".
     */
    public static Map<String, String> tempCache = new HashMap<>();
    /**
     * Stays at its previous value, null on first use, when the config text fails to parse, because
     * the exception is only printed.
     */
    public static JSONObject configJSONObject;

    //禁用防沉迷检查的页面数量
    private static int disableFcmDialogNum = 0;
    //当前activity
    public static Activity currentActivity = null;

    //定时任务
    private static Handler handler = new Handler();
    /**
     * Interval between timer runs in milliseconds: 120000 ms is two minutes.
     */
    private final static int time = 120000;

    //定时任务运行代码
    private static final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            PnLog.d(TAG, "执行定时任务");
            if (PnUtils.isAntiaddiction()) {
                //防沉迷
                PnLog.d(TAG, "防沉迷检查antiaddiction.html");
                // The page is loaded into a new PnWebView on the application context, and its
                // onPageData override is empty, so the page output is not read back here.
                PnWebView webView = new PnWebView(mPnApplication) {
                    @Override
                    public void onPageData() {
                    }
                };
                // The bridge is added before loadUrl so the page script can reach JsApi through
                // the name PnSDKNative.
                webView.addJavascriptInterface(new JsApi(webView, null), "PnSDKNative");
                webView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/antiaddiction.html");
            }

            //执行alive.html
            onAlive();

            //再次执行定时任务
            handler.postDelayed(this, time);
        }
    };

    //暂停定时任务
    private static void pauseDelayed() {
        // The task reposts itself only from inside run, so removing the pending post stops the
        // whole chain until something posts it again.
        if (handler != null) {
            PnLog.d(TAG, "暂停定时任务");
            handler.removeCallbacks(runnable);
        }
    }

    //恢复定时任务
    private static void restartDelayed() {
        // In the background nothing is posted here, because onActivityStarted posts the task when
        // the app returns to the foreground and the counter is zero.
        if (!isForground) {
            //app已经切换到后台了
            return;
        }
        if (handler != null) {
            PnLog.d(TAG, "恢复定时任务");
            // The next run happens a full interval later, not at once, so a page that closes does
            // not trigger an immediate check.
            handler.postDelayed(runnable, time);
        }
    }

    /**
     * Only calls super; the SDK state is built by initPnProvider, not here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    public PnApplication() {
    }

    /**
     * Kept for callers of the old entry point; it only logs and sets nothing up.
     */
    @Deprecated
    public static void onCreate(Application application) {
        PnLog.d(TAG, "api onCreate，Deprecated");
    }

    /**
     * The context must be an Application instance, otherwise the cast throws ClassCastException
     * before any setup happens.
     */
    public static void initPnProvider(Context context) {
        PnLog.d(TAG, "initPnProvider...");
        //获取全局application
        mPnApplication = (Application) context;

        //Android 9 及以上，主进程设置WebView数据目录后缀
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Application.getProcessName exists from API 28, which explains the version guard. The
            // suffix is set only when the process name equals the package name, meaning the main
            // process. WebView requires this call before any WebView is created in the process.
            String processName = Application.getProcessName();
            String packageName = mPnApplication.getPackageName();
            if (processName.equals(packageName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        //读取assets中的config配置并存储
        String localConfigJson = PnUtils.getAssetsJson("pnsdk/config.json");
        // The same config text is kept both in tempCache and in PnSP under localConfigJson.
        tempCache.put("config", localConfigJson);
        PnSP.put("localConfigJson", localConfigJson);
        try {
            configJSONObject = new JSONObject(localConfigJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each call registers a further callback set, so a second call would make every start and
        // stop count twice in activityCount.
        mPnApplication.registerActivityLifecycleCallbacks(getLifecycleCallbacks());

        //初始化device id so 库
        try {
            PnLog.d(TAG, "初始化oaid");
            // If the native library is missing, System.loadLibrary throws UnsatisfiedLinkError.
            // That is an Error, so the last catch takes it and setup continues without the
            // library.
            System.loadLibrary("msaoaidsec");
        } catch (NoClassDefFoundError e) {
            PnLog.e(TAG, "System.loadLibrary msaoaidsec.so not found!");
            e.printStackTrace();
        } catch (Exception e) {
            PnLog.e(TAG, "System.loadLibrary msaoaidsec.so fail!");
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        //初始化阿里云推送通道
        AliCloudHelper.initCloudChannel(mPnApplication);

        //获取并保存主页面的名称
        try {
            PackageManager pm = mPnApplication.getPackageManager();
            // getLaunchIntentForPackage returns null when the package has no launcher activity.
            // The following getComponent call then throws inside this try, and mainClassName stays
            // unset, so later comparisons run against the default "".
            Intent intent = pm.getLaunchIntentForPackage(mPnApplication.getPackageName());
            ComponentName component = intent.getComponent();
            String name = component.getClassName();
            if (!TextUtils.isEmpty(name)) {
                PnSP.put("mainClassName", name);
            }
        } catch (Exception e) {
            PnLog.e(TAG, "获取主页面名称发生异常");
            e.printStackTrace();
        }
    }

    //监听 activity 生命周期
    private static Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
                PnLog.i(TAG, "监听Activity生命周期>> onActivityCreated: " + activity);
                // currentActivity follows whichever activity was most recently created, started or
                // resumed.
                currentActivity = activity;
                add(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                PnLog.i(TAG, "监听Activity生命周期>> onActivityStarted: " + activity);
                currentActivity = activity;

                //App可见实例＋1
                activityCount++;
                // Taken only on the background-to-foreground transition. isForground flips here
                // and in onActivityStopped, so later starts while already visible skip this block.
                if (!isForground) {
                    PnLog.i(TAG, "监听Activity生命周期>> App返回前台");
                    //App从后台返回到了前台
                    isForground = true;

                    //回到游戏主页面时执行一次补单
                    if (!PnUtils.isCN()) {
                        // Outside CN, Api.onRePurchasesDelayed runs only when the activity coming
                        // back is the launcher activity recorded in initPnProvider.
                        String className = activity.getComponentName().getClassName();
                        String mainClassName = (String) PnSP.get("mainClassName", "");
                        PnLog.d(TAG, "当前类名 = " + className + " , 默认主页类名 = " + mainClassName);
                        if (TextUtils.equals(className, mainClassName)) {
                            PnLog.d(TAG, "监听Activity生命周期>> 重新返回游戏执行一次补单操作!");
                            Api.onRePurchasesDelayed(activity);
                        }
                    }

                    //恢复防沉迷定时任务（有页面暂停检查时，等页面关闭再恢复）
                    if (handler != null && disableFcmDialogNum <= 0) {
                        // If a disable_fcm_dialog page is still open, the task is not posted here;
                        // checkRestartAntiAddiction posts it through restartDelayed once the last
                        // such page closes.
                        handler.postDelayed(runnable, time);
                    }

                    //执行alive.html
                    onAlive();
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                PnLog.i(TAG, "监听Activity生命周期>> onActivityResumed: " + activity);
                currentActivity = activity;

                //主界面时 执行今日头条统计埋点
                String className = activity.getComponentName().getClassName();
                String mainClassName = (String) PnSP.get("mainClassName", "");
                PnLog.d(TAG, "监听Activity生命周期>> 当前页面: " + className + " App启动页面: " + mainClassName);
                // AppLog.onResume is sent only for the launcher activity, and only when
                // DataHelper.hasToutiaoConfig() is true.
                if (TextUtils.equals(className, mainClassName)) {
                    PnLog.d(TAG, "监听Activity生命周期>> 主页面resumed!");
                    if (DataHelper.hasToutiaoConfig()) {
                        PnLog.d(TAG, "监听Activity生命周期>> has toudiao,AppLog.onResume()");
                        try {
                            // Throwable is caught so that a failure inside AppLog cannot escape
                            // the lifecycle callback.
                            AppLog.onResume(activity);//这里会捕获异常，必须try.
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                PnLog.i(TAG, "监听Activity生命周期>> onActivityPaused: " + activity);

                //只主界面 执行今日头条暂停统计埋点
                String className = activity.getComponentName().getClassName();
                // Mirrors onActivityResumed, so AppLog.onPause is sent for the same activity that
                // received onResume.
                if (className.equals((String) PnSP.get("mainClassName", ""))) {
                    if (DataHelper.hasToutiaoConfig()) {
                        PnLog.d(TAG, "监听Activity生命周期>> has toudiao,AppLog.onPause()");
                        try {
                            AppLog.onPause(activity);//这里会捕获异常，必须try.
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                PnLog.i(TAG, "监听Activity生命周期>> onActivityStopped: " + activity);
                // Cleared only if the stopping activity is still the stored one. For example, when
                // A opens B, B starts first and sets currentActivity to B, then A stops and B
                // stays.
                if (currentActivity == activity) {
                    currentActivity = null;
                }

                //App可见实例－1
                activityCount--;
                // With A started (count 1) and B started (count 2), stopping A leaves 1 and the
                // app stays in the foreground. Stopping B gives 0, and the app is marked as in the
                // background.
                if (!isForgroundAppValue()) {
                    //App进入后台
                    isForground = false;
                    PnLog.i(TAG, "监听Activity生命周期>> App退至后台");

                    // Outside CN, going to the background empties
                    // BillingManager.mPurchasingOrderId.
                    if (!PnUtils.isCN()) {
                        //进入后台时清空正在支付的订单号
                        BillingManager.mPurchasingOrderId = "";
                    }

                    //暂停防沉迷定时任务
                    if (handler != null) {
                        // Stops the timer chain while no activity is visible; onActivityStarted
                        // reposts it on return.
                        handler.removeCallbacks(runnable);
                    }
                }

                //切换后台时关闭调用TapUpdateGame的页面
                String activityId = (String) PnSP.get("tapupdate_activity_id", "");
                // activity.toString() includes the instance hash, so only the exact activity whose
                // string was stored under tapupdate_activity_id is finished.
                if (TextUtils.equals(activityId, activity.toString())) {
                    PnLog.d(TAG, "应用切换后台，关掉调用TapUpdateGame的页面");
                    activity.finish();
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
                PnLog.i(TAG, "监听Activity生命周期>> onActivitySaveInstanceState: " + activity);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                PnLog.i(TAG, "监听Activity生命周期>> onActivityDestroyed: " + activity);

                if (currentActivity == activity) {
                    currentActivity = null;
                }

                String className = activity.getComponentName().getClassName();

                // Checks apply only to PnMainActivity, matched by class name, which makes the cast
                // below match the runtime type.
                if (TextUtils.equals(className, PnMainActivity.class.getName())) {
                    PnMainActivity pnMainActivity = (PnMainActivity) activity;
                    // With the exit flag set, the app signs out and exits unless ignoreExitFlag is
                    // true. ignoreExitFlag is reset to false in both cases, so setting it skips
                    // exactly one exit.
                    if (pnMainActivity.isPrivateExitFlag()) {
                        PnLog.e(TAG, "监听Activity生命周期>> exitApp! privateEXITFlag:true");

                        //ignoreExitFlag为true时不退出app，并重置开关
                        if (!ignoreExitFlag) {
                            PnSDK.signOut(activity);

                            PnApplication.exitApp();
                        }
                        ignoreExitFlag = false;
                    } else {
                        PnLog.d(TAG, "监听Activity生命周期>> privateEXITFlag:false");
                    }

                    //防沉迷状态下关闭页面时直接退出app
                    FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
                    if (fm != null) {
                        // Looks at the fragment held in R.id.frameLayout. The app exits only when
                        // that fragment reports isHiddenClose() and PnUtils.getAAStatus() returns
                        // "restricted".
                        BaseFragment baseFragment = (BaseFragment) fm.findFragmentById(R.id.frameLayout);
                        if (baseFragment != null && baseFragment.isHiddenClose()) {
                            String adultAuthenticationStatus = PnUtils.getAAStatus();
                            if (adultAuthenticationStatus.equals("restricted")) {
                                PnLog.w(TAG, "监听Activity生命周期>> onActivityDestroyed(),防沉迷状态，退出app！");
                                PnApplication.exitApp();
                            } else {
                                PnLog.d(TAG, "监听Activity生命周期>> onActivityDestroyed(),不是防沉迷状态");
                            }
                        } else if (baseFragment != null) {
                            PnLog.d(TAG, "监听Activity生命周期>> onActivityDestroyed(), baseFragment.isHiddenClose(): " + baseFragment.isHiddenClose());
                        } else {
                            PnLog.d(TAG, "监听Activity生命周期>> onActivityDestroyed(), baseFragment is null!");
                        }
                    } else {
                        PnLog.d(TAG, "监听Activity生命周期>> fragmentManager is null");
                    }
                }

                remove(activity);
            }
        };
    }

    private static void checkPermission(Activity activity) {
        PnLog.d(TAG, "checkPermission");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int readPhoneStateCheck = ContextCompat.checkSelfPermission(activity, READ_PHONE_STATE);
                int writeStorageCheck = ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE);
                if (readPhoneStateCheck != PackageManager.PERMISSION_GRANTED || writeStorageCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE}, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///添加一个activity到数组当中
    private static ArrayList<WeakReference<Activity>> sActivity = new ArrayList<>();

    /**
     * Number of activities started and not yet stopped; the lifecycle callbacks alone change it.
     */
    private static int activityCount = 0;  //activity实例数目
    /**
     * Updated only on foreground/background transitions in the lifecycle callbacks.
     */
    public static boolean isForground = false;  //程序前台后台
    /**
     * When true, the next PnMainActivity exit triggered by its exit flag is skipped;
     * onActivityDestroyed then resets this to false.
     */
    public static boolean ignoreExitFlag = false;

    /**
     * 判断App是否处于前台
     *
     * @return true：App处于前台，false：后台
     */
    private static boolean isForgroundAppValue() {
        // Foreground means at least one activity is between onActivityStarted and
        // onActivityStopped.
        return activityCount > 0;
    }

    /**
     * A null activity is ignored. Weak references let finished activities be collected, so exitApp
     * must check each reference for null.
     */
    private static void add(Activity act) {

        if (act == null) {
            return;
        }
        WeakReference<Activity> ref = new WeakReference<>(act);
        sActivity.add(ref);
    }

    private static void remove(Activity act) {
    }

    /**
     * Calls finish on every activity still reachable through the list, clears the list, and then
     * System.exit(0) ends the whole process, so nothing after this call runs.
     */
    public static void exitApp() {
        PnLog.w(TAG, "exitApp()");
        int size = sActivity.size();
        for (int i = 0; i < size; i++) {
            WeakReference<Activity> ref = sActivity.get(i);
            Activity activity = ref.get();
            if (activity != null) {
                PnLog.w(TAG, "exitApp finish(): " + activity.getLocalClassName());
                activity.finish();
            }
        }
        if (sActivity != null && sActivity.size() > 0) {
            sActivity.clear();
        }
        System.exit(0);
    }


    /**
     * Any non-empty URL containing disable_fcm_dialog increments the counter, pauses the timer and
     * returns true. A null or empty URL returns false and changes nothing. Two such pages open
     * give a counter of 2.
     */
    public static boolean checkAntiAddiction(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("disable_fcm_dialog")) {
            PnLog.d(TAG, url + " 包含: disable_fcm_dialog，暂停防沉迷检查。");
            disableFcmDialogNum++;
            PnLog.d(TAG, "暂停防沉迷检查的页面数量: " + disableFcmDialogNum);
            pauseDelayed();
            return true;
        } else {
            PnLog.d(TAG, url + " 不包含: disable_fcm_dialog");
            return false;
        }
    }

    /**
     * Each closing page lowers the counter by one. Going from 2 to 1 keeps the timer paused, and
     * going from 1 to 0 calls restartDelayed. At 0 the counter is left unchanged, so extra calls
     * cannot push it negative.
     */
    public static void checkRestartAntiAddiction() {
        if (disableFcmDialogNum <= 0) {
            PnLog.d(TAG, "防沉迷检查有效，不需要重置。" + disableFcmDialogNum);
        } else {
            disableFcmDialogNum--;
            if (disableFcmDialogNum <= 0) {
                PnLog.d(TAG, "不存在禁用防沉迷的页面，恢复防沉迷检查。");
                restartDelayed();
            } else {
                PnLog.d(TAG, "存在" + disableFcmDialogNum + "个禁用防沉迷的页面，不恢复防沉迷检查。");
            }
        }
    }

    /**
     * Runs from the timer task and on each return to the foreground, only in the main process, and
     * hands WebView creation to JsUtils.executeMain.
     */
    private static void onAlive() {
        if (!PnUtils.isMainProcess(mPnApplication)) {
            PnLog.d(TAG, "不是主进程，不执行alive.html");
        } else {
            JsUtils.executeMain(new Runnable() {
                @Override
                public void run() {
                    PnLog.d(TAG, "执行alive.html");
                    PnWebView webView = new PnWebView(mPnApplication) {
                        @Override
                        public void onPageData() {
                        }
                    };
                    // As in the timer task, the bridge is attached before the load so alive.html
                    // can call PnSDKNative.
                    webView.addJavascriptInterface(new JsApi(webView, null), "PnSDKNative");
                    webView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/alive.html");
                }
            });
        }
    }
}
