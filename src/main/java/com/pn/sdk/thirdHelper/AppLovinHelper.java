/*
 * Wraps AppLovin MAX rewarded video. A singleton initializes AppLovin with a key read from string
 * resources and, once initialization finishes, creates and loads a rewarded ad for the configured
 * unit ID. The helper is the ad's own listener, so playback events become broadcasts limited to
 * the app's package, carrying a status extra of start, complete, reward or cancel. Ads reload on
 * their own after being hidden or failing to display, and load failures retry with growing delays.
 * Rewards may also be recorded in TapDB as a charge.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnLog;
import com.tds.tapdb.sdk.TapDB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppLovinHelper implements MaxRewardedAdListener {

    private final static String TAG = "PnSDK AppLovinHelper";
    /**
     * Both instance and rewardedAd are static; rewardedAd stays null until initialization
     * completes and a unit ID is configured.
     */
    private static AppLovinHelper instance = null;
    private static MaxRewardedAd rewardedAd;
    /**
     * Counts consecutive load failures to size the retry delay; onAdLoaded resets it to zero.
     */
    private int retryAttempt;
    /**
     * One Intent is shared by every broadcast, so each sender overwrites the status extra before
     * sending.
     */
    private Intent intent = new Intent("PnSDKAdRewardsNotification");

    private AppLovinHelper(Activity activity) {
        initializeSdk(activity);
    }

    public static AppLovinHelper getInstance(Activity activity) {
        // Until an ad object exists, each call drops the old helper and runs SDK initialization
        // again.
        if (rewardedAd == null) instance = null;
        if (instance != null) return instance;
        instance = new AppLovinHelper(activity);
        return instance;
    }

    private void initializeSdk(final Activity activity) {

        int applovinKeyResId = PnHelper.getIdentifier("pn_applovin_sdk_key", "string");
        String applovinKey = PnApplication.mPnApplication.getString(applovinKeyResId);

        // With no key the SDK is never initialized, rewardedAd stays null, and showAd can only
        // broadcast cancel.
        if (TextUtils.isEmpty(applovinKey)) {
            PnLog.d(TAG,"appLovinKey is empty,不初始化AppLovinSdk.");
        }else {
            PnLog.d(TAG,"初始化AppLovinSdk");

            try{
                AppLovinSdk.getInstance(activity).setMediationProvider("max");
                // Initialization is asynchronous; the ad is created only inside this callback, so
                // nothing loads before the SDK is ready.
                AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                        PnLog.d(TAG,"Applovin SDK初始化完成，开始加载广告");
                        createRewardedAd(activity);
                    }
                });

                // These privacy flags are set after the initialization request has been issued,
                // not before it.
                AppLovinPrivacySettings.setIsAgeRestrictedUser( false, activity);
                AppLovinPrivacySettings.setHasUserConsent( false, activity);
                AppLovinPrivacySettings.setDoNotSell(false, activity);
            }catch (Exception e){
                PnLog.e(TAG,"检查是否缺少AppLovin相关的库");
                e.printStackTrace();
            }

        }
    }

    //创建视频广告
    private void createRewardedAd(Activity activity) {
        String unitId = PnConfigParameterUtil.getConfig("applovin_unit_id");
        if (TextUtils.isEmpty(unitId)) {
            PnLog.e(TAG,"广告单元ID(applovin_unit_id)没有配置。");
            return;
        }
        PnLog.v(TAG, "广告单元ID: " + unitId);

        rewardedAd = MaxRewardedAd.getInstance( unitId, activity);
        // Registering this helper routes every load, display and reward callback to the methods
        // below.
        rewardedAd.setListener(this);
        rewardedAd.loadAd();
    }

    public void showAd(){
        try{
            // When no ad is ready the receiver still gets a cancel status rather than no reply.
            if(rewardedAd != null && rewardedAd.isReady()){
                PnLog.d(TAG, "显示广告...");
                rewardedAd.showAd();
            }else {
                PnLog.d(TAG,"广告没有准备好，取消");
                intent.putExtra("status", "cancel");
                intent.setPackage(PnApplication.mPnApplication.getPackageName());
                PnApplication.mPnApplication.sendBroadcast(intent);
            }
        }catch (Exception e){
            PnLog.e(TAG, "显示广告发生错误,检查是否缺少AppLovin相关的库");
            e.printStackTrace();
        }
    }

    public void showDebugAd(final Activity activity){
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    @Override
    public void onRewardedVideoStarted(MaxAd maxAd) {
        PnLog.d(TAG, "开始激励视频.");
        intent.putExtra("status", "start");
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd) {
        PnLog.d(TAG,"激励视频已完成.");

        intent.putExtra("status", "complete");
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);
    }

    @Override
    public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
        PnLog.d(TAG,"发放奖励.");
        String tapdb = PnConfigParameterUtil.getConfig("applovin_tapdb");
        // Any value other than exactly "false", including an unset one, enables TapDB reporting.
        if (! TextUtils.equals(tapdb, "false")) {
            boolean canInitTapdb = DataHelper.canInitTapDB();
            if (canInitTapdb){
                // Produces a 17-digit timestamp down to milliseconds.
                SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                Date curDate = new Date(System.currentTimeMillis());
                String timeStr = formater.format(curDate);
                PnLog.d(TAG,"timeStr:" + timeStr);

                // Math.random() is in [0,1), so the result falls in [100000, 999999]; for example
                // 0.5 gives (4.5+1)*100000 = 550000, always six digits.
                int randomNum = (int)((Math.random() * 9 + 1) * 100000);
                PnLog.d(TAG,"randomNum:" + randomNum);

                // Timestamp plus random part gives a 23-character order ID that is unlikely to
                // repeat.
                String uuid = timeStr + randomNum;
                PnLog.d(TAG,String.format(Locale.CHINA,"TapDB.onCharge(%s, iap_applovin_reward, 2, USD, applovin)", uuid ));

                // The charge is fixed at 2 USD whatever amount or label the reward carries.
                TapDB.onCharge(uuid, "iap_applovin_reward", 2, "USD", "applovin");
            }
        }

        PnLog.d(TAG,"Rewarded user: " + maxReward.getAmount() + " " + maxReward.getLabel());

        // 奖励信息只放在本次广播中，不留在共用的 intent 上
        Intent rewardIntent = new Intent(intent);
        rewardIntent.putExtra("status", "reward");
        rewardIntent.putExtra("label", maxReward.getLabel());
        rewardIntent.putExtra("amount", maxReward.getAmount());
        rewardIntent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(rewardIntent);
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        PnLog.d(TAG, "onAdLoaded.");
        // Ad loaded; reset the retry counter
        retryAttempt = 0;
    }

    @Override
    public void onAdDisplayed(final MaxAd maxAd) {
        PnLog.d(TAG, "onAdDisplayed.");
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        PnLog.d(TAG, "onAdHidden.");
        // Rewarded ad is hidden. Pre-load the next ad.
        rewardedAd.loadAd();
    }

    @Override
    public void onAdClicked(final MaxAd maxAd) {
        PnLog.d(TAG, "onAdClicked.");
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
        PnLog.d(TAG, "onAdLoadFailed.send cancle");
        if (maxError != null) {
            PnLog.d(TAG, "maxError.getMessage(): " + maxError.getMessage());
            PnLog.d(TAG, "maxError.getMediatedNetworkErrorMessage(): " + maxError.getMediatedNetworkErrorMessage());
            PnLog.d(TAG, "maxError.getCode(): " + maxError.getCode());
        }

        // Retry with exponentially increasing delays, capped at 64 seconds.

        retryAttempt++;
        // The delay is 2 to the power of the attempt count, capped at 2^6; the first failure waits
        // 2000 ms, the third 8000 ms, and the sixth onward 64000 ms.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );
        // A Handler built without arguments posts to the calling thread's Looper, and the retry
        // reloads the same static ad object.
        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                rewardedAd.loadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {
        // Rewarded ad failed to display; load the next ad
        PnLog.d(TAG, "onAdDisplayFailed.");
        // The cancel status is sent before reloading so the receiver learns this showing ended
        // without a reward.
        intent.putExtra("status", "cancel");
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);
        rewardedAd.loadAd();
    }
}
