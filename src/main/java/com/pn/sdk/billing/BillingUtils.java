/*
 * Turns a Play Billing response code into a readable diagnostic and writes it to the log. It
 * returns nothing, so callers use it only for reporting after a billing call.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.BillingClient;
import com.pn.sdk.utils.PnLog;

public class BillingUtils {

    private static final String TAG = "PnSDK BillingUtils";

    /**
     * Each listed code maps to a fixed Chinese explanation, and the raw code is always appended. A
     * code not in the switch still logs, with an empty explanation between the prefix and "
     * code:".
     */
    public static void OutputBillingResponseCodeLog(int billingResponseCode){
        String message = "Billing任务执行结果>> ";
        String billingResponseCodeMsg = "";
        switch (billingResponseCode) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                billingResponseCodeMsg = "请求的类型不支持结算API版本。";
                break;
            // This is the catch-all misuse code, so the message names several setup causes rather
            // than one.
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                //请检查
                // 1.传入的SkuDetail是否正确
                // 2.是否正确签名
                // 3.是否正确设置
                // 4.是否缺少权限。
                billingResponseCodeMsg = "请检查传入的SkuDetail是否正确，是否正确签名，是否正确设置，是否缺少权限。";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                billingResponseCodeMsg = "API操作期间发生致命错误，这是Google Play内部错误，可能是暂时性的，请稍后再试。";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                billingResponseCodeMsg = "当前设备上的Play商店不支持请求的功能。";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                billingResponseCodeMsg = "存在已经购买的商品，需要消费掉。如果仍有问题，可以尝试清除Goole play缓存。";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                billingResponseCodeMsg = "由于物品未拥有而无法消费。";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                billingResponseCodeMsg = "无法购买请求的产品。确保产品在用户所在国家、地区可用。如果您最近更改了国家、地区可用性并且仍然收到此错误，则可能是因为传播延迟。";

                break;
            case BillingClient.BillingResponseCode.OK:
                billingResponseCodeMsg = "成功。";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                billingResponseCodeMsg = "Play Store服务没有连接，检查账号配置，请稍后再试。";
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                billingResponseCodeMsg = "Google play 超时，请稍后再试。";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                billingResponseCodeMsg = "网络连接已关闭。";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                billingResponseCodeMsg = "用户取消。";
                break;
        }
        // Written at warning level for every code, including OK, so success results also show up
        // among the warnings.
        PnLog.w(TAG,message+billingResponseCodeMsg+" code:"+billingResponseCode);
    }

}
