/*
 * Connects JavaScript running in a WebView to native SDK features. Pages call the single
 * `@JavascriptInterface` entry `Method` with a JSON string, and its `method` field picks one
 * branch of a switch. Results go back asynchronously: the caller's `promiseId` is wrapped in a
 * JSON envelope and passed to `PnSDK.resolvePromise` through a `javascript:` URL handed to
 * `JsUtils.executeMain`. Store purchases use Huawei IAP when `HuaweiHelper.isHarmonyOS()` is true
 * and a `BillingManager` over Google Play Billing otherwise, while `alipay` and `weixin` providers
 * go to their helpers. Google billing callbacks answer whichever promise was last stored in the
 * shared `mBillingPromiseId`. The `BillingManager` exists only after the `init` constructor and is
 * released when a consume finishes.
 */
package com.pn.sdk.wrappWebview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.EnvUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.pn.sdk.PnSDK;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.ali.AliPayHelper;
import com.pn.sdk.ali.IAliPaymentListener;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.bean.PnProduct;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.IBillingUpdatesListener;
import com.pn.sdk.billing.IPurchaseResponseListener;
import com.pn.sdk.billing.ProductDetails;
import com.pn.sdk.billing.ProductDetailsHelper;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnWaitFragment;
import com.pn.sdk.fragment.SingleFragmentManager;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.InAppPurchaseDataMy;
import com.pn.sdk.permissions.baselibrary.overlay.setting.LSettingPage;
import com.pn.sdk.permissions.baselibrary.source.ActivitySource;
import com.pn.sdk.pnfloatwindow.PnFloatWindow;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.thirdHelper.StoreReviewHelper;
import com.pn.sdk.thirdHelper.TapHelper;
import com.pn.sdk.utils.ClipboardUtil;
import com.pn.sdk.utils.Parameter;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wechat.IWechatPaymentListener;
import com.pn.sdk.wechat.WechatHelper;
import com.pn.sdk.workManagerPush.WorkManagerHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsApi {
    public static final String PNSDK_NATIVE = "PnSDKNative";
    private static final String TAG = "PnSDK JsApi";
    /**
     * WebView加载路径
     */
    public static final String HTML_BASE_PATH = "file:///android_asset/pnsdk/ui/assets/html/pages/";
    /**
     * Fragment stack this bridge pushes pages onto (wait page, new URL pages) and pops from
     * (`close`, `closeWait`). After a removal leaves it empty, the hosting activity is finished.
     * Every use checks for null, and without a manager `OpenUrlThread` starts a fresh
     * `PnMainActivity` instead.
     */
    private final SingleFragmentManager singleFragmentManager;
    /**
     * The page that receives every `resolvePromise` callback and every `301` load. `pageData`
     * reads from it and the `products` branch pushes parsed product lists into it, so all three
     * constructors must supply it.
     */
    private final PnWebView mWebView;
    /**
     * Nullable. It is created only by the three-argument constructor with `init` true, and the
     * billing listener sets it back to null after a consume finishes. Every Google path checks it
     * and returns quietly when it is null; `startPurchaseFlow` is reached only through `pay`,
     * which does that check first.
     */
    private BillingManager mBillingManager;
    /**
     * Promise that Google billing listener callbacks resolve, because those callbacks carry no
     * promise of their own. `getPendingTransaction`, `getProduct` and `pay` each overwrite it, so
     * a second billing request started before the first answers takes over the callback.
     */
    private String mBillingPromiseId;
    /**
     * Null when the bridge is built from a bare `PnWebView` and fragment manager. Some branches
     * guard on it (`303` open, `openService` float window) and others pass it straight on.
     */
    private Activity mActivity;
    private BaseFragment mBaseFragment;

    /**
     * Tears the WebView down in a fixed order: hide it, clear history and cache, load
     * `about:blank` so the current page stops running, free memory, pause timers, then destroy.
     * `pauseTimers` on Android pauses timers for every WebView in the process, not just this one.
     */
    private Runnable destroyWebView = new Runnable() {
        @Override
        public void run() {
            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);// 将WebView设为不可见
                mWebView.clearHistory();
                mWebView.clearCache(true);
                mWebView.loadUrl("about:blank");
                mWebView.freeMemory();
                mWebView.pauseTimers();
                mWebView.destroy();
            }
        }
    };

    /**
     * @param pnWebView
     * @param singleFragmentManager
     */
    public JsApi(PnWebView pnWebView, SingleFragmentManager singleFragmentManager) {
        // Leaves `mActivity` and `mBaseFragment` null. Branches that test them (`hideClose`, the
        // background path of `close`, `open` with target `303`) then skip their work.
        this.mWebView = pnWebView;
        this.singleFragmentManager = singleFragmentManager;
    }

    /**
     * Takes the WebView and fragment manager from the fragment, so callbacks, fragment removal and
     * page loads all refer to the same page. `baseFragment` must be non-null.
     */
    public JsApi(Activity activity, BaseFragment baseFragment) {
        this.mActivity = activity;
        this.mBaseFragment = baseFragment;
        this.mWebView = baseFragment.getPnWebview();
        this.singleFragmentManager = baseFragment.getSingleFragmentManager();
    }

    /**
     * 支付专用的构造
     *
     * @param activity
     * @param baseFragment
     * @param init         支付的话，会初始化BillingManager
     */
    public JsApi(Activity activity, BaseFragment baseFragment, boolean init) {
        this(activity, baseFragment);
        // Building the `BillingManager` hands it a listener that closes over this instance, which
        // is how purchase events reach `mBillingPromiseId`. `NoClassDefFoundError` is caught so an
        // app packaged without the billing classes still gets a working bridge, with
        // `mBillingManager` left null and the Google paths returning early.
        if (init) {
            try {
                mBillingManager = new BillingManager(mActivity, getBillingUpdatesListener());
            } catch (NoClassDefFoundError e) {
                PnLog.e(TAG, "BillingManager初始化错误：");
                e.printStackTrace();
            }
        }
    }

    /**
     * 在WebView的JS中调用此方法，不需要检查方法是否调用错误，如果调用错误会在Log的E级别中提示。
     * <p>
     * 供JS调用，返回为void，因此所有调用都不可阻塞，如果需要回调数据，需要调用 {@link #Method(String)}中的promiseID，来回调返回给promiseID。在返回的Json中，error不为空代表调用失败。
     *
     * @param json Method方法的参数，格式示例如下：
     *             <pre> <br>{
     *             <br>	method:xxx,      //方法名称
     *             <br>	promiseID: xxx   //promise期约对象ID，SDK调完后会回调给JS
     *             <br>	xxxx:xxx         //其他参数根据不同的method来区分
     *             <br>}
     *             </pre>
     */
    @JavascriptInterface
    public void Method(String json) {
        // Android calls `@JavascriptInterface` methods on a WebView background thread rather than
        // the UI thread. That is why the WebView and fragment work below is handed to
        // `JsUtils.executeMain` or `runOnUiThread` and not done inline.
        PnLog.d(TAG, "———>> " + json + "  " + this);

        JSONObject jsonObject = null;
        String method = "";
        String promiseId = "";
        try {
            // The key read here is `promiseId`, and JSON keys are case-sensitive. A missing
            // `promiseId` leaves it as the empty string, which is still echoed back in the
            // envelope. A missing `method` makes `getString` throw, so `method` stays empty and
            // the next check returns.
            jsonObject = new JSONObject(json);
            method = jsonObject.getString("method");
            if (jsonObject.has("promiseId")) {
                promiseId = jsonObject.getString("promiseId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Neither early return sends a callback, so the JS promise for a malformed call is never
        // resolved from this side.
        if (jsonObject == null) {
            PnLog.e(TAG, "调SDK接口时，参数JSONObject化失败");
            return;
        }
        if (method.isEmpty()) {
            PnLog.e(TAG, "调SDK接口时，获得接口名称失败");
            return;
        }

        // Method names not matched below fall into `default` and are ignored without any reply.
        switch (method) {
            case "login":
                // Login is throttled in whole seconds through the shared static
                // `PnUtils.lastClick`. Example: `lastClick` 100 and a call at 102 gives 2 < 3 and
                // returns; a call at 103 proceeds and stores 103. The `PnSDKPaymentNotification`
                // branch resets `lastClick` to 0, so a login right after a payment ends is never
                // blocked.
                long currentTime = (System.currentTimeMillis() / 1000);
                if (currentTime - PnUtils.lastClick < 3) {
                    PnLog.d(TAG, "发起登录间隔小于3秒，return");
                    return;
                }
                PnUtils.lastClick = currentTime;

                // `provider` and `extra` fall back to the empty string when absent. `finalExtra`
                // is therefore never null when `equals` is called on it in the callback.
                String tempProvider = "";
                try {
                    tempProvider = jsonObject.getString("provider");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                String tempExtra = "";
                try {
                    tempExtra = jsonObject.getString("extra");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                String finalPromiseId = promiseId;
                final String finalProvider = tempProvider;

                final String finalExtra = tempExtra;
                PnLog.d(TAG, "登录类型：" + tempProvider + " extra: " + tempExtra);
                // Registers the activity so that `PnUtils.finshSignActivity` in the callback can
                // close it on the server-login path.
                PnUtils.addSignActivity(mActivity);
                Api.getInstance().signIn(mActivity, tempProvider, tempExtra, new ILoginListener() {
                    @Override
                    public void onLoginResult(boolean isSuccess, String openid, String idToken, String email, String msg) {
                        if (isSuccess) {
                            PnLog.i(TAG, "登录成功！");
                            // On success the provider is persisted as `loginType` before the
                            // result is routed.
                            PnSP.put("loginType", finalProvider);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("openid", openid);
                                if (!TextUtils.isEmpty(idToken)) {
                                    json.put("idtoken", idToken);
                                }
                                if (!TextUtils.isEmpty(email)) {
                                    json.put("email", email);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // For the provider strings `wechat`, `atauth`, `ntauth`, `taptap` and
                            // `qq`, the token never reaches JS. The sign activity is closed
                            // (unless `extra` is `bind`) and `Api.requestLogin` continues with the
                            // openid, so this promise gets no reply. Other providers resolve with
                            // `{openid, idtoken?, email?}`, where the optional keys appear only
                            // when non-empty.
                            if (TextUtils.equals(finalProvider, "wechat")
                                    || TextUtils.equals(finalProvider, "atauth")
                                    || TextUtils.equals(finalProvider, "ntauth")
                                    || TextUtils.equals(finalProvider, "taptap")
                                    || TextUtils.equals(finalProvider, "qq")) {
                                PnLog.d(TAG, "登录方式：" + finalProvider + "授权成功");
                                // With `extra` equal to `bind`, the sign activity is kept open so
                                // the binding flow can continue on it.
                                if (!finalExtra.equals("bind")) {
                                    PnLog.d(TAG, "!finalExtra.equals(bind)");
                                    PnUtils.finshSignActivity();
                                }
                                Api.getInstance().requestLogin(mActivity, finalProvider, openid, finalExtra);
                            } else {
                                callJs(finalPromiseId, json, "");
                            }
                        } else {
                            PnLog.w(TAG, "登录失败！");
                            // Both failure branches send the same reply: null result and null
                            // error, which `callJsForStr` turns into an envelope carrying only
                            // `promiseId`.
                            if (TextUtils.equals(finalProvider, "wechat")
                                    || TextUtils.equals(finalProvider, "atauth")
                                    || TextUtils.equals(finalProvider, "ntauth")
                                    || TextUtils.equals(finalProvider, "taptap")
                                    || TextUtils.equals(finalProvider, "qq")) {
                                PnLog.w(TAG, "登录方式：" + finalProvider + "授权失败");
                                callJsForStr(finalPromiseId, null, null);
                            } else {
                                callJsForStr(finalPromiseId, null, null);
                            }
                        }
                        // Runs after either outcome. Any non-empty `msg` is logged and shown to
                        // the user, even after a successful login.
                        if (!TextUtils.isEmpty(msg)) {
                            PnLog.w(TAG, "登录失败 msg: " + msg);
                            PnMessage.showMessage(mActivity, msg);
                        }
                    }
                });
                break;
            case "logout":
                PnSDK.signOut(mActivity);
                break;
            case "close":
                close();
                break;
            case "exit":
                PnUtils.exit();
                break;
            case "homepage":
                homePgae();
                break;
            case "toast":
                try {
                    String msg = jsonObject.getString("msg");
                    // `toast` and `androidToast` both treat an empty message or the literal `{}`
                    // as nothing to show. The first passes the text through
                    // `showMessageTranslate`; the second shows it as given on `mActivity`.
                    if (!TextUtils.isEmpty(msg) && !TextUtils.equals(msg, "{}")) {
                        PnLog.v(TAG, "API_TOAST: " + msg);
                        PnMessage.showMessageTranslate(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "androidToast":
                try {
                    String msg = jsonObject.getString("msg");
                    if (!TextUtils.isEmpty(msg) && !TextUtils.equals(msg, "{}")) {
                        PnMessage.showMessage(mActivity, msg);
                    } else {
                        PnLog.i(TAG, "提示信息为empty，不显示Toast");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "storereview":
                StoreReviewHelper.openStoreReview(mActivity);
                break;
            case "params":
                PnLog.d(TAG, "-----------获取参数-----------");
                // Resolves with the environment object from `params()`, which also includes every
                // entry of the temporary cache.
                callJs(promiseId, params(), "");
                PnLog.d(TAG, "-----------获取参数 结束-----------");
                break;
            case "save":
                try {
                    // `persistence` must be present. If it is missing, `get` throws
                    // `JSONException`, the catch below swallows it, and nothing is stored. A JSON
                    // null `value` is turned into Java null so the non-persistent branch removes
                    // the key rather than storing the text "null".
                    String key = jsonObject.getString("key");
                    Object value;
                    if (jsonObject.isNull("value")) {
                        PnLog.d(TAG, "object.isNull(value) == true, set value to null");
                        value = null;
                    } else {
                        value = jsonObject.get("value");
                    }
                    boolean persistence = (boolean) jsonObject.get("persistence");
                    PnLog.d(TAG, (persistence ? "持久化存储" : (value == null ? "缓存中移除" : "缓存中存储")) + key);
                    if (!persistence) {
                        if (value != null) {
                            // The temporary cache holds strings only, so the value is converted
                            // with `toString`: 5 becomes "5" and `true` becomes "true". These
                            // entries are later merged into the `params()` result.
                            PnApplication.tempCache.put(key, value.toString());
                        } else {
                            PnApplication.tempCache.remove(key);// value为null，执行移除原有值操作
                        }
                    } else {
                        // Persistent storage receives the raw JSON value, including null, and
                        // `PnSP` decides how to store it.
                        PnSP.put(key, value);
                    }

                    // When `privateEXITFlag` arrives as a JSON boolean, it is also pushed into
                    // `PnMainActivity`, in addition to being stored. Values of any other type are
                    // stored only.
                    if (TextUtils.equals(key, "privateEXITFlag") && mActivity instanceof PnMainActivity) {
                        if (value instanceof Boolean) {
                            PnLog.w(TAG, "设置退出标记: " + value);
                            ((PnMainActivity) mActivity).setPrivateExitFlag((Boolean) value);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "get":
                try {
                    String key = jsonObject.getString("key");
                    // `defaultvalue` is used only for persistent reads. A temp-cache miss yields
                    // Java null. A persistent read of null becomes the text "null" through
                    // `String.valueOf`. `callJsForStr` drops both forms, so JS sees no `result`
                    // key.
                    Object defaultvalue = jsonObject.isNull("defaultvalue") ? null : jsonObject.get("defaultvalue");
                    boolean persistence = false;
                    if (jsonObject.has("persistence")) {
                        persistence = (boolean) jsonObject.get("persistence");
                    }
                    PnLog.d(TAG, (persistence ? "SP中读取" : "缓存中读取") + key + ":");
                    String getVal;
                    if (!persistence) {
                        getVal = PnApplication.tempCache.get(key);
                    } else {
                        getVal = String.valueOf(PnSP.getUniversal(key, defaultvalue));
                    }
                    callJsForStr(promiseId, getVal, "");
                } catch (JSONException e) {
                    callJs(promiseId, null, "获取参数异常");
                    e.printStackTrace();
                }
                break;
            case "open":
                try {
                    // Both `url` and `target` are required. If either is missing, the exception is
                    // caught and nothing opens.
                    String url = jsonObject.getString("url");
                    String target = jsonObject.getString("target");
                    open(url, target);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "notify":
                try {
                    // A missing `notice` stays empty and only reaches the final log. The `else` at
                    // the end pairs only with the payment-end check, so the term, passport and
                    // request-payment notices also hit that log after their broadcasts.
                    String notice = "";
                    if (jsonObject.has("notice")) {
                        notice = jsonObject.getString("notice");
                    }
                    String dataJson = "";
                    // `data` is a JSON string nested inside the call. `agree` is saved to
                    // `termsAgree` before the broadcast, so receivers that read it see the new
                    // value. `setPackage` limits each broadcast to this app's own package.
                    if (TextUtils.equals(notice, "PnSDKTermNotification")) {
                        if (jsonObject.has("data")) {
                            dataJson = jsonObject.getString("data");
                            JSONObject data = new JSONObject(dataJson);
                            if (data.has("agree")) {
                                boolean agree = data.getBoolean("agree");
                                PnSP.put("termsAgree", agree);
                                PnLog.d(TAG, "条款是否同意: " + agree);
                            }
                        }
                        Intent intent = new Intent("PnSDKTermNotification");
                        intent.setPackage(PnApplication.mPnApplication.getPackageName());
                        PnApplication.mPnApplication.sendBroadcast(intent);
                    }
                    if (TextUtils.equals(notice, "PnSDKPassportNotification")) {
                        PnLog.d(TAG, "广播通知: 通行证状态发生变化(PnSDKPassportNotification)");
                        Intent intent = new Intent("PnSDKPassportNotification");
                        intent.setPackage(PnApplication.mPnApplication.getPackageName());
                        PnApplication.mPnApplication.sendBroadcast(intent);
                    }
                    // Here `data` is the product id itself, not a JSON object, and it travels to
                    // receivers as the `productid` extra.
                    if (TextUtils.equals(notice, "PnSDKRequestPaymentNotification")) {
                        PnLog.d(TAG, "广播通知: 发起充值(PnSDKRequestPaymentNotification)");
                        String productid = "";
                        if (jsonObject.has("data")) {
                            productid = jsonObject.getString("data");
                            PnLog.d(TAG, "充值项ID: " + productid);
                        }
                        Intent intent = new Intent("PnSDKRequestPaymentNotification");
                        intent.putExtra("productid", productid);
                        intent.setPackage(PnApplication.mPnApplication.getPackageName());
                        PnApplication.mPnApplication.sendBroadcast(intent);
                    }
                    // Clears the login throttle, then checks `data`. Empty `data` means failure: a
                    // failure broadcast is sent and `Method` returns. Otherwise the four fields
                    // are read from the nested JSON, each defaulting to "", and passed to the end
                    // broadcast.
                    if (TextUtils.equals(notice, "PnSDKPaymentNotification")) {
                        PnLog.d(TAG, "广播通知：充值结束(PnSDKPaymentNotification)");
                        PnUtils.lastClick = 0;
                        if (jsonObject.has("data")) {
                            dataJson = jsonObject.getString("data");
                        }
                        if (TextUtils.isEmpty(dataJson)) {
                            PnLog.e(TAG, "充值失败，发送广播！");
                            Api.getInstance().sendPaymentFailedBroadcast();
                            return;
                        }
                        PnLog.d(TAG, "data: " + dataJson);
                        String productid = "";
                        String _nonce = "";
                        String httpPaymentOrderID = "";
                        String httpPaymentTransactionID = "";
                        JSONObject data = new JSONObject(dataJson);
                        if (data.has("productid")) {
                            productid = data.getString("productid");
                        }
                        if (data.has("nonce")) {
                            _nonce = data.getString("nonce");
                        }
                        if (data.has("orderid")) {
                            httpPaymentOrderID = data.getString("orderid");
                        }
                        if (data.has("transactionid")) {
                            httpPaymentTransactionID = data.getString("transactionid");
                        }
                        Api.getInstance().sendPaymentEndBroadcast(productid, _nonce, httpPaymentOrderID, httpPaymentTransactionID);
                    } else {
                        PnLog.d(TAG, "notify: " + notice + " data: " + dataJson);
                    }
                } catch (JSONException e) {
                    PnLog.e(TAG, "API_NOTIFY Has Excetion!");
                    e.printStackTrace();
                }
                break;
            case "fcm":
                // Only `enable` true has an effect: it requests the post-notifications permission.
                // `false`, or a missing key that leaves `enable` false, does nothing.
                boolean enable = false;
                try {
                    enable = jsonObject.getBoolean("enable");
                    PnLog.d(TAG, "API_FCM: " + enable);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (enable) {
                    PnUtils.requestPostNotificationsPermission(mActivity);
                }
                break;

            case "event":
                try {
                    String event = jsonObject.getString("event");
                    DataHelper.evtTrack(mActivity, event, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "wait":
                String msg;
                int seconds;
                try {
                    msg = jsonObject.getString("msg");
                    seconds = jsonObject.getInt("seconds");
                    // `seconds` 0 is the signal to dismiss the wait page rather than show one. Any
                    // other value opens `wait.html` through `WaitThread` with the message and
                    // seconds. A missing `msg` or `seconds` is caught by the broad catch and
                    // nothing happens.
                    if (seconds == 0) {// 用来关闭wait窗口
                        PnLog.d(TAG, "API_WAIT,msg:" + msg + ", seconds:" + seconds);
                        closeWait();
                    } else {
                        PnLog.d(TAG, "API_WAIT,msg:" + msg + ", seconds:" + seconds);
                        JsUtils.executeMain(new WaitThread(msg, seconds));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "getPendingTransaction":
                // The boolean selects the reply shape: true resolves with one purchase object,
                // false with an array of all parseable pending purchases.
                getPendingTransaction(promiseId, true);
                break;
            case "getPendingTransactions":
                getPendingTransaction(promiseId, false);
                break;
            case "getProduct":
                try {
                    String productid = jsonObject.getString("productid");
                    // An empty product type makes `getProduct` look up consumables first and fall
                    // back to subscriptions.
                    getProduct("", promiseId, productid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "pay":
                try {
                    String productid = "";
                    // `productid` and `data` are both optional. `data` is the JSON text that `pay`
                    // parses for provider, order id, info, price, mode and nonce.
                    if (jsonObject.has("productid")) {
                        productid = jsonObject.getString("productid");
                    }
                    String paymentItemInfo = "";
                    if (jsonObject.has("data")) {
                        paymentItemInfo = jsonObject.getString("data");
                    }
                    PnLog.d(TAG, "API_PAY,productid:" + productid + ", data: " + paymentItemInfo);
                    pay(mActivity, promiseId, productid, paymentItemInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "finishTransaction":
                try {
                    String productid = "";
                    String purchasetoken = "";
                    String transactionid = "";
                    // `price` defaults to "0" so `Float.parseFloat` below still gets a number when
                    // the key is missing, and the other fields default to "". Analytics are
                    // reported as soon as consumption has been requested, without waiting for it
                    // to finish. The store label is chosen by the same HarmonyOS check that routes
                    // the consume.
                    String price = "0";
                    String currency = "";
                    if (jsonObject.has("productid")) {
                        productid = jsonObject.getString("productid");
                    }
                    if (jsonObject.has("purchasetoken")) {
                        purchasetoken = jsonObject.getString("purchasetoken");
                    } else {
                        PnLog.e(TAG, "API_FINISH_TRANSACTION,缺少purchasetoken！");
                    }
                    if (jsonObject.has("transactionid")) {
                        transactionid = jsonObject.getString("transactionid");
                    } else {
                        PnLog.e(TAG, "API_FINISH_TRANSACTION,缺少transactionid！");
                    }
                    if (jsonObject.has("price")) {
                        price = jsonObject.getString("price");
                    } else {
                        PnLog.e(TAG, "API_FINISH_TRANSACTION,缺少price！");
                    }
                    if (jsonObject.has("currency")) {
                        currency = jsonObject.getString("currency");
                    } else {
                        PnLog.e(TAG, "API_FINISH_TRANSACTION,缺少currency！");
                    }
                    finishTransaction(purchasetoken, transactionid);
                    String transactionidType = HuaweiHelper.isHarmonyOS() ? "huawei" : "google";
                    DataHelper.paymentSuccess(mActivity, productid, Float.parseFloat(price), transactionid, currency, transactionidType);
                } catch (JSONException e) {
                    PnLog.e(TAG, "API_FINISH_TRANSACTION has exception!");
                    e.printStackTrace();
                }
                break;
            case "hideClose":
                try {
                    // A missing or non-boolean `hidden` throws and is caught, leaving the close
                    // button unchanged.
                    boolean hidden = jsonObject.getBoolean("hidden");
                    PnLog.d(TAG, "API_HIDE_CLOSE: " + hidden);
                    if (mBaseFragment != null) {
                        mBaseFragment.setHiddenClose(hidden);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "translate":
                try {
                    String translate = "";
                    if (jsonObject.has("json")) {
                        translate = jsonObject.getString("json");
                    }
                    PnLog.d(TAG, "多语言更新完成，发送广播。" + "translate: " + translate);
                    // The translation JSON is saved before the `permissionMsgUpdate` broadcast, so
                    // receivers that reload texts read the new content.
                    PnSP.put("translateContent", translate);
                    Intent intentLocal = new Intent("permissionMsgUpdate");
                    intentLocal.setPackage(PnApplication.mPnApplication.getPackageName());
                    PnApplication.mPnApplication.sendBroadcast(intentLocal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "clipboard":
                try {
                    String data = "";
                    if (jsonObject.has("data")) {
                        data = jsonObject.getString("data");
                    }
                    PnLog.d(TAG, "clipboard data: " + data);
                    final String clipboardFinalPromiseId = promiseId;
                    // An empty `data` reads the clipboard and resolves with its text. Non-empty
                    // `data` writes it and resolves with no result. Reading exactly
                    // `debug.pnlog.output` also switches on `PnLog.isOutLog`.
                    if (TextUtils.isEmpty(data)) {
                        PnLog.d(TAG, "取剪贴板内容");
                        ClipboardUtil.getClipboardText(mActivity, new ClipboardUtil.ClipboardCallback() {
                            @Override
                            public void invoke(String args) {
                                PnLog.d(TAG, "clipboardData: " + args);
                                if (!TextUtils.isEmpty(args)) {
                                    if (TextUtils.equals(args, "debug.pnlog.output")) {
                                        PnLog.isOutLog = true;
                                    }
                                }
                                callJsForStr(clipboardFinalPromiseId, args, "");
                            }
                        });
                    } else {
                        PnLog.d(TAG, "data有值，写入剪贴板");
                        ClipboardUtil.setClipboardText(mActivity, data);
                        callJsForStr(clipboardFinalPromiseId, null, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "setNotification":
                // Every field defaults to "" when absent. `extra` is read but its value is
                // discarded, and the scheduler receives null in its place.
                String notification_id = "";
                String datetime = "";
                String title = "";
                String body = "";
                try {
                    if (jsonObject.has("notification_id")) {
                        notification_id = jsonObject.getString("notification_id");
                    }
                    if (jsonObject.has("datetime")) {
                        datetime = jsonObject.getString("datetime");
                    }
                    if (jsonObject.has("title")) {
                        title = jsonObject.getString("title");
                    }
                    if (jsonObject.has("body")) {
                        body = jsonObject.getString("body");
                    }
                    if (jsonObject.has("extra")) {
                        jsonObject.getString("extra");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PnLog.d(TAG, "notification_id: " + notification_id + " datetime: " + datetime + " title: " + title + " body: " + body);
                WorkManagerHelper.workEnqueue(notification_id, datetime, title, body, null);
                break;
            case "deleteNotifications":
                // `notification_ids` is a JSON string array. For example `["a","b"]` becomes the
                // list `[a, b]` through Gson. An empty value deletes all local notifications by
                // passing null. If Gson cannot parse the text, the empty list built so far is
                // passed on.
                String ids = "";
                try {
                    if (jsonObject.has("notification_ids")) {
                        ids = jsonObject.getString("notification_ids");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(ids)) {
                    PnLog.d(TAG, "移除所有本地推送");
                    PnSDK.deleteNotifications(null);
                }
                if (!TextUtils.isEmpty(ids)) {
                    List<String> idsArray = new ArrayList<>();
                    Gson gson = new Gson();
                    try {
                        String[] idsArr = gson.fromJson(ids, String[].class);
                        Collections.addAll(idsArray, idsArr);
                        PnLog.d(TAG, "idList=" + idsArray);
                    } catch (Exception e) {
                        PnLog.e(TAG, "deleteNotifications has exception: ");
                        e.printStackTrace();
                    }
                    PnSDK.deleteNotifications(idsArray);
                }
                break;

            case "scanQRCode":
                final String qrcodeFinalPromiseId = promiseId;
                // Resolves with the scanned text. `callJsForStr` turns a JSON-object result into
                // an object and sends anything else as a string.
                PnSDK.scanQRCode(mActivity, new PnSDK.PnScanQRListener() {
                    @Override
                    public void onScanComplete(String result) {
                        PnLog.d(TAG, "扫码结果：" + result);
                        callJsForStr(qrcodeFinalPromiseId, result, "");
                    }
                }, null);
                break;
            case "permission":
                try {
                    String action = jsonObject.getString("action");
                    String permission = jsonObject.getString("permission");
                    final String permissionFinalPromiseId = promiseId;
                    PnLog.d(TAG, "API_PERMISSION，action: " + action + " permission: " + permission);
                    // A `PERMIT` request made while the app is in the background is parked on the
                    // fragment through `setTempAction`, and this promise gets no reply here. Other
                    // actions, or any action while in the foreground, go to `Api.permission`. Its
                    // integer response code is returned as a string, for example "0".
                    if (!PnApplication.isForground && TextUtils.equals(action, "PERMIT")) {
                        PnLog.w(TAG, "API_PERMISSION，stop permission,app not forground");
                        mBaseFragment.setTempAction(action);
                    } else {
                        Api.getInstance().permission(mActivity, action, permission, new Api.IRequestPermissionResult() {
                            @Override
                            public void onResponseResult(int responseCode) {
                                PnLog.d(TAG, "Api.getInstance().permission() , responseCode: " + responseCode);
                                callJsForStr(permissionFinalPromiseId, String.valueOf(responseCode), "");
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "pageData":
                // Returns whatever data the WebView holds for the current page, parsed as an
                // object when it is JSON-object text.
                String pageData = mWebView.getPageData();
                PnLog.d(TAG, "pageData: " + pageData);
                callJsForStr(promiseId, pageData, "");
                break;

            case "errorPage":
                // Only reads and logs `refer`; no reply is sent.
                String refer = "";
                try {
                    if (jsonObject.has("refer")) {
                        refer = jsonObject.getString("refer");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PnLog.d(TAG, "refer: " + refer);
                break;

            case "showAd":
                try {
                    // Only a `debug` entry inside `extra` is forwarded, and `Method` returns right
                    // after that call. Any other `extra`, or none, shows the ad with null extras.
                    if (jsonObject.has("extra")) {
                        String extras = jsonObject.getString("extra");
                        JSONObject jsonExtra = new JSONObject(extras);
                        if (jsonExtra.has("debug")) {
                            Map<String, Object> extra = new HashMap<>();
                            extra.put("debug", jsonExtra.get("debug"));
                            PnSDK.showAdWithExtra(mActivity, extra);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PnSDK.showAdWithExtra(mActivity, null);
                break;

            case "products":
                // `products` must be JSON-array text, checked by `PnUtils.isJSONArray`. Otherwise
                // `jsonArray` stays null and both parsers return empty lists. The same input feeds
                // both the `SkuDetails` list and the `ProductDetails` list so the page gets both
                // forms.
                String locale = "";
                JSONArray jsonArray = null;
                if (jsonObject.has("products")) {
                    try {
                        String prductsArrayStr = jsonObject.getString("products");
                        if (PnUtils.isJSONArray(prductsArrayStr)) {
                            jsonArray = new JSONArray(prductsArrayStr);
                            PnLog.d(TAG, "jsonArray: " + jsonArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                if (jsonObject.has("locale")) {
                    try {
                        locale = jsonObject.getString("locale");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                List<SkuDetails> skuDetailsList = parseSkuDetails(locale, jsonArray);

                mWebView.onSkuDetailsList(skuDetailsList);

                List<ProductDetails> pnProductDetailsList = parsePnProductDetails(locale, jsonArray);
                mWebView.onPnProductList(pnProductDetailsList);
                break;
            case "readFile":
                String path = "";
                String ext = "";
                try {
                    // `path` and `ext` fall back to "" if missing. The file content comes back
                    // asynchronously through the callback and is returned as a string or an
                    // object.
                    path = jsonObject.getString("path");
                    ext = jsonObject.getString("ext");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PnLog.d(TAG, "path: " + path + " ext: " + ext);
                final String readFileFinalPromiseId = promiseId;
                PnUtils.readAssetWholeFileContent(mActivity, path, ext, new PnUtils.IReadFileContent() {
                    @Override
                    public void onReadFileContent(String content) {
                        callJsForStr(readFileFinalPromiseId, content, "");
                    }
                });
                break;
            case "openService":

                String name = "";
                String extraService = "";
                try {
                    name = jsonObject.getString("name");
                    extraService = jsonObject.getString("extra");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PnLog.d(TAG, "API_OPEN_SERVICE，name: " + name + " extraService: " + extraService);
                // `widgetForVN` and `settings` are handled here and return early. `settings` opens
                // the settings page with request code 5. `survey` with non-empty extra passes
                // `roleid` and `nickname` (each "" if absent). Any other name goes to
                // `PnSDK.openService` with null extras.
                if (TextUtils.equals(name, "widgetForVN")) {
                    PnLog.d(TAG, "openService接口，显示悬浮窗!");
                    // When no activity was supplied, the app's current activity is used.
                    // `showFloatWindow` returns if that is null as well.
                    if (mActivity != null) {
                        showFloatWindow(mActivity, extraService);
                    } else {
                        showFloatWindow(PnApplication.currentActivity, extraService);
                    }
                    return;
                }
                if (TextUtils.equals(name, "settings")) {
                    PnLog.d(TAG, "openService接口，跳转设置页面!");
                    LSettingPage settingPage = new LSettingPage(new ActivitySource(mActivity));
                    settingPage.start(5);
                    return;
                }
                Map<String, String> extra = null;
                if (TextUtils.equals(name, "survey") && !TextUtils.isEmpty(extraService)) {
                    String roleid = "";
                    String nickname = "";
                    try {
                        JSONObject extraJson = new JSONObject(extraService);
                        if (extraJson.has("roleid")) {
                            roleid = extraJson.getString("roleid");
                        }
                        if (extraJson.has("nickname")) {
                            nickname = extraJson.getString("nickname");
                        }
                    } catch (JSONException e) {
                        PnLog.e(TAG, "extraService json error: ");
                        e.printStackTrace();
                    }
                    PnLog.d(TAG, "API_OPEN_SERVICE,roleid: " + roleid + " nickname: " + nickname);
                    extra = new HashMap<>();
                    extra.put("roleid", roleid);
                    extra.put("nickname", nickname);
                }
                PnSDK.openService(mActivity, name, extra);

                break;
            case "payWithProductID":
                // The fields are read in order, so the first missing one stops parsing. Example:
                // without `nonce`, `productid` and `srvid` are set, `nonce` stays "", and
                // `extraMap` stays null. The payment call still goes ahead with those values.
                String productid = "";
                String srvid = "";
                String _nonce = "";
                Map<String, String> extraMap = null;
                try {
                    productid = jsonObject.getString("productid");
                    srvid = jsonObject.getString("srvid");
                    _nonce = jsonObject.getString("nonce");
                    String extraStr = jsonObject.getString("extra");
                    extraMap = jsonToMap(new JSONObject(extraStr));
                } catch (JSONException e) {
                    PnLog.e(TAG, "解析payWithProductID参数异常: ");
                    e.printStackTrace();
                }
                PnSDK.payWithProductID(mActivity, productid, srvid, _nonce, extraMap);
                break;
            case "backNavigation":
                // JS has already handled the back press at this point; the native back handling
                // runs only when the host is a `PnMainActivity`.
                if (mActivity instanceof PnMainActivity) {
                    PnLog.d(TAG, "JS处理完返回按钮事件，开始调原生处理返回键...");
                    ((PnMainActivity) mActivity).backNavigation();
                }
                break;

            case "openPage":
                try {
                    // `file`, `target` and `params` are all required. An empty `params` string
                    // gives a null map instead of parsing "".
                    String file = jsonObject.getString("file");
                    String targetParam = jsonObject.getString("target");
                    Map<String, String> extraParamsMap = null;
                    String extraParams = jsonObject.getString("params");
                    if (!TextUtils.isEmpty(extraParams)) {
                        extraParamsMap = jsonToMap(new JSONObject(extraParams));
                    }
                    openPage(file, targetParam, extraParamsMap);
                } catch (JSONException e) {
                    PnLog.e(TAG, "openPage json error: ");
                    e.printStackTrace();
                }
                break;
            case "log":
                // 不打印
                break;
            default:
                break;
        }
    }

    /**
     * Builds an asset URL from the bare page name. For example, `file` "shop" becomes
     * `HTML_BASE_PATH + "shop.html"`. Target `301` reloads this WebView and `302` pushes a new
     * page; any other target opens nothing. The `extraParams` map is only logged.
     */
    private void openPage(String file, String targetParam, Map extraParams) {
        PnLog.d_out(TAG, String.format(Locale.CHINA, "openPage(%s,%s,%s)", file, targetParam, extraParams));
        String url = HTML_BASE_PATH + file + ".html";
        if (!TextUtils.isEmpty(url)) {
            PnLog.d(TAG, "Open URL: " + url + " target: " + targetParam);
            if (TextUtils.equals("301", targetParam)) {
                JsUtils.executeMain(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(url);
                    }
                });
            } else if (TextUtils.equals("302", targetParam)) {
                JsUtils.executeMain(new OpenUrlThread(url));
            }
        }
    }

    /**
     * Flattens one level of JSON into strings using Android's `org.json` `getString`, which
     * converts non-string values to text: `{"a":1,"b":true}` becomes `{a="1", b="true"}`, and a
     * nested object becomes its JSON text.
     */
    private Map<String, String> jsonToMap(JSONObject jsonObject) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();

        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next();
            String value = jsonObject.getString(key);
            map.put(key, value);
        }
        return map;
    }

    /**
     * @param promiseId
     * @param isSingleResult 是否只返回单条数据
     */
    private void getPendingTransaction(String promiseId, boolean isSingleResult) {
        // Requires an activity. Without one it throws `NullPointerException`, which propagates out
        // of `Method` to the JS bridge.
        PnLog.d(TAG, "获取未确认的购买项>> getPendingTransaction, 是否返回数组：" + !isSingleResult);
        if (mActivity == null) {
            PnLog.e(TAG, "获取未确认的购买项>> getPendingTransaction activity is null, canot inistance billingManager!");
            throw new NullPointerException("getPendingTransaction activity is null, canot inistance billingManager!");
        }
        // The promise is stored before branching because both the Google and Huawei callbacks
        // reply to `mBillingPromiseId` rather than a captured id.
        mBillingPromiseId = promiseId;
        if (HuaweiHelper.isHarmonyOS()) {
            getHuaweiPendingTransaction(isSingleResult);
        } else {
            if (mBillingManager == null) {
                PnLog.e(TAG, "getPendingTransaction mBillingManager is null , return!");
                return;
            }
            PnLog.i(TAG, "获取未确认的购买项>> Google查询。");
            // The pending-query flag is set true here and `pay` sets it false, so `BillingManager`
            // knows which of the two flows its purchase events belong to.
            mBillingManager.setIsPendingTransaction(true);
            mBillingManager.queryUnacknowlegePurchase(new IPurchaseResponseListener() {
                @Override
                public void onPurchaseResponse(List<Purchase> purchaseList) {
                    // No pending purchases: the shared static `repayOrderIdList` is cleared, and
                    // the two-argument `callJs` overload for arrays is chosen with a null array,
                    // so JS receives neither `result` nor `error`.
                    if (purchaseList == null || purchaseList.size() == 0) {
                        PnLog.d(TAG, "获取未确认的购买项>> 未确认的购买项为null，回调JS。");
                        BillingManager.repayOrderIdList.clear();
                        callJs(mBillingPromiseId, null);
                    } else {
                        PnLog.d(TAG, "获取未确认的购买项>> 未确认的购买项size: " + purchaseList.size());
                        // The first purchase that parses to a non-null object wins. Example: `[P1
                        // pending, P2 purchased]` skips P1 (state not PURCHASED) and returns P2,
                        // adding only P2's order id to `repayOrderIdList`.
                        if (isSingleResult) {// 只返回单条数据
                            JSONObject jsonObject = null;
                            for (Purchase purchase : purchaseList) {
                                PnLog.d(TAG, "获取未确认的购买项>> 未确认的购买项信息：" + purchase.toString());
                                jsonObject = parsePurchase(purchase);
                                if (jsonObject != null) {
                                    BillingManager.repayOrderIdList.add(purchase.getOrderId());
                                    break;
                                }
                            }
                            if (jsonObject == null) {
                                PnLog.d(TAG, "获取未确认的购买项>> 未确认的购买项信息为null，回调JS。");
                                BillingManager.repayOrderIdList.clear();
                                callJs(mBillingPromiseId, null, null);
                            } else {
                                PnLog.d(TAG, "获取未确认的购买项>> 未确认购买项信息，回调JS：" + jsonObject);
                                callJs(mBillingPromiseId, jsonObject, null);
                            }
                            return;
                        }

                        // Array mode keeps every parseable purchase and records its order id.
                        // Order ids are only appended here; the list is cleared only on the empty
                        // outcomes. If nothing parses, JS receives an empty array `[]`.
                        JSONArray jsonArray = new JSONArray();
                        for (Purchase purchase : purchaseList) {
                            PnLog.d(TAG, "获取未确认的购买项>> 未确认的购买项: " + purchase.toString());
                            JSONObject jsonObject = parsePurchase(purchase);
                            if (jsonObject == null) {
                                PnLog.d(TAG, "获取未确认的购买项>> 未确认的购买项信息为null，跳过。");
                            } else {
                                BillingManager.repayOrderIdList.add(purchase.getOrderId());
                                jsonArray.put(jsonObject);
                            }
                        }
                        if (jsonArray.length() == 0) {
                            PnLog.d(TAG, "获取未确认的购买项>> 未确认的购买项信息为null，清空repayOrderIdList。");
                            BillingManager.repayOrderIdList.clear();
                        }
                        PnLog.d(TAG, "获取未确认的购买项>> 回调JS：" + jsonArray.length());
                        callJs(mBillingPromiseId, jsonArray);
                    }
                }
            });
        }

    }

    /**
     * Returns null for a null purchase, a state other than `PURCHASED`, or original JSON with no
     * readable `productId`. Otherwise it returns `productid`, `transactionid` (the order id),
     * `receipt` and `purchasetoken`. `receipt` is itself JSON text holding the original purchase
     * JSON and signature under `INAPP_PURCHASE_DATA` and `INAPP_DATA_SIGNATURE`.
     */
    private JSONObject parsePurchase(Purchase purchase) {
        JSONObject jsonObject = null;
        String head = "解析未确认的购买项>>";
        if (purchase == null) {
            PnLog.e(TAG, head + "purchase is null , return null!");
        } else {
            int purchaseState = purchase.getPurchaseState();
            if (purchaseState != Purchase.PurchaseState.PURCHASED) {// 未支付项
                PnLog.d(TAG, head + "购买项状态为非支付，return null！" + purchaseState);
            } else {
                String jsonStr = purchase.getOriginalJson();
                PnLog.d(TAG, head + "购买项原始数据: " + jsonStr);
                String onSalePnSKUProductID = "";
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    onSalePnSKUProductID = object.getString("productId");
                    PnLog.d(TAG, head + "获取商品ID：" + onSalePnSKUProductID);
                } catch (JSONException e) {
                    PnLog.e(TAG, head + "商品ID获取失败，捕获异常!");
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(onSalePnSKUProductID)) {
                    PnLog.e(TAG, head + "获取商品ID失败。");
                } else {
                    String httpPaymentTransactionID = purchase.getOrderId();
                    String purchaseToken = purchase.getPurchaseToken();
                    String receipt = "";
                    JSONObject data = new JSONObject();
                    try {
                        data.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
                        data.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                        receipt = data.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Parameter parameter = new Parameter();
                    parameter.add("productid", onSalePnSKUProductID);
                    parameter.add("transactionid", httpPaymentTransactionID);
                    parameter.add("receipt", receipt);
                    parameter.add("purchasetoken", purchaseToken);
                    jsonObject = new JSONObject(parameter);
                }
            }
        }
        return jsonObject;
    }

    /**
     * Mirrors the Google pending query, using `parseHuaweiPurchase` and the same
     * `repayOrderIdList`. Unlike the Google path, the empty-list branch here resolves through the
     * three-argument `callJs` and leaves `repayOrderIdList` untouched.
     */
    private void getHuaweiPendingTransaction(boolean isSingleResult) {
        PnLog.i(TAG, "huawei获取未确认的购买项>> huawei查询～");
        HuaweiIAPHelper.getInstance().getPendingTransaction(mActivity, new HuaweiIAPHelper.InAppPurchaseDataListener() {
            @Override
            public void onResultListener(List<InAppPurchaseDataMy> purchaseDataList) {
                if (purchaseDataList == null || purchaseDataList.size() == 0) {
                    PnLog.d(TAG, "huawei获取未确认的购买项>> 未确认的购买项信息为null，跳过");
                    callJs(mBillingPromiseId, null, null);
                } else {

                    if (isSingleResult) {// 只返回单条数据
                        JSONObject jsonObject = null;
                        for (InAppPurchaseDataMy purchaseDataMy : purchaseDataList) {
                            PnLog.d(TAG, "huawei获取未确认的购买项>> 未确认的购买项信息：" + purchaseDataMy.toString());
                            jsonObject = parseHuaweiPurchase(purchaseDataMy);
                            if (jsonObject != null) {
                                BillingManager.repayOrderIdList.add(purchaseDataMy.getOrderID());
                                break;
                            }
                        }
                        if (jsonObject == null) {
                            PnLog.d(TAG, "huawei获取未确认的购买项>> 未确认的购买项信息为null，回调JS。");
                            BillingManager.repayOrderIdList.clear();
                            callJs(mBillingPromiseId, null, null);
                        } else {
                            PnLog.d(TAG, "huawei获取未确认的购买项>> 未确认购买项信息，回调JS：" + jsonObject);
                            callJs(mBillingPromiseId, jsonObject, null);
                        }
                        return;
                    }

                    JSONArray jsonArray = new JSONArray();
                    for (InAppPurchaseDataMy purchaseDataMy : purchaseDataList) {
                        PnLog.d(TAG, "huawei获取未确认的购买项>> 未确认的购买项: " + purchaseDataMy.toString());
                        JSONObject jsonObject = parseHuaweiPurchase(purchaseDataMy);
                        if (jsonObject == null) {
                            PnLog.d(TAG, "huawei获取未确认的购买项>> 未确认的购买项信息为null，跳过。");
                        } else {
                            BillingManager.repayOrderIdList.add(purchaseDataMy.getOrderID());
                            jsonArray.put(jsonObject);
                        }
                    }
                    if (jsonArray.length() == 0) {
                        PnLog.d(TAG, "huawei获取未确认的购买项>> 未确认的购买项信息为null，清空repayOrderIdList。");
                        BillingManager.repayOrderIdList.clear();
                    }
                    PnLog.d(TAG, "huawei获取未确认的购买项>> 回调JS：" + jsonArray.length());
                    callJs(mBillingPromiseId, jsonArray);
                }

            }
        });
    }

    /**
     * Produces the same four-key shape as `parsePurchase`, so JS handles both stores alike. A
     * purchase state of 0 is the only one accepted; any other state, or a null input, gives null.
     */
    private JSONObject parseHuaweiPurchase(InAppPurchaseDataMy purchaseDataMy) {
        JSONObject jsonObject = null;
        String head = "huawei解析未确认的购买项>>";
        if (purchaseDataMy == null) {
            PnLog.e(TAG, head + "purchaseDataMy is null , return null!");
        } else {
            int purchaseState = purchaseDataMy.getPurchaseState();
            if (purchaseState != 0) {// 未支付项
                PnLog.d(TAG, head + "购买项状态为非支付，return null！" + purchaseState);
            } else {
                String onSalePnSKUProductID = purchaseDataMy.getProductId();
                String httpPaymentTransactionID = purchaseDataMy.getOrderID();
                String purchaseToken = purchaseDataMy.getPurchaseToken();
                String receipt = "";
                JSONObject data = new JSONObject();
                try {
                    data.put("INAPP_PURCHASE_DATA", purchaseDataMy.getInAppPurchaseData());
                    data.put("INAPP_DATA_SIGNATURE", purchaseDataMy.getInAppSignature());
                    receipt = data.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Parameter parameter = new Parameter();
                parameter.add("productid", onSalePnSKUProductID);
                parameter.add("transactionid", httpPaymentTransactionID);
                parameter.add("receipt", receipt);
                parameter.add("purchasetoken", purchaseToken);
                jsonObject = new JSONObject(parameter);
            }
        }
        return jsonObject;
    }

    private void getProduct(String productType, String promiseId, String productid) {
        PnLog.d(TAG, "**** 获取商品项 ****：" + productid + " itemType:" + productType);

        if (HuaweiHelper.isHarmonyOS()) {
            // The Huawei lookup asks only for consumable prices. On failure it replies with null
            // result and null error, so the return code shows up only in the log.
            HuaweiIAPHelper.getInstance().
                    queryProductDetailsAsync(mActivity, productid, IapClient.PriceType.IN_APP_CONSUMABLE, new HuaweiIAPHelper.IProductInfoListListener() {
                        @Override
                        public void onFailureListener(int returnCode) {
                            PnLog.e(TAG, "查询华为产品项失败,code:" + returnCode);
                            callJs(promiseId, null, null);
                        }

                        @Override
                        public void onSuccessListener(List<ProductInfo> productInfoList) {
                            if (productInfoList != null) {
                                boolean isExist = false;
                                for (ProductInfo productInfo : productInfoList) {
                                    // The list may hold other products; only an exact id match is
                                    // answered. The loop stops after the first match.
                                    if (productInfo.getProductId().equals(productid)) {
                                        PnLog.d(TAG, "huawei getProduct(),存在商品：" + productid);
                                        isExist = true;
                                    } else {
                                        continue;
                                    }
                                    String productId = productInfo.getProductId();
                                    String currency = productInfo.getCurrency();
                                    float priceVal = 0;
                                    try {
                                        long val = productInfo.getMicrosPrice();
                                        // Prices come in micro-units: 6990000 micros / 1000000
                                        // gives 6.99 as a `float`. If reading fails, the price
                                        // stays 0 and is still sent.
                                        priceVal = Float.valueOf(val) / 1000000;
                                    } catch (Exception ex) {
                                        PnLog.e(TAG, "解析价格发生异常！");
                                        ex.printStackTrace();
                                    }
                                    Map<String, Object> extra = new HashMap<>();
                                    extra.put("productid", productId);
                                    extra.put("currency", currency);
                                    extra.put("price", priceVal);
                                    JSONObject obj = new JSONObject(extra);
                                    PnLog.d(TAG, "huawei返回商品信息: " + obj);
                                    callJs(promiseId, obj, "");
                                    break;
                                }
                                if (!isExist) {
                                    PnLog.w(TAG, "查询到华为产品项不包含要购买的，不应该出现这个日志。");
                                    callJs(promiseId, null, null);
                                }
                            } else {
                                PnLog.w(TAG, "没有查询到华为产品项");
                                callJs(promiseId, null, null);
                            }
                        }
                    });

            return;
        }

        // The Huawei branch has already returned, so this check and everything below concern
        // Google Play Billing only.
        if (mBillingManager == null) {
            PnLog.e(TAG, "getProduct mBillingManager is null , return!");
            return;
        }
        mBillingPromiseId = promiseId;
        PnLog.i(TAG, "getProduct(), type: " + productType);
        String type;
        // An empty type means consumables (`INAPP`). A miss then recurses once with `SUBS`, and a
        // miss there replies with null.
        if (TextUtils.isEmpty(productType)) {
            type = BillingClient.ProductType.INAPP;
        } else {
            type = productType;
        }
        mBillingManager.queryProductDetailsAsync(type, productid, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<com.android.billingclient.api.ProductDetails> skuDetailsList) {
                PnLog.d(TAG, "获取商品项>>获得结果：" + billingResult.getResponseCode());
                // Two response codes become fixed error strings for JS: a disconnected service
                // gives "12" and a developer error gives "10". Other failures fall through, and
                // with an empty list they end as "not found" and the subscription retry.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    PnLog.e(TAG, "获取商品项>>服务中断。");
                    callJs(promiseId, null, "12");
                    return;
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                    PnLog.e(TAG, "获取商品项>>请检查传入的SkuDetail是否正确，不能为空值。");
                    callJs(promiseId, null, "10");
                    return;
                }

                boolean isExist = false;
                for (com.android.billingclient.api.ProductDetails skuDetails : skuDetailsList) {
                    if (skuDetails.getProductId().equals(productid)) {
                        isExist = true;
                    } else {
                        continue;
                    }
                    String productId = skuDetails.getProductId();
                    String detailsType = skuDetails.getProductType();
                    String currency = "";
                    float priceVal = 0;
                    try {
                        // Consumables carry their price in the one-time offer. Subscriptions take
                        // currency and price from the first pricing phase of the first offer. An
                        // exception while reading either is caught, and the product is sent with
                        // whatever currency and price were read.
                        if (TextUtils.equals(detailsType, BillingClient.ProductType.INAPP)) {// 消费型商品
                            com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails offerDetails = skuDetails.getOneTimePurchaseOfferDetails();
                            if (offerDetails != null) {
                                currency = offerDetails.getPriceCurrencyCode();
                                long val = offerDetails.getPriceAmountMicros();
                                priceVal = Float.valueOf(val) / 1000000;
                                PnLog.d(TAG, "获取商品项>>返回商品price: " + priceVal);
                            }
                        } else {                                              // 订阅型商品
                            if (skuDetails.getSubscriptionOfferDetails() != null) {
                                currency = skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                                long val = skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                                priceVal = Float.valueOf(val) / 1000000;
                                PnLog.d(TAG, "获取商品项>>返回订阅商品price: " + priceVal);
                            }
                        }
                    } catch (Exception ex) {
                        PnLog.e(TAG, "SDK检查代码！");
                        ex.printStackTrace();
                    }
                    Map<String, Object> extra = new HashMap<>();
                    extra.put("productid", productId);
                    extra.put("currency", currency);
                    extra.put("price", priceVal);
                    JSONObject obj = new JSONObject(extra);
                    PnLog.d(TAG, "获取商品项>>返回商品信息: " + obj);
                    callJs(promiseId, obj, "");
                    break;
                }
                // The recursion is bounded. The first call has an empty type and retries as
                // `SUBS`; the `SUBS` call has a non-empty type, so a second miss resolves with
                // null instead of recursing.
                if (!isExist) {
                    if (TextUtils.isEmpty(productType)) {
                        PnLog.w(TAG, "获取商品项>>未查询到消费型商品，开始查询订阅");
                        getProduct(BillingClient.ProductType.SUBS, promiseId, productid);
                    } else {
                        PnLog.w(TAG, "获取商品项>>查询的商品项不存在");
                        callJs(promiseId, null, null);
                    }
                }
            }
        });

    }

    /**
     * `price` stays -1 and the other fields stay "" unless the `data` JSON supplies them. A
     * malformed `data` string is caught, which leaves no provider and sends the call down the
     * store path.
     */
    private void pay(Activity activity, String promiseId, String productid, String paymentItemInfo) {
        PnLog.d(TAG, "pay: " + productid);
        String payPlatform = "";
        int price = -1;
        String orderid = "";
        String nonce = "";
        String info = "";

        if (!TextUtils.isEmpty(paymentItemInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(paymentItemInfo);
                if (jsonObject.has("provider")) {
                    payPlatform = jsonObject.getString("provider");
                }
                if (jsonObject.has("orderid")) {
                    orderid = jsonObject.getString("orderid");
                }
                if (jsonObject.has("info")) {
                    info = jsonObject.getString("info");
                }
                if (jsonObject.has("price")) {
                    price = jsonObject.getInt("price");
                }
                // Sandbox mode changes the Alipay environment only when the provider is `alipay`
                // and the mode is `sandbox`; nothing in this class switches it back.
                if (jsonObject.has("mode")) {
                    String payType = jsonObject.getString("mode");
                    if (TextUtils.equals(payPlatform, "alipay")
                            && TextUtils.equals(payType, "sandbox")) {
                        PnLog.d(TAG, "阿里支付打开沙盒模式");
                        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                    }
                }
                if (jsonObject.has("nonce")) {
                    nonce = jsonObject.getString("nonce");
                    PnLog.d(TAG, "nonce: " + nonce);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // `weixin`: if the app is not installed, it replies with error "REQUEST_NATIVE" and stops.
        // Otherwise the hosting activity is finished before the order info is checked. Payment
        // outcomes are shown only as toasts, and this promise gets no reply.
        if (TextUtils.equals(payPlatform, "weixin")) {
            if (!WechatHelper.isWXAppInstalled()) {
                PnLog.e(TAG, "微信未安装，查原因！(检查<queries>标签下是否配置微信包名)");
                callJs(promiseId, null, "REQUEST_NATIVE");
                return;
            }
            activity.finish();
            if (TextUtils.isEmpty(info)) {
                PnLog.e(TAG, "weixin failed! orderInfo is empty!");
                return;
            }
            PnLog.d(TAG, "执行微信支付");
            PnProduct product = new PnProduct(productid, orderid, price, nonce, new IWechatPaymentListener() {
                @Override
                public void onPaymentSuccess(String jsonStr) {
                    PnLog.i(TAG, "微信支付成功。onPaymentSuccess");
                    PnMessage.showMessage(activity, "微信支付成功");
                }

                @Override
                public void onError() {
                    PnLog.e(TAG, "微信支付失败。onError");
                    PnMessage.showMessage(activity, "微信支付未成功");
                }

                @Override
                public void onCancel() {
                    PnLog.e(TAG, "微信支付取消。onCancel");
                    PnMessage.showMessage(activity, "微信支付取消");
                }

                @Override
                public void onInstalled(boolean installed) {
                    if (!installed) {
                        PnLog.e(TAG, "微信未安装");
                        PnMessage.showMessage(activity, "微信未安装");
                    } else {
                        PnLog.d(TAG, "微信已安装");
                    }
                }
            });
            WechatHelper.sendPayReq(info, product);
        } else if (TextUtils.equals(payPlatform, "alipay")) {
            activity.finish();
            PnLog.d(TAG, "执行alipay支付");
            if (TextUtils.isEmpty(info)) {
                PnLog.e(TAG, "alipay failed! orderInfo is empty!");
                return;
            }
            PnProduct product = new PnProduct(productid, orderid, nonce, new IAliPaymentListener() {
                @Override
                public void onPaymentSuccess() {
                    PnLog.i(TAG, "支付宝支付成功。onPaymentSuccess");
                    PnMessage.showMessage(activity, "支付宝支付成功");
                }

                @Override
                public void onCancel() {
                    PnLog.e(TAG, "支付宝支付失败。");
                    PnMessage.showMessage(activity, "支付宝支付未成功");
                }
            });
            AliPayHelper.aliPay(mActivity, info, product);
        } else {
            // Any other provider, including none, uses the device's store.
            if (HuaweiHelper.isHarmonyOS()) {
                startHuaweiPurchaseFlow(productid, promiseId);
            } else {
                if (mBillingManager == null) {
                    PnLog.e(TAG, "pay mBillingManager is null , return!");
                    return;
                }
                // Order matters: both flags are set and the promise is stored before the flow
                // starts. The purchase result arrives later through `getBillingUpdatesListener`
                // (`onPurchaseUpdate` or `onBillingFailedStates`) and is answered to that stored
                // promise.
                mBillingManager.setBillingVailable(true);
                mBillingManager.setIsPendingTransaction(false);
                PnLog.d(TAG, "执行Google支付");
                mBillingPromiseId = promiseId;
                startPurchaseFlow("", productid, promiseId);
            }
        }

    }

    /**
     * Two steps: the product lookup supplies the id and price type, then `gotoPay` opens the
     * checkout. Opening it dismisses the wait page. The purchase outcome returns through
     * `onPurchaseResultCallBack`, and every branch replies to the `promiseId` captured here.
     */
    private void startHuaweiPurchaseFlow(String productId, final String promiseId) {
        PnLog.d(TAG, String.format(Locale.CHINA, "startHuaweiPurchaseFlow(%s,%s)", productId, promiseId));
        HuaweiIAPHelper.getInstance().queryProductDetailsAsync(mActivity, productId, IapClient.PriceType.IN_APP_CONSUMABLE, new HuaweiIAPHelper.IProductInfoListListener() {
            @Override
            public void onSuccessListener(List<ProductInfo> products) {
                if (products != null) {
                    // Takes the first entry of the lookup result as the product to buy.
                    ProductInfo productInfo = products.get(0);
                    String productId = productInfo.getProductId();
                    int priceType = productInfo.getPriceType();
                    PnLog.d(TAG, "startHuaweiPurchaseFlow,存在商品：" + productId + " 执行购买...");
                    HuaweiIAPHelper.getInstance().gotoPay(mActivity, productId, priceType, new HuaweiIAPHelper.IAPListener() {
                        @Override
                        public void onSuccessListener() {
                            PnLog.d(TAG, "启动华为IAP收银台");
                            closeWait();
                        }

                        @Override
                        public void onFailureListener(int returnCode) {
                            PnLog.d(TAG, "华为执行购买发生异常,code: " + returnCode);
                            callJs(promiseId, null, "" + returnCode);
                        }
                    }, new HuaweiIAPHelper.OnActivityResultCallBack() {
                        @Override
                        public void onPurchaseResultCallBack(PurchaseResultInfo purchaseResultInfo) {
                            switch (purchaseResultInfo.getReturnCode()) {
                                // Return code 0 replies with the same four-key shape as
                                // `parseHuaweiPurchase`, built from the signed purchase data.
                                // Every other code replies with a null result and the code as the
                                // error string, for example 60000 becomes "60000". The middle
                                // cases differ from `default` only in their log line.
                                case 0:
                                    String purchasData = purchaseResultInfo.getInAppPurchaseData();
                                    String purchaseSign = purchaseResultInfo.getInAppDataSignature();
                                    String productid = "";
                                    String transactionid = "";
                                    String purchasetoken = "";
                                    try {
                                        InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchasData);
                                        productid = inAppPurchaseData.getProductId();
                                        transactionid = inAppPurchaseData.getOrderID();
                                        purchasetoken = inAppPurchaseData.getPurchaseToken();
                                        inAppPurchaseData.getDeveloperPayload();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    String receipt = "";
                                    JSONObject data = new JSONObject();
                                    try {
                                        data.put("INAPP_PURCHASE_DATA", purchasData);
                                        data.put("INAPP_DATA_SIGNATURE", purchaseSign);
                                        receipt = data.toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Parameter parameter = new Parameter();
                                    parameter.add("productid", productid);
                                    parameter.add("transactionid", transactionid);
                                    parameter.add("receipt", receipt);
                                    parameter.add("purchasetoken", purchasetoken);
                                    JSONObject obj = new JSONObject(parameter);

                                    PnLog.d(TAG, "华为支付成功: " + obj);
                                    callJs(promiseId, obj, null);
                                    break;
                                case 60000:
                                    PnLog.w(TAG, "用户取消付款");
                                    callJs(promiseId, null, "" + purchaseResultInfo.getReturnCode());
                                    break;
                                case 60051:
                                case -1:
                                case 1:
                                    PnLog.w(TAG, "您已经拥有该产品：" + purchaseResultInfo.getReturnCode());
                                    callJs(promiseId, null, "" + purchaseResultInfo.getReturnCode());
                                    break;

                                default:
                                    PnLog.w(TAG, "支付失败" + purchaseResultInfo.getReturnCode());
                                    callJs(promiseId, null, "" + purchaseResultInfo.getReturnCode());
                                    break;
                            }
                        }
                    });
                } else {
                    PnLog.e(TAG, "执行华为购买时，要购买的商品不存在");
                    callJs(promiseId, null, null);
                }

            }

            @Override
            public void onFailureListener(int returnCode) {
                PnLog.e(TAG, "查询充值项信息发生异常，code: " + returnCode);
                callJs(promiseId, null, String.valueOf(returnCode));
            }
        });
    }

    /**
     * Same product lookup and subscription fallback as `getProduct`, but a developer error here
     * replies "08". A match starts the store's purchase flow without replying; the reply comes
     * from the billing listener once the user finishes.
     */
    private void startPurchaseFlow(String productType, String productid, final String promiseId) {
        PnLog.d(TAG, "**** 执行支付 ****" + productid + " itemType:" + productType);
        String type;
        if (TextUtils.isEmpty(productType)) {
            type = BillingClient.ProductType.INAPP;
        } else {
            type = productType;
        }
        mBillingManager.queryProductDetailsAsync(type, productid, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<com.android.billingclient.api.ProductDetails> skuDetailsList) {
                PnLog.d(TAG, "执行支付>>获取要购买的商品项，结果：" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    PnLog.e(TAG, "执行支付>>服务中断。");
                    callJs(promiseId, null, "12");
                    return;
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                    PnLog.e(TAG, "执行支付>>请检查传入的SkuDetail是否正确，不能为空值。");
                    callJs(promiseId, null, "08");
                    return;
                }

                boolean isExist = false;
                for (com.android.billingclient.api.ProductDetails skuDetails : skuDetailsList) {
                    if (skuDetails.getProductId().equals(productid)) {
                        PnLog.d(TAG, "执行支付>>存在商品：" + skuDetails.getProductId() + "，开始执行购买...");
                        isExist = true;
                        mBillingManager.initiatePurchaseFlow(skuDetails);
                        break;
                    }
                }
                if (!isExist) {
                    if (TextUtils.isEmpty(productType)) {
                        PnLog.w(TAG, "执行支付>>未查到消费型商品，开始查询订阅");
                        startPurchaseFlow(BillingClient.ProductType.SUBS, productid, promiseId);
                    } else {
                        PnLog.e(TAG, "执行支付>>不存在要购买的商品项，productid:" + productid + " itemType:" + productType);
                        callJs(promiseId, null, null);
                    }
                }
            }
        });
    }

    /**
     * Huawei consumes by purchase token alone. Google acknowledges first and consumes only in the
     * acknowledgment callback. With `mBillingManager` null the request is logged and dropped, so
     * nothing is acknowledged or consumed.
     */
    private void finishTransaction(String purchasetoken, String transactionid) {
        if (HuaweiHelper.isHarmonyOS()) {
            HuaweiIAPHelper.getInstance().consumeOwnedPurchase(mActivity, purchasetoken);
        } else {
            if (mBillingManager != null) {
                PnLog.d(TAG, "finishTransaction(), consumeAsync");
                // 消费结束会释放 mBillingManager：确认后用确认它的 BillingManager 消费
                final BillingManager billingManager = mBillingManager;
                mBillingManager.acknowledgePurchase(purchasetoken, new BillingManager.IAcknowledgePurchaseListener() {
                    @Override
                    public void onAcknowledged() {
                        PnLog.d(TAG, "finishTransaction(),购买项已经确认，执行消费！");
                        billingManager.consumeAsync(purchasetoken, transactionid);
                    }
                });
            } else {
                PnLog.e(TAG, "finishTransaction fialed,mBillingManager is null!");
            }
        }

    }

    /**
     * 仅Google支付专用
     *
     * @return
     */
    private IBillingUpdatesListener getBillingUpdatesListener() {
        // Listener shared by every Google operation of this instance. Each callback that replies
        // to JS uses `mBillingPromiseId`, because the billing events carry no promise id.
        return new IBillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished(boolean result) {
                PnLog.d(TAG, "Billing回调监听>>onBillingClientSetupFinished(): " + result);
                // A failed setup is reported to whatever promise is stored at that moment,
                // possibly an empty one if no billing call has run yet.
                if (!result) {
                    callJs(mBillingPromiseId, null, "Billing Service Disconnected!");
                }
            }

            @Override
            public void onConsumeFinished(String token, int result) {
                PnLog.d(TAG, "Billing回调监听>>onConsumeFinished()");
                if (result == BillingClient.BillingResponseCode.OK) {
                    PnLog.d(TAG, "Billing回调监听>>消费成功。");
                } else {
                    PnLog.d(TAG, "Billing回调监听>>消费失败。(如果购买的是订阅项，请忽略这条日志)");
                }
                PnLog.d(TAG, "Billing回调监听>>消费结束，释放BillingManager");
                // After the connection is ended and the field is nulled, later Google calls on
                // this instance return early. A second consume that finishes after the first has
                // already released the manager finds null and skips the release.
                if (mBillingManager != null) {// 同时消费的另一笔已经释放
                    mBillingManager.billingClientEndConnection();
                    mBillingManager = null;
                }
            }

            @Override
            public void onPurchaseUpdate(Purchase purchase) {
                PnLog.d(TAG, "Billing回调监听>>onPurchaseUpdate()");
                // Purchases that fail `parsePurchase`, such as pending ones, reply with null
                // result and null error.
                JSONObject jsonObject = parsePurchase(purchase);
                if (jsonObject == null) {
                    PnLog.e(TAG, "Billing回调监听>>解析购买项失败，回调JS。");
                    callJs(mBillingPromiseId, null, null);
                } else {
                    PnLog.d(TAG, "Billing回调监听>>获取到商品项信息，回调JS：" + jsonObject);
                    callJs(mBillingPromiseId, jsonObject, null);
                }

            }

            @Override
            public void onBillingFailedStates(int responseCode) {
                // Any non-OK code resolves the promise with an empty error string.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    PnLog.e(TAG, "Billing回调监听>>支付过程发生异常,回调JS。" + responseCode);
                    callJs(mBillingPromiseId, null, "");
                } else {
                    PnLog.e(TAG, "Billing回调监听>>不应该显示该日志，sdk检查代码！");
                }
            }

            @Override
            public void launchBillingFlow() {
                PnLog.d(TAG, "Billing回调监听>>拉起Google购买弹框，关闭wait页面");
                closeWait();
            }
        };
    }

    /**
     * Removes the wait page by class name, so it works regardless of which call opened it. If the
     * stack is then empty, the activity is finished, so dismissing the last page also closes the
     * screen.
     */
    private void closeWait() {
        PnLog.d(TAG, "closeWait()");
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                PnLog.d(TAG, "closeWait begin");
                if (singleFragmentManager != null) {
                    PnLog.v(TAG, "before, fragments num:" + singleFragmentManager.getFragmentNum());
                    singleFragmentManager.removeFragmentByName(PnWaitFragment.class.getName());
                    PnLog.v(TAG, "after, fragments num:" + singleFragmentManager.getFragmentNum());
                    if (singleFragmentManager.getFragmentNum() == 0) {
                        PnLog.d(TAG, "closeWait 关闭页面");
                        singleFragmentManager.finishActivity();
                    }
                }
            }
        });

    }

    /**
     * While the app is in the background, closing is deferred by marking the fragment with
     * `setClose(true)` instead of changing the fragment stack. In the foreground, the fragment is
     * removed on the main thread and the activity is finished once no fragments remain.
     */
    private void close() {
        if (!PnApplication.isForground) {
            PnLog.d(TAG, "stop close,app not forground");
            if (mBaseFragment != null) {
                mBaseFragment.setClose(true);
            }
        } else {
            JsUtils.executeMain(new Runnable() {
                @Override
                public void run() {
                    if (singleFragmentManager != null) {
                        PnLog.v(TAG, "关闭 Fragment: " + mBaseFragment + "before, fragments num:" + singleFragmentManager.getFragmentNum());
                        singleFragmentManager.removeFragment(mBaseFragment);
                        PnLog.v(TAG, "after, fragments num:" + singleFragmentManager.getFragmentNum());
                        if (singleFragmentManager.getFragmentNum() == 0) {
                            PnLog.d(TAG, "close 关闭页面");
                            singleFragmentManager.finishActivity();
                        }
                    }
                }
            });
        }
    }

    /**
     * @param url
     * @param target "301"在当前WebView打开，"302"新开页面打开，"303"交给系统打开
     */
    private void open(String url, String target) {
        if (!TextUtils.isEmpty(url)) {
            PnLog.d(TAG, "Open URL: " + url + " target: " + target);
            if (TextUtils.equals("301", target)) {
                JsUtils.executeMain(new Runnable() {
                    @Override
                    public void run() {
                        // Before a `301` load, the anti-addiction check may be paused for this
                        // fragment, and the close button state is updated for the new URL, so both
                        // match the page about to load.
                        if (PnApplication.checkAntiAddiction(url)) {
                            PnLog.d(TAG, "暂停防沉迷检查，301");
                            mBaseFragment.disableAntiAddiction = true;
                        }
                        PnUtils.checkCloseBtnStatus(mBaseFragment, url);
                        mWebView.loadUrl(url);
                    }
                });
            } else if (TextUtils.equals("302", target)) {
                JsUtils.executeMain(new OpenUrlThread(url));
            } else if (TextUtils.equals("303", target)) {
                // `303` hands the URL to whichever app handles `ACTION_VIEW`. It is skipped when
                // there is no activity to start it from.
                if (mActivity != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mActivity.startActivity(intent);
                }
            }
        }
    }

    /**
     * 供JS异步调用，如果需要回调数据，需要调用此方法，来回调返回给promiseID
     *
     * @param promiseId 调用JS中Method方法时的promiseId，SDK在这里回调到JS上
     * @param result    回调给JS的JsonObject数据
     * @param error     如果执行Native方法错误，写入此值。JS接到这个error后判断是否调用失败
     */
    private void callJs(String promiseId, JSONObject result, String error) {
        // Example envelope: `callJs("mall.1", null, "12")` gives
        // `{"promiseId":"mall.1","error":"12"}`. Android's `JSONObject.put` removes a key when
        // given a null value, so null `result` and `error` are simply absent. The JSON is inlined
        // as a literal argument in a `javascript:` URL evaluated by `CallJsThread` on the main
        // thread.
        String json = "";
        JSONObject response = new JSONObject();
        try {
            response.put("promiseId", promiseId); //"mall.1"
            response.put("result", result); //{}"
            response.put("error", error); //null"
            json = response.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsMethodName = "javascript:PnSDK.resolvePromise(" + json + ")";
        // 开启权限时输出完整日志
        if (PnUtils.isPrivateTrackLog()) {
            PnLog.w(TAG, "callJs>> " + jsMethodName);
        } else {// 其他的输出简要日志
            PnLog.w(TAG, "callJs>> " + promiseId + "，输出更多日志需要开启权限");
        }
        JsUtils.executeMain(new CallJsThread(mWebView, jsMethodName));
    }

    /**
     * 当返回的数据为数组时，需要调用此方法
     *
     * @param promiseId
     * @param array
     */
    private void callJs(String promiseId, JSONArray array) {
        // Array replies always carry a null error, so the `error` key is absent. Unlike the object
        // variant, the full text is logged without checking `isPrivateTrackLog`.
        String json = "";
        JSONObject response = new JSONObject();
        try {
            response.put("promiseId", promiseId); //"mall.1"
            response.put("result", array); //{}"
            response.put("error", null); //null"
            json = response.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsMethodName = "javascript:PnSDK.resolvePromise(" + json + ")";
        PnLog.w(TAG, "callJs>> " + jsMethodName);
        JsUtils.executeMain(new CallJsThread(mWebView, jsMethodName));
    }

    /**
     * 其他接口的接口返回结果，里面可以包含Json，也可以不包含Json
     *
     * @param promiseId 调用JS中Method方法时的promiseId，SDK在这里回调到JS上
     * @param result    回调给JS的数据
     * @param error     如果执行Native方法错误，写入此值。JS接到这个error后判断是否调用失败
     */
    private void callJsForStr(String promiseId, String result, String error) {
        String head = "callJsForStr()>> ";
        // JSON-object text other than `{}` is sent as a real object, for example `{"a":1}` becomes
        // `"result":{"a":1}`. Everything else is sent as a string: "0" becomes `"result":"0"`,
        // `{}` becomes the string `"{}"`, and an empty or "null" result leaves the key out.
        if (PnUtils.isJSONObject(result) && !TextUtils.equals(result, "{}")) {
            try {
                callJs(promiseId, new JSONObject(result), error);
                return;
            } catch (JSONException e) {
                PnLog.v(TAG, head + "发生异常：");
                e.printStackTrace();
            }
        }
        String json = "";
        JSONObject response = new JSONObject();
        try {
            response.put("promiseId", promiseId); //"mall.1"
            if (!TextUtils.isEmpty(result) && !TextUtils.equals(result, "null")) {
                response.put("result", result);
            }
            response.put("error", error); //null"
            json = response.toString();
        } catch (JSONException e) {
            PnLog.v(TAG, head + "发生异常1：");
            e.printStackTrace();
        }
        String jsMethodName = "javascript:PnSDK.resolvePromise(" + json + ")";
        PnLog.w(TAG, head + jsMethodName);
        JsUtils.executeMain(new CallJsThread(mWebView, jsMethodName));
    }

    /**
     * Loads `main.html` into this WebView and hides the close button. It also removes the `type`
     * extra from the activity's intent, so later reads of that intent no longer see the launch
     * type.
     */
    private void homePgae() {
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(HTML_BASE_PATH + "main.html");
                mBaseFragment.setHiddenClose(true);// 屏蔽关闭按钮
                if (mActivity != null && mActivity.getIntent() != null) {
                    String type = mActivity.getIntent().getStringExtra("type");
                    if (type != null) {
                        PnLog.d(TAG, "homePgae,清除type: " + type);
                        mActivity.getIntent().removeExtra("type");
                    } else {
                        PnLog.d(TAG, "homePgae,type is null");
                    }
                }
            }
        });

    }

    /**
     * The parsed flags set what happens. A missing `visible` defaults to false, which hides the
     * window. Auto-collapse is enabled only when both `allowStretch` (default true) and
     * `autoCollect` (default false) are true. `Throwable` is caught so float-window errors never
     * escape the UI-thread task.
     */
    private void showFloatWindow(Activity activity, String extraService) {
        PnLog.d(TAG, String.format(Locale.CHINA, "showFloatWindow(activity, %s)", extraService));
        if (activity == null) {
            PnLog.e(TAG, "showFloatWindow>> activity is null, return!");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(extraService)) {
                    PnLog.e(TAG, "showFloatWindow>> extraService is empty, return!");
                } else {
                    boolean visible = false;
                    boolean autoCollect = false;
                    boolean allowStretch = true;
                    try {
                        JSONObject extraJson = new JSONObject(extraService);
                        if (extraJson.has("visible")) {
                            visible = extraJson.getBoolean("visible");
                        }
                        if (extraJson.has("autoCollect")) {
                            autoCollect = extraJson.getBoolean("autoCollect");
                        }
                        if (extraJson.has("allowStretch")) {
                            allowStretch = extraJson.getBoolean("allowStretch");
                        }
                    } catch (JSONException e) {
                        PnLog.e(TAG, "extraService json error: ");
                        e.printStackTrace();
                    }
                    try {
                        if (visible) {
                            // 允许拉伸且autoCollect为true时自动收起，否则不自动收起
                            if (allowStretch && autoCollect) {
                                PnLog.d(TAG, "showFloatWindow>> allowStretch is true, autoCollect is true, 3秒后自动收起");
                                PnFloatWindow.instance().builder().setAutoCollect(true);
                            } else {
                                PnLog.d(TAG, "showFloatWindow>> allowStretch is false, autoCollect is false, 不自动收起");
                                PnFloatWindow.instance().builder().setAutoCollect(false);
                            }
                            PnFloatWindow.instance().getInstance().show(activity);
                        } else {
                            PnFloatWindow.instance().getInstance().hide();
                        }
                    } catch (Throwable e) {
                        PnLog.e(TAG, "showFloatWindow>> 发生异常: ");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the environment object JS reads through `params`. Fixed keys (app, device, versions,
     * network, tokens) are added first, then every temporary-cache entry through the same `add`
     * call. `fcmenabled` is added to the `JSONObject` itself after the conversion, so it keeps its
     * own type instead of going through the string-based `Parameter`.
     */
    private JSONObject params() {
        Parameter parameter = new Parameter();
        parameter.add("appid", PnUtils.getAppId());
        parameter.add("appkey", PnUtils.getAppKey());
        parameter.add("l", PnUtils.getLanguage());
        parameter.add("channel", PnUtils.getChannel());

        parameter.add("guid", PnUtils.getGuid());
        parameter.add("tapdbid", PnUtils.getTapdbid());

        parameter.add("machine", Build.MANUFACTURER + "-" + Build.MODEL);
        parameter.add("bundleid", PnUtils.getPackageName());
        parameter.add("displayname", PnUtils.getAppName());
        parameter.add("vname", PnUtils.getVersion());
        parameter.add("vcode", PnUtils.getVersionCode() + "");
        parameter.add("os", PnUtils.getOSVersion());
        parameter.add("dev", PnUtils.getDeviceInfo());
        parameter.add("deviceid", PnUtils.getDeviceId());
        parameter.add("oaid", PnUtils.getOAID());
        parameter.add("fbl", PnUtils.getFbl());
        parameter.add("syslang", PnUtils.getSyslang());
        parameter.add("privatekey", "YOUR_PRIVATE_KEY");
        parameter.add("fcmToken", PnUtils.getFirebaseToken());
        parameter.add("hashkey", PnUtils.getHashKey());
        parameter.add("sdkver", Api.SDK_VER);
        parameter.add("facebook_appid", FacebookHelper.getFacebookAppId());
        parameter.add("supportATAuth", PnUtils.hasSimCard() ? "yes" : "no");
        parameter.add("supportIAP", PnUtils.supportIAP() ? "yes" : "no");
        parameter.add("oneToken", PnUtils.getOneToken());
        parameter.add("afid", DataHelper.getAppsFlyerUID());
        parameter.add("privateafver", DataHelper.getAppsflyerVer());
        parameter.add("privatefirver", DataHelper.getFirebaseCommonVer());
        parameter.add("privatefirmsgver", DataHelper.getFirebaseMessageVer());
        parameter.add("privatefbver", FacebookHelper.getInstance().getVersion());
        parameter.add("privatetapver", TapHelper.getTapVer());
        parameter.add("net", PnUtils.getNetworkType(PnApplication.mPnApplication));
        parameter.add("carrier", PnUtils.getOperatorName(PnApplication.mPnApplication));

        // `new` is read from persistent storage with default 0 and sent as text, for example "0".
        parameter.add("new", String.valueOf(PnSP.get("new", 0)));
        parameter.add("core", "2");
        // 加入临时缓存
        if (PnApplication.tempCache != null && PnApplication.tempCache.size() > 0) {
            for (Map.Entry<String, String> entry : PnApplication.tempCache.entrySet()) {
                parameter.add(entry.getKey(), entry.getValue());
            }
        }

        JSONObject jsonObject = new JSONObject(parameter);
        try {
            jsonObject.put("fcmenabled", PnUtils.fcmEnabled());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Opens `wait.html` as a `PnWaitFragment`, passing `msg` and `seconds` as a JSON string under
     * `result`. `closeWait` later removes it by that class name.
     */
    private class WaitThread extends Thread {
        String msg;
        int seconds;

        public WaitThread(String msg, int seconds) {
            this.msg = msg;
            this.seconds = seconds;
        }

        @Override
        public void run() {
            PnLog.d(TAG, "WaitThread,msg:" + msg + " seconds: " + seconds);
            String params = "";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("msg", msg);
                jsonObject.put("seconds", seconds);
                params = jsonObject.toString();
                PnLog.v(TAG, "params: " + params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            bundle.putString("result", params);
            bundle.putString("url", JsApi.HTML_BASE_PATH + "wait.html");
            bundle.putString("type", "wait");
            bundle.putBoolean("openBilling", false);
            if (singleFragmentManager != null) {
                singleFragmentManager.show(PnWaitFragment.class, bundle, true);
            }
        }
    }

    /**
     * Each array entry `{productid, amount}` becomes a `SkuDetails`. Entries that
     * `crateSkuDetails` rejects are skipped. A JSON error stops the loop but keeps the entries
     * already added.
     */
    @Deprecated
    public List<SkuDetails> parseSkuDetails(String locale, JSONArray jsonArray) {
        PnLog.v(TAG, String.format(Locale.CHINA, "parseSkuDetails(%s , %s)", locale, String.valueOf(jsonArray)));
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        if (jsonArray != null) {
            try {
                int len = jsonArray.length();
                PnLog.d(TAG, "parseSkuDetails(), jsonArray.length(): " + len);
                for (int i = 0; i < len; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object != null) {
                        String productid = "";
                        String amount = "";

                        if (object.has("productid")) {
                            productid = object.getString("productid");
                        }
                        if (object.has("amount")) {
                            amount = object.getString("amount");
                        }
                        SkuDetails skuDetails = crateSkuDetails(productid, amount, locale);
                        if (skuDetails != null) {
                            skuDetailsList.add(skuDetails);
                            PnLog.d(TAG, "parseSkuDetails(), skuDetailsList: " + skuDetailsList);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return skuDetailsList;

    }

    /**
     * Builds `SkuDetails` JSON from a locale's currency. Example: amount "4.99" with locale
     * "en_US" gives `Locale("en","US")`, currency USD, price "$4.99". An empty amount becomes "0".
     * A locale without a region, or a non-numeric amount, throws `IllegalArgumentException`
     * (`NumberFormatException` is a subclass), which is caught and returns null.
     */
    @Deprecated
    private SkuDetails crateSkuDetails(String productid, String amount, String locale) {
        PnLog.d(TAG, String.format(Locale.CHINA, "crateSkuDetails(%s , %s , %s)", productid, amount, locale));
        SkuDetails skuDetails = null;
        JSONObject skuDetailsJson = new JSONObject();
        try {
            skuDetailsJson.put("type", "inapp");
            skuDetailsJson.put("title", productid);// 商品名称
            skuDetailsJson.put("description", productid);// 商品描述
            if (TextUtils.isEmpty(amount)) {
                PnLog.d(TAG, "crateSkuDetails(), amount is empty, set amount = 0");
                amount = "0";
            }

            Locale lo = new Locale(locale);
            // Only the first two `_`-separated parts are used, so "zh_CN" becomes language "zh"
            // with region "CN".
            if (!locale.isEmpty() && locale.contains("_")) {
                String[] loc = locale.split("_");
                String lan = loc[0];
                String region = loc[1];
                lo = new Locale(lan, region);
            }

            String symbol = Currency.getInstance(lo).getSymbol(lo);
            PnLog.v(TAG, "crateSkuDetails(), symbol: " + symbol);
            skuDetailsJson.put("price", symbol + amount);

            skuDetailsJson.put("price_currency_code", Currency.getInstance(lo).getCurrencyCode());
            skuDetailsJson.put("price_amount_micros", Float.parseFloat(amount) * 1000000);
            skuDetailsJson.put("skuDetailsToken", "");
            skuDetailsJson.put("productId", productid);
            skuDetailsJson.put("subscriptionPeriod", "");
            String str = skuDetailsJson.toString();
            PnLog.v(TAG, "crateSkuDetails(), jsonSkuDetails: " + str);
            skuDetails = new SkuDetails(str);

        } catch (JSONException | IllegalArgumentException e) {// locale 没有国家时没有货币
            e.printStackTrace();
        }
        return skuDetails;
    }

    /**
     * Same loop as `parseSkuDetails`, but it produces this SDK's own `ProductDetails`; an entry is
     * skipped when creation returns null.
     */
    public List<ProductDetails> parsePnProductDetails(String locale, JSONArray jsonArray) {
        PnLog.v(TAG, String.format(Locale.CHINA, "parsePnProductDetails(%s , %s)", locale, String.valueOf(jsonArray)));
        List<ProductDetails> pnProductDetailsList = new ArrayList<>();
        if (jsonArray != null) {
            try {
                int len = jsonArray.length();
                PnLog.d(TAG, "parsePnProductDetails(), jsonArray.length(): " + len);
                for (int i = 0; i < len; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object != null) {
                        String productid = "";
                        String amount = "";

                        if (object.has("productid")) {
                            productid = object.getString("productid");
                        }
                        if (object.has("amount")) {
                            amount = object.getString("amount");
                        }
                        ProductDetails skuDetails = cratePnProductDetails(productid, amount, locale);
                        if (skuDetails != null) {
                            pnProductDetailsList.add(skuDetails);
                            PnLog.d(TAG, "parsePnProductDetails(), pnProductDetailsList add:" + skuDetails.getProductId());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pnProductDetailsList;
    }

    /**
     * Converts the amount to micros by truncating: "12.5" gives 12500000. `price` and
     * `displayPrice` are derived from those micros by `ProductDetailsHelper`, and `price_symbol`
     * joins the locale's symbol with the raw amount text. The same locale and number rules as
     * `crateSkuDetails` apply, and a failure returns null.
     */
    private ProductDetails cratePnProductDetails(String productid, String amount, String locale) {
        PnLog.d(TAG, String.format(Locale.CHINA, "cratePnProductDetails(%s , %s , %s)", productid, amount, locale));
        ProductDetails productDetails = null;
        JSONObject skuDetailsJson = new JSONObject();
        try {
            skuDetailsJson.put("type", BillingClient.ProductType.INAPP);
            skuDetailsJson.put("productId", productid);
            if (TextUtils.isEmpty(amount)) {
                PnLog.d(TAG, "cratePnProductDetails(), amount is empty, set amount = 0");
                amount = "0";
            }
            double amoutDouble = Double.valueOf(amount);
            long amountLong = (long) (amoutDouble * 1000000L);
            skuDetailsJson.put("price_amount_micros", amountLong);

            Locale lo = new Locale(locale);
            if (!locale.isEmpty() && locale.contains("_")) {
                String[] loc = locale.split("_");
                String lan = loc[0];
                String region = loc[1];
                lo = new Locale(lan, region);
            }
            String currencyCodeStr = Currency.getInstance(lo).getCurrencyCode();
            skuDetailsJson.put("price_currency_code", currencyCodeStr);

            String symbol = Currency.getInstance(lo).getSymbol(lo);

            skuDetailsJson.put("price", ProductDetailsHelper.getPriceDouble(amountLong));
            skuDetailsJson.put("price_symbol", symbol + amount);
            skuDetailsJson.put("displayPrice", ProductDetailsHelper.formatPrice(amountLong, currencyCodeStr));

            skuDetailsJson.put("title", "");// 商品名称
            skuDetailsJson.put("description", "");// 商品描述
            productDetails = new ProductDetails(skuDetailsJson.toString());
            PnLog.d(TAG, productDetails.toString());
        } catch (JSONException | IllegalArgumentException e) {// locale 没有国家时没有货币
            e.printStackTrace();
        }
        return productDetails;
    }

    /**
     * 在新页面中打开URL
     */
    private class OpenUrlThread extends Thread {
        String url;

        public OpenUrlThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            PnLog.d(TAG, "OpenUrlThread,url:" + url);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            if (singleFragmentManager != null) {
                PnLog.d(TAG, "OpenUrlThread, singleFragmentManager.show()");
                singleFragmentManager.show(BaseFragment.class, bundle, false);
            } else {
                PnLog.d(TAG, "OpenUrlThread, singleFragmentManager is null , start new Activity");
                Intent intent = new Intent(PnApplication.mPnApplication, PnMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", "openUrl");
                intent.putExtra("bundle", bundle);
                PnApplication.mPnApplication.startActivity(intent);
            }
        }
    }

}
