/*
 * Prompts the user to rate the app on the Play store and does nothing when PnUtils.isCN() returns
 * true. On Android 5.0 and later it asks the Play in-app review API for review info and, once that
 * task succeeds, launches the review flow on the given activity. On older versions goStoreReview
 * opens the store listing directly. Everything after the first request runs in asynchronous
 * completion listeners, so openStoreReview returns before any review UI appears.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnUtils;

public class StoreReviewHelper {

    private static final String TAG = "PnSDK StoreReviewHelper";

    /**
     * The activity must stay usable until the asynchronous flow completes, because both the flow
     * launch and the failure message later use it.
     */
    public static void openStoreReview(final Activity activity) {
        if (PnUtils.isCN()) {
            PnLog.d(TAG, "国内包不需要评分");
            return;
        }

        //only for android 5.0 above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PnLog.d(TAG, "打开Google应用内评分");
            // The manager is built from the application context; the activity is needed only later
            // to launch the flow.
            ReviewManager manager = ReviewManagerFactory.create(PnApplication.mPnApplication);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(@NonNull Task<ReviewInfo> task) {
                    // When the info request fails, a warning is logged and nothing else happens:
                    // the user sees nothing and there is no fallback to goStoreReview.
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The flow has finished.
                                if (task.isSuccessful()) {
                                    PnLog.d(TAG, "评分结束。");
                                    // A successful flow result is shown to the user as the
                                    // translated message keyed STOREVIEW_ALERT.
                                    PnMessage.showMessageTranslate("STOREVIEW_ALERT");
                                } else {
                                    PnLog.e(TAG, "评分异常。");
                                    // The user is shown only an exception's message; a failed task
                                    // with no exception is logged and shows nothing.
                                    if (task.getException() != null) {
                                        PnLog.e(TAG, "异常：" + task.getException().toString());
                                        PnMessage.showMessage(activity, task.getException().getMessage());
                                    }
                                }
                            }
                        });
                    } else {
                        // There was some problem, log the error.
                        if (task.getException() != null) {
                            PnLog.w(TAG, "评分失败：" + task.getException().toString());
                        } else {
                            PnLog.w(TAG, "评分失败。");
                        }
                    }
                }
            });

        } else {
            // Pre-Lollipop devices skip the in-app API and go to the store page instead.
            goStoreReview(activity);
        }

    }

    /**
     * Reports a rated event through FacebookHelper before any store page opens, so the event is
     * sent whether or not the user goes on to rate. It first targets the Play Store app with a
     * market URI, and an ActivityNotFoundException switches to the https listing page.
     */
    private static void goStoreReview(Activity activity) {
        PnLog.d(TAG, "goStoreReview");
        try {
            //上报评分事件
            FacebookHelper.getInstance().appEventNameRated();

            Uri uri = Uri.parse("market://details?id=" + PnApplication.mPnApplication.getPackageName());
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Pinning the intent to the Play Store package makes the launch throw
            // ActivityNotFoundException when that app is absent, which leads to the browser
            // fallback below.
            goMarket.setPackage("com.android.vending");
            activity.startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            // 没有 Google Play 商店应用时用浏览器打开商店网页
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + PnApplication.mPnApplication.getPackageName());
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            // The fallback launch sits outside any try, so an exception from it reaches the
            // caller.
            goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(goMarket);
        }
    }
}
