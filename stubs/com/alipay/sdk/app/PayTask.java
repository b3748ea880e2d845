// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). There is no Alipay here: payV2 answers
// "cancelled" (resultStatus 6001) unless a test's own call set the next result (setTestResult).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> sTestResult;

    /** Tests only: the result map the next payV2 returns (e.g. resultStatus "9000" = paid). */
    public static synchronized void setTestResult(Map<String, String> result) {
        sTestResult = result;
    }

    public PayTask(Activity activity) {
    }

    /**
     * The order info and showLoading are ignored; no Alipay page or loading view is shown.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            Map<String, String> result = sTestResult;
            sTestResult = null;
            if (result != null) {
                return result;
            }
        }
        Map<String, String> cancelled = new HashMap<>();
        cancelled.put("resultStatus", "6001");
        cancelled.put("result", "");
        cancelled.put("memo", "用户取消");
        return cancelled;
    }
}
