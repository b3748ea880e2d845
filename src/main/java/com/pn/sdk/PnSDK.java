/*
 * Static entry point the game calls for init, sign-in, web pages, payment, local notifications,
 * sharing, ads, tracking and QR scanning; most methods just forward their arguments to Api, the
 * billing classes, WorkManagerHelper or a helper class. initWithAppID writes app id, key, channel
 * and language to PnSP before calling Api.init, so it has to run before anything that reads those
 * keys. The store path is chosen on each call: when HuaweiHelper.isHarmonyOS() is true, product
 * queries, the tracked channel and activity results go to the Huawei helpers, otherwise to
 * BillingManager and GoogleHelper. The only shared state is the pending scan listener, which
 * scanQRCode sets and onActivityResult uses once; the game must forward its own onActivityResult
 * here.
 */
package com.pn.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.ali.cloud.AliCloudHelper;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.bean.PnAccountInfo;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.IProductDetailsResponseListener;
import com.pn.sdk.billing.IPurchaseResponseListener;
import com.pn.sdk.billing.ISpeificPurchaseListener;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.HuaweiLoginHelper;
import com.pn.sdk.thirdHelper.AppLovinHelper;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.GoogleHelper;
import com.pn.sdk.thirdHelper.IFeedListener;
import com.pn.sdk.thirdHelper.TapHelper;
import com.pn.sdk.thirdHelper.TencentHelper;
import com.pn.sdk.utils.PnJwtUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.workManagerPush.WorkManagerHelper;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK对外接口：游戏(Java)、UnityBridge、MicaSDK 调用，转交给具体实现的类
 */
public class PnSDK {
    private static final String TAG = "PnSDK PnSDK";

    // 扫码请求码，结果经 onActivityResult 返回
    public static final int REQUEST_CODE_SCAN = 50010;
    /**
     * Listener for the one scan in flight. A second scanQRCode call before the result arrives
     * overwrites it, so only the latest caller is answered. It is cleared once the result is
     * delivered.
     */
    private static PnScanQRListener scanQRListener;

    /**
     * Receives the scanned text, or an empty string when the scan was cancelled, returned no text,
     * or no scan app is installed.
     */
    public interface PnScanQRListener {
        void onScanComplete(String result);
    }

    /**
     * 初始化SDK
     */
    public static void initWithAppID(Activity activity, String appID, String appKey, String channel, String langID, Map extra) {
        // Only the appID and channel values are logged; the key shows up as the literal word
        // appKey, not its value.
        PnLog.d(TAG, "initWithAppID(activity, " + appID + ", appKey, " + channel + ", " + langID + ", " + extra + ")");
        // These are written before Api.getInstance().init, so any read of these keys during init
        // sees the values from this call.
        PnSP.put(PnSP.KEY_APPID, appID);
        PnSP.put(PnSP.KEY_APPKEY, appKey);
        PnSP.put(PnSP.KEY_CHNNEL, channel);
        PnSP.put(PnSP.KEY_LANG_ID, langID);
        Api.getInstance().init(activity);
        TapHelper.initTapUpdate(activity);
        if (PnUtils.isCN()) {
            // 国内版在初始化(同意隐私协议)之后注册阿里推送
            AliCloudHelper.registerPush();
        }
    }

    /**
     * 启动SDK
     */
    public static void startWithAppID(Activity activity, String appID, String appKey, String channel, String langID) {
        // Same as initWithAppID with a null extra; initWithAppID only logs extra and never reads
        // it.
        initWithAppID(activity, appID, appKey, channel, langID, null);
    }

    /**
     * 登录：打开登录页面 main.html
     */
    public static void signIn(Activity activity) {
        PnLog.d(TAG, "signIn()");
        // Starts PnMainActivity with no extras, unlike showWebContent, which adds a type and a
        // bundle.
        activity.startActivity(new Intent(activity, PnMainActivity.class));
    }

    public static void muteSignIn(Activity activity) {
        Api.getInstance().muteSignIn(activity);
    }

    public static void signOut(Activity activity) {
        Api.getInstance().signOut(activity);
    }

    public static void bugReport(Activity activity, String svrID, String nickname, String version, Map extra) {
        Api.getInstance().navigate(activity, PnMainActivity.TYPE_BUGREPORT, svrID, nickname, version, extra);
    }

    public static void userCenter(Activity activity, String svrID, String nickname, String version, Map extra) {
        Api.getInstance().navigate(activity, PnMainActivity.TYPE_USERCENTER, svrID, nickname, version, extra);
    }

    public static void appReview(Activity activity, String svrID, String nickname, String version, Map extra) {
        // Goes through Api.appReview rather than Api.navigate, which bugReport and userCenter use
        // with their own type constants.
        Api.getInstance().appReview(activity, PnMainActivity.TYPE_APP_REVIEW, svrID, nickname, version, extra);
    }

    public static void evtTrack(Activity activity, String eventName) {
        DataHelper.evtTrack(activity, eventName, false);
    }

    public static void queryWithProducts(Activity activity, List<String> productIds, IProductDetailsResponseListener listener) {
        // The system check runs by reflection on every call. On HarmonyOS products come from
        // HuaweiIAPHelper; anywhere else a new BillingManager is built for this query.
        if (HuaweiHelper.isHarmonyOS()) {
            HuaweiIAPHelper.getInstance().queryWithProductsByIds(activity, productIds, listener);
        } else {
            // No BillingManager is kept between calls; each query builds one with a null second
            // argument.
            new BillingManager(activity, null).queryWithProductIds(productIds, listener);
        }
    }

    public static void payWithProductID(Activity activity, String productID, String svrID, String nonce, Map extra) {
        Api.getInstance().payment(activity, productID, svrID, nonce, extra);
    }

    /**
     * 查询未完成订单(补单)，结果以 PnSDKRequestPaymentNotification 广播通知游戏
     */
    public static void queryPendingTransaction(Activity activity) {
        Api.onRePurchases(activity);
    }

    public static void querySubscription(Activity activity, String productId, ISpeificPurchaseListener listener) {
        // Subscription queries always use BillingManager and have no HarmonyOS branch, unlike
        // queryWithProducts.
        new BillingManager(activity, null).querySubscription(productId, listener);
    }

    public static void querySubscriptions(Activity activity, IPurchaseResponseListener listener) {
        new BillingManager(activity, null).querySubscriptions(listener);
    }

    /**
     * Two overloads schedule the same notification, either at an absolute Date or after a delay
     * from now. The id is what deleteNotifications is later given.
     */
    public static void setNotification(String id, Date date, String title, String body, Map extra) {
        WorkManagerHelper.workEnqueue(id, date, title, body, extra);
    }

    public static void setNotification(String id, long delayMillis, String title, String body, Map extra) {
        WorkManagerHelper.workEnqueue(id, delayMillis, title, body, extra);
    }

    /**
     * 删除本地推送，ids 为空时删除全部
     */
    public static void deleteNotifications(List<String> ids) {
        WorkManagerHelper.deleteWork(ids);
    }

    public static void openService(Activity activity, String name, Map extra) {
        Api.getInstance().navigate(activity, PnMainActivity.TYPE_OPEN_SERVICE, name, extra);
    }

    public static void facebookFeedWithImage(Activity activity, Bitmap bitmap, Map extra, IFeedListener listener) {
        // Only activity, bitmap and listener are passed on, and the call goes through Api, while
        // facebookFeedWithMessage calls FacebookHelper directly.
        Api.getInstance().facebookFeedWithImage(activity, bitmap, listener);
    }

    public static void facebookFeedWithMessage(Activity activity, String text, String link, Map extra, IFeedListener listener) {
        FacebookHelper.getInstance().feedWithLink(activity, text, link, listener);
    }

    public static void instagramFeedWithImage(Activity activity, Bitmap bitmap, Map extra) {
        // No listener is passed, so the caller gets no result for the Instagram share.
        FacebookHelper.instagramFeed(activity, bitmap);
    }

    /**
     * 分享本地图片，通过系统分享
     */
    public static void feedWithFile(Activity activity, String imagePath, Map extra) {
        // A null or empty path and a path to a missing file both stop here with only an error log;
        // the caller gets no callback in either case.
        File file = TextUtils.isEmpty(imagePath) ? null : new File(imagePath);
        if (file == null || !file.exists()) {
            PnLog.e(TAG, "feedWithFile 文件不存在: " + imagePath);
            return;
        }
        // getUriForFile throws IllegalArgumentException if the file is outside the paths
        // configured for this FileProvider authority.
        Uri imageUri = FileProvider.getUriForFile(activity, PnUtils.getFileproviderAuthorities(), file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Without this read grant, the app that receives the share cannot open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share to"));
    }

    public static void setLanguage(String langID) {
        PnLog.d(TAG, "setLanguage: " + langID);
        // The new language is saved before the multilingual text is requested again.
        PnSP.put(PnSP.KEY_LANG_ID, langID);
        Api.getInstance().getMultilingualText();
    }

    /**
     * 激励广告，结果以 PnSDKAdRewardsNotification 广播通知游戏
     */
    public static void showAdWithExtra(Activity activity, Map extra) {
        // Only whether the "debug" key exists matters, not its value, so an extra of {"debug":
        // false} still shows the debug ad.
        if (extra != null && extra.containsKey("debug")) {
            AppLovinHelper.getInstance(activity).showDebugAd(activity);
        } else {
            AppLovinHelper.getInstance(activity).showAd();
        }
    }

    public static void trackTransaction(Activity activity, String productIdentifier, String orderId, float price, String currency, Map extra) {
        // The channel label is picked on each call: "huawei" on HarmonyOS and "google" on any
        // other device. DataHelper takes price before orderId, the reverse of this method's
        // parameter order.
        String channel = HuaweiHelper.isHarmonyOS() ? "huawei" : "google";
        DataHelper.paymentSuccess(activity, productIdentifier, price, orderId, currency, channel);
    }

    public static void trackAccount(String accId, Map extra) {
        // Level stays 0 when extra is null, has no level, or holds a value that is not an integer.
        // For example, 12 or "12" parses to 12, while 12.5 or "abc" logs an error and keeps 0.
        int level = 0;
        if (extra != null && extra.get("level") != null) {
            try {
                level = Integer.parseInt(String.valueOf(extra.get("level")));
            } catch (NumberFormatException e) {
                PnLog.e(TAG, "trackAccount level 格式错误: " + extra.get("level"));
            }
        }
        FacebookHelper.getInstance().trackAccount(accId, level);
    }

    /**
     * 账户信息，从保存的jwt中解析；未登录返回null
     */
    public static Map<String, Object> getAccountInfo() {
        // Returns null before any token parsing when not signed in, so callers must check for
        // null.
        if (!Api.isSigned()) {
            PnLog.d(TAG, "getAccountInfo() 未登录");
            return null;
        }
        PnAccountInfo info = PnJwtUtil.parseJwt();
        Map<String, Object> map = new HashMap<>();
        map.put("uid", info.getUid());
        map.put("jwt", info.getJwt());
        map.put("idmd5", info.getIdmd5());
        map.put("age", info.getAge());
        map.put("guest", info.getGuest());
        // aa-status comes from PnUtils, not from the parsed token.
        map.put("aa-status", PnUtils.getAAStatus());
        return map;
    }

    /**
     * 游戏Activity的onActivityResult转交给SDK
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PnLog.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
        // Scan results are handled here and the method returns early, so the scan request code
        // never reaches the other helpers.
        if (requestCode == REQUEST_CODE_SCAN) {
            String result = "";
            // Any outcome other than RESULT_OK with a SCAN_RESULT extra, such as a back press,
            // gives an empty string instead of null.
            if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("SCAN_RESULT") != null) {
                result = data.getStringExtra("SCAN_RESULT");
            }
            // The field is cleared before the callback runs, so a listener that starts a new scan
            // inside onScanComplete keeps its new registration.
            PnScanQRListener listener = scanQRListener;
            scanQRListener = null;
            if (listener != null) {
                listener.onScanComplete(result);
            }
            return;
        }
        // Every other request code is passed to each helper below, using the activity from
        // PnApplication rather than one from the caller. HuaweiLoginHelper, for example, returns
        // at once on codes that are not its own.
        Activity activity = PnApplication.currentActivity;
        GoogleHelper.onActivityResult(activity, requestCode, resultCode, data);
        if (TencentHelper.hasTencent()) {
            TencentHelper.onActivityResult(requestCode, resultCode, data);
        }
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        // The Huawei helpers only get results on HarmonyOS. getInstance here may create the login
        // helper with the current activity.
        if (HuaweiHelper.isHarmonyOS()) {
            HuaweiLoginHelper.getInstance(activity).onActivityResult(requestCode, resultCode, data);
            HuaweiIAPHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 在新页面中打开URL
     */
    public static void showWebContent(Activity activity, String url) {
        PnLog.d(TAG, "showWebContent: " + url);
        // The URL travels inside a nested Bundle stored under "bundle", next to a type of
        // TYPE_OPEN_URL.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", PnMainActivity.TYPE_OPEN_URL);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * 扫码：交给已安装的扫码应用(ZXing 扫码 Intent)，结果经 onActivityResult 返回；没有扫码应用时返回空结果
     */
    public static void scanQRCode(Activity activity, PnScanQRListener listener, Map extra) {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        // With no app matching the scan action, the listener is called right away with "" and
        // nothing is stored.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            PnLog.e(TAG, "scanQRCode 没有可用的扫码应用");
            listener.onScanComplete("");
            return;
        }
        // Stored just before launch; the listener of an earlier scan that has not finished is
        // overwritten.
        scanQRListener = listener;
        activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
    }
}
