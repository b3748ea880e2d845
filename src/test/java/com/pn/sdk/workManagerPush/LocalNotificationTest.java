package com.pn.sdk.workManagerPush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.pn.sdk.application.PnProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** 本地通知：到时由 WorkManager 执行 PnWorker 发出通知；删除的不发。 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    @Test
    public void notificationIsPostedWhenDueAndDeletedOneIsNot() {
        Robolectric.setupContentProvider(PnProvider.class); // 应用启动：系统创建 SDK 的 PnProvider
        Application app = RuntimeEnvironment.getApplication();
        // 宿主游戏的启动 Activity（通知点击后打开）
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName game = new ComponentName(app, "com.game.GameActivity");
        pm.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(game, launcher);

        Date due = new Date(System.currentTimeMillis() + 60_000);
        WorkManagerHelper.workEnqueue("daily", due, "Energy full", "Come back and play", null);
        WorkManagerHelper.workEnqueue("gift", 30_000L, "Gift", "A gift is waiting", null);
        WorkManagerHelper.deleteWork(Collections.singletonList("gift"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Energy full", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Come back and play", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
