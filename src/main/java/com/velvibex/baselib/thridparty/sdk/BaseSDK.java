/*
 * Gives the rest of the program one entry point to the SDK: a lazily created singleton with no
 * state of its own. It forwards init, login, logout, tracking, permission, resource and language
 * calls, plus application and activity lifecycle events, to InterfaceImpl's single instance,
 * passing arguments through unchanged. Apart from isInitSuccess's boolean, the methods return
 * void, so other outcomes reach the caller by other means, such as the MTSCallback given to
 * setInitParams or the OnCheckedPlatSDKInit given to checkedPlatSDKInit.
 */
package com.velvibex.baselib.thridparty.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.ArrayMap;

import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.thridparty.repository.http.ApiMethodPlat;

public class BaseSDK {
    /**
     * The JVM initializes the holder class only on the first getInstance call, creating the one
     * instance once without explicit locking.
     */
    private static class SingleHolder {
        private static final BaseSDK INSTANCE = new BaseSDK();
    }

    public static BaseSDK getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private BaseSDK() {
    }

    /**
     * Hands over the activity, the init parameters keyed by MTSInitParamKey, the API method choice
     * and the callback in one call; BaseSDK keeps none of them.
     */
    public void setInitParams(final Activity activity, final ArrayMap<MTSInitParamKey, String> params, final ApiMethodPlat apiMethod, MTSCallback callback) {
        InterfaceImpl.getInstance().setInitParams(activity, params, apiMethod, callback);
    }

    public void initWithNoPrivacyProtocol() {
        InterfaceImpl.getInstance().initWithNoPrivacyProtocol();
    }

    /**
     * The listener is passed on as given; BaseSDK neither invokes nor stores it.
     */
    public void checkedPlatSDKInit(final InterfaceImpl.OnCheckedPlatSDKInit onChecked) {
        InterfaceImpl.getInstance().checkedPlatSDKInit(onChecked);
    }

    public boolean isInitSuccess() {
        return InterfaceImpl.getInstance().isInitSuccess();
    }

    public void userAgreement() {
        InterfaceImpl.getInstance().userAgreement();
    }

    /**
     * Takes the third-party user as a JSON object plus the account string and forwards both
     * unchanged.
     */
    public void login(final JsonObject thirdUserJb, String thirdAccount) {
        InterfaceImpl.getInstance().login(thirdUserJb, thirdAccount);
    }

    public void logout() {
        InterfaceImpl.getInstance().logout();
    }

    public void exitGame() {
        InterfaceImpl.getInstance().exitGame();
    }

    public void track(String eventName, ArrayMap<String, String> params) {
        InterfaceImpl.getInstance().track(eventName, params);
    }

    public void createOrder(final ArrayMap<MTSPayParamKey, String> payParams, String state, final InterfaceImpl.OnCreateOrder onCreateOrder) {
        // not implemented
    }

    /**
     * Unlike the activity hooks below, these two take a plain Context rather than an Activity.
     */
    public void appAttachBaseContext(Context context) {
        InterfaceImpl.getInstance().appAttachBaseContext(context);
    }

    public void appOnCreate(final Context context) {
        InterfaceImpl.getInstance().appOnCreate(context);
    }

    /**
     * Only this hook receives the Activity; the hooks from onStart to onDestroy pass no arguments.
     */
    public void onCreate(final Activity activity) {
        InterfaceImpl.getInstance().onCreate(activity);
    }

    public void onStart() {
        InterfaceImpl.getInstance().onStart();
    }

    public void onResume() {
        InterfaceImpl.getInstance().onResume();
    }

    public void onRestart() {
        InterfaceImpl.getInstance().onRestart();
    }

    public void onPause() {
        InterfaceImpl.getInstance().onPause();
    }

    public void onStop() {
        InterfaceImpl.getInstance().onStop();
    }

    public void onDestroy() {
        InterfaceImpl.getInstance().onDestroy();
    }

    /**
     * The request code, result code and intent are forwarded exactly as received from the activity
     * callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        InterfaceImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(final Intent intent) {
        InterfaceImpl.getInstance().onNewIntent(intent);
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        InterfaceImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        InterfaceImpl.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Forwards two flags in one call: the focus state and the multi-window state.
     */
    public void onWindowFocusChanged(boolean hasFocus, boolean isInMultiWindowMode) {
        InterfaceImpl.getInstance().onWindowFocusChanged(hasFocus, isInMultiWindowMode);
    }

    public void openLogcat() {
        InterfaceImpl.getInstance().openLogcat();
    }

    /**
     * isNecessary is forwarded alongside the permission names; how it is handled lies in
     * InterfaceImpl.
     */
    public void requestPermissions(String[] permissions, boolean isNecessary) {
        InterfaceImpl.getInstance().requestPermissions(permissions, isNecessary);
    }

    /**
     * The version string is forwarded as is, and nothing is returned here.
     */
    public void getGameResUrls(String version) {
        InterfaceImpl.getInstance().getGameResUrls(version);
    }

    public void getCollectRes(String version) {
        InterfaceImpl.getInstance().getCollectRes(version);
    }

    public void changeSDKLanguage(String language) {
        InterfaceImpl.getInstance().changeSDKLanguage(language);
    }

    /**
     * Takes the game version with a map of URLs keyed by MTSInitParamKey, the same key type used
     * by setInitParams.
     */
    public void changeSDKServer(String gameVersion, ArrayMap<MTSInitParamKey, String> urls) {
        InterfaceImpl.getInstance().changeSDKServer(gameVersion, urls);
    }
}
