/*
 * Sets up Alibaba Cloud push from the two config values alipush_id and alipush_secret, and does
 * nothing when either is empty. initCloudChannel creates the "ALI" notification channel and
 * initialises the push factory with the application singleton. It registers the device only when
 * PnUtils.isCN() is false, so in the other case registerPush must be called separately.
 * Registration stores the returned device id in PnSP under "oneToken" and reuses the Firebase
 * default notification icon from manifest meta-data. Both public methods catch Throwable, so a
 * missing push library only produces a log.
 */
package com.pn.sdk.ali.cloud;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;

public class AliCloudHelper {

    private static final String TAG = "PnSDK AliCloudHelper";

    /**
     * Steps run in order: config check, notification channel, factory init, then registration when
     * isCN() is false.
     */
    public static void initCloudChannel(final Context applicationContext) {
        // 初始化推送通道
        PnLog.d(TAG, "初始化阿里推送...");
        try {
            if (isConfig()) {
                String alipushId = PnConfigParameterUtil.getConfig("alipush_id");
                String alipushSecret = PnConfigParameterUtil.getConfig("alipush_secret");
                //配置通道
                createNotificationChannel(applicationContext);

                // The SDK is given PnApplication.mPnApplication; the passed context is used only
                // to create the notification channel.
                PushInitConfig pushInitConfig = new PushInitConfig.Builder()
                        .application(PnApplication.mPnApplication)
                        .appKey(alipushId)
                        .appSecret(alipushSecret).build();
                PushServiceFactory.init(pushInitConfig);
                if (!PnUtils.isCN()) {
                    PnLog.d(TAG,
                            "国际版，注册阿里推送..国际版不应有阿里推送，这里只是为了防止特殊需求，国际版使用阿里推送");
                    registerPush();
                }
            }
        } catch (Throwable throwable) {
            PnLog.e(TAG, "初始化阿里推送>>失败！检查是否缺少包！");
            throwable.printStackTrace();
        }

    }

    /**
     * Returns false when either the id or the secret is null or empty; the log prints the id but
     * masks the secret as "***".
     */
    private static boolean isConfig() {
        boolean isConfig = true;
        String alipushId = PnConfigParameterUtil.getConfig("alipush_id");
        String alipushSecret = PnConfigParameterUtil.getConfig("alipush_secret");
        PnLog.d(TAG, "AlipushId: " + alipushId + ", AlipushSecret: "
                + (TextUtils.isEmpty(alipushSecret) ? "empty" : "***"));
        if (TextUtils.isEmpty(alipushId) || TextUtils.isEmpty(alipushSecret)) {
            PnLog.w(TAG, "没有配置，结束！");
            isConfig = false;
        }
        return isConfig;
    }

    public static void registerPush() {
        try {
            PnLog.d(TAG, "注册阿里推送...");
            // The config is checked again here because registerPush is public and can be called
            // without initCloudChannel.
            if (isConfig()) {
                final CloudPushService pushService = PushServiceFactory.getCloudPushService();
                pushService.register(PnApplication.mPnApplication, new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        PnLog.d(TAG, "注册阿里推送success！");
                        String deviceId = pushService.getDeviceId();
                        // The device id is stored only on success; on failure any earlier
                        // "oneToken" value is left unchanged.
                        PnSP.put("oneToken", deviceId);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        PnLog.e(TAG, "注册阿里推送failed! errorcode:" + errorCode
                                + ", errorMessage:" + errorMessage);
                    }
                });
                // -1 means "no icon configured", matching the default passed to getInt, so
                // setNotificationSmallIcon is skipped.
                int iconResource = -1;
                try {
                    ApplicationInfo appInfo = PnApplication.mPnApplication.getPackageManager()
                            .getApplicationInfo(PnApplication.mPnApplication.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    if (appInfo != null && appInfo.metaData != null) {
                        // Reads the same manifest meta-data key Firebase uses, so a single icon
                        // entry serves both push paths.
                        iconResource = appInfo.metaData
                                .getInt("com.google.firebase.messaging.default_notification_icon",
                                        -1);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (iconResource != -1) {
                    PnLog.d(TAG, "注册阿里推送iconResource");
                    pushService.setNotificationSmallIcon(iconResource);
                }

            }
        } catch (Throwable throwable) {
            PnLog.e(TAG, "注册阿里推送失败！检查是否缺少包！");
            throwable.printStackTrace();
        }
    }

    /*
     *  创建通知通道
     */
    private static void createNotificationChannel(Context applicationContext) {
        // 8.0及以上需要特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PnLog.d(TAG, "createNotificationChannel()");
            NotificationManager mNotificationManager = (NotificationManager) applicationContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            String id = "ALI";
            CharSequence name = "Notification";
            String description = "";
            // Android fixes a channel's importance, lights and vibration when it is first created;
            // later calls with the same "ALI" id do not change them.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // The values alternate wait and vibrate durations in milliseconds: wait 100, vibrate
            // 200, wait 300, and so on.
            mChannel.setVibrationPattern(
                    new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }
}
