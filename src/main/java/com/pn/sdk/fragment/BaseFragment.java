/*
 * Hosts one SDK web page inside a Fragment, built on a PnWebView. onCreateView reads the
 * "openBilling" and "type" arguments, registers JsApi under "PnSDKNative" and, for the "main"
 * page, primes the one-tap login helpers. onViewCreated then installs the WebView and Chrome
 * clients and loads the "url" argument, with the "result" argument set as page data. Navigation to
 * non-web schemes is resolved into app, store or browser launches. A failed main-frame load swaps
 * in a local error page and sets the flag that onBackPressed checks first. onDestroy unregisters
 * the terms receiver and tears down the WebView.
 */
package com.pn.sdk.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pn.sdk.R;
import com.pn.sdk.ali.AliMobileLoginHelper;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.backHandler.IFragmentBackHandler;
import com.pn.sdk.fragment.backHandler.PnBackHandlerHelper;
import com.pn.sdk.netease.NeteaseQuicklogin;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment implements IFragmentBackHandler {
    private static final String TAG = "PnSDK BaseFragment";
    /**
     * Set in onViewCreated when PnApplication.checkAntiAddiction accepts the page URL; onDestroy
     * reads it to call PnApplication.checkRestartAntiAddiction, so the pause and the restart check
     * are paired per fragment instance.
     */
    public boolean disableAntiAddiction;

    public void setSingleFragmentManager(SingleFragmentManager singleFragmentManager) {
        this.singleFragmentManager = singleFragmentManager;
    }

    public SingleFragmentManager getSingleFragmentManager() {
        return this.singleFragmentManager;
    }

    /**
     * Returns null before onCreateView has run and after onDestroy, because onDestroy clears the
     * field after destroying the view.
     */
    public PnWebView getPnWebview() {
        return this.pnWebview;
    }

    protected PnWebView pnWebview;
    protected View webviewLayoutView;
    /**
     * Written by setHiddenClose and reset to false by openErrorHtml, so an error page is not left
     * in the hidden-close state.
     */
    private boolean hiddenClose = false;
    /**
     * Set true by openErrorHtml and cleared only by a later onPageStarted whose URL lacks
     * "error.html"; while true, onBackPressed hands off to PnUtils.isExitGame instead of
     * navigating.
     */
    boolean isReceivedError = false;
    private boolean isClose = false;
    /**
     * Holds the last value passed to setShowCloseLayout, which is the inverse of hiddenClose; when
     * true, onBackPressed returns false without asking PnBackHandlerHelper.
     */
    private boolean canBack = false;
    /**
     * Starts as an empty string rather than null; this class only stores and returns it.
     */
    private String tempAction = "";

    /**
     * Schemes the WebView loads itself; shouldOverrideUrlLoadingInner sends every other scheme
     * outside, including a null scheme from a relative URL, since contains(null) is false here.
     */
    private final List<String> HTTP_SCHEMES = Arrays.asList("http", "https", "file");

    protected SingleFragmentManager singleFragmentManager;
    /**
     * Defaults to true; the "openBilling" argument can turn it off and CN builds force it off,
     * both before JsApi is built, so JsApi receives a value fixed at view creation.
     */
    boolean openBilling = true;
    /**
     * The "type" argument; "main" triggers the login prefetch in onCreateView and hides the close
     * button in onViewCreated.
     */
    private String type = "";
    //条款页面的广播接收器
    private BroadcastReceiver termReceiver;
    /**
     * 文件选择器的请求码
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        PnLog.d(TAG, "onCreateView()");
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container; the Fragment machinery attaches the returned view.
        webviewLayoutView = inflater.inflate(R.layout.pn_webview_layout, null);
        pnWebview = webviewLayoutView.findViewById(R.id.pnWebview);
        // Colour 0 is fully transparent, so whatever lies behind the fragment shows until the page
        // paints.
        pnWebview.setBackgroundColor(0);

        if (getArguments() != null && getArguments().containsKey("openBilling")) {
            openBilling = getArguments().getBoolean("openBilling");
        }
        // Runs after the argument is read, so a CN build disables billing even when "openBilling"
        // is true.
        if(PnUtils.isCN()){
            //当前是国内包，不初始化
            PnLog.w(TAG,"当前是国内包（region==cn），不初始化mBillingManager");
            openBilling = false;
        }
        // The bridge has to exist before loadUrl in onSetPnWebview so scripts see PnSDKNative on
        // the first page; JsApi also receives this fragment so it can call back into it.
        pnWebview.addJavascriptInterface(new JsApi(getActivity(), this, openBilling), "PnSDKNative");

        if (getArguments() != null && getArguments().containsKey("type")) {
            type = getArguments().getString("type");
            PnLog.d(TAG, "页面类型：" + type);
            if (TextUtils.equals(type, "main")) {
                // The two provider checks are independent, so both helpers can be started for the
                // same main page.
                if (PnUtils.containProvider("atauth")) {
                    // 初始化阿里一键登录
                    PnLog.d(TAG, "初始化阿里一键登录");
                    AliMobileLoginHelper.getInstance(getContext(), null, Api.getAliAuthSdkinfo());
                }
                if (PnUtils.containProvider("ntauth")) {
                    // 初始化网易一键登录
                    PnLog.d(TAG, "初始化网易一键登录");
                    // Catches Error rather than Exception, so errors thrown while creating or
                    // prefetching, such as linkage errors, are logged and the page still opens.
                    try {
                        NeteaseQuicklogin instance = NeteaseQuicklogin.getInstance(getContext());
                        if (instance != null) {
                            instance.prefetchMobileNumber();
                        }
                    } catch (Error e) {
                        PnLog.d(TAG, "初始化网易一键登录发生错误");
                        e.printStackTrace();
                    }
                }

            }
        }
        screenOrientation();
        return webviewLayoutView;
    }

    /**
     * Only the "bugReport" target locks the activity to portrait, and only when config
     * "custom_orientation" is "portrait" and the device is not on API 26.
     */
    private void screenOrientation() {
        if (TextUtils.equals(getPageType(), "bugReport")) {
            String orientation = PnConfigParameterUtil.getConfig("custom_orientation");
            PnLog.d(TAG, "配置屏幕方向: " + orientation);
            if (TextUtils.equals(orientation, "portrait") && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * Returns the "target" string from the JSON in the "result" argument, or "" when arguments are
     * missing, "result" is empty, the JSON is malformed or the key is absent; e.g.
     * {"target":"bugReport"} gives "bugReport", "{}" gives "".
     */
    private String getPageType() {
        String target = "";
        if (getArguments() == null) {
            PnLog.e(TAG, "getPageType() , 获取页面参数失败，return");
            return target;
        }
        String resultParams = getArguments().getString("result");
        PnLog.d(TAG, "页面接收到参数: " + resultParams);
        if (TextUtils.isEmpty(resultParams)) {
            return target;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(resultParams);
            if (jsonObject.has("target")) {
                target = jsonObject.getString("target");
                PnLog.d(TAG, "target: " + target);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return target;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PnLog.d(TAG, "onViewCreated()");
        // Relies on type having been read in onCreateView, which runs before this callback.
        if (TextUtils.equals(type, "main")) {
            //main.html默认隐藏close按钮
            setHiddenClose(true);
        }

        // Without arguments nothing is loaded and the WebView stays blank.
        if (getArguments() == null) {
            PnLog.e(TAG, "获取页面参数失败，页面显示空白！return");
            return;
        }

        String url = getArguments().getString("url");
        if (PnApplication.checkAntiAddiction(url)) {
            //暂停防沉迷相关功能
            PnLog.d(TAG, "暂停防沉迷功能");
            disableAntiAddiction = true;
        }
        PnUtils.checkCloseBtnStatus(BaseFragment.this, url);
        // Configures clients and starts the load; it must follow the close-button setup above so
        // showCloseBtnLayout in onPageStarted sees the current flags.
        onSetPnWebview();

        // Runs after onSetPnWebview has already issued loadUrl, using the bundle the framework
        // passes back when the fragment is recreated.
        if (savedInstanceState != null) {
            //Fragment销毁重新创建时执行
            pnWebview.restoreState(savedInstanceState);
        }
    }

    /**
     * The pending file-chooser callback from onShowFileChooser; onActivityResultAboveL answers it
     * once and then clears it, so a late second result is ignored.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private void onSetPnWebview() {
        if (getArguments() == null) {
            PnLog.e(TAG, "获取页面参数失败，return");
            return;
        }
        String url = getArguments().getString("url");
        String resultParams = getArguments().getString("result");
        PnLog.d(TAG, "loadurl: " + url + "\n resultParams:" + resultParams);

        // Set before loading; openErrorHtml later reads it back with getPageData and adds a
        // "refer" key.
        pnWebview.setPageData(resultParams);

        // Android 13 (TIRAMISU) replaces setForceDark with algorithmic darkening, so each API
        // range turns darkening off with its own call; below Q neither setting exists and nothing
        // is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pnWebview.getSettings().setAlgorithmicDarkeningAllowed(false);
            } else {
                pnWebview.getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);// 关闭强制深色模式
            }
        }

        pnWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PnLog.d(TAG, "onPageStarted:  " + url);
                // Only navigation to a non-error page clears the flag; loading error.html itself
                // keeps it true so Back still goes to the exit path.
                if (!url.contains("error.html")) {
                    isReceivedError = false;
                }
                showCloseBtnLayout(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                PnLog.e(TAG, "onReceivedError:getUrl: " + request.getUrl() + " isForMainFrame: " + request.isForMainFrame());
                String errorStr = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    errorStr = error.getDescription().toString();
                    PnLog.e(TAG, "onReceivedError:getErrorCode: " + error.getErrorCode() + " getDescription: " + errorStr);
                }

                // A cache miss is ignored; below API 23 errorStr stays "" and so no error is
                // filtered by description there.
                if (TextUtils.equals(errorStr, "net::ERR_CACHE_MISS")) {
                    PnLog.e(TAG, "onReceivedError: 特殊判断，不处理");
                } else {
                    // Failures of sub-resources such as images or scripts are only logged; only
                    // the main document switches to the error page.
                    if (request.isForMainFrame()) {
                        PnLog.e(TAG, "加载url发生错误，打开提示页面");
                        openErrorHtml(request, error);
                    }
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // shouldOverrideUrlLoading 返回值 true 会截获协议。

                String url = request != null && request.getUrl() != null ? request.getUrl().toString() : "";
                PnLog.d(TAG, "shouldOverrideUrlLoading url=" + (request != null ? request.getUrl().toString() : ""));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request != null) {
                    String requestMsg = "getMethod:" + request.getMethod() +
                            " getRequestHeaders:" + request.getRequestHeaders() +
                            " isForMainFrame:" + request.isForMainFrame() +
                            " hasGesture:" + request.hasGesture();
                    PnLog.d(TAG, "requestMsg" + " info: " + requestMsg);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        PnLog.d(TAG, "request.isRedirect(): " + request.isRedirect());
                    }
                }

                // Own handling decides first; otherwise the default returns false and the WebView
                // loads the URL itself.
                if (shouldOverrideUrlLoadingInner(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        pnWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                PnLog.d(TAG, "onConsoleMessage 页面加载发生JS错误");
                if (consoleMessage != null) {
                    String errorMsg = consoleMessage.messageLevel() + ":\"" + consoleMessage.message() +
                            "\", source:" + consoleMessage.sourceId() + "("
                            + consoleMessage.lineNumber() + ")";
                    PnLog.e(TAG, "js errorMsg: " + errorMsg);
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the app owns the callback and will answer it in
                // onActivityResultAboveL.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        // The receiver is registered only when "sdkOpenTerm" is true and the URL names either
        // terms page; otherwise termReceiver stays null and onDestroy skips unregistering.
        if (getArguments() != null && getArguments().containsKey("sdkOpenTerm")) {
            // 原生SDK打开条款url
            PnLog.d(TAG, "原生SDK打开条款url");
            boolean sdkOpenTerm = getArguments().getBoolean("sdkOpenTerm");
            if (sdkOpenTerm && (url.contains("term.html") || url.contains("term_cn.html"))) {
                PnLog.d(TAG, "原生SDK打开条款url，注册广播");
                // 注册广播，条款页面点确定后发广播
                registerTermReceiver();
            }
        }

        // Loads the URL from the arguments; the clients and JsApi bridge must already be in place
        // so the first page's callbacks and scripts are covered.
        pnWebview.loadUrl(url);
    }

    /**
     * setType alone would allow only images; EXTRA_MIME_TYPES widens the picker to images and
     * videos, and the result returns through onActivityResult with FILE_CHOOSER_RESULT_CODE.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        startActivityForResult(Intent.createChooser(i, "Image Video Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PnLog.i(TAG, "onActivityResult");
        // Also requires a pending callback, so results arriving after it was answered are dropped.
        if (requestCode == FILE_CHOOSER_RESULT_CODE && uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, data);
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return;
        }
        // Stays null on cancel or a missing intent; passing null reports that nothing was
        // selected.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multi-select arrives as ClipData, single picks as the data string; when both
                // exist the data string wins, so 3 clip items plus a data string give an array of
                // length 1.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Returns true when the URL was handled outside the WebView: empty input gives false; intent:
     * URLs try a browsable activity, then the host as a package launch; http, https and file give
     * false; anything else goes to interceptIntent or the browser and gives true.
     */
    protected boolean shouldOverrideUrlLoadingInner(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri == null) {
                return false;
            }

            if ("intent".equals(uri.getScheme())) {
                try {
                    Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        // 网页只能打开可浏览的页面：不指定组件和选择器
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        PackageManager pm = null;
                        ResolveInfo info = null;
                        if (getActivity() != null) {
                            pm = getActivity().getPackageManager();
                            // MATCH_DEFAULT_ONLY keeps only activities with the DEFAULT category,
                            // the ones startActivity can reach with an implicit intent.
                            info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        }

                        if (info != null) {
                            PnLog.d(TAG, "ResolveInfo not null!");
                            getActivity().startActivity(intent);
                            return true;
                        } else {
                            String packName = uri.getHost();
                            if (!TextUtils.isEmpty(packName)) {
                                PnLog.d(TAG, "packName: " + packName);
                                Intent appIntent = null;
                                if (pm != null) {
                                    appIntent = pm.getLaunchIntentForPackage(packName);
                                }
                                if (appIntent != null) {
                                    getActivity().startActivity(appIntent);
                                    return true;
                                } else {
                                    //应用未安装或未配置 queries
                                    PnLog.d(TAG, packName + "not install or not config queries!");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    //不处理即可。
                    PnLog.e(TAG, "parse intent has exception!");
                    e.printStackTrace();
                }

            }
            // 非http/https/file协议交给外部处理
            if (!HTTP_SCHEMES.contains(uri.getScheme())) {
                if (interceptIntent(url)) {
                    PnLog.d(TAG, "拦截intent成功!");
                } else {
                    PnUtils.startUrlByBrowser(getActivity(), url, true);
                }

                // Returns true in both branches so the WebView never attempts to load a non-web
                // scheme itself.
                return true;
            }
        }

        return false;
    }

    /**
     * 拦截intent://链接，目标应用未安装时跳转到应用商店。
     *
     * @param url
     * @return 是否拦截成功
     */
    private boolean interceptIntent(String url) {
        PnLog.d(TAG, "拦截intent , url: " + url);
        boolean result = false;
        String logHeader = "拦截intent>>";
        if (!TextUtils.isEmpty(url) && url.startsWith("intent://")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (getActivity() != null) {
                    String packageName = intent.getPackage();
                    PnLog.d(TAG, logHeader + "packageName: " + packageName);
                    //检查应用是否安装
                    Intent existPackage = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                    if (existPackage != null) {
                        //应用已安装
                        PnLog.d(TAG, logHeader + "应用已安装");
                    } else {
                        PnLog.d(TAG, logHeader + "应用未安装，跳转到应用商店");
                        //构建跳转到应用商店的 URI
                        if (!TextUtils.isEmpty(packageName)) {
                            String uri = "market://details?id=" + packageName;
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse(uri));
                            startActivity(marketIntent);
                            result = true;
                        }
                    }
                }
            } catch (URISyntaxException e) {
                PnLog.e(TAG, logHeader + "发生异常：");
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 判断指定包名中是否有能处理该intent的Activity
     */
    public static boolean hasActivity(Context context, Intent intent, String packageName) {
        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean has = false;
        for (ResolveInfo info : appList) {
            if (info.activityInfo.packageName.equals(packageName)) {
                has = true;
                break;
            }
        }
        return has;
    }

    public boolean isHiddenClose() {
        return hiddenClose;
    }

    /**
     * The field changes at once, but the canBack update is posted to the UI thread, so it runs
     * there whatever thread calls this; with no activity only the field changes.
     */
    public void setHiddenClose(boolean hiddenClose) {
        this.hiddenClose = hiddenClose;

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setShowCloseLayout(!hiddenClose);
                }
            });
        } else {
            PnLog.e(TAG, "setHiddenClose(), getActivity is null!");
        }
    }


    /**
     * Only stored and returned here.
     */
    public void setClose(boolean close) {
        isClose = close;
    }

    public boolean isClose() {
        return isClose;
    }

    /**
     * Order matters: stopLoading and removing the client first stop callbacks such as
     * onReceivedError during teardown, about:blank then destroy release the page, and nulling the
     * field makes the pending error-page runnable skip its load.
     */
    @Override
    public void onDestroy() {
        PnLog.i(TAG, "onDestroy()");
        super.onDestroy();
        if (disableAntiAddiction) {
            PnLog.d(TAG, "当前处于暂停防沉迷功能状态，检查是否需要恢复防沉迷...");
            PnApplication.checkRestartAntiAddiction();
        }
        if (termReceiver != null) {
            getActivity().unregisterReceiver(termReceiver);
            termReceiver = null;
        }

        if (pnWebview != null) {
            pnWebview.stopLoading();
            pnWebview.setWebViewClient(null);
            pnWebview.clearHistory();
            pnWebview.clearCache(true);
            pnWebview.loadUrl("about:blank");
            pnWebview.destroy();
            pnWebview = null;
        }
    }

    /**
     * Only logs; called from onPageStarted for every page, and public and non-final so a subclass
     * can override it.
     */
    public void showCloseBtnLayout(String url) {
        PnLog.d(TAG, "showCloseBtnLayout() , return!");
    }

    /**
     * Only canBack changes; no view is shown or hidden here.
     */
    private void setShowCloseLayout(boolean show) {
        canBack = show;
        PnLog.d(TAG, "setShowCloseLayout() , return!");
    }

    /**
     * 检查当前页面是否含proceeBackNavigation函数
     */
    public interface ICheckIfFunctionExistsListener {
        void checkIfFunctionExists(boolean result);
    }

    /**
     * evaluateJavascript is asynchronous; the listener gets true only when the result string is
     * exactly "true", and anything else, including "null" when PnSDK is undefined and the
     * expression throws, gives false.
     */
    public void checkIfFunctionExists(ICheckIfFunctionExistsListener listener) {
        PnLog.d(TAG, "检查页面是否存在proceeBackNavigation函数");
        String jsCode = "typeof PnSDK.proceeBackNavigation === 'function'";
        pnWebview.evaluateJavascript(jsCode, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                PnLog.d(TAG, "onReceiveValue: " + value);
                if ("true".equals(value)) {
                    listener.checkIfFunctionExists(true);
                } else {
                    listener.checkIfFunctionExists(false);
                }

            }
        });
    }


    /**
     * Loads the new URL over the current page without clearing history; pnWebview must still
     * exist.
     */
    public void setReplaceUrl(String url) {
        PnLog.d(TAG, "**--setReplaceUrl()--** " + url);
        pnWebview.loadUrl(url);
    }

    @Override
    public boolean onBackPressed() {
        boolean result;
        PnLog.i(TAG, "onBackPressed()" + this.toString());
        if (isReceivedError) {
            PnLog.d(TAG, "onBackPressed() isReceivedError.");
            PnUtils.isExitGame(getActivity());
            return true;
        }

        String currentUrl = pnWebview.getUrl() == null ? "" : pnWebview.getUrl();
        PnLog.d(TAG, "currentUrl:" + currentUrl);
        if (currentUrl.startsWith("file:///") || currentUrl.contains("disable_close_btn")) {
            PnLog.d(TAG, "onBackPressed() currentUrl.startsWith(file:///) || currentUrl.contains(disable_close_btn) ");
            PnUtils.isExitGame(getActivity());
            return true;
        }

        if (canBack) {
            PnLog.d(TAG, "onBackPressed() canBack.");
            result = false;
        } else {
            result = PnBackHandlerHelper.handleBackPress(this);
        }
        return result;
    }

    public String getTempAction() {
        return tempAction;
    }

    public void setTempAction(String tempAction) {
        this.tempAction = tempAction;
    }

    private void openErrorHtml(WebResourceRequest request, WebResourceError error) {
        PnLog.e(TAG, "页面加载发生错误");
        // Set directly rather than through setHiddenClose, so canBack is not touched here.
        hiddenClose = false;
        isReceivedError = true;
        String pageData = pnWebview.getPageData();

        String referUrl = request.getUrl().toString();
        PnLog.d(TAG, "referUrl: " + referUrl);

        // Non-network URLs such as file: or data: get no error page, but isReceivedError and
        // hiddenClose above stay set.
        if (!URLUtil.isNetworkUrl(referUrl)) {
            PnLog.d(TAG, "不是网络请求，不显示error.html");
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String errorMsg = "getMethod:" + request.getMethod() +
                        "getRequestHeaders:" + request.getRequestHeaders() +
                        " isForMainFrame:" + request.isForMainFrame() +
                        " hasGesture:" + request.hasGesture();
                PnLog.d(TAG, "error info: " + errorMsg);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    PnLog.d(TAG, "request.isRedirect(): " + request.isRedirect());
                }
                PnLog.d(TAG, "加载" + request.getUrl() + "发生错误1 getErrorCode：" + error.getErrorCode() + " getDescription:" + error.getDescription());
            }

            String params = "";
            if (PnUtils.isJSONObject(pageData)) {
                PnLog.d(TAG, "pageData is jsonStr");
                try {
                    JSONObject jsonObject = new JSONObject(pageData);
                    jsonObject.put("refer", referUrl);
                    params = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                PnLog.d(TAG, "pageData not jsonStr");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("refer", referUrl);
                    params = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            PnLog.d(TAG, "页面加载发生错误，打开error页面" + " pageData: " + params);
            pnWebview.setPageData(params);

            /**
             * 延迟打开本地error.html
             */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pnWebview != null) {
                        pnWebview.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/error.html");
                    }
                }
            }, 50);
        }

    }

    /**
     * 注册条款页面发广播,收到广播后执行后续流程，页面销毁时注销
     */
    public void registerTermReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("PnSDKTermNotification");
        PnLog.d(TAG, "注册PnSDKTermNotification接收器");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(termReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    PnLog.d(TAG, "PnSDKTermNotification onReceive");
                    String action = intent.getAction();
                    if (TextUtils.equals(action, "PnSDKTermNotification")) {
                        onTermsAgreed();
                    }
                }
            }, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(termReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    PnLog.d(TAG, "PnSDKTermNotification onReceive");
                    String action = intent.getAction();
                    if (TextUtils.equals(action, "PnSDKTermNotification")) {
                        onTermsAgreed();
                    }
                }
            }, filter);
        }
    }

    /**
     * Finishes the host activity only when the current page is a terms page, the fragment was
     * opened with "sdkOpenTerm" true, and it is the only fragment in the parent manager; otherwise
     * it does nothing.
     */
    public void onTermsAgreed() {
        if (pnWebview != null) {
            String currentUrl = pnWebview.getUrl();
            if (currentUrl.contains("term.html") || currentUrl.contains("term_cn.html")) {
                PnLog.d(TAG, "同意条款后，判断当前是条款页面");
                if (getArguments() != null && getArguments().containsKey("sdkOpenTerm")) {
                    boolean sdkOpenTerm = getArguments().getBoolean("sdkOpenTerm");
                    if (sdkOpenTerm) {
                        PnLog.d(TAG, "同意条款后，判断当前是原生SDK打开的条款页面");
                        //判断是否只有本层Fragment
                        List<Fragment> fragments = getParentFragmentManager().getFragments();
                        if (fragments != null && fragments.size() == 1) {
                            //只有本层Fragment,关闭Activity
                            PnLog.d(TAG, "同意条款后，判断当前是原生SDK打开的条款页面并且只有这一层页面，关闭该条款的Activity" + fragments.get(0).getActivity());
                            // Set true just before finish, so code reading
                            // PnApplication.ignoreExitFlag during the finish sees it already set.
                            PnApplication.ignoreExitFlag = true;
                            fragments.get(0).getActivity().finish();
                        }
                    }
                }
            }
        }

    }
}
