/*
 * Acts as the SDK's singleton entry point, turning game calls into one of three actions: a bundled
 * page loaded in a PnWebView with a PnSDKNative JavaScript bridge, a PnMainActivity launch whose
 * intent carries a type string and usually a parameter bundle, or a call to a per-provider login
 * or billing helper. Results return to the game as broadcasts limited to the app's own package:
 * PnSDKPaymentNotification, PnSDKPassportNotification and PnSDKRequestPaymentNotification. Sign-in
 * state is read from the privateSigned entry of PnApplication.tempCache, while login type, tokens
 * and permission records persist through PnSP. Runtime permissions share the waitingGrantlist
 * field: requestPermissions fills it, isPermissionsGranted and onRequestPermissionsResult prune
 * it, and an empty list triggers the requestPermissions broadcast that reaches the stored
 * listener.
 */
package com.pn.sdk.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.bytedance.applog.AppLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.pn.sdk.PnSDK;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.ali.AliMobileLoginHelper;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.IPurchaseResponseListener;
import com.pn.sdk.fragment.PnFragmentParamsHelper;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.HuaweiLoginHelper;
import com.pn.sdk.huawei.InAppPurchaseDataMy;
import com.pn.sdk.netease.NeteaseQuicklogin;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.permissions.baselibrary.overlay.setting.LSettingPage;
import com.pn.sdk.permissions.baselibrary.source.ActivitySource;
import com.pn.sdk.thirdHelper.AppLovinHelper;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.GoogleHelper;
import com.pn.sdk.thirdHelper.IFeedListener;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.thirdHelper.TapHelper;
import com.pn.sdk.thirdHelper.TencentHelper;
import com.pn.sdk.utils.IDeviceIdListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnTemp;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wechat.WechatHelper;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;
import com.tds.tapdb.sdk.TapDB;
import com.tiktok.TikTokBusinessSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK主要Api接口
 */
public class Api
{
    private static final String TAG = "PnSDK Api";

    public static String SDK_VER = "2022-12-08 17:00:00";

    /**
     * Created lazily by getInstance and then reused, so every caller shares the same listener,
     * helper and permission-list fields.
     */
    private static Api instance;
    /**
     * Each call to init or muteSignIn replaces this reference, so only the most recently created
     * page view is held here; the views built in jsLogout are not stored.
     */
    private static PnWebView pnWebView;  // 避免被回收

    /**
     * signIn compares these values against its provider argument, and signOut compares them
     * against the loginType value stored in PnSP, so a stored value that matches none of them
     * triggers no provider sign-out.
     */
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_WECHAT = "wechat";
    public static final String LOGIN_TYPE_HUAWEI = "huawei";
    public static final String LOGIN_TYPE_ATAUTH = "atauth";   //阿里一键登录
    public static final String LOGIN_TYPE_NTAUTH = "ntauth";   //网易云邮闪验
    public static final String LOGIN_TYPE_GOOGLE = "google";     //google登录
    public static final String LOGIN_TYPE_TAPTAP = "taptap";
    public static final String LOGIN_TYPE_QQ = "qq";
    public static final String LOGIN_TYPE_SMS = "sms";     //手机号验证
    public static final String LOGIN_TYPE_EMAIL = "email";     //邮箱验证

    /**
     * Used both as the IntentFilter action when permissionsBroadcastReceiver is registered and as
     * the action of the success broadcast in onRequestPermissionsResult, so the two sides must
     * stay identical.
     */
    public static final String REQUEST_PERMISSION_ACTION = "requestPermissions";

    /**
     * Holds whole seconds, not milliseconds, because getMultilingualText divides currentTimeMillis
     * by 1000 before comparing and storing.
     */
    private static long lastGetLanguage = 0;    // 最后请求多语言的时间

    /**
     * Only one pending listener is kept; a second requestPermissions call that reaches the
     * ungranted branch before the first resolves overwrites it, and the earlier caller is never
     * called back.
     */
    private IRequestPermissionsListener requestPermissionsListener;

    /**
     * Set by every permission call and called for every result passed to
     * onRequestPermissionsResult, even results for permissions that are not in waitingGrantlist.
     */
    static IRequestPermissionResult mIRequestPermissionResult;
    /**
     * Passed to ActivityCompat.requestPermissions in the PERMIT branch, so the activity's
     * permission-result handling has to recognise this code to route the answer back to
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION_CODE = 50001;

    /**
     * Overwritten on each ali call with a helper that is bound to that call's listener.
     */
    AliMobileLoginHelper aliMobileLoginHelper;

    /**
     * QUERY delivers the value of ContextCompat.checkSelfPermission, which is
     * PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). onRequestPermissionsResult
     * delivers whatever result code it is given.
     */
    public interface IRequestPermissionResult
    {
        void onResponseResult(int result);
    }

    /**
     * Double-checked locking: the unsynchronised null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static Api getInstance()
    {
        if (instance == null)
        {
            synchronized (Api.class)
            {
                if (instance == null)
                {
                    instance = new Api();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化,使用Activity。
     * @param activity
     */
    public void init(Activity activity)
    {
        PnLog.d(TAG, String.format(Locale.CHINA, "init(activity)"));
        // 执行初始化init.html
        pnWebView = new PnWebView(activity);

        // String.valueOf turns a null stored value into the text "null", which is not empty. When
        // a device id is already stored, init.html loads at once on the calling thread; otherwise
        // loading waits for the asynchronous device-id callback below.
        String tapdbDeviceId = String.valueOf(PnSP.get("tapdbDeviceId", ""));
        if(!TextUtils.isEmpty(tapdbDeviceId))
        {
            PnLog.d(TAG,"执行初始化init.html,tapdbDeviceId: " + tapdbDeviceId);
            pnWebView.addJavascriptInterface(new JsApi(pnWebView, null), "PnSDKNative");
            pnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/init.html");
        }
        else
        {
            // An empty id is only logged; init.html is still loaded. The WebView calls are posted
            // through JsUtils.executeMain instead of running directly inside the callback.
            PnUtils.initDeviceId(activity, new IDeviceIdListener(){
                @Override
                public void onDeviceId(String id){
                    PnLog.d(TAG,"init()>> onDeviceId() id:" + id);
                    if(TextUtils.isEmpty(id))
                    {
                        PnLog.e(TAG,"没有获得到deviceId");
                    }
                    JsUtils.executeMain(new Runnable() {
                        @Override
                        public void run() {
                            PnLog.d(TAG,"执行初始化init.html");
                            pnWebView.addJavascriptInterface(new JsApi(pnWebView, null), "PnSDKNative");
                            pnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/init.html");
                        }
                    });
                }
            });
        }
        // Starts an asynchronous token fetch and does not wait for it, so the rest of init runs
        // before the token is saved.
        checkNewestFirebaseToken();

        initWechat();
        TapHelper.initTapTap(activity);

        // QQ setup runs only when TencentHelper.hasTencent reports a configuration; signIn and
        // signOut apply the same check before touching that helper.
        if(TencentHelper.hasTencent()){
            TencentHelper.init(activity);
        }

        // The key is looked up by resource name through PnHelper.getIdentifier; an empty value
        // skips the ad SDK entirely.
        String appLovinKey = PnApplication.mPnApplication.getString(PnHelper.getIdentifier("pn_applovin_sdk_key", "string"));
        if(!TextUtils.isEmpty(appLovinKey))
        {
            // Throwable is caught so that a failure inside the ad SDK, including missing classes,
            // is only logged; the device-id, token, chat and QQ setup above have already run by
            // this point.
            try
            {
                PnLog.d(TAG,"存在AppLovinSDK配置");
                AppLovinHelper.getInstance(activity);
            }
            catch (Throwable e)
            {
                PnLog.e(TAG,"初始化AppLovinSdk错误:");
                e.printStackTrace();
            }
        }
        else
        {
            PnLog.d(TAG,"appLovinKey is empty,Do not initialize AppLovinSdk.");
        }
    }

    /**
     * 静默登录
     * @param activity
     */
    public void muteSignIn(Activity activity)
    {
        // Puts {"mute":true} into the page data. If building the JSON fails, params stays an empty
        // string and main.html still loads with that empty data.
        PnLog.d(TAG,"muteSigin()");
        String params = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mute",true);
            params = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PnLog.d(TAG,"静默登录main.html,params:" + params);
        pnWebView = new PnWebView(activity);
        //注入页面数据
        pnWebView.setPageData(params);
        pnWebView.addJavascriptInterface(new JsApi(pnWebView, null), "PnSDKNative");
        pnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/main.html");
    }

    /**
     * 多语言请求节流：1秒内只记录一次请求时间
     */
    public void getMultilingualText()
    {
        // Throttles by whole seconds. Example: with lastGetLanguage at 100, a call at 100.4 s
        // gives timestamp 100 and a difference of 0, so it is only logged. A call at 101.2 s gives
        // a difference of 1 and stores 101. Two calls at 100.9 s and 101.1 s fall into different
        // seconds, so both update the value.
        long timestamp = System.currentTimeMillis() / 1000;
        if((timestamp - lastGetLanguage) < 1)
        {
            PnLog.d(TAG,"getMultilingualText() time < 1s");
        }
        else
        {
            lastGetLanguage = timestamp;
        }
    }

    /**
     * 充值
     * @param activity
     * @param product
     * @param srvid
     * @param nonce
     * @param extra   附加信息
     */
    public void payment(Activity activity,String product, String srvid, String nonce, Map extra)
    {
        PnLog.d(TAG,String.format(Locale.CHINA,"payment(activity,%s, %s, %s, %s)",product,srvid,nonce,extra));

        // When the player is not signed in, no activity starts; the player sees the
        // ERROR_NOT_LOGIN message and the game receives the same empty-field broadcast that a
        // cancelled payment sends.
        if(!isSigned())
        {
            PnLog.d(TAG,"充值需要登录账号");
            PnMessage.showMessageTranslate("ERROR_NOT_LOGIN");

            // 充值失败(取消或者异常)，发送广播通知游戏
            sendPaymentFailedBroadcast();
        }
        else
        {
            // The payment page runs inside PnMainActivity, selected by the type extra "payment",
            // with product, server id, nonce and extra packed into the "bundle" extra by
            // PnFragmentParamsHelper.
            Intent intent = new Intent(activity, PnMainActivity.class);
            intent.putExtra("type","payment");
            Bundle bundle = PnFragmentParamsHelper.getPaymentParmas(product,srvid,nonce,extra);
            intent.putExtra("bundle",bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 充值失败(取消或者异常)，发送广播通知游戏
     */
    public void sendPaymentFailedBroadcast()
    {
        PnLog.e(TAG,"充值失败(取消或者异常)，发送广播通知游戏");
        // Uses the same action as sendPaymentEndBroadcast; the only difference is that all four
        // extras are empty strings, so a receiver can recognise failure only by those empty
        // values.
        Intent intent = new Intent("PnSDKPaymentNotification");
        intent.putExtra("productid", "");
        intent.putExtra("nonce", "");
        intent.putExtra("orderid", "");
        intent.putExtra("transactionid", "");
        // setPackage limits delivery to receivers inside this app's own package.
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);
    }

    /**
     * 充值结束，发送广播
     * @param productid
     * @param nonce
     * @param orderid
     * @param transactionid
     */
    public void sendPaymentEndBroadcast(String productid, String nonce, String orderid, String transactionid)
    {
        PnLog.v(TAG,String.format(Locale.CHINA,"充值结束，发送广播 sendPaymentEndBroadcast(%s,%s,%s,%s)",productid,nonce,orderid,transactionid));
        // Carries the purchase identifiers back to the game under the same four keys that the
        // failure broadcast leaves empty.
        Intent intent = new Intent("PnSDKPaymentNotification");
        intent.putExtra("productid", productid);
        intent.putExtra("nonce", nonce);
        intent.putExtra("orderid", orderid);
        intent.putExtra("transactionid", transactionid);
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);
    }

    /**
     * 导航到指定界面
     * @param activity
     * @param type
     * @param srvid
     * @param nickName
     * @param serType
     * @param extra   附加信息
     */
    public void navigate(Activity activity, String type, String srvid,String nickName,String serType,Map extra)
    {
        PnLog.d(TAG,String.format(Locale.CHINA,"navigate(activity,%s, %s, %s, %s, %s)",type,srvid,nickName,serType,extra));

        // Here type is used twice: as the intent's type extra and as an input to
        // getNavigateParams.
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type",type);
        Bundle bundle = PnFragmentParamsHelper.getNavigateParams(type,srvid,nickName,serType,extra);
        intent.putExtra("bundle",bundle);
        activity.startActivity(intent);
    }

    /**
     * 应用评价
     * @param activity
     * @param type
     * @param srvid
     * @param nickName
     * @param serType
     * @param extra     附加信息
     */
    public void appReview(Activity activity, String type, String srvid,String nickName,String serType,Map extra)
    {
        PnLog.d(TAG,String.format(Locale.CHINA,"appReview(activity,%s, %s, %s, %s, %s)",type,srvid,nickName,serType,extra));

        // Here type sets only the intent's type extra; getAppReviewParams receives just the
        // server, nickname, server-type and extra values.
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type",type);
        Bundle bundle = PnFragmentParamsHelper.getAppReviewParams(srvid,nickName,serType,extra);
        intent.putExtra("bundle",bundle);
        activity.startActivity(intent);
    }

    /**
     * 导航到指定界面,不需要session login就可以调用
     * @param activity
     * @param type
     * @param name
     * @param extra     附加信息
     */
    public void navigate(Activity activity, String type,String name,Map extra)
    {
        PnLog.d(TAG,String.format(Locale.CHINA,"navigate(activity,%s, %s, %s)",type,name,extra));

        // The match on "URL" is case-sensitive. That case opens web content directly and never
        // starts PnMainActivity; any other name goes through the service-parameter bundle below.
        if(TextUtils.equals(name,"URL"))
        {
            // 新动态url，直接传入url
            if(extra != null && extra.containsKey("url"))
            {
                String url = (String)extra.get("url");
                if(TextUtils.isEmpty(url))
                {
                    PnLog.e(TAG,"navigate>> 传入URL类型，但是附加参数url为空，return!");
                }
                else
                {
                    PnLog.d(TAG,"navigate>> 传入URL类型,附加参数url: " + url);
                    PnSDK.showWebContent(activity,url);
                }
            }
            else
            {
                PnLog.e(TAG,"navigate>> 传入URL类型，但是附加参数缺少url配置，return!");
            }
        }
        else
        {
            Bundle bundle = PnFragmentParamsHelper.getServiceParams(type,name,extra);
            Intent intent = new Intent(activity, PnMainActivity.class);
            intent.putExtra("type",type);
            intent.putExtra("bundle",bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 请求主动登录
     * @param activity
     * @param type
     * @param extra
     * @param gargs     附加信息
     */
    public void requestLogin(Activity activity,String type,String extra,String gargs)
    {
        PnLog.d(TAG,String.format(Locale.CHINA,"requestLogin(activity,%s, %s, %s)",type,extra,gargs));

        // The intent's type is always "requestLogin"; the caller's type argument only goes into
        // the bundle together with extra and gargs.
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type","requestLogin");
        Bundle bundle = PnFragmentParamsHelper.getRequestLoginParams("requestLogin",type,extra,gargs);
        intent.putExtra("bundle",bundle);
        activity.startActivity(intent);

    }

    /**
     * 手机登录
     * @param activity
     * @param extra
     */
    public void requesSmstLogin(Activity activity, String extra)
    {
        PnLog.d(TAG,String.format(Locale.CHINA,"requesSmstLogin(activity,%s)",extra));

        Intent intent = new Intent(activity, PnMainActivity.class);
        // setFlags replaces every other flag on the intent. Without FLAG_ACTIVITY_SINGLE_TOP, a
        // bind request starts a new PnMainActivity even when one is already on top; any other
        // extra lets an existing top instance receive the intent instead.
        if(!TextUtils.equals(extra,"bind"))
        {
            PnLog.d(TAG,"not bind");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);   //绑定页面不添加该标识
        }
        intent.putExtra("type","requestSmsLogin");
        intent.putExtra("extra",extra);
        activity.startActivity(intent);
    }

    /**
     * 邮箱登录
     * @param activity
     * @param extra
     */
    public void requesEmailLogin(Activity activity, String extra)
    {
        PnLog.d(TAG,String.format(Locale.CHINA,"requesEmailLogin(activity,%s)",extra));

        Intent intent = new Intent(activity, PnMainActivity.class);
        // Same flag rule as requesSmstLogin: only the exact string "bind" leaves out
        // FLAG_ACTIVITY_SINGLE_TOP, while null or any other value keeps it.
        if(!TextUtils.equals(extra,"bind"))
        {
            PnLog.d(TAG,"not bind");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);   //绑定页面不添加该标识
        }
        intent.putExtra("type","requestEmailLogin");
        intent.putExtra("extra",extra);
        activity.startActivity(intent);
    }

    /**
     * 登录到第三方平台，如google，faecbook，huawei
     * @param activity
     * @param provider
     * @param extra
     */
    public void signIn(Activity activity, String provider, String extra, ILoginListener listener)
    {
        PnLog.d(TAG,String.format(Locale.CHINA,"signIn(activity,%s, %s)",provider,extra));
        // An empty provider, or one that matches none of the constants, only logs or does nothing,
        // and the listener is never called. Because the constants differ, at most one of the
        // independent if blocks below can run.
        if(TextUtils.isEmpty(provider))
        {
            PnLog.d(TAG,"缺少provider参数");
        }
        else
        {
            if(TextUtils.equals(provider,LOGIN_TYPE_FACEBOOK))
            {
                FacebookHelper.getInstance().login(activity,listener);
            }

            if(TextUtils.equals(provider,LOGIN_TYPE_GOOGLE))
            {
                GoogleHelper.signIn(activity, extra, listener);
            }

            if(TextUtils.equals(provider,LOGIN_TYPE_HUAWEI))
            {
                // On systems other than HarmonyOS the request is only logged and the listener
                // receives no result.
                if (HuaweiHelper.isHarmonyOS())
                {
                    HuaweiLoginHelper.getInstance(activity).SignInIdToken(activity, listener);
                }
                else
                {
                    PnLog.e(TAG,"不是鸿蒙系统,不支持华为登录。传入的登录类型："+provider);
                }
            }

            if(TextUtils.equals(provider,LOGIN_TYPE_WECHAT))
            {
                WechatHelper.requestWxLogin(activity, "login", listener);
            }

            //阿里一键登录
            if(TextUtils.equals(provider,LOGIN_TYPE_ATAUTH))
            {
                ali(activity, listener);
            }

            //网易前快登
            if(TextUtils.equals(provider,LOGIN_TYPE_NTAUTH))
            {
                // getInstance is called twice; when it returns null, no login starts and the
                // listener is not called.
                if(NeteaseQuicklogin.getInstance(activity) != null)
                {
                    NeteaseQuicklogin.getInstance(activity).login(listener);
                }
            }

            if(TextUtils.equals(provider,LOGIN_TYPE_TAPTAP))
            {
                TapHelper.login(activity,listener);
            }

            if(TextUtils.equals(provider,LOGIN_TYPE_QQ))
            {
                if(TencentHelper.hasTencent())
                {
                    TencentHelper.login(activity,listener);
                }
                else
                {
                    PnLog.e(TAG,"缺少qq_appid配置");
                }
            }

            // The SMS and email providers open PnMainActivity with extra and ignore the listener,
            // so results for them do not arrive through it.
            if(TextUtils.equals(provider,LOGIN_TYPE_SMS))
            {
                requesSmstLogin(activity, extra);
            }

            if(TextUtils.equals(provider,LOGIN_TYPE_EMAIL))
            {
                requesEmailLogin(activity, extra);
            }
        }
    }

    /**
     * 注销
     */
    public void signOut(Activity activity)
    {
        PnLog.d(TAG,"signOut()");
        // Local credentials are cleared first, then analytics user ids, then the provider session
        // named by the stored loginType. After that come the passport broadcast, the logout page,
        // the farewell message and, for one app id, a process kill.
        PnSP.remove("jwt");
        PnTemp.remove("privateSigned");
        // Each analytics SDK is touched only when its configuration is present, and the toutiao
        // and tiktok calls sit inside Throwable catches so that a failing SDK does not stop the
        // sign-out.
        if(DataHelper.canInitTapDB())
        {
            PnLog.d(TAG,"signOut()>> TapDB.clearUser()");
            TapDB.clearUser();
        }
        if(DataHelper.hasToutiaoConfig())
        {
            PnLog.d(TAG,"has toudiao,AppLog账户登出");
            try
            {
                AppLog.setUserUniqueID(null);
            }
            catch (Throwable throwable)
            {
                // 需要捕获错误
                throwable.printStackTrace();
            }
        }

        if(DataHelper.hasTikTokConfig())
        {
            PnLog.d(TAG,"has tiktok,TikTokBusinessSdk账户登出");
            try
            {
                TikTokBusinessSdk.logout();
            }
            catch (Throwable throwable)
            {
                // 需要捕获错误
                throwable.printStackTrace();
            }
        }

        // 三方平台退出登录
        String loginType = (String)PnSP.get("loginType", "");
        // Only the single provider recorded in loginType is signed out. The wechat branch does
        // nothing, and ntauth prefetches a number for the next quick login instead of signing out.
        // loginType is removed only when it was non-empty.
        if(!TextUtils.isEmpty(loginType))
        {
            if(TextUtils.equals(loginType,LOGIN_TYPE_GOOGLE))
            {
                GoogleHelper.signOut(activity);
            }
            else if(TextUtils.equals(loginType,LOGIN_TYPE_HUAWEI))
            {
                if (HuaweiHelper.isHarmonyOS()) {
                    HuaweiLoginHelper.getInstance(activity).signOut();
                }
            }
            else if(TextUtils.equals(loginType,LOGIN_TYPE_FACEBOOK))
            {
                FacebookHelper.getInstance().logout();
            }
            else if(TextUtils.equals(loginType,LOGIN_TYPE_WECHAT))
            {
              // 无sdk
            }
            else if(TextUtils.equals(loginType,LOGIN_TYPE_TAPTAP))
            {
                TapHelper.logout();
            }
            else if(TextUtils.equals(loginType,LOGIN_TYPE_QQ))
            {
                if(TencentHelper.hasTencent())
                {
                    TencentHelper.logout(activity);
                }
            }
            else if(TextUtils.equals(loginType,LOGIN_TYPE_NTAUTH))
            {
                //网易云前登录提前获取取号
                if(NeteaseQuicklogin.getInstance(activity) != null)
                {
                    NeteaseQuicklogin.getInstance(activity).prefetchMobileNumber();
                }
            }

            PnSP.remove("loginType");
        }
        // sendBroadcast to game
        Intent intent = new Intent("PnSDKPassportNotification");
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);

        // 执行js的退出登录
        jsLogout();

        // 退出登录提示，放在最后，在app关闭之前显示出来
        PnMessage.showMessageTranslate("BYE");

        // 对于2091031，成功调用logout后需要强制退出游戏。
        if(PnUtils.getAppId().equals("2091031"))
        {
            PnLog.d(TAG,"signOut()>> AppId:2091031,强制重启app");

            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 登出的时候，执行注销登录的html
     */
    private void jsLogout()
    {
        // Builds two temporary page views on the application context, each with onPageData
        // overridden to do nothing. logout.html runs in one and init.html in the other, so the
        // initialisation page runs again after logout. Neither view is kept in a field.
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                PnLog.d(TAG,"jsLogout()");
                PnWebView logoutWebView = new PnWebView(PnApplication.mPnApplication)
                {
                    @Override
                    public void onPageData() {  }
                };
                logoutWebView.addJavascriptInterface(new JsApi(logoutWebView, null), "PnSDKNative");
                logoutWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/logout.html");

                PnWebView initWebView = new PnWebView(PnApplication.mPnApplication)
                {
                    @Override
                    public void onPageData() {  }
                };
                initWebView.addJavascriptInterface(new JsApi(initWebView, null), "PnSDKNative");
                initWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/init.html");
            }
        });
    }

    /**
     * 是否已完成登录
     * @return
     */
    public static boolean isSigned()
    {
        // Returns true only when the cache exists and privateSigned is exactly "true". A null
        // cache, a missing or empty entry, or any other text such as "TRUE" all count as not
        // signed in.
        if(PnApplication.tempCache == null)
        {
            PnLog.d(TAG,"临时缓存为null,没有完成登录。");
            return false;
        }
        else
        {
            String isSigned = PnApplication.tempCache.get("privateSigned");

            if(TextUtils.isEmpty(isSigned))
            {
                PnLog.d(TAG,"未登录状态。");
                return false;
            }
            else
            {
                if(TextUtils.equals(isSigned,"true"))
                {
                    PnLog.d(TAG,"已登录状态。");
                    return true;
                }
                PnLog.d(TAG,"未登录。");
                return false;
            }
        }
    }

    /**
     * Firebase获取最新token并保存
     */
    public void checkNewestFirebaseToken()
    {
        try
        {
            // The token is saved under firebaseToken only when the task succeeds; a failed task is
            // just logged and any earlier saved token stays. The surrounding catch covers only
            // errors thrown while starting the request, not errors inside the callback.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        PnLog.d(TAG, "Firebase获取token失败: " + task.getException());
                        return;
                    }
                    // Get new FCM registration token
                    String token = task.getResult();
                    PnLog.d(TAG, "Firebase获取token: " + token);
                    PnSP.put("firebaseToken",token);
                }
            });
        }
        catch (Throwable throwable)
        {
            PnLog.w(TAG, "Firebase获取token发生错误：");
            // 需要捕获异常，可能会出现FirebaseApp is not initialized in this process
            throwable.printStackTrace();
        }
    }

    /**
     * Passes the bitmap and listener unchanged to the shared FacebookHelper instance.
     */
    public void facebookFeedWithImage(Activity activity,Bitmap bitmap,IFeedListener listener)
    {
        FacebookHelper.getInstance().facebookFeedWithImage(activity,bitmap,listener);
    }

    /**
     * 查询未完成订购，补单
     * @param activity
     */
    public static void onRePurchases(Activity activity)
    {
        PnLog.d(TAG,"查询未完成订单...");
        // Re-delivery of unfinished purchases is skipped entirely while no player is signed in.
        if(!isSigned())
        {
            PnLog.w(TAG,"未登录，退出查询未完成订单!");
        }
        else
        {
            excuteRePurchases(activity);
        }
    }

    /**
     * 延迟补单，3秒后执行
     * @param activity
     */
    public static void onRePurchasesDelayed(Activity activity)
    {
        // 延迟补单
        PnLog.d(TAG,"延迟补单>>3秒后执行查询补单");
        // new Handler() with no argument binds to the looper of the calling thread, so this method
        // has to be called on a thread that has a Looper. The run step checks foreground and
        // sign-in state again because both can change during the 3000 ms delay.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //判断当前应用是否处于前台或者后台，后台则不处理查询补单。
                if(PnApplication.isForground)
                {
                    if(isSigned())
                    {
                        PnLog.d(TAG,"延迟补单>>延迟了3秒并且应用活跃于前台，执行查询补单。");
                        excuteRePurchases(activity);
                    }
                    else
                    {
                        PnLog.d(TAG,"延迟补单>>未登录状态，不执行补单!");
                    }
                }
                else
                {
                    PnLog.d(TAG,"延迟补单>>延迟了3秒，但是应用已经退到后台，不执行查询补单。");
                }
            }
        }, 3000);   //单位：毫秒
    }

    private static void excuteRePurchases(Activity activity)
    {
        PnLog.d(TAG,"执行查询补单");
        // HarmonyOS devices query pending transactions through the Huawei IAP helper; all other
        // devices query unacknowledged purchases through a new BillingManager.
        if (HuaweiHelper.isHarmonyOS())
        {
            // 获取未完成交易
            HuaweiIAPHelper.getInstance().getPendingTransaction(activity, new HuaweiIAPHelper.InAppPurchaseDataListener() {
                @Override
                public void onResultListener(List<InAppPurchaseDataMy> inAppPurchaseDataList) {
                    // 只处理第一个
                    if(inAppPurchaseDataList == null || inAppPurchaseDataList.size() == 0)
                    {
                        PnLog.d(TAG,"查询补单>> 没有查询到未消费的商品");
                    }
                    else
                    {
                        // Only the first pending item is looked at. A broadcast is sent only when
                        // its consumption state is 0, and it carries productid alone, without the
                        // exchange extra that the billing-client path adds.
                        InAppPurchaseDataMy inAppPurchaseData = inAppPurchaseDataList.get(0);
                        String productid = inAppPurchaseData.getProductId();
                        if(TextUtils.isEmpty(productid))
                        {
                            PnLog.e(TAG,"查询补单>> productid is empty, return!");
                        }
                        else
                        {
                            PnLog.d(TAG,"查询补单>> 查询到存在未消费的商品: " + productid + " consumptionState: " + inAppPurchaseData.getConsumptionState());

                            if(inAppPurchaseData.getConsumptionState() == 0)
                            {
                                PnLog.d(TAG,"查询补单>> 需要补单的购买项：" + productid);
                                Intent intent = new Intent("PnSDKRequestPaymentNotification");
                                intent.putExtra("productid",productid);
                                intent.setPackage(PnApplication.mPnApplication.getPackageName());
                                PnApplication.mPnApplication.sendBroadcast(intent);
                            }

                        }
                    }
                }
            });
        }
        else
        {
            // GooglePlay
            try
            {
                // 如果BillingManager初始化失败，抛出异常，在补单的时候忽略该错误。
                final BillingManager mBillingManager = new BillingManager(activity, null);
                // Each query creates its own BillingManager, and the callback ends its connection
                // before reading the results, whatever they are.
                mBillingManager.queryUnacknowlegePurchase(new IPurchaseResponseListener()
                {
                    @Override
                    public void onPurchaseResponse(List<Purchase> purchases)
                    {
                        PnLog.d(TAG,"查询补单>> billingManager: " + mBillingManager.toString());
                        mBillingManager.billingClientEndConnection();
                        // 只处理第一个
                        if(purchases == null || purchases.size() == 0)
                        {
                            PnLog.d(TAG,"查询补单>> 没有查询到未确认的购买项");
                            // 清空补单缓存信息
                            BillingManager.repayOrderIdList.clear();
                        }
                        else
                        {
                            Purchase purchase = purchases.get(0);
                            String originalJsonStr = purchase.getOriginalJson();
                            String productid = "";
                            String orderId = "";
                            try
                            {
                                PnLog.d(TAG,"查询补单>> 解析购买项JSON数据:" + originalJsonStr);

                                // When parsing fails before productId is read, productid stays
                                // empty and nothing is sent. If productId parses but orderId does
                                // not, orderId stays empty and is compared as an empty string
                                // below.
                                JSONObject originalJson = new JSONObject(originalJsonStr);
                                productid = originalJson.getString("productId");
                                orderId = originalJson.getString("orderId");
                            }
                            catch (JSONException e)
                            {
                                PnLog.e(TAG,"查询补单>> 解析购买项JSON数据发生错误：");
                                e.printStackTrace();
                            }

                            if(TextUtils.isEmpty(productid))
                            {
                                PnLog.e(TAG,"查询补单>> 购买项id为null，return");
                            }
                            else
                            {
                                // 购买任务未完成，使用orderid做判断
                                if(TextUtils.equals(orderId,BillingManager.mPurchasingOrderId))
                                {
                                    PnLog.w(TAG,"购买任务未结束，不执行补单相关操作。");
                                    // 清空mPurchasingOrderId
                                    BillingManager.mPurchasingOrderId = "";
                                }
                                else if(BillingManager.repayOrderIdList.contains(orderId))
                                {
                                    PnLog.w(TAG,"该订单正在执行补过单...return。");

                                    BillingManager.repayOrderIdList.remove(orderId);
                                }
                                else
                                {
                                    PnLog.d(TAG,"查询补单>> 发起补单: " + productid);
                                    // 补单
                                    Intent intent = new Intent("PnSDKRequestPaymentNotification");
                                    intent.putExtra("productid",productid);
                                    // The exchange flag is set only on this billing-client path;
                                    // the HarmonyOS path omits it.
                                    intent.putExtra("exchange",true);
                                    intent.setPackage(PnApplication.mPnApplication.getPackageName());
                                    PnApplication.mPnApplication.sendBroadcast(intent);
                                }
                            }
                        }
                    }
                });
            }
            catch (NoClassDefFoundError noClassDefFoundError)
            {
                PnLog.e(TAG,"BillingManager init error.");
                noClassDefFoundError.printStackTrace();
            }
        }
    }

    /*****************************************    一键登录接口   *************************************************************/

    /**
     * 初始化阿里一键登录，并且获取登录token
     */
    private void ali(Context context, ILoginListener listener)
    {
        // A missing atauth_key only logs; no helper is created and the listener is never called.
        String atauth_key = PnConfigParameterUtil.getConfig("atauth_key");
        PnLog.d(TAG, "阿里一键登录>> atauth_key: " + atauth_key);
        if (TextUtils.isEmpty(atauth_key))
        {
            PnLog.e(TAG, "阿里一键登录>> atauth_key is empty , return!");
        }
        else
        {
            aliMobileLoginHelper = AliMobileLoginHelper.getInstance(context, new TokenResultListener()
            {
                /**获取登录凭证成功的回调。
                 *
                 * @param s 返回凭证信息
                 */
                @Override
                public void onTokenSuccess(final String s)
                {
                    PnLog.d(TAG, "阿里一键登录>> onTokenSuccess()>> get mobile login token !");

                    // An empty token is only logged, so the listener gets no result for this
                    // attempt.
                    if (TextUtils.isEmpty(s))
                    {
                        PnLog.e(TAG, "get mobile login token is empty ,return!");
                    }
                    else
                    {
                        listener.onLoginResult(true, s, "", "", "");
                    }
                }

                /**获取登录凭证失败的回调。*/
                @Override
                public void onTokenFailed(String s)
                {
                    if(!TextUtils.isEmpty(s))
                    {
                        PnLog.d(TAG, "阿里一键登录>> onTokenFailed()>> get mobile login failed !" + s);
                    }
                    else
                    {
                        PnLog.d(TAG, "阿里一键登录>> onTokenFailed()>> get mobile login failed !");
                    }
                    // The listener is told about the failure first; the user message is then shown
                    // through JsUtils.executeMain. It uses the text mapped from s when there is
                    // one and a fixed fallback text otherwise, and passes the context as an
                    // Activity only when it is one.
                    listener.onLoginResult(false, "", "", "", "");

                    JsUtils.executeMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            String toastMsg = AliMobileLoginHelper.getErrorMsg(s);
                            PnLog.d(TAG, "ali tokenResultListener>> onTokenFailed: " + toastMsg);
                            if (!TextUtils.isEmpty(toastMsg))
                            {
                                if(context instanceof Activity)
                                {
                                    PnMessage.showMessage((Activity) context, toastMsg);
                                }
                                else
                                {
                                    PnMessage.showMessage(null, toastMsg);
                                }
                            }
                            else
                            {
                                if(context instanceof Activity)
                                {
                                    PnMessage.showMessage((Activity) context, "一键登录失效，重启游戏");
                                }
                                else
                                {
                                    PnMessage.showMessage(null, "一键登录失效，重启游戏");
                                }
                            }
                        }
                    });
                }
            }, getAliAuthSdkinfo());
            PnLog.v(TAG, "阿里一键登录>>  --start--");
            // Starts token retrieval for the current screen orientation; the outcome arrives in
            // one of the two TokenResultListener callbacks above.
            aliMobileLoginHelper.getLoginToken(PnUtils.getScreenOrientation(context), "", "");
        }
    }


    public static String getAliAuthSdkinfo()
    {
        // Reads the same atauth_key config that ali checks, and returns an empty string when it is
        // missing.
        String sdkInfo = PnConfigParameterUtil.getConfig("atauth_key");
        if (TextUtils.isEmpty(sdkInfo))
        {
            PnLog.e(TAG, "阿里一键登录>> 缺少atauth_key配置!");
            sdkInfo = "";
        }
        else
        {
            PnLog.d(TAG, "阿里一键登录>> sdkInfo: " + sdkInfo);

        }
        return sdkInfo;
    }

    //SDK 初始化
    private void initWechat()
    {
        // 检查微信配置，并且初始化sdk
        String pnWxAppId = WechatHelper.getAppId();
        // The chat SDK is registered with the application context only when WechatHelper.getAppId
        // returns a non-empty id.
        if (!TextUtils.isEmpty(pnWxAppId))
        {
            PnLog.d(TAG, "初始化微信。");
            WechatHelper.regToWx(PnApplication.mPnApplication);
        }
    }

    /**
     * Android M+ 请求运行时权限，权限信息从AndroidManifest.xml读取
     *
     * @param activity
     * @param extra    权限描述
     */
    public void requestPermissions(Activity activity, IRequestPermissionsListener listener, String extra,boolean isNecessary,String... permissions)
    {
        PnLog.d(TAG, String.format(Locale.CHINA, "requestPermission(activity, %s , permissions)", extra));

        // Below Android 6.0 permissions are granted at install time, so the listener succeeds
        // without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            PnLog.d(TAG, "Android Version < 6.0 , return");
            listener.onSuccess();
        }
        else
        {
            // 这里只判断在AndroidManifest.xml中声明
            List<String> manifestExistPermissionsList = PnUtils.checkPermissions(activity,permissions);
            // The requested names are first narrowed by PnUtils.checkPermissions and then by
            // excludeNormalPermissions. When nothing remains, the listener fails and nothing is
            // registered or launched.
            List<String> existPermissionsList = PnUtils.excludeNormalPermissions(manifestExistPermissionsList);

            if(existPermissionsList == null || existPermissionsList.size() == 0)
            {
                PnLog.e(TAG,"请求的权限没有在AndroidManifest.xml中声明,return!");
                listener.onFailed();
                return;
            }

            String[] existPermissionsArray = new String[existPermissionsList.size()];
            existPermissionsList.toArray(existPermissionsArray);

            StringBuffer sb = new StringBuffer();
            if(existPermissionsArray.length > 0)
            {
                for(int i = 0;i < existPermissionsArray.length;i++)
                {
                    sb.append(existPermissionsArray[i]);
                    sb.append(" ");
                }
                PnLog.d(TAG, "existPermissionsArray: " + sb.toString());
            }

            // This call replaces waitingGrantlist with the checked names and removes the ones
            // already granted, which is why the array below is built from waitingGrantlist.
            // Example: if CAMERA and RECORD_AUDIO are requested and CAMERA is already granted,
            // only RECORD_AUDIO is sent on.
            if(isPermissionsGranted(existPermissionsArray))
            {
                //已经授权
                PnLog.d(TAG, "权限已授予");
                listener.onSuccess();
            }
            else
            {
                //未授权
                requestPermissionsListener = listener;
                IntentFilter intentFilter = new IntentFilter(REQUEST_PERMISSION_ACTION);
                // From Android O the three-argument overload with RECEIVER_NOT_EXPORTED is used;
                // older versions use the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    PnApplication.mPnApplication.registerReceiver(permissionsBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                }
                else
                {
                    PnApplication.mPnApplication.registerReceiver(permissionsBroadcastReceiver, intentFilter);
                }

                String[] newPermissionsArray = new String[waitingGrantlist.size()];
                waitingGrantlist.toArray(newPermissionsArray);

                toRequestPermissions(activity,isNecessary,extra,newPermissionsArray);
            }
        }
    }

    public void toRequestPermissions(Activity activity,boolean isNecessary,String extra,String[] newPermissionsArray)
    {
        // Passes the still-ungranted names, the isNecessary flag and the prompt text to
        // PnMainActivity under the type value "permisssion", spelled exactly as written here.
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "permisssion");
        intent.putExtra("permissionsName", newPermissionsArray);
        intent.putExtra("isNecessary",isNecessary);     //是否必要
        intent.putExtra("extra", extra);            //提示文本
        activity.startActivity(intent);
    }

    /**
     * A responseCode of 0 calls onSuccess; any other value, including -1 when the extra is
     * missing, calls onFailed. The receiver unregisters itself after the first broadcast, so each
     * registration handles exactly one result. In this file the broadcast is only ever sent with
     * code 0.
     */
    private BroadcastReceiver permissionsBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            PnLog.d(TAG,"接收权限广播");
            if (intent != null)
            {
                int responseCode = intent.getIntExtra("responseCode", -1);
                if (responseCode == 0)
                {
                    // 授权成功
                    if(requestPermissionsListener != null)
                    {
                        requestPermissionsListener.onSuccess();
                    }
                }
                else
                {
                    // 授权失败
                    if(requestPermissionsListener != null)
                    {
                        requestPermissionsListener.onFailed();
                    }
                }
            }
            // 不使用了，要关闭广播接收
            context.unregisterReceiver(permissionsBroadcastReceiver);
        }
    };

    /**
     * Permissions still waiting for a grant in the current request. It is shared by
     * requestPermissions, getDeniedPermissionsArray and onRequestPermissionsResult.
     */
    private List<String> waitingGrantlist = new ArrayList<String>();

    //被拒绝询问,永久拒绝询问
    public String[] getDeniedPermissionsArray()
    {
        // Returns null when every waiting permission is now granted, otherwise the ones still
        // ungranted. The isPermissionsGranted call also prunes waitingGrantlist as a side effect.
        String[] newPermissionsArray = null;

        if (isPermissionsGranted())
        {
            return newPermissionsArray;
        }
        else
        {
            newPermissionsArray = new String[waitingGrantlist.size()];
            return waitingGrantlist.toArray(newPermissionsArray);
        }
    }

    public void permission(Activity activity, String action, String permission, IRequestPermissionResult requestPermissionResult)
    {
        PnLog.d(TAG, String.format(Locale.CHINA, "permission(activity , %s , %s)", action, permission));
        // action must not be null, because a switch on a null String throws. An unknown action
        // does nothing apart from storing the callback.
        mIRequestPermissionResult = requestPermissionResult;
        switch (action)
        {
            // 查询权限状态
            case "QUERY":
                PnLog.d(TAG, "查询权限状态");
                // Below Android 6.0 QUERY sends no result at all. PERMIT does not answer here
                // either; its result arrives later through onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int statePermission = ContextCompat.checkSelfPermission(activity, permission);
                    requestPermissionResult.onResponseResult(statePermission);
                }
                break;
            //请求权限
            case "PERMIT":
                PnLog.d(TAG, "请求权限");
                ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_PERMISSION_CODE);
                break;
            case "SETTING":
                PnLog.d(TAG, "跳转设置页面");
                new LSettingPage(new ActivitySource(activity)).start(5);
                break;
        }
    }

    /**
     * 判断是否授予了所有的权限
     *
     * @return
     */
    private boolean isPermissionsGranted(String[] permissions)
    {
        PnLog.v(TAG, "判断是否已授予权限?");
        // Copied into a new ArrayList because the list from Arrays.asList has a fixed size, and
        // isPermissionsGranted removes entries from it.
        waitingGrantlist = new ArrayList(Arrays.asList(permissions));

        return isPermissionsGranted();
    }

    public boolean isPermissionsGranted()
    {
        // Removes each granted entry from waitingGrantlist and from both stored records, then
        // reports whether the list is empty; an empty list counts as all granted.
        boolean isOK = false;
        if (waitingGrantlist == null)
        {
            PnLog.d(TAG, "没有要请求的权限， return false");
        }
        else
        {
            int waitSize = waitingGrantlist.size();
            PnLog.d(TAG, "需要判断是否授权的权限数量: " + waitSize);
            if (waitSize > 0)
            {
                for (int i = 0; i < waitingGrantlist.size(); i++)
                {
                    int checkPermission = ContextCompat.checkSelfPermission(PnApplication.mPnApplication, waitingGrantlist.get(i));
                    if (checkPermission == PackageManager.PERMISSION_GRANTED)
                    {
                        PnLog.d(TAG, waitingGrantlist.get(i) + "已授权");
                        removeDeniedPermission(waitingGrantlist.get(i));
                        removeProhibitPermission(waitingGrantlist.get(i));
                        waitingGrantlist.remove(waitingGrantlist.get(i));   //权限已授权，从列表移除
                        // Stepping i back re-checks the element that shifted into the removed
                        // slot. Example: for [A, B] with both granted, removing A at i=0 leaves
                        // [B] and sets i to -1; the loop then checks B at i=0, removes it, and
                        // ends with an empty list.
                        i -= 1;
                    }
                }
            }
            PnLog.d(TAG, "未授权的权限数量: " + waitingGrantlist.size());
            isOK = waitingGrantlist.size() == 0 ? true : false;
        }
        return isOK;
    }

    public void onRequestPermissionsResult(String permission, int resultCode)
    {
        PnLog.d(TAG, "请求权限结果，permission：" + permission + ",结果：" + resultCode);
        // The single-permission callback is called first for every result, granted or not.
        if (mIRequestPermissionResult != null)
        {
            mIRequestPermissionResult.onResponseResult(resultCode);
        }
        //列表中有该权限，且用户授权；全部授权后发送广播
        if (waitingGrantlist.contains(permission) && resultCode == PackageManager.PERMISSION_GRANTED)
        {
            waitingGrantlist.remove(permission);
            removeDeniedPermission(permission);
            removeProhibitPermission(permission);

            if (isPermissionsGranted())
            {
                Intent broadcast = new Intent(REQUEST_PERMISSION_ACTION);
                broadcast.putExtra("responseCode", 0);
                broadcast.setPackage(PnApplication.mPnApplication.getPackageName());
                PnApplication.mPnApplication.sendBroadcast(broadcast);
            }
        }
    }

    /**
     * 被禁止的权限（永久拒绝且不再提示）
     * @param permission
     */
    public void saveProhibitPermission(String permission)
    {
        // Entries are stored as one comma-terminated string such as "A,B,". Presence is tested
        // with String.contains, a substring match.
        String prohibitPermissions = (String)PnSP.get("prohibitPermissions", "");
        PnLog.d(TAG,"被禁止的权限: " + prohibitPermissions);

        if(prohibitPermissions.contains(permission))
        {
            PnLog.d(TAG,"被禁止的权限列表中已经包含 " + permission);
        }
        else
        {
            StringBuffer sb = new StringBuffer(prohibitPermissions);
            sb.append(permission);
            sb.append(",");
            PnLog.d(TAG,"新增后的被禁止的权限: " + sb.toString());
            PnSP.put("prohibitPermissions", sb.toString());
        }
    }

    /**
     * 是否是被禁止了的权限（永久拒绝且不再提示）
     * 在查询之前，循环prohibitPermissions的所有项，已授权的需要移除。
     * @param permission
     * @return
     */
    public boolean isProhibitPermission(String permission)
    {
        String prohibitPermissions = (String)PnSP.get("prohibitPermissions", "");
        // split drops trailing empty strings. While scanning, granted entries are removed from
        // storage, and the method returns false at once if the queried permission is among them.
        // Otherwise the answer comes from the array as it was read before any removals.
        String[] prohibitPermissionsList = prohibitPermissions.split(",");
        if(prohibitPermissionsList != null)
        {
            for (int i = 0;i<prohibitPermissionsList.length;i++)
            {
                String perm = prohibitPermissionsList[i];
                // Empty pieces are skipped; they appear after a removal leaves a stray comma, for
                // example ",B,".
                if(!TextUtils.isEmpty(perm))
                {
                    int checkPermission = ContextCompat.checkSelfPermission(PnApplication.mPnApplication, perm);
                    if(checkPermission == PackageManager.PERMISSION_GRANTED)
                    {
                        PnLog.d(TAG, "在禁止权限列表中，包含已授权的权限，移除。");
                        removeProhibitPermission(perm);

                        if(TextUtils.equals(permission,perm))
                        {
                            return false;
                        }
                    }
                }
            }
        }
        return Arrays.asList(prohibitPermissionsList).contains(permission);
    }

    /**
     * 移除被禁止的权限
     * @param permission
     */
    public void removeProhibitPermission(String permission)
    {
        String prohibitPermissions = (String)PnSP.get("prohibitPermissions", "");
        PnLog.d(TAG,"记录的禁止权限列表：" + prohibitPermissions);

        if(prohibitPermissions.contains(permission))
        {
            // replace removes every occurrence of the name but keeps its trailing comma, so
            // removing A from "A,B," stores ",B,". The value is written back even when nothing
            // changed.
            prohibitPermissions = prohibitPermissions.replace(permission, "");
            PnLog.d(TAG,permission + "已经授权，更新记录的禁止权限列表。更新后列表：" + prohibitPermissions);
        }
        PnSP.put("prohibitPermissions",prohibitPermissions);
    }

    /**
     * 被拒绝了的权限（手动拒绝）,需要在状态回调里面记录
     * @param permission
     */
    public void saveDeniedPermission(String permission)
    {
        // Uses the same comma-terminated format and substring presence test as
        // saveProhibitPermission, stored under deniedPermissions.
        String deniedPermissions = (String)PnSP.get("deniedPermissions", "");
        PnLog.d(TAG,"被拒绝的权限: " + deniedPermissions);
        if(deniedPermissions.contains(permission))
        {
            PnLog.d(TAG,"被拒绝的权限列表中已经包含 " + permission);
        }
        else
        {
            StringBuffer sb = new StringBuffer(deniedPermissions);
            sb.append(permission);
            sb.append(",");
            PnLog.d(TAG,"新增后的被拒绝的权限: " + sb.toString());
            PnSP.put("deniedPermissions", sb.toString());
        }
    }

    /**
     * 是否是被拒绝了的权限（手动拒绝）
     * 在查询之前，循环未授权列表的所有项，已授权的需要移除。
     * @param permission
     * @return
     */
    public boolean isDeniedPermission(String permission)
    {
        String deniedPermissions = (String)PnSP.get("deniedPermissions", "");
        // Works like isProhibitPermission against the deniedPermissions record: granted entries
        // are pruned, the method returns false when the queried one is granted, and otherwise it
        // checks membership in the split array.
        String[] deniedPermissionsList = deniedPermissions.split(",");
        if(deniedPermissionsList != null)
        {
            for (int i = 0;i<deniedPermissionsList.length;i++)
            {
                String perm = deniedPermissionsList[i];
                if(!TextUtils.isEmpty(perm))
                {
                    int checkPermission = ContextCompat.checkSelfPermission(PnApplication.mPnApplication, perm);
                    if(checkPermission == PackageManager.PERMISSION_GRANTED)
                    {
                        PnLog.d(TAG, "在未授权列表中，包含已授权的权限，移除。");
                        removeDeniedPermission(perm);

                        if(TextUtils.equals(permission,perm))
                        {
                            return false;
                        }
                    }
                }
            }
        }
        return Arrays.asList(deniedPermissionsList).contains(permission);
    }

    /**
     * 移除被拒绝的权限
     * @param permission
     */
    public void removeDeniedPermission(String permission)
    {
        String deniedPermissions = (String)PnSP.get("deniedPermissions", "");
        PnLog.d(TAG,"记录的未授权列表：" + deniedPermissions);

        if(deniedPermissions.contains(permission))
        {
            // Removes every occurrence of the name and keeps its trailing comma, the same as
            // removeProhibitPermission; the result is stored back even when unchanged.
            deniedPermissions = deniedPermissions.replace(permission, "");
            PnLog.d(TAG,permission + "已经授权，更新记录的未授权列表。更新后列表：" + deniedPermissions);
        }
        PnSP.put("deniedPermissions",deniedPermissions);
    }
}
