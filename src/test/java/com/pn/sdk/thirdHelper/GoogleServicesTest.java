package com.pn.sdk.thirdHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pn.sdk.application.PnProvider;
import com.pn.sdk.utils.PnLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Google 登录：账号来自登录页交回的结果 Intent（测试扮演登录页），取消则失败；Google 应用内评分。 */
@RunWith(RobolectricTestRunner.class)
public class GoogleServicesTest {

    private final Object[] result = new Object[5];
    private final ILoginListener listener = (isSuccess, openid, idToken, email, msg) -> {
        result[0] = isSuccess;
        result[1] = openid;
        result[2] = idToken;
        result[3] = email;
        result[4] = msg;
    };

    @Before
    public void startApp() {
        Robolectric.setupContentProvider(PnProvider.class); // 应用启动：系统创建 SDK 的 PnProvider
    }

    @Test
    public void googleLoginTakesAccountFromResultAndFailsWhenCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        GoogleHelper.signIn(activity, "idtoken", listener);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        Bundle account = new Bundle();
        account.putString("id", "109876543210");
        account.putString("idToken", "id-token-from-google");
        account.putString("email", "player@example.com");
        GoogleHelper.onActivityResult(activity, 9001, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
        assertArrayEquals(new Object[]{true, "109876543210", "id-token-from-google", "player@example.com", ""}, result);

        GoogleHelper.signIn(activity, "idtoken", listener);
        GoogleHelper.onActivityResult(activity, 9001, Activity.RESULT_CANCELED, null);
        assertEquals(false, result[0]);
        assertEquals("", result[1]);
        assertEquals("", result[3]);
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
