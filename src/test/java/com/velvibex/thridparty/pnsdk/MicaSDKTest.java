/*
 * Exercises MicaSDK inside a Robolectric game activity supplied by MicaGame, with StudioServer
 * answering its network calls. Each test except the init-failure one starts from initOk(), then
 * drives one flow and checks the callback events recorded in types or the field map that await
 * returns for an event. Server outages come from StudioServer.stop and start, and answerNextLogin
 * scripts one login reply. Dialogs that close on their own are timed by idling the main looper.
 * Tests that destroy the activity build a new GameActivity into controller and activity
 * afterwards.
 */
package com.velvibex.thridparty.pnsdk;

import static com.velvibex.baselib.sdk.constant.MTSCallBackEventType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.ArrayMap;
import android.widget.TextView;

import com.velvibex.baselib.R;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.baselib.view.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.stub.StudioServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** MicaSDK as a game calls it: init, login and its error codes, logout, pay, the game's lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class MicaSDKTest extends MicaGame {

    @Test
    public void initGetsConfigsFromTheServer() {
        initOk();
        // Init must report exactly one callback event, not one per step.
        assertEquals(1, types.size());
    }

    @Test
    public void initFailsWithRetryDialogWhenServerDownOrParamMissing() throws Exception {
        ArrayMap<MTSInitParamKey, String> p = params();
        // Without GAME_NAME the server is up, but init must still end in INIT_FAIL.
        p.remove(MTSInitParamKey.GAME_NAME);
        init(p);
        await(INIT_FAIL);

        types.clear();
        // This second failure comes from the server being down, and it must also show a retry
        // dialog.
        StudioServer.stop();
        init(params());
        await(INIT_FAIL);
        Dialog retry = awaitDialog(OneBtnNoticeSmallBtnDialog.class);
        assertTrue(retry.isShowing());
        assertEquals(activity.getString(R.string.mts_sdk_init_fail), ((TextView) retry.findViewById(R.id.mts_notice_content)).getText().toString());

        // The server comes back before retry is pressed, so the retried init succeeds and the
        // dialog must close.
        StudioServer.start();
        retry.findViewById(R.id.mts_notice_btn).performClick();
        await(INIT_SUCCESS);
        assertFalse(retry.isShowing());

        controller.pause().stop().destroy(); // the game activity is recreated; init fails again
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        StudioServer.stop();
        init(params());
        Dialog again = awaitDialog(OneBtnNoticeSmallBtnDialog.class);
        // The new dialog must be built on the recreated activity, not on the destroyed one that
        // showed the first.
        assertEquals(activity, ((ContextWrapper) again.getContext()).getBaseContext());
    }

    @Test
    public void loginGivesTheServersUserAndLogoutItsToken() {
        initOk();
        String jwt = signInOnPage("u-42", 20);
        ArrayMap<MTSCallbackField, String> user = await(LOGIN_SUCCESS);
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(jwt))); // the session token stays out of the log
        assertEquals("u-42", user.get(MTSCallbackField.THIRD_PLAT_UID));
        // Age 20 from the page gives AGE "20" and IS_ADULT "1"; the token must be a 64-character
        // string.
        assertEquals("20", user.get(MTSCallbackField.AGE));
        assertEquals("1", user.get(MTSCallbackField.IS_ADULT));
        assertEquals(64, user.get(MTSCallbackField.TOKEN).length());

        tap();
        MicaSDK.getInstance().logout();
        // Logout must report the same token that login handed out.
        assertEquals(user.get(MTSCallbackField.TOKEN), await(LOGOUT_SUCCESS).get(MTSCallbackField.TOKEN));
    }

    @Test
    public void loginFailsOnServerClosedNoQualificationAndFrozen() {
        initOk();
        // 10005 with an opening time, 31010: a notice; LOGIN_FAIL when its button is pressed
        for (String[] answer : new String[][]{{"10005", "{\"open_time\":1700000000}"}, {"31010", null}}) {
            // Cleared each round, so the contains checks see only this answer's events.
            types.clear();
            // Scripts only the next login reply: error code, message and a data string, here null
            // for 31010.
            StudioServer.answerNextLogin(Integer.parseInt(answer[0]), "no entry", answer[1]);
            signInOnPage("u-7", 20);
            Dialog notice = awaitDialog(OneBtnNoticeSmallBtnDialog.class);
            // The failure waits for the player: no LOGIN_FAIL may arrive until the notice's button
            // is pressed.
            assertFalse(types.contains(LOGIN_FAIL));
            notice.findViewById(R.id.mts_notice_btn).performClick();
            assertTrue(answer[0], types.contains(LOGIN_FAIL));
        }
        // 10005 without a time (3 s), 31004 (4 s): a message that closes itself, then LOGIN_FAIL
        for (int[] answer : new int[][]{{10005, 3000}, {31004, 4000}}) {
            types.clear();
            StudioServer.answerNextLogin(answer[0], "no entry", "{}");
            signInOnPage("u-7", 20);
            awaitDialog(MsgDialog.class);
            // Idles to 100 ms short of the close time, for example 2900 ms for 10005, so
            // LOGIN_FAIL must not be there yet; the next 100 ms reaches 3000 ms and must bring it.
            ShadowLooper.idleMainLooper(answer[1] - 100, TimeUnit.MILLISECONDS);
            assertFalse(types.contains(LOGIN_FAIL));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertTrue(String.valueOf(answer[0]), types.contains(LOGIN_FAIL));
        }
        // Only the last round's events are left in types here, since each round clears it.
        assertFalse(types.contains(LOGIN_SUCCESS));
    }

    @Test
    public void payEndsWithThePaymentBroadcast() throws Exception {
        initOk();
        ArrayMap<MTSPayParamKey, String> pay = new ArrayMap<>();
        pay.put(MTSPayParamKey.PRODUCT_ID, "gem_1");
        // EXTRA carries the nonce that setPayBasicInfo and the payment notice repeat.
        pay.put(MTSPayParamKey.EXTRA, "nonce-1");
        pay.put(MTSPayParamKey.GAME_USER_ID, "role-1");
        pay.put(MTSPayParamKey.GAME_USER_ROLE_LEVEL, "3");
        // not signed in: PnSDK reports the payment failed
        tap();
        MicaSDK.getInstance().pay(pay);
        // No order exists yet, so ORDER_ID must come back as an empty string.
        assertEquals("", await(PAY_FAIL).get(MTSCallbackField.ORDER_ID));

        signInOnPage("u-9", 20);
        await(LOGIN_SUCCESS);
        tap();
        MicaSDK.getInstance().setPayBasicInfo("s-1", "nonce-1", null);
        Thread.sleep(100); // pay a moment later: another API, not a repeated tap
        MicaSDK.getInstance().pay(pay);
        // Idling runs the posted work that opens the payment page.
        ShadowLooper.idleMainLooper();
        assertEquals("payment", shadowOf(activity).peekNextStartedActivity().getStringExtra("type"));
        // The page sends a notify message whose data is itself a JSON string, hence the double
        // escaping; its orderid o-1 must come back as ORDER_ID.
        page(startedPage(), "{\"method\":\"notify\",\"notice\":\"PnSDKPaymentNotification\",\"data\":"
                + "\"{\\\"productid\\\":\\\"gem_1\\\",\\\"nonce\\\":\\\"nonce-1\\\",\\\"orderid\\\":\\\"o-1\\\",\\\"transactionid\\\":\\\"t-1\\\"}\"}");
        assertEquals("o-1", await(PAY_SUCCESS).get(MTSCallbackField.ORDER_ID));
    }

    @Test
    public void necessaryPermissionIsAskedAgainWhenTheGameReturnsFromSettings() {
        initOk();
        String[] camera = {Manifest.permission.CAMERA};
        // Camera is denied, and the denial is then delivered to the activity by hand as the
        // request's result.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(camera);
        MicaSDK.getInstance().requestPermissions(camera, true);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity).clearNextStartedActivities(); // the permission request
        ((AlertDialog) awaitDialog(AlertDialog.class)).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // to the settings
        ShadowLooper.idleMainLooper();
        // Settings must be opened for a result, whose request code the game forwards below.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Granted before the result is forwarded, so the check after returning from settings finds
        // the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        MicaSDK.getInstance().onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null); // the game forwards it
        // PERMISSION_IS_NECESSARY must be "1" because the request was made with true.
        assertEquals("1", await(PERMISSION_ALL_SUCCESS).get(MTSCallbackField.PERMISSION_IS_NECESSARY));
    }

    @Test
    public void lifecycleKeepsTheSDKLanguageAndDestroyUnregisters() {
        initOk(); // "en"
        Resources res = activity.getResources();
        // Three entry points the game forwards, each checked after a system language change.
        Runnable[] calls = {MicaSDK.getInstance()::onRestart, () -> MicaSDK.getInstance().onNewIntent(new Intent()),
                () -> MicaSDK.getInstance().onConfigurationChanged(res.getConfiguration())};
        for (Runnable call : calls) {
            Configuration system = res.getConfiguration();
            system.setLocale(Locale.FRENCH); // the player changed the system language
            res.updateConfiguration(system, res.getDisplayMetrics());
            call.run();
            ShadowLooper.idleMainLooper();
            // After each call and an idle main looper, the configuration must be back on the SDK's
            // "en".
            assertEquals("en", res.getConfiguration().getLocales().get(0).getLanguage());
        }
        controller.pause().stop().destroy(); // onDestroy: PnSDK's notices no longer reach the game
        // No MyBroadcastReceiver may remain registered with the application after destroy.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof MicaSDKHelper.MyBroadcastReceiver));
        controller = Robolectric.buildActivity(GameActivity.class).setup(); // the game starts again
        activity = controller.get();
    }
}
