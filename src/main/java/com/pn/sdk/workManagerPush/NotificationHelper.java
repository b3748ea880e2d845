/*
 * Posts a local notification that reopens the app's launch activity when tapped. sendNotification
 * builds the click intent, picks a small icon through getIconResource, makes sure the "pnPush"
 * channel exists on Android 8.0 and later, and then posts under an id taken from a static counter.
 * The method is synchronized so concurrent callers cannot read and advance that counter at the
 * same time.
 */
package com.pn.sdk.workManagerPush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;

public class NotificationHelper {
    private static final String TAG = "PnSDK NotificationHelper";

    /**
     * Next notification id: it starts at 1000 and rises by one per posted notification, so within
     * one process run a new notification does not replace an earlier one.
     */
    private static int nId = 1000;

    //显示通知栏点击跳转到指定Activity
    public static synchronized void sendNotification(String messageTitle, String messageBody, Bitmap bitmap) {
        PnLog.d(TAG, "发送通知。标题: " + messageTitle + " 内容: " + messageBody);

        //点击后跳转的Activity
        PackageManager packageManager = PnApplication.mPnApplication.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(PnApplication.mPnApplication.getPackageName());
        // CLEAR_TOP brings an existing instance of the launch activity forward and removes the
        // activities above it instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(PnApplication.mPnApplication, 0 /* request code */, intent, PendingIntent.FLAG_IMMUTABLE);

        String channelId = "pnPush";
        int icon = getIconResource(packageManager, intent);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(PnApplication.mPnApplication, channelId)
                        .setSmallIcon(icon)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent);

        if (bitmap != null) {
            notificationBuilder.setLargeIcon(bitmap);
        }

        NotificationManager notificationManager =
                (NotificationManager) PnApplication.mPnApplication.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel id that already exists keeps the importance the user may have
            // changed, so this runs on every call without resetting it.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Notification",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(nId, notificationBuilder.build());
        nId++;
    }

    /**
     * Resolves the small icon: first the manifest meta-data entry for the default notification
     * icon, then, when that is absent or unreadable (-1), the icon of the activity the launch
     * intent resolves to.
     */
    private static int getIconResource(PackageManager packageManager,Intent intent) {
        int resourceId = -1;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(PnApplication.mPnApplication.getPackageName(), PackageManager.GET_META_DATA);
            // getInt answers -1 for a missing key, the same value as the not-found case, so both
            // fall through to the app icon.
            resourceId = (appInfo != null && appInfo.metaData != null) ?
                    appInfo.metaData.getInt(
                            "com.google.firebase.messaging.default_notification_icon", -1
                    ) : -1;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Failed to get the icon, try to retrieve the app's icon.
        if (resourceId == -1) {
            PnLog.d(TAG, "获得icon失败");
            ResolveInfo resolve = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            resourceId = resolve.getIconResource();

            PnLog.d(TAG, "AndroidManifest中没有配置meta data，,使用AppIcon");
        }


        return resourceId;
    }
}
