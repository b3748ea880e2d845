/*
 * Hosts the SDK's web-based pages in one activity, each shown as a fragment inside frameLayout.
 * onCreate reads the "type" extra and picks a page through SingleFragmentManager. A "pnsdk" deep
 * link is parsed instead and the activity then finishes; with no matching type or link, the login
 * page is shown. The SMS login, email login and permission pages are left to onResume, so they
 * also work after onNewIntent replaces the intent. Back presses go first to the page's JavaScript
 * and then to a native chain. The close button and the fragment lifecycle callbacks keep the
 * close-button layout in step with whichever fragment is current. Activity and permission results
 * are passed on to the login, payment and Api helpers.
 */
package com.pn.sdk.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pn.sdk.PnSDK;
import com.pn.sdk.R;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnFragmentParamsHelper;
import com.pn.sdk.fragment.PnPermissionFragment;
import com.pn.sdk.fragment.PnWaitFragment;
import com.pn.sdk.fragment.SingleFragmentManager;
import com.pn.sdk.fragment.backHandler.PnBackHandlerHelper;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.HuaweiLoginHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.GoogleHelper;
import com.pn.sdk.thirdHelper.TapHelper;
import com.pn.sdk.thirdHelper.TencentHelper;
import com.pn.sdk.utils.NavigationUtils;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.CallJsThread;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Single activity that switches between SDK pages by replacing the fragment in frameLayout, rather
 * than starting a new activity for each page.
 */
public class PnMainActivity extends BaseActivity {
    private static final String TAG = "PnSDK " + PnMainActivity.class.getSimpleName();

    /**
     * Values of the "type" intent extra compared in onCreate and onResume. TYPE_MAIN and TYPE_WAIT
     * are never compared here, so an intent carrying either one falls through to the deep-link or
     * login branch.
     */
    public static final String TYPE_MAIN = "main";
    public static final String TYPE_PAYMENT = "payment";
    public static final String TYPE_USERCENTER = "userCenter";
    public static final String TYPE_BUGREPORT = "bugReport";
    public static final String TYPE_OPEN_SERVICE = "openService";
    public static final String TYPE_STOREREVIEW = "storereview";
    public static final String TYPE_APP_REVIEW = "appreview";
    public static final String TYPE_REQUEST_LOGIN = "requestLogin";
    public static final String TYPE_REQUEST_SMS_LOGIN = "requestSmsLogin";
    public static final String TYPE_REQUEST_EMAIL_LOGIN = "requestEmailLogin";
    /**
     * The string is compared exactly, so senders must use this constant rather than retyping the
     * value.
     */
    public static final String TYPE_PERMISSION = "permisssion";
    public static final String TYPE_OPEN_URL = "openUrl";
    public static final String TYPE_WAIT = "wait";

    /**
     * Bound in onCreate with findViewById. backBtn and closeBtn are null-checked before use, so a
     * layout without them still works.
     */
    Button backBtn, closeBtn;
    RelativeLayout btnLayout;
    FrameLayout frameLayout;

    /**
     * The receiver from the latest onResume. registBroadcast replaces it on each resume and
     * onDestroy unregisters it.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Only read and written through the accessors at the end of this class; nothing in this class
     * checks it.
     */
    private boolean mPrivateExitFlag = false;

    /**
     * Permissions the user denied while the system would still show its dialog again. It lives
     * only as long as this activity instance and lets a later denial with no rationale be seen as
     * a permanent block.
     */
    private List<String> tempDeniedPermissionsList = new ArrayList<String>();

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Finds the fragment now in frameLayout and, if it is a BaseFragment with a web view, lets
     * that fragment decide close-button visibility from the web view's original URL. It is called
     * after the close button removes a fragment and whenever a fragment view is destroyed. It does
     * nothing when the container is empty or holds some other fragment type.
     */
    private void resetCloseBtnLayout(){
        PnLog.d(TAG, "判读是否显示关闭按钮...");
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.frameLayout);
        if(currentFragment == null){
            PnLog.d(TAG, "currentFragment is null , return");
            return;
        }
        PnLog.d(TAG, "当前fragment，currentFragment："+currentFragment.toString());
        if (currentFragment instanceof BaseFragment) {
            BaseFragment mBaseFragment = (BaseFragment) currentFragment;
            if(mBaseFragment.getPnWebview() != null){
                String originalUrl = mBaseFragment.getPnWebview().getOriginalUrl();
                PnLog.d(TAG, "当前fragment，originalUrl："+originalUrl);
                mBaseFragment.showCloseBtnLayout(originalUrl);
            }else{
                PnLog.d(TAG, "mBaseFragment.getPnWebview() is null");
            }
        }
    }

    /**
     * Hides the navigation bar each time the window gains focus again, for example after a dialog
     * or after returning from another app.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PnLog.d(TAG, "onWindowFocusChanged");
        if(hasFocus){
            // With gesture navigation, the bar is hidden only on API 30 and above through
            // WindowInsetsController; below API 30 this branch does nothing. With button
            // navigation, the older system-UI flags are used on every API level.
            if(NavigationUtils.isGestureNavigation()){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsController controller = getWindow().getInsetsController();
                    if(controller != null) {
                        controller.hide(WindowInsets.Type.navigationBars());
                    }
                }
            }else{
                View decorView = getWindow().getDecorView();
                // 隐藏导航栏
                int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pn_activity_main);

        frameLayout = this.findViewById(R.id.frameLayout);
        btnLayout = this.findViewById(R.id.btnLayout);
        backBtn = this.findViewById(R.id.backBtn);
        closeBtn = this.findViewById(R.id.closeBtn);


        // Runs in landscape only. It saves the cutout's left inset once the window has been laid
        // out.
        getNotchHeight();

        // The keyboard-resizing workaround is applied only in landscape so that input fields are
        // not hidden behind the soft keyboard there; portrait keeps the default window behaviour.
        int orientation = PnUtils.getScreenOrientation(PnMainActivity.this);
        // 0 表示横屏
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            PnLog.d(TAG, "输入框页面自适应高度");
            AndroidBug5497Workaround.assistActivity(this);
        }

        // Sends the on-screen back button through onBackPressed, so it follows the same
        // JavaScript-first path as the system back gesture.
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PnLog.d(TAG, "点击返回按钮");
                    PnMainActivity.this.onBackPressed();
                }
            });
        }
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores the click unless the button is currently VISIBLE.
                    if(v.getVisibility() != View.VISIBLE){
                        PnLog.d(TAG, "不显示关闭按钮。");
                        return;
                    }

                    // Closing looks up the current fragment and removes it. For example, with two
                    // fragments one is removed and resetCloseBtnLayout updates the button for the
                    // remaining one; with one fragment the count drops to 0 and the activity is
                    // finished through the manager.
                    JsUtils.executeMain(new Runnable() {
                        @Override
                        public void run() {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment curFragment = fragmentManager.findFragmentById(R.id.frameLayout);
                            if(curFragment == null){
                                PnLog.e(TAG, "curFragment is null , return!");
                                return;
                            }

                            if (curFragment instanceof BaseFragment) {
                                BaseFragment baseFragment = (BaseFragment) curFragment;
                                PnLog.d(TAG, "closeBtn , close start...");
                                // The manager comes from the fragment itself, not from a new
                                // instance, so the count it reports covers the fragments that
                                // manager has tracked.
                                SingleFragmentManager mSingleFragmentManager = baseFragment.getSingleFragmentManager();
                                if (mSingleFragmentManager != null) {
                                    PnLog.v(TAG, "closeBtn , 关闭 Fragment: " + baseFragment + "before, fragments num:" + mSingleFragmentManager.getFragmentNum());
                                    mSingleFragmentManager.removeFragment(baseFragment);
                                    PnLog.v(TAG, "closeBtn , after, fragments num:" + mSingleFragmentManager.getFragmentNum());

                                    if (mSingleFragmentManager.getFragmentNum() == 0) {
                                        PnLog.d(TAG, "closeBtn , close 关闭页面");
                                        mSingleFragmentManager.finishActivity();
                                    }else{
                                        resetCloseBtnLayout();
                                    }
                                }
                                PnLog.d(TAG, "closeBtn , close end.");

                            }else{
                                PnLog.e(TAG, "curFragment is not BaseFragment , return!");
                            }
                        }
                    });
                }
            });
        }


        // Registered before any fragment is shown, so the first page's lifecycle events and its
        // view-destroyed hook are also caught.
        registerFragmentLifecycleCallbacks();

        Intent intent = getIntent();
        if (intent != null) {
            String type = intent.getStringExtra("type");
            Bundle b = intent.getBundleExtra("bundle");

            PnLog.d(TAG, "打开页面类型：" + type);
            // Payment, user center, bug report, open service, app review, request login and open
            // URL all pass the caller's "bundle" extra straight to initFragment, even when that
            // extra is null.
            if (TextUtils.equals(type, TYPE_PAYMENT)) {
                this.initFragment(b);
            } else if (TextUtils.equals(type, TYPE_USERCENTER) || TextUtils.equals(type, TYPE_BUGREPORT)) {
                this.initFragment(b);
            } else if (TextUtils.equals(type, TYPE_OPEN_SERVICE)) {
                this.initFragment(b);
            } else if (TextUtils.equals(type, TYPE_STOREREVIEW)) {
                // Store review ignores the caller's bundle and always loads a page bundled in the
                // app's assets.
                Bundle bundle = new Bundle();
                bundle.putString("url", "file:///android_asset/pnsdk/ui/assets/html/pages/storereview.html");
                this.initFragment(bundle);
            } else if (TextUtils.equals(type, TYPE_APP_REVIEW)) {
                this.initFragment(b);
            }else if (TextUtils.equals(type, TYPE_REQUEST_LOGIN)) {
                this.initFragment(b);
            } else if (TextUtils.equals(type, TYPE_REQUEST_SMS_LOGIN) || TextUtils.equals(type, TYPE_REQUEST_EMAIL_LOGIN) || TextUtils.equals(type, TYPE_PERMISSION)) {
                // 在 onResume 中处理
            }else if (TextUtils.equals(type, TYPE_OPEN_URL)) {
                this.initFragment(b);
            } else {
                String dataString = intent.getDataString();
                PnLog.d(TAG, "dataString: " + dataString);
                Uri uri = intent.getData();
                if (uri != null) {
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    PnLog.d(TAG, "scheme: " + scheme + "  host：" + host);
                    // This is a substring test, so any scheme containing "pnsdk" is accepted as a
                    // deep link.
                    if (scheme != null && scheme.contains("pnsdk")) {
                        PnLog.d(TAG, "start launchIntent by deeplink!");
                        // A link with none of the action keys only brings the app forward. This
                        // activity returns here without finishing and without showing a fragment.
                        if (onlyOpenApp(uri.toString())) {
                            PackageManager pm = getPackageManager();
                            Intent launchIntent = pm.getLaunchIntentForPackage(getPackageName());
                            startActivity(launchIntent);
                            return;
                        }

                        // An update link that was handled (a Tap update started, or a manual
                        // download page shown) stops here. An update link with no download URL
                        // continues on to parseAction.
                        if (parseTapUpdateGame(uri.toString())) {
                            PnLog.d(TAG, "执行Tap更新游戏，return!");
                            return;
                        }

                        String uriStr = uri.toString();
                        // An authorize link that arrives before login first launches the app.
                        // Execution still falls through to parseAction, which shows the
                        // not-logged-in message and stores the link.
                        if(!TextUtils.isEmpty(uriStr) && uriStr.contains("authorizeIntent") && !Api.isSigned()){
                            PnLog.d(TAG, "authorizeIntent,未登录,唤起应用");
                            PackageManager pm = getPackageManager();
                            Intent launchIntent = pm.getLaunchIntentForPackage(getPackageName());
                            startActivity(launchIntent);
                        }

                        // The link is acted on through parseAction, and the activity is then
                        // finished so that no empty page stays on screen.
                        parseAction(uri.toString());
                        finish();
                        return;

                    }
                }
                this.initLoginFragment();
                return;
            }
        } else {
            this.initLoginFragment();
            return;
        }
    }

    /**
     * Saves the display cutout's left inset to PnSP under "safeInsetLeft" in landscape on API 28
     * and above, and only when the cutout reports bounding rects. In every other case nothing is
     * written, so any earlier stored value stays as it was.
     */
    private void getNotchHeight(){
        try{
            int orientation = PnUtils.getScreenOrientation(PnMainActivity.this);
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                PnLog.d(TAG, "竖屏不需要获取刘海高度");
                return;
            }

            View decorView = getWindow().getDecorView();
            // Posted to the decor view because getRootWindowInsets returns null until the view is
            // attached. The work therefore runs after onCreate returns.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        WindowInsets windowInsets = decorView.getRootWindowInsets();
                        if(windowInsets == null){
                            PnLog.d(TAG, "未获得刘海高度：0");
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            DisplayCutout cutout = windowInsets.getDisplayCutout();
                            if(cutout == null){
                                PnLog.d(TAG, "没获得刘海高度：0");
                                return;
                            }

                            List<Rect> rects = cutout.getBoundingRects();
                            if (rects == null || rects.size() == 0) {
                                PnLog.d(TAG, "rects==null || rects.size()==0,不是缺口屏");
                            } else {
                                // Only the left safe inset is saved. With the cutout on the right
                                // side in landscape this value is 0, and that 0 is still stored.
                                int notchHeight = cutout.getSafeInsetLeft();
                                PnSP.put("safeInsetLeft", notchHeight);
                                PnLog.d(TAG, "获得刘海高度："+ notchHeight);
                            }
                        }
                    }
                }
            });
        }catch (Exception e){
            PnLog.d(TAG, "获取刘海高度发生异常：0");
            e.printStackTrace();
        }
    }

    /**
     * 注册生命周期变化监听函数
     */
    private void registerFragmentLifecycleCallbacks() {
        FragmentManager fm = getSupportFragmentManager();
        // Passing true as the second argument also delivers the callbacks for child fragments, not
        // just fragments directly inside frameLayout. Apart from logging, only
        // onFragmentViewDestroyed acts.
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentPreAttached(@NonNull @org.jetbrains.annotations.NotNull FragmentManager fm, @NonNull @org.jetbrains.annotations.NotNull Fragment f, @NonNull @org.jetbrains.annotations.NotNull Context context) {
                super.onFragmentPreAttached(fm, f, context);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentPreAttached()  " + f.toString());
            }

            @Override
            public void onFragmentAttached(@NonNull @org.jetbrains.annotations.NotNull FragmentManager fm, @NonNull @org.jetbrains.annotations.NotNull Fragment f, @NonNull @org.jetbrains.annotations.NotNull Context context) {
                super.onFragmentAttached(fm, f, context);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentAttached()  " + f.toString());
            }

            @Override
            public void onFragmentPreCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
                super.onFragmentPreCreated(fm, f, savedInstanceState);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentPreCreated()  " + f.toString());
            }

            @Override
            public void onFragmentCreated(@NonNull @org.jetbrains.annotations.NotNull FragmentManager fm, @NonNull @org.jetbrains.annotations.NotNull Fragment f, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
                super.onFragmentCreated(fm, f, savedInstanceState);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentCreated()  " + f.toString());
            }

            @Override
            public void onFragmentActivityCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
                super.onFragmentActivityCreated(fm, f, savedInstanceState);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentActivityCreated()  " + f.toString());
            }

            @Override
            public void onFragmentViewCreated(@NonNull @org.jetbrains.annotations.NotNull FragmentManager fm, @NonNull @org.jetbrains.annotations.NotNull Fragment f, @NonNull @org.jetbrains.annotations.NotNull View v, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentViewCreated()  " + f.toString());
            }

            @Override
            public void onFragmentStarted(@NonNull @org.jetbrains.annotations.NotNull FragmentManager fm, @NonNull @org.jetbrains.annotations.NotNull Fragment f) {
                super.onFragmentStarted(fm, f);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentStarted()  " + f.toString());
            }

            @Override
            public void onFragmentResumed(@NonNull @org.jetbrains.annotations.NotNull FragmentManager fm, @NonNull @org.jetbrains.annotations.NotNull Fragment f) {
                super.onFragmentResumed(fm, f);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentResumed()  " + f.toString());
            }

            @Override
            public void onFragmentPaused(@NonNull @org.jetbrains.annotations.NotNull FragmentManager fm, @NonNull @org.jetbrains.annotations.NotNull Fragment f) {
                super.onFragmentPaused(fm, f);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentPaused()  " + f.toString());
            }

            @Override
            public void onFragmentStopped(@NonNull @org.jetbrains.annotations.NotNull FragmentManager fm, @NonNull @org.jetbrains.annotations.NotNull Fragment f) {
                super.onFragmentStopped(fm, f);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentStopped()  " + f.toString());
            }

            @Override
            public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
                super.onFragmentSaveInstanceState(fm, f, outState);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentSaveInstanceState()  " + f.toString());
            }

            @Override
            public void onFragmentViewDestroyed(@NonNull @org.jetbrains.annotations.NotNull FragmentManager fm, @NonNull @org.jetbrains.annotations.NotNull Fragment f) {
                super.onFragmentViewDestroyed(fm, f);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentViewDestroyed()  " + f.toString());
                // After any fragment view is destroyed, the close button is recomputed for
                // whichever fragment now occupies frameLayout.
                resetCloseBtnLayout();
            }

            @Override
            public void onFragmentDestroyed(@NonNull @org.jetbrains.annotations.NotNull FragmentManager fm, @NonNull @org.jetbrains.annotations.NotNull Fragment f) {
                super.onFragmentDestroyed(fm, f);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentDestroyed()  " + f.toString());

            }

            @Override
            public void onFragmentDetached(@NonNull @org.jetbrains.annotations.NotNull FragmentManager fm, @NonNull @org.jetbrains.annotations.NotNull Fragment f) {
                super.onFragmentDetached(fm, f);
                PnLog.i(TAG, "监听Fragment生命周期>> onFragmentDetached()  " + f.toString());
            }
        },true);

    }

    private boolean onlyOpenApp(String uriStr) {
        boolean result = true;
        if (TextUtils.isEmpty(uriStr)) {
            PnLog.d(TAG, "唤起app...");
        }else if(uriStr.contains("action")
                || uriStr.contains("productIdentifier")
                || uriStr.contains("authorizeIntent")){
            PnLog.d(TAG, "不需要唤起app...");
            result = false;
        }else{
            PnLog.d(TAG, "唤起app.");
        }
        return result;
    }

    /**
     * 解析是否Tap更新游戏
     */
    private boolean parseTapUpdateGame(String uriStr){
        // Returns true when the link was consumed as a game-update request, and false otherwise so
        // that onCreate can go on to parseAction. When Tap update is supported, this activity's
        // toString is stored under "tapupdate_activity_id" and the activity stays open until the
        // update is cancelled. Without Tap update, the "placeholder" URL is opened as web content
        // and the activity finishes; an empty URL gives false.
        boolean result = false;
        PnLog.d(TAG, "解析Tap更新唤起:" + uriStr);
        if (isTapUpdateGame(uriStr)){
            if (TapHelper.isSupportTapUpdate()) {
                TapHelper.updateGame(PnMainActivity.this, new TapHelper.PnTapUpdateCallback() {
                    @Override
                    public void onCancel() {
                        PnLog.d(TAG,"取消更新");
                        PnMainActivity.this.finish();
                    }
                });
                result = true;
                String activityId = this.toString();
                PnSP.put("tapupdate_activity_id",activityId);
                PnLog.d(TAG,"当前调用tapupdate_activity_id的activityId = " +activityId);
            }else{
                PnLog.d(TAG, "不支持使用Tap更新");

                // getUpdateUrl never returns null, so isEmpty alone decides whether the
                // manual-download fallback runs.
                String downloadUrl = getUpdateUrl(uriStr);
                if (!TextUtils.isEmpty(downloadUrl)) {
                    PnLog.d(TAG, "手动更新地址:" + downloadUrl);
                    PnSDK.showWebContent(this, downloadUrl);
                    this.finish();
                    result =  true;
                }
            }
        }

        return result;
    }

    /**
     * 判断是不是Tap更新游戏
     */
    private boolean isTapUpdateGame(String uriStr){

        boolean result = false;
        if (TextUtils.isEmpty(uriStr)) {
            PnLog.d(TAG, "uriStr为空,不需要更新");
            return result;
        }


        if (uriStr.contains("action")) {
            Uri uri = Uri.parse(uriStr);
            String action = uri.getQueryParameter("action");
            PnLog.d(TAG, "action= " + action);
            if (TextUtils.equals(action, "updateIntent")) {
                result = true;

            }
        }
        if (!result){
            PnLog.d(TAG, "解析uriStr完成，不需要Tap更新唤起.");
        }
        return result;
    }

    /**
     * 获取下载地址
     */
    private String getUpdateUrl(String uriStr){
        // Returns the decoded "placeholder" query parameter, or "" when the URI is empty, lacks
        // that key, or carries an empty value. The reset to "" also covers getQueryParameter
        // returning null.
        PnLog.d(TAG,"getDownloadUrl:"+uriStr);
        String downloadUrl = "";
        if (TextUtils.isEmpty(uriStr)) {
            PnLog.d(TAG, "uriStr为空");
        } else {
            if (uriStr.contains("placeholder")) {
                Uri uri = Uri.parse(uriStr);
                downloadUrl = uri.getQueryParameter("placeholder");
                if (!TextUtils.isEmpty(downloadUrl)) {
                    PnLog.d(TAG, "downloadUrl: " + downloadUrl);
                    return downloadUrl;
                }
            }
            PnLog.d(TAG, "downloadUrl为空.");
            downloadUrl = "";

        }
        return downloadUrl;
    }


    /**
     * Static, and works through PnApplication.currentActivity and PnApplication.mPnApplication
     * rather than this instance, so it can run after this activity has finished. It handles two
     * action values, "purchaseIntent" and "authorizeIntent"; any other action passes the
     * pre-filter and then does nothing.
     */
    public static void parseAction(String uriStr) {
        PnLog.d(TAG, "解析deeplink...");
        String logHead = "解析deeplink>> ";
        if (TextUtils.isEmpty(uriStr)) {
            PnLog.w(TAG, logHead + "uri is empty,return");
            return;
        }

        // Uses the same three substrings as onlyOpenApp, so a link that onlyOpenApp sent to the
        // launcher is rejected here as well.
        if(!uriStr.contains("action")
                && !uriStr.contains("productIdentifier")
                && !uriStr.contains("authorizeIntent")){
            PnLog.w(TAG, logHead + "uri不符合要求");
            return;
        }

        Uri uri = Uri.parse(uriStr);
        String action = uri.getQueryParameter("action");
        PnLog.d(TAG, logHead + "action= " + action);
        // Purchase: if the link carries non-empty "svrid" and "nonce", payment starts directly and
        // the method returns. Otherwise a "PnSDKRequestPaymentNotification" broadcast carries the
        // product id instead, and that id may be null if the link omits it.
        if (TextUtils.equals(action, "purchaseIntent")) {
            String productIdentifier = uri.getQueryParameter("productIdentifier");
            if (uriStr.contains("nonce") && uriStr.contains("svrid")) {
                String svrid = uri.getQueryParameter("svrid");
                String nonce = uri.getQueryParameter("nonce");
                if (!TextUtils.isEmpty(nonce) && !TextUtils.isEmpty(svrid)) {
                    // The nonce is masked with replaceStar before logging, while svrid is logged
                    // as it is.
                    PnLog.d(TAG, logHead + "发起充值， svrid: " + svrid + " nonce: " + PnUtils.replaceStar(nonce));
                    PnSDK.payWithProductID(PnApplication.currentActivity, productIdentifier, svrid, nonce, null);
                    return;
                } else {
                    PnLog.w(TAG, logHead + "svrid: " + svrid + "  nonce:" + nonce + "  svrid or nonce is empty.");
                }
            }

            PnLog.d(TAG, logHead + "发送充值广播， productid: " + productIdentifier);

            Intent intent = new Intent("PnSDKRequestPaymentNotification");
            intent.putExtra("productid", productIdentifier);
            // setPackage limits the broadcast to receivers in this app's own package.
            intent.setPackage(PnApplication.mPnApplication.getPackageName());
            PnApplication.mPnApplication.sendBroadcast(intent);
        } else if (TextUtils.equals(action, "authorizeIntent")) {
            String url = uri.getQueryParameter("url");
            PnLog.d(TAG, logHead + "authorizeIntent,url: " + url);

            if(Api.isSigned()){
                String jwt = (String) PnSP.get("jwt", "");
                if(TextUtils.isEmpty(url)){
                    PnLog.e(TAG, logHead + "url is empty,please check service config!" );
                    return;
                }
                // jwt 只交给游戏配置的授权域名（config.json 的 authorize_host）
                String authorizeHost = PnConfigParameterUtil.getConfig("authorize_host");
                if (TextUtils.isEmpty(authorizeHost) || !url.startsWith("https://" + authorizeHost + "/")) {
                    PnLog.e(TAG, logHead + "url不是配置的authorize_host，不附带jwt，return!");
                    return;
                }
                StringBuffer sURl = new StringBuffer(url);
                if(!url.contains("?")){
                    PnLog.d(TAG, logHead + "url canot contains '?' ");
                    sURl.append("?");
                }

                sURl.append("&");
                sURl.append("jwt=");
                sURl.append(jwt);
                PnLog.d(TAG, logHead + "authorizeIntent append jwt, url: " + url);

                PnUtils.startUrlByBrowser(PnApplication.mPnApplication, sURl.toString(), true);
            }else {
                // Not logged in: shows the translated "ERROR_NOT_LOGIN" message and keeps the raw
                // link in PnApplication.tempCache under the key "authorizeIntent".
                PnLog.i(TAG, logHead + "未登录，给出提示");
                PnMessage.showMessageTranslate("ERROR_NOT_LOGIN");
                PnApplication.tempCache.put("authorizeIntent", uriStr);
                PnLog.d(TAG,"记录deeplink链接，登录完成附带jwt后跳转." + uriStr);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PnLog.d_out(TAG, "onNewIntent()");
        if (intent != null) {
            String type = intent.getStringExtra("type");
            String extra = intent.getStringExtra("extra");
            PnLog.d(TAG, "onNewIntent result: " + type + " extra: " + extra);
            setIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers a fresh receiver on every resume and unregisters the previous one. Its handler
        // for "PnSDKPassportNotification" currently has an empty body.
        registBroadcast(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "PnSDKPassportNotification")) {
                }
            }
        });

        //处理挂起登录
        Intent intent = getIntent();
        if (intent != null) {
            String type = intent.getStringExtra("type");
            if (TextUtils.equals(type, TYPE_PERMISSION)) {
                String extra = intent.getStringExtra("extra");
                if (TextUtils.equals("sdk", extra)) {
                    requestPermissionFragment();
                    intent.putExtra("extra", "");
                    return;
                }
            }
            if (TextUtils.equals(type, TYPE_REQUEST_SMS_LOGIN)) {
                requestSmsLoginFragment();
                intent.putExtra("type", "");
            }
            if (TextUtils.equals(type, TYPE_REQUEST_EMAIL_LOGIN)) {
                requestEmailLoginFragment();
                intent.putExtra("type", "");
            }
        }
    }

    /**
     * Unregisters the previous receiver first, so that repeated onResume calls leave only one
     * registration. The flags overload exists from API 26; RECEIVER_NOT_EXPORTED keeps other apps
     * from delivering this action to it.
     */
    private void registBroadcast(BroadcastReceiver broadcastReceiver) {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        mBroadcastReceiver = broadcastReceiver;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PnSDKPassportNotification");
        PnLog.d(TAG, "注册广播接收器");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mBroadcastReceiver,intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(mBroadcastReceiver, intentFilter);
        }

    }

    /**
     * 接受activity的返回结果
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Each helper below gets every result except the scan handler, which runs only for
        // REQUEST_CODE_SCAN. Tencent is called only when it is present, and the Huawei login and
        // payment helpers only on HarmonyOS.
        super.onActivityResult(requestCode, resultCode, data);
        // Locale.CHINA affects only how the log text is formatted.
        PnLog.d(TAG, String.format(Locale.CHINA, "onActivityResult(%s , %s)", requestCode, resultCode));

        if (requestCode == PnSDK.REQUEST_CODE_SCAN) {
            PnSDK.onActivityResult(requestCode, resultCode, data);
        }
        GoogleHelper.onActivityResult(this, requestCode, resultCode, data);

        if (TencentHelper.hasTencent()) {
            TencentHelper.onActivityResult(requestCode, resultCode, data);
        }

        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);

        if (HuaweiHelper.isHarmonyOS()) {
            HuaweiLoginHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
            HuaweiIAPHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }

    }

    /**
     * Android 6.0 申请用户授权
     *
     * @param requestCode  请求代码
     * @param permissions  权限数组
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first permission and the first result are examined, so multi-permission
        // requests are judged by their first entry alone.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PnLog.d(TAG, "接受权限请求结果：");

        if (requestCode == Api.REQUEST_PERMISSION_CODE) {
            // 请求失败时 (权限数组或结果数组为空) 该请求被取消。
            if (permissions == null || permissions.length == 0) {
                PnLog.e(TAG, "您收到空的权限数组，视为取消。");
                return;
            }
            if (grantResults == null || grantResults.length == 0) {
                PnLog.e(TAG, "您收到空的结果数组，视为取消。");
                return;
            }
            boolean showRationale = false;

            // Worked cases for a denial. First denial: rationale is true, so the permission is
            // added to the list, saved as denied, and reported as PERMISSION_DENIED. Next denial
            // with "don't ask again": rationale is false and the permission is in the list, so it
            // is reported as 100, saved as prohibited, and the method returns. A denial with no
            // rationale and no earlier record is saved as denied and reported normally. Below API
            // 23, a denial is simply reported.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // shouldShowRequestPermissionRationale 返回 true：用户之前拒绝过该权限，仍可再次弹出系统授权UI
                    showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (showRationale) {
                        PnLog.d(TAG, "请求权限被拒绝");

                        tempDeniedPermissionsList.add(permissions[0]);

                    }

                    boolean deniedPermission = Api.getInstance().isDeniedPermission(permissions[0]);
                    if (!showRationale && (tempDeniedPermissionsList.contains(permissions[0]) || deniedPermission)) {
                        PnLog.d(TAG, "已经禁止权限");
                        Api.getInstance().onRequestPermissionsResult(permissions[0], 100);
                        Api.getInstance().saveProhibitPermission(permissions[0]);

                        // 记录通知权限已被禁止
                        if(TextUtils.equals(permissions[0], "android.permission.POST_NOTIFICATIONS")){
                            PnSP.put("request_notification_over",true);
                        }
                        return;
                    } else {
                        Api.getInstance().saveDeniedPermission(permissions[0]);
                    }
                }
                PnLog.d(TAG, "是否禁止，是否允许显示系统授权UI " + showRationale);
            }

            // 否则 结果均会在此回调：
            Api.getInstance().onRequestPermissionsResult(permissions[0], grantResults[0]);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            PnLog.d(TAG, "取消注册广播接收器");
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Each call builds a new SingleFragmentManager bound to frameLayout. The bundle may be null
     * when the launching intent had no "bundle" extra.
     */
    private void initFragment(Bundle b) {
        SingleFragmentManager mSingleFragmentManager = new SingleFragmentManager(
                frameLayout, this.getSupportFragmentManager());
        mSingleFragmentManager.show(BaseFragment.class, b, false);
    }

    /**
     * Default page, used when there is no known type and no "pnsdk" deep link; its parameters come
     * from PnFragmentParamsHelper.getMainParams.
     */
    private void initLoginFragment() {
        PnLog.v(TAG, "LoginFragment()");
        Bundle b = PnFragmentParamsHelper.getMainParams();
        SingleFragmentManager mSingleFragmentManager = new SingleFragmentManager(
                frameLayout, this.getSupportFragmentManager());
        mSingleFragmentManager.show(BaseFragment.class, b, false);
    }

    /**
     * An "extra" of "bind" uses show; any other value, including null, uses replaceFragment.
     * Parameters are built from the current intent, which onNewIntent may have replaced.
     */
    private void requestSmsLoginFragment() {
        PnLog.v(TAG, "requestLoginFragment");
        Bundle b = PnFragmentParamsHelper.getRequestSmsLoginParams(getIntent());
        String extra = getIntent().getStringExtra("extra");
        SingleFragmentManager mSingleFragmentManager = new SingleFragmentManager(
                frameLayout, this.getSupportFragmentManager());
        if (!TextUtils.equals(extra, "bind")) {
            mSingleFragmentManager.replaceFragment(BaseFragment.class, b);
        } else {
            mSingleFragmentManager.show(BaseFragment.class, b, false);
        }
    }

    /**
     * Same branching as the SMS page: "bind" uses show, while anything else, including null, uses
     * replaceFragment.
     */
    private void requestEmailLoginFragment() {
        PnLog.v(TAG, "requestEmailLoginFragment");
        Bundle b = PnFragmentParamsHelper.getRequestEmailLoginParams(getIntent());
        String extra = getIntent().getStringExtra("extra");
        SingleFragmentManager mSingleFragmentManager = new SingleFragmentManager(
                frameLayout, this.getSupportFragmentManager());
        if (!TextUtils.equals(extra, "bind")) {
            PnLog.d(TAG, "requestEmailLoginFragment,replaceFramment");
            mSingleFragmentManager.replaceFragment(BaseFragment.class, b);
        } else {
            PnLog.d(TAG, "requestEmailLoginFragment,show");
            mSingleFragmentManager.show(BaseFragment.class, b, false);
        }
    }

    /**
     * The only page here that shows PnPermissionFragment, and the only show call passing true as
     * the third argument.
     */
    private void requestPermissionFragment() {
        PnLog.v(TAG, "requestPermissionFragment()");
        Bundle b = PnFragmentParamsHelper.getRequestPermissionParams(getIntent());
        SingleFragmentManager mSingleFragmentManager = new SingleFragmentManager(
                frameLayout, this.getSupportFragmentManager());
        mSingleFragmentManager.show(PnPermissionFragment.class, b, true);
    }

    @Override
    public void onBackPressed() { //拦截手势返回键。
        PnLog.d(TAG, "点击返回按钮，通知JS处理返回按钮事件");
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments == null || fragments.size() == 0){
            PnLog.d(TAG, "页面中不存在fragments，执行原生返回按钮事件");
            backNavigation();
            return;
        }

        for(int i = fragments.size()-1; i>=0 ; i--){
            Fragment childFragment = fragments.get(i);
            if(childFragment == null){
                continue;
            }
            if(!childFragment.isVisible()){
                continue;
            }

            if(childFragment instanceof BaseFragment) {
                PnWebView pnWebview = ((BaseFragment) childFragment).getPnWebview();
                ((BaseFragment) childFragment).checkIfFunctionExists(new BaseFragment.ICheckIfFunctionExistsListener(){
                    @Override
                    public void checkIfFunctionExists(boolean result) {
                        if(result){
                            PnLog.w(TAG, "JS处理返回事件callJs>> javascript:PnSDK.proceeBackNavigation()");
                            JsUtils.executeMain(new CallJsThread(pnWebview,"javascript:PnSDK.proceeBackNavigation()"));
                        }else{
                            PnLog.d(TAG, "页面中不存在BaseFragment，执行原生返回按钮事件");
                            backNavigation();
                        }
                    }
                });
                return;
            }
        }

        PnLog.d(TAG, "保底执行原生返回按钮事件");
        backNavigation();
    }

    /**
     * Runs on the UI thread, trying PnBackHandlerHelper, then onBackEvent, then the default
     * activity back. The first step that returns true stops the chain. Exceptions are caught and
     * logged, so a failure here never crashes back handling.
     */
    public void backNavigation() {
        PnLog.d(TAG, "开始执行原生返回按钮事件");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!PnBackHandlerHelper.handleBackPress(PnMainActivity.this) && !onBackEvent()) {
                        PnMainActivity.super.onBackPressed();
                    }
                } catch (Exception e) {
                    PnLog.e(TAG, "backNavigation()返回键发送异常");
                    e.printStackTrace();
                }
            }
        });
    }

    //手动处理WebView页面返回
    private boolean onBackEvent() {
        // Looks only at the last fragment in the manager's list. A true result means the back
        // press was fully handled; false lets backNavigation fall through to the default activity
        // back.
        String logHead = "处理返回操作>> ";
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            Fragment fragment = fragmentList.get(fragmentList.size() - 1);
            if (fragment != null && fragment.isVisible() && fragment instanceof BaseFragment) {

                //fragment如果是wait 页面。
                if(TextUtils.equals(fragment.getClass().getName(),PnWaitFragment.class.getName())){
                    PnUtils.isExitGame(this);
                    return true;
                }

                PnLog.d(TAG, logHead + "onKeyDown: currentFragmet: " + fragment.getClass().getName());
                if (((BaseFragment) fragment).isHiddenClose()) {
                    PnUtils.isExitGame(this);
                    return true;
                }

                PnWebView pnWebView = ((BaseFragment) fragment).getPnWebview();
                // canGoBackOrForward(-2) requires two earlier history entries. With history A→B→C
                // it goes back to B; with A→B it does not go back at all, and instead reaches the
                // finish check below.
                if (pnWebView.canGoBackOrForward(-2)) {
                    PnLog.d(TAG, logHead + "pnWebView canGoBackOrForward(-2): " + pnWebView.canGoBackOrForward(-2));
                    pnWebView.goBack();
                    PnLog.d(TAG, logHead + "pnWebView canGoBackOrForward(-2): " + pnWebView.canGoBackOrForward(-2));
                    return true;
                }else{
                    PnLog.d(TAG, logHead + "pnWebView can not GoBack!");
                    // With one fragment or one back-stack entry left, the activity finishes. The
                    // method still returns false, so backNavigation also invokes the default back
                    // afterwards.
                    if(getSupportFragmentManager().getBackStackEntryCount() == 1 || fragmentList.size() == 1){
                        PnLog.d(TAG, logHead + "pnWebView can not GoBack , last one fragment,finish!");
                        finish();
                    }
                }
            }
            // A last fragment that is neither a BaseFragment nor visible ends the hosting
            // activity.
            if (fragment != null && !(fragment instanceof BaseFragment) && !fragment.isVisible()) {
                fragment.getActivity().finish();
            }
        }

        return false;
    }

    /**
     * Accessor for mPrivateExitFlag; nothing in this class reads it.
     */
    public boolean isPrivateExitFlag() {
        return mPrivateExitFlag;
    }

    public void setPrivateExitFlag(boolean mPrivateExitFlag) {
        this.mPrivateExitFlag = mPrivateExitFlag;
    }

}
