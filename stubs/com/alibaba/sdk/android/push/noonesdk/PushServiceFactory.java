// Stand-in for Alibaba Cloud Push (com.alibaba.sdk.android.push.noonesdk.PushServiceFactory). There
// is no push server here: register answers on the main thread, with onFailed when init was not
// given an app, key and secret, else onSuccess; the device id is made once per install and kept in
// the app's SharedPreferences.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static PushInitConfig sConfig;
    private static String sDeviceId;

    public static void init(PushInitConfig config) {
        sConfig = config;
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public void register(Context context, CommonCallback callback) {
            final PushInitConfig config = sConfig;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (config == null || config.application == null
                        || TextUtils.isEmpty(config.appKey) || TextUtils.isEmpty(config.appSecret)) {
                    callback.onFailed("NOT_INIT", "push is not initialized with an app key and secret");
                    return;
                }
                SharedPreferences sp = config.application.getSharedPreferences("alicloud_push", Context.MODE_PRIVATE);
                String deviceId = sp.getString("deviceId", null);
                if (deviceId == null) {
                    deviceId = UUID.randomUUID().toString().replace("-", "");
                    sp.edit().putString("deviceId", deviceId).apply();
                }
                sDeviceId = deviceId;
                callback.onSuccess("success");
            });
        }

        @Override
        public String getDeviceId() {
            return sDeviceId;
        }

        @Override
        public void setNotificationSmallIcon(int iconId) {
            Log.d("CloudPushService", "notification small icon " + iconId);
        }
    };
}
