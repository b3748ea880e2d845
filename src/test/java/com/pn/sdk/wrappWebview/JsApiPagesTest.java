/*
 * Acts as SDK web pages calling JsApi.Method with JSON, and checks the native effect: fragments
 * pushed or removed, activities started, dialogs, permission requests, page data and added views.
 * The tests run under Robolectric with TestHost's page shadows, and use the inherited activity,
 * app, top(), pages() and page() members. page(json) calls on the top page and page(fragment,
 * json) calls on the given one. The returned string is what that web view loaded in answer, such
 * as a URL opened in place or a resolvePromise call. Tests that start another PnMainActivity
 * assign it to activity, so later page calls act on the new one.
 */
package com.pn.sdk.wrappWebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;


import com.pn.sdk.PnSDK;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.TestHost;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnWaitFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;


/** 页面的打开、关闭、返回、等待、权限、页面数据和服务：扮演页面调用 JsApi.Method(json) */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.Pages.class)
public class JsApiPagesTest extends PageTestBase {
    @Test
    public void openPageHomepageCloseAndBack() {
        BaseFragment main = top();
        // openPage with target 302 pushes a second page that loads products.html from the SDK's
        // HTML base path and hides the first page.
        page(main, "{'method':'openPage','file':'products','target':'302','params':''}");
        BaseFragment second = top();
        assertEquals(2, pages().size());
        assertEquals(JsApi.HTML_BASE_PATH + "products.html", shadowOf(second.getPnWebview()).getLastLoadedUrl());
        assertFalse(main.isVisible());

        // homepage answers with main.html's URL and marks the page's close button hidden.
        assertEquals(JsApi.HTML_BASE_PATH + "main.html", page(second, "{'method':'homepage'}"));
        assertTrue(second.isHiddenClose());

        // close pops the second page and shows the first again. On the last page, close finishes
        // the whole activity instead.
        page(second, "{'method':'close'}");
        assertEquals(1, pages().size());
        assertTrue(main.isVisible());

        // 返回键：SDK 的本地页面弹出退出游戏确认框
        page(main, "{'method':'backNavigation'}");
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit != null && exit.isShowing());

        page(main, "{'method':'close'}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openUrlInPageNewPageOrBrowser() {
        // The target decides where a URL opens. 301 loads it in the calling page (page() returns
        // it), 302 opens it in a new top page, and 303 hands it to another app through an
        // ACTION_VIEW intent.
        BaseFragment main = top();
        assertEquals("https://example.com/a", page(main, "{'method':'open','url':'https://example.com/a','target':'301'}"));
        page(main, "{'method':'open','url':'https://example.com/b','target':'302'}");
        assertEquals("https://example.com/b", shadowOf(top().getPnWebview()).getLastLoadedUrl());
        page(main, "{'method':'open','url':'https://example.com/c','target':'303'}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/c", view.getDataString());
    }

    @Test
    public void intentLinkInAPageStartsOnlyABrowsableActivity() {
        WebView web = top().getPnWebview();
        // A minimal request: main frame, GET, with a user gesture, no redirect and no headers.
        WebResourceRequest link = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("intent://open#Intent;scheme=pnsdk;component=com.pn.sdk/com.taptap.sdk.TapLoginActivity;end"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // The page's WebViewClient must take over this intent: link (return true) and start the
        // parsed intent with its explicit component removed and the BROWSABLE category added, so
        // only browser-reachable activities can receive it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNull(started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void waitShowsAnOverlayUntilSecondsZero() {
        BaseFragment main = top();
        // wait with 10 seconds adds a PnWaitFragment on top. msg and seconds become its result
        // argument, and the page below stays visible.
        page(main, "{'method':'wait','msg':'loading','seconds':10}");
        assertEquals(2, pages().size());
        assertTrue(top() instanceof PnWaitFragment);
        assertEquals("{\"msg\":\"loading\",\"seconds\":10}", top().getArguments().getString("result"));
        assertTrue(main.isVisible());

        // 0 seconds removes the overlay. Unlike close on the last page, this must not finish the
        // activity.
        page(main, "{'method':'wait','msg':'','seconds':0}");
        assertEquals(1, pages().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permissionQueryPermitAndSettings() {
        String perm = "android.permission.POST_NOTIFICATIONS";
        // QUERY answers with the result as a string. Nothing is granted yet, and -1 is Android's
        // denied value.
        assertTrue(page("{'method':'permission','promiseId':'q.1','action':'QUERY','permission':'" + perm + "'}").contains("\"result\":\"-1\""));

        page("{'method':'permission','promiseId':'q.2','action':'PERMIT','permission':'" + perm + "'}");
        // PERMIT sends the system request for exactly that permission.
        assertEquals(perm, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(perm);
        // Grants the permission and replays the system callback with REQUEST_PERMISSION_CODE and
        // grant result 0. Once the looper runs, promise q.2 must resolve with result "0".
        activity.onRequestPermissionsResult(Api.REQUEST_PERMISSION_CODE, new String[]{perm}, new int[]{0});
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(top().getPnWebview()).getLastLoadedUrl().contains("\"result\":\"0\""));

        // SETTING ignores the permission field and opens this app's details screen for a result,
        // addressed by a package: URI.
        page("{'method':'permission','promiseId':'q.3','action':'SETTING','permission':''}");
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void pageDataReadFileAndLog() {
        // userCenter starts a new PnMainActivity. The test builds it from that intent and switches
        // activity to it, so pageData reads the user center's target and the server id s1.
        PnSDK.userCenter(activity, "s1", "Nick", "1.0", null);
        PnMainActivity userCenter = Robolectric.buildActivity(PnMainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        activity = userCenter;
        String data = page("{'method':'pageData','promiseId':'d.1'}");
        assertTrue(data, data.contains("\"target\":\"userCenter\"") && data.contains("\"srvid\":\"s1\""));

        // readFile resolves its promise with the file's content. The config read here contains
        // region global.
        assertTrue(page("{'method':'readFile','promiseId':'f.1','path':'pnsdk/config','ext':'json'}").contains("\"region\":\"global\""));

        page("{'method':'log','msg':'x'}");
        page("{'method':'errorPage','refer':'https://example.com'}");
        // Neither log nor errorPage loaded anything into the page: the last loaded URL is still
        // the readFile answer for f.1.
        assertTrue(shadowOf(top().getPnWebview()).getLastLoadedUrl().contains("f.1"));
    }

    @Test
    public void openServicePagesSettingsAndWidget() {
        // A named service starts a PnMainActivity of type TYPE_OPEN_SERVICE. Its result JSON holds
        // the name together with the fields of the extra, which is passed as a JSON string.
        page("{'method':'openService','name':'survey','extra':'{\\'roleid\\':\\'r1\\',\\'nickname\\':\\'n1\\'}'}");
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals(PnMainActivity.TYPE_OPEN_SERVICE, service.getStringExtra("type"));
        String result = service.getBundleExtra("bundle").getString("result");
        assertTrue(result, result.contains("\"name\":\"survey\"") && result.contains("\"roleid\":\"r1\""));

        // The name settings opens the app details screen instead of a page.
        page("{'method':'openService','name':'settings','extra':''}");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        // widgetForVN adds one view to the activity content when visible is true and removes it
        // when false, so the child count returns to its starting value.
        page("{'method':'openService','name':'widgetForVN','extra':'{\\'visible\\':true}'}");
        assertEquals(before + 1, content.getChildCount());
        page("{'method':'openService','name':'widgetForVN','extra':'{\\'visible\\':false}'}");
        assertEquals(before, content.getChildCount());
    }
    @Test
    public void fcmAsksForNotificationsOnlyWhenEnabled() {
        // With enable false no permission request is made at all. With true the notification
        // permission is requested.
        page("{'method':'fcm','enable':false}");
        assertNull(shadowOf(activity).getLastRequestedPermission());
        page("{'method':'fcm','enable':true}");
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void hideCloseMakesBackAskToExitTheGame() {
        page("{'method':'open','url':'https://example.com/b','target':'302'}");
        BaseFragment second = top();
        // With the close button hidden, back on an opened page asks whether to exit the game
        // instead of closing the page.
        page(second, "{'method':'hideClose','hidden':true}");
        page(second, "{'method':'backNavigation'}");
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit != null && exit.isShowing());
        assertFalse(activity.isFinishing());
        // Dismissed so the next check can tell whether back shows a new dialog.
        exit.dismiss();

        // 显示关闭按钮时，返回键关闭 SDK 页面
        page(second, "{'method':'hideClose','hidden':false}");
        page(second, "{'method':'backNavigation'}");
        // The latest dialog is still the dismissed one, so "not showing" proves no new exit dialog
        // appeared. Back closes the page and the activity finishes.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payWithProductIdOpensThePaymentPageWithTheExtra() {
        // Signs the session in first by saving privateSigned as true without persistence.
        page("{'method':'save','key':'privateSigned','value':'true','persistence':false}");
        // Opens the payment page as a PnMainActivity of type TYPE_PAYMENT. Its result JSON holds
        // productid, nonce and the roleid from the extra.
        page("{'method':'payWithProductID','productid':'gem_1','srvid':'s1','nonce':'n-1','extra':'{\\'roleid\\':\\'r1\\'}'}");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PnMainActivity.TYPE_PAYMENT, pay.getStringExtra("type"));
        String data = pay.getBundleExtra("bundle").getString("result");
        assertTrue(data, data.contains("\"productid\":\"gem_1\"") && data.contains("\"nonce\":\"n-1\"") && data.contains("\"roleid\":\"r1\""));
        // Logout clears the signed state set at the start of the test.
        page("{'method':'logout'}");
    }
}
