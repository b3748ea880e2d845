/*
 * Checks that Unity calls open the SDK page with the right request. Each call makes the game start
 * PnMainActivity with a type extra. openedPage checks that type, builds the page, and returns the
 * JSON handed to main.html. The URL service loads the given link instead. A QR scan goes out as a
 * zxing SCAN intent, and its result comes back through PnSDK.onActivityResult.
 */
package com.pn.sdk.unity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.pn.sdk.PnSDK;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Unity 打开 SDK 的页面：用户中心、反馈、服务、网页内容、应用评价；扫码。 */
public class UnityPagesTest extends UnityGameTest {

    private static final String MAIN = "file:///android_asset/pnsdk/ui/assets/html/pages/main.html";
    private static final String ROLE = "{\"svrID\":\"s1\",\"nickname\":\"Bob\",\"version\":\"1.2\",\"extra\":{\"roleid\":\"r9\"}}";

    /** 页面收到的数据（pageData） */
    private JSONObject openedPage(String type) throws Exception {
        // peek leaves the intent in place for startedPage, which then takes it.
        assertEquals(type, shadowOf(game).peekNextStartedActivity().getStringExtra("type"));
        PnWebView web = webView(startedPage());
        assertEquals(MAIN, loadedUrl(web));
        return new JSONObject(web.getPageData());
    }

    @Test
    public void userCenterAndBugReportOpenTheirPagesForTheRole() throws Exception {
        // Both targets use the same role JSON. svrID reaches the page as srvid, and extra stays a
        // JSON object.
        for (String target : new String[]{"userCenter", "bugReport"}) {
            if (target.equals("userCenter")) {
                UnityBridge.userCenter(ROLE);
            } else {
                UnityBridge.bugReport(ROLE);
            }
            JSONObject data = openedPage(target);
            assertEquals(target, data.getString("target"));
            assertEquals("s1", data.getString("srvid"));
            assertEquals("Bob", data.getString("nickname"));
            assertEquals("r9", data.getJSONObject("extra").getString("roleid"));
        }
    }

    @Test
    public void appReviewOpensTheReviewPageNotTheLogin() throws Exception {
        UnityBridge.appReview(ROLE);
        // appReview opens the page with type and target appreview, carrying the role's server id.
        JSONObject data = openedPage("appreview");
        assertEquals("appreview", data.getString("target"));
        assertEquals("s1", data.getString("srvid"));
    }

    @Test
    public void openServiceOpensTheNamedService() throws Exception {
        UnityBridge.openService("{\"service\":\"survey\",\"extra\":{\"roleid\":\"r9\"}}");
        // The service name reaches the page as name, along with its extra object.
        JSONObject data = openedPage("openService");
        assertEquals("survey", data.getString("name"));
        assertEquals("r9", data.getJSONObject("extra").getString("roleid"));
    }

    @Test
    public void openServiceUrlShowsTheWebContent() {
        UnityBridge.openService("{\"service\":\"URL\",\"extra\":{\"url\":\"https://example.com/notice\"}}");
        idle();
        assertEquals("openUrl", shadowOf(game).peekNextStartedActivity().getStringExtra("type"));
        // For the URL service the page loads the extra url itself rather than main.html.
        assertEquals("https://example.com/notice", loadedUrl(webView(startedPage())));

        // 缺少 url 时不打开页面
        UnityBridge.openService("{\"service\":\"URL\",\"extra\":{}}");
        idle();
        // startedPage has already taken the earlier intent, so a non-null value here could only
        // come from a new start.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void scanQRCodeGivesTheScannerResultOrEmptyWithoutScanner() {
        String[] got = new String[1];
        // With no app handling the SCAN action, the callback runs at once with an empty string and
        // nothing starts.
        PnSDK.scanQRCode(game, r -> got[0] = r, null);
        assertEquals("", got[0]);
        assertNull(shadowOf(game).getNextStartedActivity());

        // 装有扫码应用：扫码结果经游戏 Activity 的 onActivityResult 转交给 SDK（如 MicaSDK）
        ComponentName scanner = new ComponentName("com.scanner", "com.scanner.ScanActivity");
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, filter);
        got[0] = null;
        PnSDK.scanQRCode(game, r -> got[0] = r, null);
        // The scan starts for result. The callback stays unset until the result is passed back
        // with the request code the SDK used.
        ShadowActivity.IntentForResult scan = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        assertNull(got[0]);
        PnSDK.onActivityResult(scan.requestCode, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "pnsdk://gift?code=7"));
        assertEquals("pnsdk://gift?code=7", got[0]);
    }
}
