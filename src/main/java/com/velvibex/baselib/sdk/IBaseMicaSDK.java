/*
 * The contract a game uses to drive the SDK. It covers account, payment, tracking, permission and
 * resource actions, plus hooks forwarded from Application and Activity callbacks. Parameter maps
 * are keyed by the MTSInitParamKey and MTSPayParamKey enums.
 */
package com.velvibex.baselib.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.ArrayMap;

import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;

/**
 * Mica SDK 对游戏提供的接口
 */
public interface IBaseMicaSDK {
    /**
     * This is the only method that takes an MTSCallback. Every other action returns void.
     */
    void init(Activity activity, ArrayMap<MTSInitParamKey, String> params, MTSCallback callback);

    void userAgreement();

    void login();

    void accountSwitch();

    void pay(ArrayMap<MTSPayParamKey, String> params);

    void logout();

    void track(String eventName, ArrayMap<String, String> params);

    void exitGame();

    void realNameAuth();

    void userCenter();

    /**
     * These two Application-level hooks take a Context rather than an Activity, unlike the
     * Activity lifecycle hooks below.
     */
    void appAttachBaseContext(Context base);

    void appOnCreate(Context app);

    void onCreate(Activity activity);

    void onStart();

    void onResume();

    void onRestart();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void onWindowFocusChanged(boolean hasFocus, boolean isInMultiWindowMode);

    void openLogcat();

    void requestPermissions(String[] permissions, boolean isNecessary);

    void getGameResUrls(String version);

    void getCollectRes(String version);
}
