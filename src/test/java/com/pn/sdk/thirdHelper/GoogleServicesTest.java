/*
 * Covers StoreReviewHelper.openStoreReview in two settings. One is the in-app review flow on the
 * current device. The other is a device reporting API level 19 where only a browser handles https
 * links. Each test first starts the SDK through its PnProvider. The first test reads a debug log
 * line, and the second checks the URL of the intent the activity started.
 */
package com.pn.sdk.thirdHelper;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.pn.sdk.application.PnProvider;
import com.pn.sdk.utils.PnLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Google 应用内评分（Google 登录见 JsApiTest） */
@RunWith(RobolectricTestRunner.class)
public class GoogleServicesTest {

    @Before
    public void startApp() {
        Robolectric.setupContentProvider(PnProvider.class); // 应用启动：系统创建 SDK 的 PnProvider
    }

    @Test
    public void inAppReviewFlowCompletes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Debug logging is switched on so the end-of-review line gets written. It is switched off
        // again in finally, because the flag is static and would carry over into later tests.
        PnLog.DEBUG = true;
        try {
            StoreReviewHelper.openStoreReview(activity);
            ShadowLooper.idleMainLooper();
        } finally {
            PnLog.DEBUG = false;
        }
        assertTrue(ShadowLog.getLogsForTag("PnSDK StoreReviewHelper").stream().anyMatch(l -> l.msg.equals("评分结束。")));
    }

    @Test
    public void oldDeviceWithoutAStoreAppOpensTheStorePageInTheBrowser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers a browser activity for https VIEW intents. With activity checks on, only
        // intents it matches can start.
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // 只有浏览器，没有应用商店
        int sdk = Build.VERSION.SDK_INT;
        // The static SDK_INT is put back in finally, so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19); // Android 4.4
        try {
            StoreReviewHelper.openStoreReview(activity);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The fallback opens the Google Play details page for this app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
