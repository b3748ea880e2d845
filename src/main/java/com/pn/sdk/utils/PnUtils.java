/*
 * Collects static helpers shared across the SDK. They cover getters that read stored values from
 * PnSP, app and device facts from the application context, config-driven checks from config.json,
 * device-id setup, permission filtering, asset reading and page actions. Most getters avoid null
 * by returning an empty string or 0 when a value is missing. Many methods reach
 * PnApplication.mPnApplication, so it must be set before they run. Mutable state here is a
 * last-login time and a weak reference to the login page, set by addSignActivity and cleared by
 * finshSignActivity.
 */
package com.pn.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pn.sdk.R;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.thirdHelper.OaidHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PnUtils {
    private static final String TAG = "PnSDK PnUtils";

    //上次发起登录的时间（秒）
    public static long lastClick = 0;

    //发起登录的页面，三方授权成功后关闭
    private static WeakReference<Activity> signActivity;

    /**
     * Receives the asset text, or null when reading fails.
     */
    public interface IReadFileContent {
        void onReadFileContent(String content);
    }

    /**
     * A null stored value becomes an empty string and any other value is turned into text; for
     * example, a stored Integer 5 becomes "5".
     */
    private static String getSPString(String key) {
        Object value = PnSP.get(key, "");
        return value == null ? "" : String.valueOf(value);
    }

    //region 参数
    public static String getAppId() {
        return getSPString(PnSP.KEY_APPID);
    }

    public static String getAppKey() {
        return getSPString(PnSP.KEY_APPKEY);
    }

    public static String getLanguage() {
        return getSPString(PnSP.KEY_LANG_ID);
    }

    public static String getChannel() {
        return getSPString(PnSP.KEY_CHNNEL);
    }

    public static String getGuid() {
        // The JWT is only parsed when one is stored, so a signed-out state returns an empty guid
        // without touching PnJwtUtil.
        if (TextUtils.isEmpty(getSPString(PnSP.KEY_JWT))) {
            return "";
        }
        // A token without a guid also gives an empty string.
        String guid = PnJwtUtil.parseJwt().getGuid();
        return guid == null ? "" : guid;
    }

    public static String getTapdbid() {
        return getSPString(PnSP.KEY_TAPDB_DEVICE_ID);
    }

    public static String getDeviceId() {
        return getSPString(PnSP.KEY_DEVICE_ID);
    }

    public static String getOAID() {
        return getSPString(PnSP.KEY_OAID);
    }

    public static String getFirebaseToken() {
        return getSPString(PnSP.KEY_FIREBASE_TOKEN);
    }

    public static String getOneToken() {
        return getSPString(PnSP.KEY_ONE_TOKEN);
    }

    /**
     * 防沉迷认证状态，页面存入临时缓存 "aa-status"，如 "restricted"
     */
    public static String getAAStatus() {
        // A missing key gives an empty string rather than null.
        String status = PnApplication.tempCache.get("aa-status");
        return status == null ? "" : status;
    }

    /**
     * 页面下发的多语言文本（PnSP "translateContent"）中 key 对应的文本，没有时返回 ""
     */
    public static String getTextTranslate(String key) {
        String content = getSPString(PnSP.KEY_TRANSLATES_CONTENT);
        // The stored text must parse as a JSON object; for example, {"ok":"OK"} with key ok
        // returns OK, and an absent key returns an empty string.
        if (!isJSONObject(content)) {
            PnLog.w(TAG, "没有多语言文本, key: " + key);
            return "";
        }
        try {
            return new JSONObject(content).optString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getPackageName() {
        // Like many helpers here, this relies on PnApplication.mPnApplication being set.
        return PnApplication.mPnApplication.getPackageName();
    }

    public static String getAppName() {
        Context context = PnApplication.mPnApplication;
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Returns null when the package cannot be found, and each caller substitutes its own default.
     */
    private static PackageInfo getPackageInfo(int flags) {
        try {
            Context context = PnApplication.mPnApplication;
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getVersion() {
        PackageInfo info = getPackageInfo(0);
        // Falls back to an empty string when either the info or its versionName is missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo(0);
        // Falls back to 0 when the package info is missing.
        return info == null ? 0 : info.versionCode;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceInfo() {
        return Build.MODEL;
    }

    /**
     * 屏幕分辨率，如 1080x1920
     */
    public static String getFbl() {
        DisplayMetrics dm = PnApplication.mPnApplication.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getSyslang() {
        // Gives a BCP 47 tag built from the default locale, such as zh-CN.
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * 应用签名的 SHA-1（Base64），即 Facebook 的 key hash
     */
    public static String getHashKey() {
        PackageInfo info = getPackageInfo(PackageManager.GET_SIGNATURES);
        // Only the first signature is hashed; with no signatures the result is an empty string.
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        try {
            Signature signature = info.signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            // NO_WRAP keeps the Base64 text on one line without a trailing newline.
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getFileproviderAuthorities() {
        // For a package com.demo.app this yields com.demo.app.fileprovider.
        return getPackageName() + ".fileprovider";
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Only Wi-Fi and mobile get their own labels; for example, ethernet is reported as other.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or a null operator name gives an empty string.
        if (tm == null || tm.getNetworkOperatorName() == null) {
            return "";
        }
        return tm.getNetworkOperatorName();
    }
    //endregion

    //region 判断
    /**
     * 国内包：config.json 中 region == "cn"
     */
    public static boolean isCN() {
        // The comparison is exact and case-sensitive, so a region of "CN" does not count.
        return TextUtils.equals(PnConfigParameterUtil.getConfig("region"), "cn");
    }

    /**
     * config.json 的 "providers"（登录方式列表）中是否有 provider
     */
    public static boolean containProvider(String provider) {
        String providers = PnConfigParameterUtil.getConfig("providers");
        // The split strips brackets, quotes, commas and whitespace; for example,
        // ["google","facebook"] yields tokens "", "google" and "facebook", and each is compared
        // exactly.
        for (String item : providers.split("[\\[\\]\",\\s]+")) {
            if (TextUtils.equals(item, provider)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSimCard() {
        TelephonyManager tm = (TelephonyManager) PnApplication.mPnApplication.getSystemService(Context.TELEPHONY_SERVICE);
        // Only a SIM in the ready state counts; an absent or locked SIM returns false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 商店内购：国内包不使用 Google/华为 内购
     */
    public static boolean supportIAP() {
        // Always the inverse of isCN.
        return !isCN();
    }

    /**
     * 是否允许通知
     */
    public static boolean fcmEnabled() {
        NotificationManager nm = (NotificationManager) PnApplication.mPnApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing notification service returns false.
        return nm != null && nm.areNotificationsEnabled();
    }

    /**
     * 私有日志（完整日志），由剪贴板口令打开
     */
    public static boolean isPrivateTrackLog() {
        // Shares the same flag as PnLog's full-output switch, so both turn on together.
        return PnLog.isOutLog;
    }

    /**
     * 国内包且已登录时执行防沉迷检查
     */
    public static boolean isAntiaddiction() {
        // Both conditions must hold; overseas builds never run the check.
        return isCN() && Api.isSigned();
    }

    public static boolean isMainProcess(Context context) {
        // From API 28 the process name comes directly from Application.getProcessName. Earlier
        // versions scan running processes for this pid, and finding nothing returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return TextUtils.equals(Application.getProcessName(), context.getPackageName());
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    // The main process name equals the package name, so a process such as pkg:push
                    // returns false.
                    return TextUtils.equals(info.processName, context.getPackageName());
                }
            }
        }
        return false;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Succeeding in the package lookup counts as installed; the not-found exception means
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            PnLog.d(TAG, packageName + " 未安装");
            return false;
        }
    }

    public static boolean isJSONObject(String str) {
        // Null or empty input returns false before any parse is tried.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            // The whole string must parse as an object, so "[1]" returns false here but true in
            // isJSONArray.
            new JSONObject(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isJSONArray(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            new JSONArray(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    //endregion

    /**
     * 屏幕方向，返回 ActivityInfo 常量：0 横屏（SCREEN_ORIENTATION_LANDSCAPE），1 竖屏
     */
    public static int getScreenOrientation(Context context) {
        // Only a landscape configuration maps to landscape; any other orientation value maps to
        // portrait.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * 敏感信息打码，只留首尾各3位
     */
    public static String replaceStar(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Strings of six characters or fewer are fully masked so no part shows; for example,
        // "abcdef" becomes "******".
        if (str.length() <= 6) {
            return "******";
        }
        // For example, "abcdefghij" becomes "abc******hij"; the mask is always six stars, whatever
        // the hidden length.
        return str.substring(0, 3) + "******" + str.substring(str.length() - 3);
    }

    /**
     * 获取设备id：优先 OAID，没有时用已保存的id，再没有时用 ANDROID_ID，最后随机 UUID。
     * 结果存入 PnSP "deviceId"（OAID 存入 "oaid"）。
     */
    public static void initDeviceId(final Activity activity, final IDeviceIdListener listener) {
        // The id arrives asynchronously through OaidHelper, so callers must wait for the listener.
        new OaidHelper(new OaidHelper.AppIdsUpdater() {
            @Override
            public void onIdsValid(String oaid) {
                PnLog.d(TAG, "initDeviceId() oaid is empty: " + TextUtils.isEmpty(oaid));
                String deviceId = oaid;
                if (!TextUtils.isEmpty(oaid)) {
                    PnSP.put(PnSP.KEY_OAID, oaid);
                } else {
                    // Reusing the saved id means a fallback id stored on an earlier run stays
                    // stable while OAID is still unavailable.
                    deviceId = getDeviceId();
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = UUID.randomUUID().toString();
                    }
                }
                // The chosen id is stored under deviceId in every branch, including when it is the
                // OAID.
                PnSP.put(PnSP.KEY_DEVICE_ID, deviceId);
                listener.onDeviceId(deviceId);
            }
        }).getDeviceIds(activity);
    }

    //region 权限
    /**
     * @return permissions 中在 AndroidManifest.xml 声明了的权限
     */
    public static List<String> checkPermissions(Activity activity, String... permissions) {
        // Declared permissions are kept in input order; undeclared ones are logged and dropped.
        List<String> list = new ArrayList<>();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none, so an empty list
            // stands in.
            List<String> declared = info.requestedPermissions == null ? new ArrayList<String>() : Arrays.asList(info.requestedPermissions);
            for (String permission : permissions) {
                if (declared.contains(permission)) {
                    list.add(permission);
                } else {
                    PnLog.w(TAG, permission + " 没有在AndroidManifest.xml中声明");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup fails before the loop runs, so this path returns an empty list.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 去掉普通权限（安装时即授予，不需要申请）
     */
    public static List<String> excludeNormalPermissions(List<String> permissions) {
        // Null input returns an empty list.
        List<String> list = new ArrayList<>();
        if (permissions == null) {
            return list;
        }
        PackageManager pm = PnApplication.mPnApplication.getPackageManager();
        for (String permission : permissions) {
            try {
                PermissionInfo info = pm.getPermissionInfo(permission, 0);
                // The mask drops extra flag bits so that only the base level is compared; a normal
                // permission carrying flags would otherwise not match.
                if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                    PnLog.d(TAG, permission + " 是普通权限");
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Permissions the system does not know are kept, so they are still requested.
                PnLog.d(TAG, permission + " 未找到权限信息，按需申请处理");
            }
            list.add(permission);
        }
        return list;
    }

    /**
     * Android 13 起申请通知权限；已授予或已被禁止时不再申请。结果由 Activity 的 onRequestPermissionsResult(50001) 处理。
     */
    public static void requestPostNotificationsPermission(Activity activity) {
        // Below API 33 there is no runtime notification permission, and a null activity makes the
        // call a no-op.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || activity == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            PnLog.d(TAG, "通知权限已授予");
            return;
        }
        // Boolean.TRUE.equals treats a missing or non-Boolean stored value as not yet refused.
        if (Boolean.TRUE.equals(PnSP.get("request_notification_over", false))) {
            PnLog.d(TAG, "通知权限已被禁止，不再申请");
            return;
        }
        // The result arrives in the activity's onRequestPermissionsResult under
        // Api.REQUEST_PERMISSION_CODE.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, Api.REQUEST_PERMISSION_CODE);
    }
    //endregion

    //region assets
    private static String readAsset(Context context, String path) {
        // try-with-resources closes the stream on every path. A missing file or any read error
        // makes the method return null.
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding happens once after all bytes are read, so a UTF-8 character split across
            // 4096-byte chunks stays intact.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            PnLog.e(TAG, "读取assets文件失败: " + path);
            return null;
        }
    }

    /**
     * @return assets 中的 JSON 文本，读取失败时返回 ""
     */
    public static String getAssetsJson(String assetPath) {
        // A failed read becomes an empty string.
        String json = readAsset(PnApplication.mPnApplication, assetPath);
        return json == null ? "" : json;
    }

    /**
     * 读取 assets 中 path（后缀 ext）的全部文本，失败时回调 null
     */
    public static void readAssetWholeFileContent(Activity activity, String path, String ext, IReadFileContent callback) {
        String file = path;
        // The extension is appended only if it is not already present; for example, ("cfg/a",
        // "json") becomes cfg/a.json, ("cfg/a.json", "json") stays the same, and an empty ext
        // leaves path unchanged.
        if (!TextUtils.isEmpty(ext) && !path.endsWith("." + ext)) {
            file = path + "." + ext;
        }
        // A null activity falls back to the application context; the callback runs synchronously
        // on the calling thread.
        Context context = activity != null ? activity : PnApplication.mPnApplication;
        callback.onReadFileContent(readAsset(context, file));
    }
    //endregion

    //region 页面
    /**
     * 交给系统浏览器打开
     *
     * @param newTask 是否新开任务栈（非Activity的Context必须）
     */
    public static void startUrlByBrowser(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Only ActivityNotFoundException is caught; in that case the url is logged and nothing
        // opens.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PnLog.e(TAG, "没有可打开链接的应用: " + url);
        }
    }

    /**
     * 链接含 disable_close_btn 时隐藏关闭按钮
     */
    public static void checkCloseBtnStatus(BaseFragment fragment, String url) {
        // A null fragment or empty url leaves the close button untouched.
        if (fragment == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The marker may appear anywhere in the url, such as in a query like ?disable_close_btn=1.
        if (url.contains("disable_close_btn")) {
            PnLog.d(TAG, "链接含 disable_close_btn，隐藏关闭按钮");
            // The hidden flag is set before showCloseBtnLayout, which still runs for every
            // non-empty url.
            fragment.setHiddenClose(true);
        }
        fragment.showCloseBtnLayout(url);
    }

    /**
     * 退出游戏确认框
     */
    public static void isExitGame(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is built on the UI thread, so this can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.pn_exit_game)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PnLog.w(TAG, "确认退出游戏");
                                // Only the OK button exits; cancel has no listener and just closes
                                // the dialog.
                                exit();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }

    public static void addSignActivity(Activity activity) {
        // A weak reference lets the page be garbage collected; each call replaces the previous
        // page.
        signActivity = new WeakReference<>(activity);
    }

    public static void finshSignActivity() {
        // The reference is cleared whether or not a page was finished, so a second call does
        // nothing.
        Activity activity = signActivity == null ? null : signActivity.get();
        if (activity != null && !activity.isFinishing()) {
            PnLog.d(TAG, "关闭登录页面: " + activity);
            activity.finish();
        }
        signActivity = null;
    }

    /**
     * 退出游戏
     */
    public static void exit() {
        PnApplication.exitApp();
    }
    //endregion
}
