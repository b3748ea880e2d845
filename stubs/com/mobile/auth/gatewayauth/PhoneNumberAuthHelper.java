// Stand-in for the Aliyun one-tap phone login SDK (com.mobile.auth.gatewayauth.PhoneNumberAuthHelper).
// There is no carrier here and no auth page is shown: getLoginToken answers on the main thread,
// through the TokenResultListener, with the token a test's own call handed back (setTestToken,
// code 600000), else with a failure (code 600002, the auth page could not be shown).
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    private static final String TAG = "PhoneNumberAuthHelper";
    private static PhoneNumberAuthHelper sInstance;
    private static String sTestToken;

    private TokenResultListener listener;
    private final PnsReporter reporter = new PnsReporter();

    /** Tests only: the token the next getLoginToken hands over, as if the user confirmed the number. */
    public static synchronized void setTestToken(String token) {
        sTestToken = token;
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (sInstance == null) {
            sInstance = new PhoneNumberAuthHelper();
        }
        sInstance.listener = listener;
        return sInstance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        Log.d(TAG, "setAuthSDKInfo");
    }

    /**
     * Reports nothing in this stub; the real SDK answers through the token listener.
     */
    public void checkEnvAvailable(int type) {
    }

    public void setUIClickListener(AuthUIControlClickListener l) {
    }

    /**
     * Never calls the listener in this stub, unlike the real SDK, which reports pre-login through
     * it.
     */
    public void accelerateLoginPage(int timeout, PreLoginResultListener l) {
    }

    public void getLoginToken(Context context, int timeout) {
        final String token;
        synchronized (PhoneNumberAuthHelper.class) {
            token = sTestToken;
            sTestToken = null;
        }
        final TokenResultListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject ret = new JSONObject();
            try {
                if (token != null) {
                    ret.put("code", "600000").put("msg", "获取token成功").put("token", token);
                } else {
                    ret.put("code", "600002").put("msg", "唤起授权页失败");
                }
            } catch (JSONException ignored) {
            }
            if (token != null) {
                l.onTokenSuccess(ret.toString());
            } else {
                l.onTokenFailed(ret.toString());
            }
        });
    }

    public void quitLoginPage() {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegistViewConfig(String id, AuthRegisterViewConfig config) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }
}
