/*
 * Builds the argument Bundles for the SDK's web pages. Each public method starts a JSONObject
 * whose "target" key names the page, adds that page's fields, and build() stores it as a string
 * under "result" next to a fixed "url" of main.html, so every page loads the same HTML and is told
 * apart by target. JSONException is caught and printed inside each step, so a failing put leaves
 * out the fields after it instead of failing the call. Some methods also put a "type" key on the
 * Bundle itself.
 */
package com.pn.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.pn.sdk.utils.PnLog;
import com.pn.sdk.wrappWebview.JsApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * PnMainActivity 中 Fragment 的页面参数：
 * "url" 页面地址，"result" 注入页面的数据（pageData，"target" 为页面类型），"type" 页面类型
 */
public class PnFragmentParamsHelper {
    private static final String TAG = "PnSDK PnFragmentParamsHelper";

    /**
     * One page for every target; pages differ only in the JSON under result.
     */
    private static final String MAIN_URL = JsApi.HTML_BASE_PATH + "main.html";

    /**
     * 登录主页面
     */
    public static Bundle getMainParams() {
        // The JSON here is empty, so the main page gets no target key at all, only the Bundle type
        // "main".
        Bundle bundle = build(new JSONObject());
        bundle.putString("type", "main");
        return bundle;
    }

    /**
     * SMS and email login both use getIntentParams, which reads type and extra from the Intent.
     */
    public static Bundle getRequestSmsLoginParams(Intent intent) {
        return getIntentParams(intent);
    }

    public static Bundle getRequestEmailLoginParams(Intent intent) {
        return getIntentParams(intent);
    }

    /**
     * 权限申请页面，参数来自 Api.toRequestPermissions
     */
    public static Bundle getRequestPermissionParams(Intent intent) {
        // The Intent's type extra serves both as the JSON target and as the Bundle type.
        JSONObject json = target(intent.getStringExtra("type"));
        try {
            String[] permissions = intent.getStringArrayExtra("permissionsName");
            // A missing permissions array becomes an empty JSON array, so the key is present
            // either way.
            json.put("permissionsName", permissions == null ? new JSONArray() : new JSONArray(permissions));
            // isNecessary is false when the Intent has no such extra.
            json.put("isNecessary", intent.getBooleanExtra("isNecessary", false));
            json.put("extra", intent.getStringExtra("extra"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle bundle = build(json);
        bundle.putString("type", intent.getStringExtra("type"));
        bundle.putBoolean("openBilling", false);
        return bundle;
    }

    public static Bundle getPaymentParmas(String product, String srvid, String nonce, Map extra) {
        JSONObject json = target("payment");
        try {
            json.put("productid", product);
            json.put("srvid", srvid);
            json.put("nonce", nonce);
            putExtra(json, extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return build(json);
    }

    public static Bundle getNavigateParams(String type, String srvid, String nickName, String serType, Map extra) {
        // server() adds srvid, nickname, sertype and extra to a target JSON. Navigation and app
        // review differ only in the target string.
        return build(server(target(type), srvid, nickName, serType, extra));
    }

    public static Bundle getAppReviewParams(String srvid, String nickName, String serType, Map extra) {
        return build(server(target("appreview"), srvid, nickName, serType, extra));
    }

    public static Bundle getServiceParams(String type, String name, Map extra) {
        JSONObject json = target(type);
        try {
            json.put("name", name);
            putExtra(json, extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return build(json);
    }

    /**
     * 第三方授权后请求登录：type 登录方式，extra 授权得到的 openid/token，gargs 附加信息（如 "bind"）
     */
    public static Bundle getRequestLoginParams(String action, String type, String extra, String gargs) {
        // The JSON keys do not match the parameter names: type goes to provider, extra to openid
        // and gargs to extra. For example, ("login", "google", "tok", "bind") gives
        // {"target":"login","provider":"google","openid":"tok","extra":"bind"}.
        JSONObject json = target(action);
        try {
            json.put("provider", type);
            json.put("openid", extra);
            json.put("extra", gargs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return build(json);
    }

    private static Bundle getIntentParams(Intent intent) {
        JSONObject json = target(intent.getStringExtra("type"));
        try {
            json.put("extra", intent.getStringExtra("extra"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle bundle = build(json);
        bundle.putString("type", intent.getStringExtra("type"));
        return bundle;
    }

    private static JSONObject server(JSONObject json, String srvid, String nickName, String serType, Map extra) {
        try {
            json.put("srvid", srvid);
            json.put("nickname", nickName);
            json.put("sertype", serType);
            putExtra(json, extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * On Android, JSONObject.put with a null value removes the key, so a null target gives {}. The
     * same applies to every string put in this class, such as a missing extra.
     */
    private static JSONObject target(String target) {
        JSONObject json = new JSONObject();
        try {
            json.put("target", target);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Nests the Map's entries with new JSONObject(map); a null map adds nothing. It is declared to
     * throw so the caller's try block handles any failure.
     */
    private static void putExtra(JSONObject json, Map extra) throws JSONException {
        if (extra != null) {
            json.put("extra", new JSONObject(extra));
        }
    }

    /**
     * Every Bundle gets the same url. The whole JSON is logged, including any extra values.
     */
    private static Bundle build(JSONObject json) {
        Bundle bundle = new Bundle();
        bundle.putString("url", MAIN_URL);
        bundle.putString("result", json.toString());
        PnLog.d(TAG, "页面参数: " + json);
        return bundle;
    }
}
