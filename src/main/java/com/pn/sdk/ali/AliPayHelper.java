/*
 * Starts an Alipay payment for a server-built order string and routes the outcome to reporting, a
 * broadcast and the product's listener. aliPay returns at once: a new thread runs the blocking
 * Alipay call, then hands the result map back to the activity's UI thread. There, a success
 * reports the amount parsed from the decoded order string by getAmountOrderInfo, sends the
 * payment-end broadcast and calls onPaymentSuccess. Any other status calls onCancel and sends a
 * broadcast that carries only the order id.
 */
package com.pn.sdk.ali;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.pn.sdk.api.Api;
import com.pn.sdk.bean.PnProduct;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.utils.CometUtility;
import com.pn.sdk.utils.PnLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayHelper {

    private static final String TAG = "PnSDK AliPayHelper";

    /**
     * ali pay
     *
     * @param activity  current activty
     * @param orderInfo url-encoded order info
     * @param product   PnProduct
     */
    public static void aliPay(final Activity activity, final String orderInfo,
            final PnProduct product) {
        // 必须异步调用
        PnLog.d(TAG, "阿里支付");

        // The decoded copy is used only to read the amount afterwards; payV2 still receives the
        // original orderInfo string.
        final String decodeOrderInfo = CometUtility.urldecode(orderInfo);
        PnLog.i_permission(TAG, "阿里支付>> decodeOrderInfo: " + decodeOrderInfo);
        PnLog.i_permission(TAG, "阿里支付>> orderInfo: " + orderInfo);

        Runnable payRunable = new Runnable() {


            @Override
            public void run() {
                PnLog.d(TAG, "阿里支付>> 开始执行阿里支付");
                // Runs on the background thread because payV2 blocks until the Alipay flow
                // finishes; activity and product are captured from the enclosing call.
                PayTask alipay = new PayTask(activity);
                final Map<String, String> result = alipay.payV2(orderInfo, true);
                PnLog.d(TAG, "阿里支付>> payV2 result: " + result.toString());

                // 回到主线程处理支付结果
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /*
                         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */

                        AliPayResult payResult = new AliPayResult(result);

                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();

                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            PnLog.v(TAG, "阿里支付>> 支付成功！结果: " + payResult);

                            // With a null product nothing is reported or broadcast and no listener
                            // is called; only the log line is written.
                            if (product != null) {

                                // For a decoded string such as
                                // app_id=1&biz_content={"total_amount":"0.01"}&sign=x, this yields
                                // "0.01", which is reported as 0.01f.
                                String amount = getAmountOrderInfo(decodeOrderInfo);

                                // 订单信息中没有金额时按 0 上报
                                DataHelper.paymentSuccess(activity, product.mProductID,
                                        TextUtils.isEmpty(amount) ? 0 : Float.valueOf(amount), product.mOrderId, "cn", "alipay");
                                PnLog.i(TAG, "支付宝支付成功，发送广播");
                                Api.getInstance()
                                        .sendPaymentEndBroadcast(product.mProductID, product.mNonce,
                                                product.mOrderId, product.mOrderId);
                                // Whenever product is non-null, mAliListener must also be
                                // non-null, on both the success and failure branches.
                                product.mAliListener.onPaymentSuccess();
                            }
                        } else {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            PnLog.e(TAG, "阿里支付>> 支付失败！" + payResult);
                            if (product != null) {
                                product.mAliListener.onCancel();
                                PnLog.e(TAG, "支付宝支付失败，发送广播");
                                // The failure broadcast keeps only the order id; the product id,
                                // nonce and last argument are empty strings.
                                Api.getInstance()
                                        .sendPaymentEndBroadcast("", "", product.mOrderId, "");
                            }
                        }

                    }
                });
            }
        };

        // A fresh unpooled thread is started for every call; nothing limits concurrent payments.
        Thread payThread = new Thread(payRunable);
        PnLog.d(TAG, "阿里支付>> 执行任务");
        payThread.start();
    }


    /**
     * get total_amount form orderinfo
     *
     * @param orderinfo orderinfo
     * @return total_amount
     */
    private static String getAmountOrderInfo(String orderinfo) {
        PnLog.v(TAG, "获取订单金额");
        String funName = "获取订单金额>> ";
        String totalAmount = "";
        // Empty or null input returns "", which the caller turns into an amount of 0.
        if (TextUtils.isEmpty(orderinfo)) {
            PnLog.d(TAG, funName + "orderInfo is empty!");
            return totalAmount;
        }

        // Quick reject: both keys must appear somewhere in the whole string before it is split.
        if (!orderinfo.contains("total_amount") || !orderinfo.contains("biz_content")) {
            PnLog.d(TAG, funName + "订单信息 不包含金额");
            return totalAmount;
        }

        // Splits into key=value pairs, e.g. ["app_id=1", "biz_content={...}", "sign=x"].
        String[] infos = orderinfo.split("&");
        if (infos == null) {
            PnLog.d(TAG, funName + "infos is null!");
            return totalAmount;
        }
        String biz_content;
        for (int i = 0; i < infos.length; i++) {
            PnLog.d(TAG, funName + "infos[" + i + "]" + infos[i]);
            // The first pair containing biz_content decides the result; the method returns there
            // even when the JSON fails to parse.
            if (infos[i].contains("biz_content")) {
                try {
                    // Index 1 is the text between the first and second '=', so the JSON is read
                    // only up to any further '='.
                    biz_content = infos[i].split("=")[1];
                    PnLog.d(TAG, funName + "biz_content: " + biz_content);
                    JSONObject biz_json = new JSONObject(biz_content);
                    // A missing key throws JSONException and returns ""; a numeric total_amount
                    // comes back as its string form.
                    totalAmount = biz_json.getString("total_amount");
                    PnLog.d(TAG, funName + "total_amount: " + totalAmount);
                    return totalAmount;
                } catch (JSONException e) {
                    PnLog.d(TAG, funName + "get total_amount error");
                    e.printStackTrace();
                    return totalAmount;
                }

            }
        }

        // Reached only when no '&'-separated pair contains biz_content, even though both words
        // appeared in the string.
        PnLog.d(TAG, funName + "end");
        return totalAmount;
    }

}
