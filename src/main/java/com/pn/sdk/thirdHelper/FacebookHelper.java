/*
 * Wraps the Facebook SDK for the host SDK, covering login, share dialogs and app-event reporting,
 * plus an Instagram image share sent through a system intent. A single lazily created instance
 * reads the Facebook app id from a string resource. Only when that id is non-empty does it create
 * the CallbackManager that login and both share dialogs register on. Login and share callbacks
 * fire only after the host activity forwards its results to onActivityResult, which hands Facebook
 * request codes to that manager. Every event method returns early when the app id is empty and
 * otherwise builds a fresh AppEventsLogger bound to that id; some also skip events that
 * PnEventHelper reports as already tracked.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;

public class FacebookHelper {
    private static final String TAG = "PnSDK FacebookHelper";

    private ProfileTracker profileTracker;

    /**
     * Read once in the constructor from the facebook_appid string resource; an empty value
     * disables the callback manager, getVersion and every event method.
     */
    private String facebookAppId;


    /**
     * Created on the first getInstance call and kept in this static field afterwards.
     */
    private static FacebookHelper instance = null;

    /**
     * Null when the app id is empty or when creating it threw. Login and both share dialogs
     * register their callbacks on it, and onActivityResult feeds it the results.
     */
    private CallbackManager callbackManager;

    public static FacebookHelper getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new FacebookHelper();
        return instance;

    }


    private FacebookHelper() {
        // Looks the resource up by name and type through PnHelper rather than through a compiled
        // resource reference.
        facebookAppId = PnApplication.mPnApplication.getString(PnHelper.getIdentifier("facebook_appid",
                "string"));
        if (!TextUtils.isEmpty(facebookAppId)) {
            try {

                PnLog.v(TAG, "facebook create callbackManager.");
                callbackManager = CallbackManager.Factory.create();

                // Any Throwable here, including a missing SDK class, is caught, so construction
                // still succeeds with callbackManager possibly left null.
                FacebookSdk.setAutoLogAppEventsEnabled(true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the id from PnConfigParameterUtil, which is a different source from the resource
     * behind facebookAppId, so the two values can differ.
     */
    public static String getFacebookAppId() {
        return PnConfigParameterUtil.getConfig("facebook_appid");
    }


    public String getVersion() {
        // Returns an empty string when no app id is set, and also when the SDK call throws.
        if (TextUtils.isEmpty(this.facebookAppId)) {
            PnLog.w(TAG, "facebookAppId is empty, getVersion false! ");
            return "";
        }
        String version = "";
        try {
            version = FacebookSdk.getSdkVersion();
            PnLog.d_out(TAG, "FacebookSdk version: " + version);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * Reports through exactly one listener call: on success the second argument is the Facebook
     * user id and the other strings are empty; on failure the last argument carries the message,
     * which is empty on cancel.
     */
    public void login(Activity ctx, final ILoginListener listener) {
        PnLog.d(TAG, "Facebook 开始登录...");

        try {

            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

            // A valid, unexpired token with a cached profile skips the dialog and returns the
            // profile id at once. A valid token with no cached profile falls through to a fresh
            // login.
            if (isLoggedIn) {
                Profile profile = Profile.getCurrentProfile();
                if (profile != null) {
                    String uId = profile.getId();
                    listener.onLoginResult(true, uId, "", "", "");
                    return;
                }
            }

            // The callback is registered before login starts because the result arrives later,
            // through onActivityResult and callbackManager.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (loginResult == null || loginResult.getAccessToken() == null) {
                        PnLog.e(TAG, "Facebook登录结束，获取AccessToken异常!");
                        listener.onLoginResult(false, "", "", "",
                                "Facebook获取AccessToken异常！");

                        // LoginManager.logOut clears the current token, so the next login does not
                        // take the cached-token path.
                        logout();
                        return;
                    }

                    PnLog.d(TAG, "Facebook登录成功。");

                    String userId = loginResult.getAccessToken().getUserId();
                    // The token string is reported as empty, so only the user id leaves this
                    // method.
                    String accessToken = "";
                    PnLog.d(TAG, "userId: " + userId + "  accessToken: " + accessToken);

                    listener.onLoginResult(true, userId, accessToken, "", "");
                }

                @Override
                public void onCancel() {
                    PnLog.d(TAG, "Facebook取消登录。");
                    listener.onLoginResult(false, "", "", "", "");
                }

                @Override
                public void onError(FacebookException error) {
                    PnLog.e(TAG, "Fabcebook登录发送错误: " + error.toString());
                    if (error != null) {
                        listener.onLoginResult(false, "", "", "",
                                error.getMessage());
                    } else {
                        listener.onLoginResult(false, "", "", "", "Facebook 登录错误！");
                    }

                    // Drops any current token after a failed login so a stale session is not
                    // reused by the shortcut above.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
            });

            // Requests only the public_profile read permission.
            LoginManager.getInstance().logInWithReadPermissions(ctx,
                    Arrays.asList("public_profile"));
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure while setting up the login turns into a single failed result with a
            // generic message.
            listener.onLoginResult(false, "", "", "", "Facebook 登录错误！");
        }
    }

    /**
     * Must be called from the host activity's onActivityResult, because it is the only path in
     * this class through which login and share callbacks receive their results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PnLog.d(TAG, "Facebook结果回调,requestCode:" + requestCode);
        // Returns before touching the manager when there is no app id or the SDK has not been
        // initialized.
        if (TextUtils.isEmpty(facebookAppId) || !FacebookSdk.isInitialized()) {
            PnLog.e(TAG, "onActivityResult(), facebookAppId is empty, or facebook not initialized! facebookAppId: "
                    + this.facebookAppId);
            return;
        }
        try {
            // only login and share results belong to the Facebook callback manager
            if (requestCode != CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()
                    && requestCode != CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode()) {
                PnLog.d(TAG, "onActivityResult(),not facebook login or share ,return");
                return;
            }

            // callbackManager is null when the constructor skipped or failed to create it; results
            // are then dropped.
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void logout() {
        PnLog.d(TAG, "Facebook登出。");
        try {
            LoginManager.getInstance().logOut();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a purchase event with the amount and ISO currency. All failures are logged and
     * swallowed, so payment flow callers never see an exception.
     */
    public void onPaymentSuccess(String currencyCode, float transactionAmount) {
        PnLog.d(TAG, "FacebookHelper,onPaymentSuccess: currency:" + currencyCode + " amount:" +
                transactionAmount);
        if (TextUtils.isEmpty(this.facebookAppId)) {
            PnLog.d(TAG, "FacebookAppId is empty, onPaymentSuccess return! ");
            return;
        }
        try {
            PnLog.d(TAG, "充值成功，执行上报Facebook事件。");
            AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, this.facebookAppId, null);
            // Float.toString gives the shortest decimal form, so 4.99f becomes BigDecimal 4.99
            // rather than the long binary expansion that new BigDecimal(4.99f) would give.
            BigDecimal paidPrice = new BigDecimal(Float.toString(transactionAmount));
            PnLog.d(TAG, "转换amount: " + paidPrice);
            // Currency.getInstance throws IllegalArgumentException for a code that is not ISO
            // 4217, such as "US", and NullPointerException for null; the catch logs it and no
            // purchase is sent.
            String currencyStr = Currency.getInstance(currencyCode).toString();
            PnLog.d(TAG, "转换currency: " + currencyStr);
            logger.logPurchase(paidPrice, Currency.getInstance(currencyCode));
            PnLog.d(TAG, "充值成功，完成上报Facebook事件。");
        } catch (Throwable e) {
            PnLog.e(TAG, "充值成功，执行上报Facebook事件发送错误！！");
            e.printStackTrace();
        }
    }

    public void completedRegistration() {
        if (TextUtils.isEmpty(this.facebookAppId)) {
            PnLog.d(TAG, "FacebookAppId is empty, 取消统计完成注册事件! ");
            return;
        }

        String key = "fb_mobile_complete_registration";
        // When PnEventHelper reports this key as already tracked, nothing is logged.
        if (PnEventHelper.getInstance().trackedEvent(key)) {
            PnLog.d(TAG, "取消统计完成注册事件：" + key);
            return;
        }

        try {
            PnLog.d(TAG, "执行统计完成注册事件：" + key);
            AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, this.facebookAppId, null);
            logger.logEvent(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the level-achieved event with the level as its value to sum; userId appears only in the
     * debug log. A null levelIn throws on intValue, and the catch swallows it.
     */
    public void trackAccount(String userId, Integer levelIn) {
        if (TextUtils.isEmpty(this.facebookAppId)) {
            PnLog.d(TAG, "FacebookAppId is empty, trackAccount return! ");
            return;
        }
        PnLog.d(TAG, "trackAccount: svrId:" + userId + " level:" + levelIn);
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, this.facebookAppId, null);
            String logEventName = "fb_mobile_level_achieved";
            logger.logEvent(logEventName, levelIn.intValue());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the same event as trackAccount; a level of 5 is widened and logged as
     * fb_mobile_level_achieved with value 5.0.
     */
    public void trackLevel(Integer levelIn) {
        if (TextUtils.isEmpty(this.facebookAppId)) {
            PnLog.d(TAG, "FacebookAppId is empty, trackLevel return! ");
            return;
        }
        PnLog.d(TAG, "trackAccount level:" + levelIn);
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, this.facebookAppId, null);
            String logEventName = "fb_mobile_level_achieved";
            logger.logEvent(logEventName, levelIn.intValue());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void evtCompletedTutorial() {
        if (TextUtils.isEmpty(this.facebookAppId)) {
            PnLog.d(TAG, "FacebookAppId is empty, evtCompletedTutorial return! ");
            return;
        }
        PnLog.d(TAG, "evtCompletedTutorial");

        String evtName = "fb_mobile_tutorial_completion";

        // Skipped when PnEventHelper reports the tutorial event as already tracked.
        if (PnEventHelper.getInstance().trackedEvent(evtName)) {
            PnLog.d(TAG, "evtCompletedTutorial>> 取消统计：" + evtName);
            return;
        }
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, this.facebookAppId, null);
            // Logged with a value to sum of 0.0.
            logger.logEvent(evtName, 0.0);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void evtUnlockedAchievement(String description) {
        if (TextUtils.isEmpty(this.facebookAppId)) {
            PnLog.d(TAG, "FacebookAppId is empty, evtUnlockedAchievement return! ");
            return;
        }
        PnLog.d(TAG, "Facebook UnlockedAchievement, description: " + description);
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, this.facebookAppId, null);
            // Sends two events: the standard achievement event with no value, then the description
            // itself used as an event name.
            logger.logEvent("fb_mobile_achievement_unlocked");
            logger.logEvent(description);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void evtTrackTransferred(String evtName) {
        if (TextUtils.isEmpty(this.facebookAppId)) {
            PnLog.d(TAG, "FacebookAppId is empty, evtTrackTransferred return! ");
            return;
        }
        PnLog.d(TAG, "evtTrackTransferred:" + evtName);
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication,
                    this.facebookAppId, null);
            // Logs evtName exactly as given, with no value or parameters.
            logger.logEvent(evtName);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * Shares a link with a quote through ShareDialog in automatic mode. When the Facebook app
     * package is absent it shows a translated install prompt and returns without calling the
     * listener.
     */
    public void feedWithLink(Activity ctx, String quoteValue, String shareUrl, final IFeedListener listener) {
        boolean deviceInstalled = PnUtils.isInstalled(ctx, "com.facebook.katana");

        if (!deviceInstalled) {
            PnLog.e(TAG, "Facebook没有安装！");
            PnMessage.showMessageTranslate("ALERT_INSTALL_FB");
            return;
        }

        PnLog.d(TAG, "Facebook分享链接...");
        try {
            // Initializes the SDK on demand before building content; the image share has no such
            // step.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(ctx);
            }

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(quoteValue)
                    .setContentUrl(Uri.parse(shareUrl))
                    .build();

            ShareDialog shareDialog = new ShareDialog(ctx);
            // All outcomes go through listener.onError: null means success, and "cancel" and
            // "error" mark the other two cases. The image share follows the same convention.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    listener.onError(null);
                    PnLog.d(TAG, "Facebook分享链接成功");
                }

                @Override
                public void onCancel() {
                    PnLog.d(TAG, "Facebook取消分享链接");
                    listener.onError("cancel");
                }

                @Override
                public void onError(FacebookException e) {
                    if (e != null) {
                        e.printStackTrace();
                        PnLog.d(TAG, "Facebook分享链接发生错误：" + e.toString());
                    } else {
                        PnLog.d(TAG, "Facebook分享链接发生错误");
                    }
                    listener.onError("error");
                }
            });


            // The outcome is delivered later, once onActivityResult passes the Share request code
            // to callbackManager.
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onError("error");
        }


    }


    /**
     * Shares one bitmap as a photo post, with the same install check and listener convention as
     * feedWithLink, but without initializing the SDK first.
     */
    public void facebookFeedWithImage(Activity ctx, Bitmap bitmap, final IFeedListener listener) {
        boolean deviceInstalled = PnUtils.isInstalled(ctx, "com.facebook.katana");
        if (!deviceInstalled) {
            PnLog.e(TAG, "Facebook没有安装！");
            PnMessage.showMessageTranslate("ALERT_INSTALL_FB");
            return;
        }

        PnLog.d(TAG, "Facebook分享图片...");
        try {
            SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

            ShareDialog shareDialog = new ShareDialog(ctx);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

                @Override
                public void onSuccess(Sharer.Result result) {
                    PnLog.d(TAG, "Facebook分享图片成功。");
                    listener.onError(null);
                }

                @Override
                public void onCancel() {
                    PnLog.d(TAG, "Facebook取消分享图片。");
                    listener.onError("cancel");
                }

                @Override
                public void onError(FacebookException e) {
                    e.printStackTrace();
                    if (e != null) {
                        PnLog.e(TAG, "Facebook分享图片发生错误：" + e.getMessage());
                    } else {
                        PnLog.e(TAG, "Facebook分享图片发生错误。");
                    }
                    listener.onError("error");
                }
            });
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onError("error");
        }
    }


    /**
     * Static and independent of the Facebook state: writes the bitmap to a JPEG in the app's
     * external cache, then offers it to Instagram through an ACTION_SEND chooser.
     */
    public static void instagramFeed(Activity ctx, Bitmap bitmap) {
        if (bitmap == null) {
            PnLog.e(TAG, "instagramFeed bitmap is null");
            return;
        }

        File file = null;
        FileOutputStream stream = null;
        // When external storage is not mounted, the method does nothing and shows no message.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String dir = ctx.getExternalCacheDir().toString() + "/";
            // The name is the current time in milliseconds, for example 12345.jpeg, so repeated
            // shares create separate files.
            String file_name = dir + System.currentTimeMillis() + ".jpeg";
            file = new File(file_name);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }
            PnLog.d(TAG, "instagramFeed分享文件:" + file_name);
            try {
                stream = new FileOutputStream(file);
                // Quality 100 is the highest JPEG quality. stream stays null only if opening the
                // file threw; once it has opened, the steps below run.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (stream == null) {
                PnLog.e(TAG, "instagramFeed 图片文件无法写入");
                return;
            }
            try {
                stream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


            String filePath = PnUtils.getFileproviderAuthorities();
            PnLog.d(TAG, "fileprovider Path: " + filePath);
            // The authority from PnUtils must match a FileProvider declared in the manifest whose
            // paths cover the external cache; otherwise getUriForFile throws
            // IllegalArgumentException, which propagates to the caller.
            Uri imageUri = FileProvider.getUriForFile(ctx, filePath, file);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM,
                    imageUri);
            // Restricting the package makes the chooser offer only Instagram activities.
            intent.setPackage("com.instagram.android");

            boolean deviceInstalled = PnUtils.isInstalled(ctx, "com.instagram.android");
            // Without the Instagram app, a translated install prompt is shown instead of the
            // chooser.
            if (!deviceInstalled) {
                PnLog.e(TAG, "instagram未安装！");
                PnMessage.showMessageTranslate("ALERT_INSTALL_INSTAGRAM");
                return;
            }

            ctx.startActivity(Intent.createChooser(intent, "Share to"));
        }
    }


    public void appEventNameRated() {
        if (TextUtils.isEmpty(this.facebookAppId)) {
            PnLog.d(TAG, "FacebookAppId is empty, appEventNameRated return! ");
            return;
        }
        PnLog.d(TAG, "appEventNameRated");

        String evtName = "fb_mobile_rate";

        // Skipped when PnEventHelper reports the rating event as already tracked.
        if (PnEventHelper.getInstance().trackedEvent(evtName)) {
            PnLog.d(TAG, "appEventNameRated>> 取消统计：" + evtName);
            return;
        }
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(PnApplication.mPnApplication, this.facebookAppId, null);
            // Logged with a value to sum of 0.0 and null parameters.
            logger.logEvent(evtName, 0.0, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
