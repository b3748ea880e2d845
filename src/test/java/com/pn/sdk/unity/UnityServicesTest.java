/*
 * Exercises Unity bridge calls for local notifications, sharing and analytics. Helpers read all
 * log lines for one tag, install a package in the shadow package manager, and write a 4x4 PNG to
 * the external cache for sharing. Sharing is seen through ShareDialog logs or the chooser intents
 * the game starts, and tracking through each analytics tag's logs. Notifications are seen through
 * the shadow NotificationManager after the main looper clock is advanced.
 */
package com.pn.sdk.unity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Unity 的本地推送、分享和统计调用。 */
public class UnityServicesTest extends UnityGameTest {

    private String logs(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    private String image() throws Exception {
        // The file sits in the external cache, and the content URI check later expects its
        // absolute path under the file provider's root.
        File file = new File(game.getExternalCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void notificationsArePostedWhenDueUnlessDeleted() {
        // Energy gets a date string one minute ahead; the other notifications pass a number
        // instead of a date.
        String inAMinute = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 60_000));
        UnityBridge.setNotification("{\"notificationID\":\"energy\",\"title\":\"Energy\",\"body\":\"Full\",\"date\":\"" + inAMinute + "\"}");
        UnityBridge.setNotification("{\"notificationID\":\"gift\",\"title\":\"Gift\",\"body\":\"Waiting\",\"date\":\"30000\"}");
        UnityBridge.deleteNotifications("{\"notifications\":[\"gift\"]}");
        // Advancing 61 seconds passes the energy date. gift was deleted first, so only Energy is
        // posted.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Energy", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));

        // 没有 id 列表：删除全部
        UnityBridge.setNotification("{\"notificationID\":\"later\",\"title\":\"Later\",\"body\":\"Soon\",\"date\":\"5000\"}");
        // later is dropped before it can post, so the count stays at the one notification already
        // shown.
        UnityBridge.deleteNotifications("{}");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void facebookFeedsShareWhenFacebookIsInstalled() throws Exception {
        String path = image();
        UnityBridge.facebookFeedWithMessage("{\"text\":\"Join me\",\"link\":\"https://example.com/game\"}");
        idle();
        // Without the Facebook app, the message feed writes no ShareDialog line.
        assertEquals("", logs("ShareDialog"));

        install("com.facebook.katana");
        UnityBridge.facebookFeedWithMessage("{\"text\":\"Join me\",\"link\":\"https://example.com/game\"}");
        UnityBridge.facebookFeedWithImage("{\"image\":\"" + path + "\"}");
        idle();
        String shared = logs("ShareDialog");
        assertTrue(shared, shared.contains("https://example.com/game"));
        // There must be exactly two lines, one per feed, and the link must appear among them.
        assertEquals(shared, 2, shared.split("\n").length);
    }

    @Test
    public void imageFeedsHandTheFileToInstagramAndTheSystemShare() throws Exception {
        String path = image();
        install("com.instagram.android");
        // External storage is reported as mounted for both image feeds.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UnityBridge.instagramFeedWithImage("{\"image\":\"" + path + "\"}");
        UnityBridge.feedWithFile("{\"image\":\"" + path + "\"}");
        idle();

        // getNextStartedActivity() 先给最近启动的
        Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The system share is wrapped in a chooser. Its stream is a file provider URI whose path
        // is root followed by the file's absolute path.
        assertEquals("content://com.pn.sdk.fileprovider/root" + path, stream.toString());

        // The earlier Instagram share also goes through a chooser, aimed at the Instagram package
        // with a file provider URI.
        Intent instagram = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("com.pn.sdk.fileprovider", ((Uri) instagram.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // A path with no file behind it starts nothing.
        UnityBridge.feedWithFile("{\"image\":\"/no/such.png\"}");
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void instagramFeedSharesNothingWhenTheImageCannotBeWritten() throws Exception {
        File shot = new File(image());
        // The source image moves to the internal cache, and the external cache directory is
        // replaced by a plain file. The copy made for Instagram then cannot be written, so nothing
        // starts.
        File image = new File(game.getCacheDir(), shot.getName());
        File cache = game.getExternalCacheDir();
        assertTrue(shot.renameTo(image) && cache.delete() && cache.createNewFile()); // 外部缓存目录不可写
        install("com.instagram.android");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UnityBridge.instagramFeedWithImage("{\"image\":\"" + image + "\"}");
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void trackingReachesTheAnalytics() {
        UnityBridge.evtTrack("{\"eventName\":\"tutorial_done\"}");
        // The price 1.99 reaches TapDB as 199, the price times 100, with channel google.
        // trackAccount logs level 12 as the level-achieved event with value 12.0.
        UnityBridge.trackTransaction("{\"productIdentifier\":\"gem_1\",\"orderId\":\"o-1\",\"price\":1.99,\"currency\":\"USD\"}");
        UnityBridge.trackAccount("{\"accID\":\"a-1\",\"extra\":{\"level\":12}}");
        idle();
        String facebook = logs("AppEventsLogger");
        assertTrue(facebook, facebook.contains("logEvent tutorial_done"));
        assertTrue(facebook, facebook.contains("logPurchase 1.99"));
        assertTrue(facebook, facebook.contains("logEvent fb_mobile_level_achieved 12.0"));
        assertTrue(logs("TapDB"), logs("TapDB").contains("onCharge o-1 gem_1 199 USD google"));
    }
}
