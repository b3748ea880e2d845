/*
 * Drives MicaSDK the way a game would, on top of MicaGame's setup. Each test calls initOk first,
 * then exercises one service. It then either waits for the matching callback event or checks what
 * Robolectric recorded: started intents, logs, permission requests or the locale. The stub studio
 * server answers the network calls. MicaSDK drops a repeat of the same call made within 1 s, so
 * tap spaces calls out, and several tests check that a dropped repeat gets an empty answer or
 * starts nothing.
 */
package com.velvibex.thridparty.pnsdk;

import static com.velvibex.baselib.sdk.constant.MTSCallBackEventType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.ArrayMap;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.utils.PnSP;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.stub.StudioServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** MicaSDK as a game calls it: track, PnSDK's pages, products, permissions, game res, collect res, change server, language, exit, logcat. */
@RunWith(RobolectricTestRunner.class)
public class MicaSDKServicesTest extends MicaGame {

    @Test
    public void productsFromTheStoreGoToTheGame() throws Exception {
        initOk();
        // Gives the billing client one in-app product, gem_1, priced at 990000 micros in USD, for
        // the query to return.
        BillingClient.setTestProductDetails("{\"productId\":\"gem_1\",\"type\":\"inapp\",\"oneTimePurchaseOfferDetails\":"
                + "{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}");
        String[] got = new String[1];
        tap();
        MicaSDK.getInstance().queryWithProducts(Arrays.asList("gem_1"), s -> got[0] = s);
        // Runs the looper up to 100 times, stopping once the callback has filled got[0].
        for (int i = 0; i < 100 && got[0] == null; i++) {
            ShadowLooper.idleMainLooper();
        }
        JsonObject p = JsonParser.parseString(got[0]).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("gem_1", p.get("productId").getAsString());
        // The expected price 0.99 equals 990000 micros divided by one million. currencyCode and
        // displayPrice match the store's code and formatted price.
        assertEquals("0.99", p.get("price").getAsString());
        assertEquals("USD", p.get("currencyCode").getAsString());
        assertEquals("$0.99", p.get("displayPrice").getAsString());
        got[0] = null;
        MicaSDK.getInstance().queryWithProducts(Arrays.asList("gem_1"), s -> got[0] = s); // within 1 s: dropped, answered empty
        ShadowLooper.idleMainLooper();
        // The dropped second query still answers, but with an empty string rather than null, so
        // the caller is not left waiting.
        assertEquals("", got[0]);
        BillingClient.setTestProductDetails();
    }

    @Test
    public void requestPermissionsReportsGrantedAndRefused() {
        initOk();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MicaSDK.getInstance().requestPermissions(new String[]{Manifest.permission.CAMERA}, false);
        // Camera is already granted, so the request reports all success, and the necessary flag
        // false is reported as "0".
        assertEquals("0", await(PERMISSION_ALL_SUCCESS).get(MTSCallbackField.PERMISSION_IS_NECESSARY));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MicaSDK.getInstance().requestPermissions(new String[]{Manifest.permission.CAMERA}, false);
        // An empty result, as when the system dialog is interrupted, counts the requested
        // permission as failed.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]); // interrupted
        assertEquals("[\"android.permission.CAMERA\"]", await(PERMISSION_PART_FAIL).get(MTSCallbackField.PERMISSION_FAILED_ARR));

        // Clears the recorded events, because await would otherwise return at once on the earlier
        // PERMISSION_PART_FAIL.
        types.clear();
        datas.clear();
        MicaSDK.getInstance().requestPermissions(new String[]{Manifest.permission.CAMERA}, false);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ArrayMap<MTSCallbackField, String> data = await(PERMISSION_PART_FAIL);
        assertEquals("[\"android.permission.CAMERA\"]", data.get(MTSCallbackField.PERMISSION_FAILED_ARR));
        // An explicit denial puts CAMERA in the failed array and leaves the success array empty;
        // both are given as JSON arrays.
        assertEquals("[]", data.get(MTSCallbackField.PERMISSION_SUCCESS_ARR));
    }

    @Test
    public void gameResUrlsCollectResAndChangeServer() throws Exception {
        initOk();
        // The game res URL carries the logged-in uid, so sign-in must finish before the call.
        signInOnPage("u 5", 20);
        await(LOGIN_SUCCESS);
        MicaSDK.getInstance().getGameResUrls("1.0");
        // The uid "u 5" is form-encoded as u+5. It follows the channel id 7 from the init params
        // and type_id 1.
        assertEquals("{\"mica\":\"" + server + "res/mica?game_channel_id=7&type_id=1&u=u+5\"}",
                await(GET_GAME_RES_URLS_SUCCESS).get(MTSCallbackField.GAME_RES_URLS));

        MicaSDK.getInstance().getCollectRes("1.2");
        JsonObject res = JsonParser.parseString(await(GET_COLLECT_RES_SUCCESS).get(MTSCallbackField.COLLECT_RES)).getAsJsonObject();
        assertEquals("1.2", res.get("version").getAsString());
        // The collect res answer echoes the requested version but has no urls field.
        assertFalse(res.has("urls"));

        ArrayMap<MTSInitParamKey, String> urls = new ArrayMap<>();
        urls.put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, server);
        urls.put(MTSInitParamKey.SDK_CONFIG_BASE_URL, server);
        MicaSDK.getInstance().changeSDKServer("1.3", urls);
        // A server change reports CHANGE_SDK_SERVER_SUCCESS, but its data sits under the
        // COLLECT_RES field.
        res = JsonParser.parseString(await(CHANGE_SDK_SERVER_SUCCESS).get(MTSCallbackField.COLLECT_RES)).getAsJsonObject();
        assertEquals("1.3", res.get("version").getAsString());

        // With the stub server stopped, both calls report their fail events. MicaGame's exitGame
        // starts the server again for the next test.
        StudioServer.stop();
        MicaSDK.getInstance().getCollectRes("1.2");
        await(GET_COLLECT_RES_FAIL);
        MicaSDK.getInstance().changeSDKServer("1.3", urls);
        await(CHANGE_SDK_SERVER_FAIL);
    }

    @Test
    public void changeLanguageSwitchesTheGameAndPnSDK() {
        initOk();
        MicaSDK.getInstance().changeSDKLanguage("ja");
        ShadowLooper.idleMainLooper();
        // Switching to ja changes the locale of the game activity's resources and also stores ja
        // in PnSDK's preferences under KEY_LANG_ID.
        assertEquals(Locale.JAPANESE.getLanguage(), activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("ja", PnSP.get(PnSP.KEY_LANG_ID, ""));
    }

    @Test
    public void exitLetsTheGameShowItsDialogAndInitReportsAgain() {
        initOk();
        MicaSDK.getInstance().exitGame();
        ShadowLooper.idleMainLooper();
        // The exit event carries no data; the game is expected to show its own dialog.
        assertTrue(await(EXIT_SELF_SHOW_DIALOG).isEmpty());
        // Clears the events so the second initOk must see a new INIT_SUCCESS rather than the first
        // one.
        types.clear();
        initOk();
    }

    @Test
    public void trackReachesTheAnalytics() {
        initOk();
        MicaSDK.getInstance().track("level_up", new ArrayMap<>());
        MicaSDK.getInstance().track("", new ArrayMap<>()); // no event name: nothing tracked
        ShadowLooper.idleMainLooper();
        List<ShadowLog.LogItem> facebook = ShadowLog.getLogsForTag("AppEventsLogger");
        // Only level_up gives a line under the AppEventsLogger tag, so the call with no name was
        // skipped. The expected line is an id, then logEvent, then the event name.
        assertEquals(1, facebook.size());
        assertEquals("100000000000001 logEvent level_up", facebook.get(0).msg);
    }

    @Test
    public void bugReportUserCenterAndAppReviewOpenPnSDKsPages() {
        initOk();
        ArrayMap<String, String> extra = new ArrayMap<>();
        extra.put("vip", "3");
        tap();
        MicaSDK.getInstance().bugReport(activity, "s-1", "hero", "1.0", extra);
        assertPage(PnMainActivity.TYPE_BUGREPORT);
        MicaSDK.getInstance().bugReport(activity, "s-1", "hero", "1.0", extra); // the same within 1 s: dropped
        ShadowLooper.idleMainLooper();
        // The dropped call starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        MicaSDK.getInstance().userCenter(activity, "s-1", "hero", "1.0", extra); // another one at once
        // Dropping is per call kind, so userCenter right after bugReport still opens its page.
        assertPage(PnMainActivity.TYPE_USERCENTER);
        tap();
        MicaSDK.getInstance().appReview(activity, "s-1", "hero", "1.0", extra);
        assertPage(PnMainActivity.TYPE_APP_REVIEW);
    }

    /** PnMainActivity opens the page; srvid is the studio's server id from the configs, not the game's. */
    private void assertPage(String type) {
        // Runs the looper so the page start that the call posted has been recorded as the
        // activity's next started intent.
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PnMainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(type, page.getStringExtra("type"));
        // The bundle's result JSON holds the page type as target, srvid 7, the nickname, the
        // sertype argument 1.0 and the extra map as a nested object. The game's own server id s-1
        // does not appear.
        assertEquals("{\"target\":\"" + type + "\",\"srvid\":\"7\",\"nickname\":\"hero\",\"sertype\":\"1.0\",\"extra\":{\"vip\":\"3\"}}",
                page.getBundleExtra("bundle").getString("result"));
    }

    @Test
    public void openLogcatShowsTheSDKsDebugLog() {
        initOk();
        MicaSDK.getInstance().openLogcat();
        MicaSDK.getInstance().onNewIntent(new Intent()); // a debug line, shown only when the log is open
        ShadowLooper.idleMainLooper();
        LogU.isOpenLog = false; // as in a new process
        // openLogcat turned logging on, so the onNewIntent debug line appears among Robolectric's
        // captured logs.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "onNewIntent".equals(l.msg)));
    }
}
