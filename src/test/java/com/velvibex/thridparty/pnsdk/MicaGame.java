package com.velvibex.thridparty.pnsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Base64;

import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.application.PnProvider;
import com.pn.sdk.R;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.stub.StudioServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The game's part for MicaSDK tests: a game activity that forwards to MicaSDK, init params, and the page's part. */
public abstract class MicaGame {
    /**
     * Forwards onCreate, onDestroy and permission results to MicaSDK, as a game using it would.
     */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            MicaSDK.getInstance().onCreate(this);
        }

        @Override
        protected void onDestroy() {
            MicaSDK.getInstance().onDestroy();
            super.onDestroy();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            MicaSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** What MTSCallback.onBack gave the game, in order. */
    protected final List<MTSCallBackEventType> types = new ArrayList<>();
    /**
     * datas.get(i) belongs to types.get(i). Both lists grow together in the init callback.
     */
    protected final List<ArrayMap<MTSCallbackField, String>> datas = new ArrayList<>();
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;
    protected String server;

    @Before
    public void startGame() throws Exception {
        // The server starts first because its URL goes into params().
        server = StudioServer.start();
        PnApplication.tempCache.clear(); // PnSDK's static cache outlives a test: a new process starts empty
        // Register GameActivity as the app's launcher activity, so a lookup of the main activity
        // finds it.
        ComponentName main = new ComponentName(RuntimeEnvironment.getApplication(), GameActivity.class);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        Robolectric.setupContentProvider(PnProvider.class); // the app starts: the system creates PnSDK's provider
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void exitGame() throws Exception {
        MicaSDK.getInstance().exitGame(); // the game's own exit dialog; the next init is reported again
        ShadowLooper.idleMainLooper();
        // Destroying the activity runs MicaSDK.onDestroy through GameActivity.
        controller.pause().stop().destroy();
        // MicaSDKServicesTest stops the server in one test, so it is started again here.
        StudioServer.start();
    }

    protected ArrayMap<MTSInitParamKey, String> params() {
        ArrayMap<MTSInitParamKey, String> p = new ArrayMap<>();
        p.put(MTSInitParamKey.GAME_NAME, "mica");
        p.put(MTSInitParamKey.GAME_CHANNEL_ID, "7");
        // The account, config and pay base URLs all point at the same local studio server.
        p.put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, server);
        p.put(MTSInitParamKey.SDK_CONFIG_BASE_URL, server);
        p.put(MTSInitParamKey.SDK_PAY_BASE_URL, server);
        p.put(MTSInitParamKey.LANGUAGE_TYPE, "en");
        // EXTEND is one JSON string carrying its own keys, not separate params.
        p.put(MTSInitParamKey.EXTEND, "{\"appID\":\"1001\",\"appKey\":\"test-key\",\"channel\":\"google\"}");
        return p;
    }

    protected void init(ArrayMap<MTSInitParamKey, String> p) {
        MicaSDK.getInstance().init(activity, p, (type, data) -> {
            types.add(type);
            datas.add(data);
        });
    }

    protected void initOk() {
        init(params());
        await(MTSCallBackEventType.INIT_SUCCESS);
    }

    /** Runs the main looper (server answers come back on it) until the game got this event. */
    protected ArrayMap<MTSCallbackField, String> await(MTSCallBackEventType type) {
        // Gives up after up to 1000 rounds of 10 ms, about 10 s.
        for (int i = 0; i < 1000 && !types.contains(type); i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        // When an event repeats, lastIndexOf returns the newest data.
        int i = types.lastIndexOf(type);
        assertTrue(type + " not sent; got " + types, i >= 0);
        return datas.get(i);
    }

    /** login(): PnSDK opens its login page; the page saves the jwt and notifies the passport change. */
    protected String signInOnPage(String uid, int age) {
        // Without this wait, login within 1 s of an earlier call would be dropped as a repeat.
        tap();
        MicaSDK.getInstance().login();
        JsApi login = startedPage();
        // The payload is URL-safe Base64 with no padding or wrapping. The trailing dot leaves the
        // signature part empty.
        String jwt = "eyJhbGciOiJub25lIn0." + Base64.encodeToString(("{\"uid\":\"" + uid + "\",\"age\":" + age
                + ",\"guest\":0}").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".";
        // privateSigned is saved for this session only, while the jwt persists.
        page(login, "{\"method\":\"save\",\"key\":\"privateSigned\",\"value\":\"true\",\"persistence\":false}");
        page(login, "{\"method\":\"save\",\"key\":\"jwt\",\"value\":\"" + jwt + "\",\"persistence\":true}");
        // Only after this notice does the game get LOGIN_SUCCESS.
        page(login, "{\"method\":\"notify\",\"notice\":\"PnSDKPassportNotification\"}");
        return jwt;
    }

    /** The page PnSDK started from the game (PnMainActivity); returns the JsApi its web page calls. */
    protected JsApi startedPage() {
        ShadowLooper.idleMainLooper();
        // Robolectric does not start the PnMainActivity intent on its own, so it is built here
        // from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PnMainActivity page = Robolectric.buildActivity(PnMainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The web page calls native code through the JavaScript interface named
        // JsApi.PNSDK_NATIVE.
        return (JsApi) shadowOf((PnWebView) page.findViewById(R.id.pnWebview)).getJavascriptInterface(JsApi.PNSDK_NATIVE);
    }

    /** Runs the main looper until a dialog of this class shows. */
    protected Dialog awaitDialog(Class<? extends Dialog> c) {
        for (int i = 0; i < 1000; i++) {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked. An earlier dialog of this class is missed once
            // another one shows.
            if (c.isInstance(d) && d.isShowing()) {
                return d;
            }
            ShadowLooper.idleMainLooper();
            sleep();
        }
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** MicaSDK drops a second call of the same login/logout/pay/query within 1 s of the last one it took (lastMS): a player's next tap comes later. */
    protected static void tap() {
        // Waits until 1 s after the newest lastMS entry. With no entries the wait is negative and
        // nothing sleeps. For example, last 5000 and now 5400 give 600 ms.
        long wait = MicaSDK.getInstance().lastMS.values().stream().max(Long::compare).orElse(0L) + 1000 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What a PnSDK page sends to JsApi. */
    protected static void page(JsApi page, String json) {
        // Idling lets whatever Method posts to the main looper run before the test checks results.
        page.Method(json);
        ShadowLooper.idleMainLooper();
    }
}
