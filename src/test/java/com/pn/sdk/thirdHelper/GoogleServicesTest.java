package com.pn.sdk.thirdHelper;

import static org.junit.Assert.*;

import android.app.Activity;

import com.pn.sdk.application.PnProvider;
import com.pn.sdk.utils.PnLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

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
        PnLog.DEBUG = true;
        try {
            StoreReviewHelper.openStoreReview(activity);
            ShadowLooper.idleMainLooper();
        } finally {
            PnLog.DEBUG = false;
        }
        assertTrue(ShadowLog.getLogsForTag("PnSDK StoreReviewHelper").stream().anyMatch(l -> l.msg.equals("评分结束。")));
    }
}
