// Stand-in for the NetEase Yidun one-tap login SDK (com.netease.nis.quicklogin.QuickLogin).
// There is no carrier here and no auth page is shown: prefetch and onePass answer on the main
// thread; a token exists only when a test's own call hands one over (setTestToken), else the
// answer is a failure with an error message. onePass uses the token up.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    private static final String TAG = "QuickLogin";
    private static final String NO_TOKEN = "无法取号：没有可用的运营商网络";
    private static QuickLogin sInstance;
    private static String sTestToken;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Tests only: the token the next onePass hands over, as if the user confirmed the number. */
    public static synchronized void setTestToken(String token) {
        sTestToken = token;
    }

    /**
     * businessId is only logged here; the real SDK initialises with it.
     */
    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        Log.d(TAG, "getInstance businessId=" + businessId);
        if (sInstance == null) {
            sInstance = new QuickLogin();
        }
        return sInstance;
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        final String token;
        synchronized (QuickLogin.class) {
            token = sTestToken;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    listener.onGetMobileNumberSuccess(token);
                } else {
                    listener.onGetMobileNumberError(NO_TOKEN);
                }
            }
        });
    }

    public void onePass(final QuickLoginTokenListener listener) {
        final String token;
        synchronized (QuickLogin.class) {
            token = sTestToken;
            sTestToken = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    listener.onGetTokenSuccess(token);
                } else {
                    listener.onGetTokenError(NO_TOKEN);
                }
            }
        });
    }
}
