// Stand-in for Alibaba Cloud Push (com.alibaba.sdk.android.push.CloudPushService); PushServiceFactory gives it.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void setNotificationSmallIcon(int iconId);
}
