// Stand-in for AppLovin MAX rewarded ads. There is no fill unless a test's own call gives one
// (setTestFill); a load then succeeds, and showing the ad plays it through and rewards the user.
// Results come on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private static MaxReward testFill;

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private MaxReward loaded;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Test only: the reward of the ad that the next loads get (null: no fill). */
    public static void setTestFill(final String label, final int amount) {
        testFill = label == null ? null : new MaxReward() {
            @Override
            public int getAmount() {
                return amount;
            }

            @Override
            public String getLabel() {
                return label;
            }
        };
    }

    /**
     * Each call gives a new ad here; AppLovin MAX gives the same instance for the same ad unit id.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final MaxReward fill = testFill;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (fill != null) {
                    listener.onAdLoaded(ad);
                } else {
                    listener.onAdLoadFailed(adUnitId, NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        MaxReward reward = loaded;
        loaded = null;
        listener.onAdDisplayed(ad);
        listener.onRewardedVideoStarted(ad);
        listener.onRewardedVideoCompleted(ad);
        listener.onUserRewarded(ad, reward);
        listener.onAdHidden(ad);
    }

    private final MaxAd ad = new MaxAd() {
    };

    private static final MaxError NO_FILL = new MaxError() {
        @Override
        public String getMessage() {
            return "No Fill";
        }

        @Override
        public String getMediatedNetworkErrorMessage() {
            return "";
        }

        @Override
        public int getCode() {
            return 204;
        }
    };
}
