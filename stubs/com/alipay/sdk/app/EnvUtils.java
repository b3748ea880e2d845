// Stand-in for the Alipay SDK (com.alipay.sdk.app.EnvUtils): which Alipay environment to pay in.
package com.alipay.sdk.app;

import android.util.Log;

public class EnvUtils {
    public enum EnvEnum {
        SANDBOX
    }

    /**
     * This only logs; the Alipay SDK switches payments to its sandbox.
     */
    public static void setEnv(EnvEnum env) {
        Log.d("EnvUtils", "setEnv " + env);
    }
}
