/*
 * Connects Unity scripts to the PnSDK Android SDK in both directions. Each public static method
 * receives one JSON string from Unity and passes its own name and that string to unityPort.
 * unityPort makes sure the broadcast receiver is registered, then, on the activity's UI thread,
 * parses the JSON, reads the fields that operation needs and calls the matching PnSDK method.
 * Results go back to Unity through callback, which sends a JSON string to one fixed Unity
 * GameObject. Some results come from listeners created in the switch, and others from SDK
 * broadcasts that the static receiver turns into the same kind of message. The receiver and the
 * application context it was registered on are static state shared by every call, and the first
 * call of any bridge method is what registers the receiver.
 */
package com.pn.sdk.unity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.pn.sdk.PnSDK;
import com.pn.sdk.billing.IProductDetailsResponseListener;
import com.pn.sdk.billing.IPurchaseResponseListener;
import com.pn.sdk.billing.ISpeificPurchaseListener;
import com.pn.sdk.billing.ProductDetails;
import com.pn.sdk.thirdHelper.IFeedListener;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;
import com.unity3d.player.UnityPlayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：Unity调用原生Android接口的桥接类
 */
public class UnityBridge {
    private static final String TAG = "PnSDK UnityBridge";
    /**
     * Name of the Unity GameObject that receives every callback. UnitySendMessage finds its target
     * by this name, so the scene must hold an object with exactly this name, with handler methods
     * named like the notification strings passed to callback; otherwise nothing is delivered.
     * Nothing in this class reassigns it.
     */
    private static String unityObjectName = "PnSDKNotification";

    /**
     * 初始化SDK
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void initWithAppID(String unityJsonParams) {
        // Each public method passes its own name as the dispatch key, and that key must match a
        // case label in unityPort character for character. A mismatch lands in the empty default
        // branch, and the call silently does nothing.
        unityPort("initWithAppID", unityJsonParams);
    }

    /**
     * 启动SDK
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void startWithAppID(String unityJsonParams) {
        unityPort("startWithAppID", unityJsonParams);
    }

    /**
     * 登录接口
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void signIn(String unityJsonParams) {
        unityPort("signIn", unityJsonParams);
    }

    /**
     * 静默登录接口
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void muteSignIn(String unityJsonParams) {
        unityPort("muteSignIn", unityJsonParams);
    }

    /**
     * 登出接口
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void signOut(String unityJsonParams) {
        unityPort("signOut", unityJsonParams);
    }

    /**
     * 反馈接口
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void bugReport(String unityJsonParams) {
        unityPort("bugReport", unityJsonParams);
    }

    /**
     * 用户中心接口
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void userCenter(String unityJsonParams) {
        unityPort("userCenter", unityJsonParams);
    }

    /**
     * 统计接口
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void evtTrack(String unityJsonParams) {
        unityPort("evtTrack", unityJsonParams);
    }

    /**
     * 应用评价接口
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void appReview(String unityJsonParams) {
        unityPort("appReview", unityJsonParams);
    }

    /**
     * 查询商品详情
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void queryWithProducts(String unityJsonParams) {
        // The product list is not returned from this method; it arrives later in Unity as a
        // PnSDKProductsNotification message built by the listener in unityPort.
        unityPort("queryWithProducts", unityJsonParams);
    }

    /**
     * 支付指定商品
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void payWithProductID(String unityJsonParams) {
        unityPort("payWithProductID", unityJsonParams);
    }

    /**
     * 查询未被确认的订单
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void queryPendingTransaction(String unityJsonParams) {
        unityPort("queryPendingTransaction", unityJsonParams);
    }

    /**
     * 订阅商品校验，返回指定商品订阅详情
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void querySubscription(String unityJsonParams) {
        // Both this method and querySubscriptions report through the same Unity handler,
        // PnSDKQuerySubscriptionNotification, so the Unity side can tell them apart only by the
        // payload, not by the method name.
        unityPort("querySubscription", unityJsonParams);
    }

    /**
     * 查询订阅记录,返回所有订阅记录
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void querySubscriptions(String unityJsonParams) {
        unityPort("querySubscriptions", unityJsonParams);
    }

    /**
     * 创建本地推送
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void setNotification(String unityJsonParams) {
        // The date field may be a time in yyyy-MM-dd HH:mm:ss form or a positive number. unityPort
        // forwards a number to the delay overload of PnSDK.setNotification instead of the
        // absolute-time overload.
        unityPort("setNotification", unityJsonParams);
    }

    /**
     * 删除本地推送
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void deleteNotifications(String unityJsonParams) {
        unityPort("deleteNotifications", unityJsonParams);
    }

    /**
     * 展示其他页面
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void openService(String unityJsonParams) {
        unityPort("openService", unityJsonParams);
    }

    /**
     * Facebook分享图片
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void facebookFeedWithImage(String unityJsonParams) {
        unityPort("facebookFeedWithImage", unityJsonParams);
    }

    /**
     * Facebook分享文字
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void facebookFeedWithMessage(String unityJsonParams) {
        unityPort("facebookFeedWithMessage", unityJsonParams);
    }

    /**
     * Instagram分享图片
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void instagramFeedWithImage(String unityJsonParams) {
        unityPort("instagramFeedWithImage", unityJsonParams);
    }

    /**
     * 设置游戏语言
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void setLanguage(String unityJsonParams) {
        unityPort("setLanguage", unityJsonParams);
    }

    /**
     * 展示激励广告
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void showAdWithExtra(String unityJsonParams) {
        unityPort("showAdWithExtra", unityJsonParams);
    }

    /**
     * 追踪交易统计数据
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void trackTransaction(String unityJsonParams) {
        unityPort("trackTransaction", unityJsonParams);
    }

    /**
     * 上报账户统计数据
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void trackAccount(String unityJsonParams) {
        unityPort("trackAccount", unityJsonParams);
    }

    /**
     * 分享本地图片
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void feedWithFile(String unityJsonParams) {
        unityPort("feedWithFile", unityJsonParams);
    }

    /**
     * SDK信息查询接口
     *
     * @param unityJsonParams 接口参数的json字符串
     */
    public static void query(String unityJsonParams) {
        // Only the key FCMToken produces an answer, sent as PnSDKQueryResult; any other key is
        // accepted and gets no reply.
        unityPort("query", unityJsonParams);
    }

    /**
     * 接口调用，java接收到unity中定义的Method Name后统一跳转
     *
     * @param unityJsonParams unity中定义的接口参数
     */
    private static void unityPort(final String methodName, final String unityJsonParams) {
        PnLog.d(TAG, "unity调用" + methodName + "()接口，参数：" + unityJsonParams);
        // Needs UnityPlayer.currentActivity to be set. It is dereferenced directly in
        // registBroadcast and for runOnUiThread, and the same activity is captured for every PnSDK
        // call below.
        final Activity activity = UnityPlayer.currentActivity;
        // Registration happens on the calling thread before the work is posted. This means the
        // receiver is already listening when the SDK call inside the runnable can trigger one of
        // its broadcasts.
        registBroadcast(activity);
        // When Unity calls from its own thread, the runnable is queued and this method returns at
        // once. Unity learns the outcome only through later callback messages, never from a return
        // value.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts as an empty object so that a null, empty or malformed parameter string
                // still reaches the switch. Every optString below then returns an empty string
                // instead of throwing.
                JSONObject jsonObject = new JSONObject();
                try {
                    if (!TextUtils.isEmpty(unityJsonParams)) {
                        jsonObject = new JSONObject(unityJsonParams);
                    }
                } catch (JSONException e) {
                    PnLog.e(TAG, "解析Unity传递的参数发生错误：");
                    e.printStackTrace();
                }
                // Dispatches on the name supplied by the public wrapper; unknown names fall to
                // default and nothing happens.
                switch (methodName) {
                    case "initWithAppID": {
                        // Missing keys read as empty strings, so partial JSON still reaches
                        // PnSDK.initWithAppID, with "" in place of each absent field.
                        String appID = jsonObject.optString("appID");
                        String appKey = jsonObject.optString("appKey");
                        String channel = jsonObject.optString("channel");
                        String langID = jsonObject.optString("langID");
                        // The extra field must be a JSON object. When it is absent, extra stays
                        // null. When it is another type, getJSONObject throws, the error is logged
                        // and extra stays null. Either way the SDK call still runs. The same
                        // pattern recurs in the cases below.
                        Map extra = null;
                        try {
                            if (jsonObject.has("extra")) {
                                extra = toMap(jsonObject.getJSONObject("extra"));
                            }
                        } catch (Exception e) {
                            PnLog.e(TAG, "获取initWithAppID附加参数发生错误：");
                            e.printStackTrace();
                        }
                        PnSDK.initWithAppID(activity, appID, appKey, channel, langID, extra);
                    }
                    break;
                    case "startWithAppID": {
                        String appID = jsonObject.optString("appID");
                        String appKey = jsonObject.optString("appKey");
                        String channel = jsonObject.optString("channel");
                        String langID = jsonObject.optString("langID");
                        // Unlike initWithAppID, this case reads no extra object, so an extra field
                        // in the JSON is ignored.
                        PnSDK.startWithAppID(activity, appID, appKey, channel, langID);
                    }
                    break;
                    case "signIn": {
                        PnSDK.signIn(activity);
                    }
                    break;
                    case "muteSignIn": {
                        PnSDK.muteSignIn(activity);
                    }
                    break;
                    case "signOut": {
                        PnSDK.signOut(activity);
                    }
                    break;
                    case "bugReport": {
                        String svrID = jsonObject.optString("svrID");
                        String nickname = jsonObject.optString("nickname");
                        String version = jsonObject.optString("version");
                        Map extra = null;
                        try {
                            if (jsonObject.has("extra")) {
                                extra = toMap(jsonObject.getJSONObject("extra"));
                            }
                        } catch (Exception e) {
                            PnLog.e(TAG, "获取bugReport附加参数发生错误：");
                            e.printStackTrace();
                        }
                        PnSDK.bugReport(activity, svrID, nickname, version, extra);
                    }
                    break;
                    case "userCenter": {
                        String svrID = jsonObject.optString("svrID");
                        String nickname = jsonObject.optString("nickname");
                        String version = jsonObject.optString("version");
                        Map extra = null;
                        try {
                            if (jsonObject.has("extra")) {
                                extra = toMap(jsonObject.getJSONObject("extra"));
                            }
                        } catch (Exception e) {
                            PnLog.e(TAG, "获取userCenter附加参数发生错误：");
                            e.printStackTrace();
                        }
                        PnSDK.userCenter(activity, svrID, nickname, version, extra);
                    }
                    break;
                    case "evtTrack": {
                        String eventName = jsonObject.optString("eventName");
                        PnSDK.evtTrack(activity, eventName);
                    }
                    break;
                    case "appReview": {
                        String svrID = jsonObject.optString("svrID");
                        String nickname = jsonObject.optString("nickname");
                        String version = jsonObject.optString("version");
                        Map extra = null;
                        try {
                            if (jsonObject.has("extra")) {
                                extra = toMap(jsonObject.getJSONObject("extra"));
                            }
                        } catch (Exception e) {
                            PnLog.e(TAG, "获取appReview附加参数发生错误：");
                            e.printStackTrace();
                        }
                        PnSDK.appReview(activity, svrID, nickname, version, extra);
                    }
                    break;
                    case "queryWithProducts": {
                        // toList returns null when products is missing or is not an array, and
                        // that null is handed to the SDK unchanged. A present array becomes a list
                        // of its element strings.
                        List<String> products = toList(jsonObject.optJSONArray("products"));
                        PnSDK.queryWithProducts(activity, products, new IProductDetailsResponseListener() {
                            @Override
                            public void onPnProductDetailsResponse(List<ProductDetails> productDetails) {
                                // Builds {"object":[...]}, where each element is one product
                                // parsed from its toString text. A null product list still sends a
                                // message, with an empty array.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("object", productlistToJsonArray(productDetails));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callback("PnSDKProductsNotification", jsonObject.toString());
                            }
                        });
                    }
                    break;
                    case "payWithProductID": {
                        // No listener is passed here. In this class, payment outcomes reach Unity
                        // only through the PnSDKPaymentNotification and
                        // PnSDKRequestPaymentNotification broadcasts handled by the receiver.
                        String productID = jsonObject.optString("productID");
                        String svrID = jsonObject.optString("svrID");
                        String nonce = jsonObject.optString("nonce");
                        Map extra = null;
                        try {
                            if (jsonObject.has("extra")) {
                                extra = toMap(jsonObject.getJSONObject("extra"));
                            }
                        } catch (Exception e) {
                            PnLog.e(TAG, "获取payWithProductID附加参数发生错误：");
                            e.printStackTrace();
                        }
                        PnSDK.payWithProductID(activity, productID, svrID, nonce, extra);
                    }
                    break;
                    case "queryPendingTransaction": {
                        // Like the payment case, this case passes no listener, so anything it
                        // reports can reach Unity from this class only through the receiver.
                        PnSDK.queryPendingTransaction(activity);
                    }
                    break;
                    case "querySubscription": {
                        // The JSON key is productID, with a capital ID, the same key
                        // payWithProductID reads.
                        String productId = jsonObject.optString("productID");
                        PnSDK.querySubscription(activity, productId, new ISpeificPurchaseListener() {
                            @Override
                            public void onPurchaseResponse(Purchase purchase) {
                                // A null purchase becomes an empty list. Unity therefore always
                                // gets {"userInfo":[...]} holding zero or one purchase, never a
                                // missing field.
                                List<Purchase> purchases = new ArrayList<>();
                                if (purchase != null) {
                                    purchases.add(purchase);
                                }
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("userInfo", toJsonArray(purchases));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callback("PnSDKQuerySubscriptionNotification", json.toString());
                            }
                        });
                    }
                    break;
                    case "querySubscriptions":
                        // Every returned purchase goes through toJsonArray. A null list also
                        // produces a message with an empty userInfo array, not silence.
                        PnSDK.querySubscriptions(activity, new IPurchaseResponseListener() {
                            @Override
                            public void onPurchaseResponse(List<Purchase> list) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("userInfo", toJsonArray(list));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callback("PnSDKQuerySubscriptionNotification", json.toString());
                            }
                        });
                        break;
                    case "setNotification": {
                        String notificationID = jsonObject.optString("notificationID");
                        String title = jsonObject.optString("title");
                        String body = jsonObject.optString("body");
                        String date = jsonObject.optString("date");

                        Map extra = null;
                        try {
                            if (jsonObject.has("extra")) {
                                extra = toMap(jsonObject.getJSONObject("extra"));
                            }
                        } catch (Exception e) {
                            PnLog.e(TAG, "获取setNotification附加参数发生错误：");
                            e.printStackTrace();
                        }
                        // Parses with the device's default time zone and locale. An empty or
                        // differently shaped date string throws ParseException, which leaves
                        // receiveDate null for the numeric fallback.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date receiveDate = null;
                        try {
                            receiveDate = sdf.parse(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // A successful parse takes the absolute-time overload. The numeric delay
                        // path is tried only when parsing failed.
                        if (receiveDate != null) {
                            PnSDK.setNotification(notificationID, receiveDate, title, body, extra);
                        } else {
                            PnLog.e(TAG, "setNotification时间格式错误，尝试转换为long型，延迟推送。");

                            // -1 marks "no usable delay". A value that is not a number, or that is
                            // zero or negative, ends in the error log, and no notification is set.
                            long longPeriod = -1;
                            try {
                                // Going through Double accepts decimal and exponent text and
                                // truncates toward zero: "90.9" gives 90, "1e3" gives 1000, and
                                // "0.5" gives 0, which the check below rejects.
                                longPeriod = Double.valueOf(date).longValue();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (longPeriod > 0) {
                                PnSDK.setNotification(notificationID, longPeriod, title, body, extra);
                            } else {
                                PnLog.e(TAG, "setNotification延迟时间格式错误。");
                            }
                        }
                    }
                    break;
                    case "deleteNotifications": {
                        // As with products, a missing notifications array reaches the SDK as null
                        // rather than as an empty list.
                        List<String> notifications = toList(jsonObject.optJSONArray("notifications"));
                        PnSDK.deleteNotifications(notifications);
                    }
                    break;
                    case "openService": {
                        String service = jsonObject.optString("service");
                        Map extra = null;
                        try {
                            if (jsonObject.has("extra")) {
                                extra = toMap(jsonObject.getJSONObject("extra"));
                            }
                        } catch (Exception e) {
                            PnLog.e(TAG, "获取openService附加参数发生错误：");
                            e.printStackTrace();
                        }
                        PnSDK.openService(activity, service, extra);
                    }
                    break;
                    case "facebookFeedWithImage": {
                        String imagePath = jsonObject.optString("image");
                        String text = jsonObject.optString("caption");
                        Map extra = null;
                        try {
                            if (jsonObject.has("extra")) {
                                extra = toMap(jsonObject.getJSONObject("extra"));
                            }
                        } catch (Exception e) {
                            PnLog.e(TAG, "获取facebookFeedWithImage附加参数发生错误：");
                            e.printStackTrace();
                        }
                        // decodeFile returns null when the path is empty or the file cannot be
                        // decoded as an image.
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        PnSDK.facebookFeedWithImage(activity, bitmap, extra, new IFeedListener() {
                            @Override
                            public void onError(String error) {
                                // An empty or null error string counts as success. The outcome is
                                // only logged and is not sent to Unity; the message-share listener
                                // below behaves the same way.
                                if (TextUtils.isEmpty(error)) {
                                    PnLog.d(TAG, "Facebook分享图片成功");
                                } else {
                                    PnLog.d(TAG, "Facebook分享图片失败： " + error);
                                }
                            }
                        });
                    }
                    break;
                    case "facebookFeedWithMessage": {
                        String text = jsonObject.optString("text");
                        String link = jsonObject.optString("link");
                        Map extra = null;
                        try {
                            if (jsonObject.has("extra")) {
                                extra = toMap(jsonObject.getJSONObject("extra"));
                            }
                        } catch (Exception e) {
                            PnLog.e(TAG, "获取facebookFeedWithMessage附加参数发生错误：");
                            e.printStackTrace();
                        }
                        PnSDK.facebookFeedWithMessage(activity, text, link, extra, new IFeedListener() {
                            @Override
                            public void onError(String error) {
                                if (TextUtils.isEmpty(error)) {
                                    PnLog.d(TAG, "Facebook分享文字成功");
                                } else {
                                    PnLog.d(TAG, "Facebook分享文字失败： " + error);
                                }
                            }
                        });
                    }
                    break;
                    case "instagramFeedWithImage": {
                        String imagePath = jsonObject.optString("image");
                        String text = jsonObject.optString("caption");
                        Map extra = null;
                        try {
                            if (jsonObject.has("extra")) {
                                extra = toMap(jsonObject.getJSONObject("extra"));
                            }
                        } catch (Exception e) {
                            PnLog.e(TAG, "获取instagramFeedWithImage附加参数发生错误：");
                            e.printStackTrace();
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        // A null bitmap ends the whole runnable here, not just the case, so the
                        // Instagram share is never attempted and nothing is reported to Unity.
                        if (bitmap == null) {
                            PnLog.e(TAG, "获取instagramFeedWithImage图片失败");
                            return;
                        }
                        PnSDK.instagramFeedWithImage(activity, bitmap, extra);
                    }
                    break;
                    case "setLanguage": {
                        String langID = jsonObject.optString("langID");
                        PnSDK.setLanguage(langID);
                    }
                    break;
                    case "showAdWithExtra": {
                        Map extra = null;
                        try {
                            if (jsonObject.has("extra")) {
                                extra = toMap(jsonObject.getJSONObject("extra"));
                            }
                        } catch (Exception e) {
                            PnLog.e(TAG, "获取showAdWithExtra附加参数发生错误：");
                            e.printStackTrace();
                        }
                        PnSDK.showAdWithExtra(activity, extra);
                    }
                    break;
                    case "trackTransaction": {
                        String identifier = jsonObject.optString("productIdentifier");
                        String orderId = jsonObject.optString("orderId");
                        // optDouble yields 0 for a missing or non-numeric price, and the result is
                        // narrowed to float. For example, a price of 1234567.89 is stored as
                        // 1234567.9.
                        float price = 0;
                        try {
                            price = (float) jsonObject.optDouble("price", 0);
                        } catch (Exception e) {
                            PnLog.e(TAG, "统计价格捕获异常：");
                            e.printStackTrace();
                        }
                        String currencyType = jsonObject.optString("currency");
                        Map extra = null;
                        try {
                            if (jsonObject.has("extra")) {
                                extra = toMap(jsonObject.getJSONObject("extra"));
                            }
                        } catch (Exception e) {
                            PnLog.e(TAG, "获取trackTransaction附加参数发生错误：");
                            e.printStackTrace();
                        }
                        PnSDK.trackTransaction(activity, identifier, orderId, price, currencyType, extra);
                    }
                    break;
                    case "trackAccount": {
                        String accId = jsonObject.optString("accID");
                        Map extra = null;
                        try {
                            if (jsonObject.has("extra")) {
                                extra = toMap(jsonObject.getJSONObject("extra"));
                            }
                        } catch (Exception e) {
                            PnLog.e(TAG, "获取trackAccount附加参数发生错误：");
                            e.printStackTrace();
                        }
                        // Like setLanguage, this SDK call takes no activity; only the account ID
                        // and extra map are passed.
                        PnSDK.trackAccount(accId, extra);
                    }
                    break;
                    case "feedWithFile": {
                        String imagePath = jsonObject.optString("image");
                        Map extra = null;
                        try {
                            if (jsonObject.has("extra")) {
                                extra = toMap(jsonObject.getJSONObject("extra"));
                            }
                        } catch (Exception e) {
                            PnLog.e(TAG, "获取feedWithFile附加参数发生错误：");
                            e.printStackTrace();
                        }
                        // The image path is passed through as text; unlike the two image-share
                        // cases, no Bitmap is decoded here.
                        PnSDK.feedWithFile(activity, imagePath, extra);
                    }
                    break;
                    case "query": {
                        String key = jsonObject.optString("key");
                        // optString never yields null, so equals cannot throw. The comparison is
                        // case-sensitive: fcmtoken gets no reply.
                        if (key.equals("FCMToken")) {
                            String token = PnUtils.getFirebaseToken();
                            // The payload is {"object":"FCMToken","userInfo":<token>}.
                            // JSONObject.put with a null value removes the key, so a null token
                            // leaves only the object field.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("object", "FCMToken");
                                json.put("userInfo", token);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callback("PnSDKQueryResult", json.toString());
                        }
                    }
                    break;
                    default:
                }
            }
        });
    }

    /**
     * List<Purchase> 转 JSONArray
     */
    private static JSONArray toJsonArray(List<Purchase> purchases) {
        // A null list gives an empty array instead of null, so callers can always put the result
        // into a payload.
        JSONArray jsonArray = new JSONArray();
        if (purchases == null) {
            PnLog.d(TAG, "toJsonArray list is null");
            return jsonArray;
        }

        try {
            // Each element is the purchase's own original JSON text parsed back into an object.
            // The try wraps the whole loop, so one unparseable purchase stops the conversion and
            // the array keeps only the purchases before it.
            for (Purchase purchase : purchases) {
                JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            PnLog.e(TAG, "toJsonArray转换失败");
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Relies on ProductDetails.toString() returning JSON object text. Any other output throws
     * JSONException, which ends the loop with only the earlier products kept, as in toJsonArray.
     */
    private static JSONArray productlistToJsonArray(List<ProductDetails> productDetails) {
        JSONArray jsonArray = new JSONArray();
        if (productDetails == null) {
            PnLog.d(TAG, "productlistToJsonArray list is null");
            return jsonArray;
        }
        try {
            for (ProductDetails productDetail : productDetails) {
                JSONObject jsonObject = new JSONObject(productDetail.toString());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            PnLog.e(TAG, "productlistToJsonArray转换失败");
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * jsonObject转Map
     */
    private static Map toMap(JSONObject jsonObject) {
        // Makes a shallow copy: top-level keys map to their org.json values, so nested objects and
        // arrays stay JSONObject and JSONArray rather than becoming Maps and Lists. Iteration
        // order follows HashMap, not the order of the JSON text.
        Map mapObj = new HashMap();
        Iterator<String> keysIterator = jsonObject.keys();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            try {
                // get cannot fail for a key taken from keys(), so the catch only logs. A failing
                // key would simply be left out of the map.
                mapObj.put(key, jsonObject.get(key));
            } catch (JSONException e) {
                PnLog.e(TAG, "jsonObject转Map失败");
                e.printStackTrace();
            }
        }
        return mapObj;
    }

    /**
     * jsonArray转List
     */
    private static List<String> toList(JSONArray jsonArray) {
        // A null array gives null rather than an empty list; an empty array gives an empty list.
        if (jsonArray == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        // An element that getString cannot convert is logged and skipped, so the list can be
        // shorter than the array.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                list.add(jsonArray.getString(i));
            } catch (JSONException e) {
                PnLog.e(TAG, "jsonArray转List失败");
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * java 回调 unity 方法
     *
     * @param methodName method
     * @param outString  回调参数
     */
    private static void callback(String methodName, String outString) {
        PnLog.d(TAG, "回调Unity方法：" + methodName + " 参数：" + outString);
        // Every result for Unity passes through here. UnitySendMessage calls the method named by
        // methodName on the GameObject unityObjectName, with outString as its single string
        // argument.
        UnityPlayer.UnitySendMessage(unityObjectName, methodName, outString);
    }

    /**
     * Holds the application context the receiver is registered on. It is null until the first
     * bridge call, then compared by reference to skip further registration.
     */
    private static Context registeredContext;

    /**
     * A single static receiver for the whole process turns four SDK broadcast actions into Unity
     * callbacks with the same names as the actions. The checks are separate ifs, but an intent
     * carries one action, so at most one branch runs.
     */
    static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PnLog.d(TAG, "接收到广播：" + action);
            if (TextUtils.equals(action, "PnSDKPassportNotification")) {
                // A null account map is reported as an empty-string payload, not as JSON, so the
                // Unity handler must treat empty text as "not signed in".
                Map userInfo = PnSDK.getAccountInfo();
                if (userInfo == null) {
                    PnLog.w(TAG, "账户没登录");
                    callback("PnSDKPassportNotification", "");
                    return;
                }

                // These casts fix the map's contract: uid, jwt, idmd5 and aa-status must be
                // Strings or null, and age and guest must be non-null Integers. Unboxing null or
                // casting another type throws here, in onReceive.
                String uid = (String) userInfo.get("uid");
                String jwt = (String) userInfo.get("jwt");
                int age = (Integer) userInfo.get("age");
                String idmd5 = (String) userInfo.get("idmd5");
                String aa_status = (String) userInfo.get("aa-status");
                int guest = (Integer) userInfo.get("guest");

                // Sends {"userInfo":{...}} with the six fields. A null String field is removed by
                // put rather than written as JSON null, so Unity may see fewer keys.
                JSONObject userInfoJson = new JSONObject();
                JSONObject resultJson = new JSONObject();
                try {
                    userInfoJson.put("uid", uid);
                    userInfoJson.put("jwt", jwt);
                    userInfoJson.put("age", age);
                    userInfoJson.put("idmd5", idmd5);
                    userInfoJson.put("aa-status", aa_status);
                    userInfoJson.put("guest", guest);

                    resultJson.put("userInfo", userInfoJson);
                } catch (JSONException e) {
                    PnLog.e(TAG, "json化账户信息发生错误：");
                    e.printStackTrace();
                }
                callback("PnSDKPassportNotification", resultJson.toString());
            }
            if (TextUtils.equals(action, "PnSDKPaymentNotification")) {
                // Each extra may be absent. A null value is dropped from userInfoJson, so the
                // payload has between zero and four keys.
                String productId = intent.getStringExtra("productid");
                String nonce = intent.getStringExtra("nonce");
                String orderId = intent.getStringExtra("orderid");
                String transactionId = intent.getStringExtra("transactionid");

                // An empty productid is treated as a failed payment, but only in the log. The same
                // payload shape is sent either way, so Unity must check productid itself.
                if (!TextUtils.isEmpty(productId)) {
                    Log.d(TAG, "广播接收，充值成功 " + productId);
                } else {
                    Log.d(TAG, "广播接收，充值失败，productid is empty!");
                }

                JSONObject userInfoJson = new JSONObject();
                JSONObject resultJson = new JSONObject();
                try {
                    userInfoJson.put("productid", productId);
                    userInfoJson.put("nonce", nonce);
                    userInfoJson.put("orderid", orderId);
                    userInfoJson.put("transactionid", transactionId);

                    resultJson.put("userInfo", userInfoJson);
                } catch (JSONException e) {
                    PnLog.e(TAG, "json化充值结果发生错误：");
                    e.printStackTrace();
                }
                callback("PnSDKPaymentNotification", resultJson.toString());
            }
            if (TextUtils.equals(action, "PnSDKRequestPaymentNotification")) {
                String productId = intent.getStringExtra("productid");

                JSONObject resultJson = new JSONObject();
                try {
                    // userInfo holds the product id string itself, not an object. With no
                    // productid extra, the key is removed and Unity receives {}.
                    resultJson.put("userInfo", productId);
                } catch (JSONException e) {
                    PnLog.e(TAG, "json化充值请求发生错误：");
                    e.printStackTrace();
                }
                callback("PnSDKRequestPaymentNotification", resultJson.toString());
            }
            if (TextUtils.equals(action, "PnSDKAdRewardsNotification")) {
                String status = intent.getStringExtra("status");
                Log.d(TAG, "广告状态：" + status);
                // cancel, start and complete are only logged. Every status, including unknown or
                // null ones, is still forwarded below.
                if (TextUtils.equals(status, "cancel")) {
                    Log.d(TAG, "无广告，取消显示");
                }
                if (TextUtils.equals(status, "start")) {
                    Log.d(TAG, "广告显示开始");
                }
                if (TextUtils.equals(status, "complete")) {
                    Log.d(TAG, "广告显示结束");
                }
                // Defaults sent for every status other than reward are an empty label and amount
                // -1. For reward, a missing amount extra also gives -1, and a missing label is
                // dropped from the JSON.
                String label = "";
                int amount = -1;
                if (TextUtils.equals(status, "reward")) {
                    Log.d(TAG, "玩家已观看广告，需发送广告奖励");
                    label = intent.getStringExtra("label");
                    amount = intent.getIntExtra("amount", -1);
                }
                // With status reward, label coins and amount 50, the payload is
                // {"object":"reward","userInfo":{"label":"coins","amount":50}}. With status start
                // it is {"object":"start","userInfo":{"label":"","amount":-1}}.
                JSONObject resultJson = new JSONObject();
                try {
                    JSONObject userInfoJson = new JSONObject();
                    userInfoJson.put("label", label);
                    userInfoJson.put("amount", amount);
                    resultJson.put("object", status);
                    resultJson.put("userInfo", userInfoJson);
                } catch (JSONException e) {
                    PnLog.e(TAG, "json化广告状态发生错误：");
                    e.printStackTrace();
                }
                callback("PnSDKAdRewardsNotification", resultJson.toString());
            }
        }
    };

    /**
     * Registers the receiver for the four actions on the application context rather than the
     * activity, so it stays registered across activity restarts. Nothing in this class unregisters
     * it.
     */
    private static void registBroadcast(Activity activity) {
        // 每次调用都会经过这里：接收器只在应用上注册一次
        Context context = activity.getApplicationContext();
        // Compares by reference with the stored context. getApplicationContext returns the same
        // object for every activity of the process, so only the first call gets past this check.
        if (context == registeredContext) {
            return;
        }
        registeredContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction("PnSDKPassportNotification");//账户
        filter.addAction("PnSDKRequestPaymentNotification");//客户端支付请求
        filter.addAction("PnSDKPaymentNotification");//充值成功与否
        filter.addAction("PnSDKAdRewardsNotification");//广告

        // From API 26, the three-argument overload is used with RECEIVER_NOT_EXPORTED, which asks
        // the system not to deliver these actions from other apps. Older releases only have the
        // two-argument form, which takes no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
