/*
 * Wraps a Google Play BillingClient for one Activity. It queries product details, launches the
 * purchase flow, consumes and acknowledges purchases, and looks up existing purchases. Most
 * operations are packaged as a Runnable and handed to executeServiceRequest, which runs the task
 * at once when the client is ready; otherwise it connects first and runs the task only if setup
 * succeeds. Purchase results arrive through onPurchasesUpdated, which forwards the first purchase
 * to the IBillingUpdatesListener, while failures end the connection and report the response code
 * through onBillingFailedStates. The static isPurchasing flag decides whether failure messages are
 * shown to the user, and the static mPurchasingOrderId holds an order id from a PURCHASED update
 * until a consume callback clears it. When neither the in-app nor the subscription query finds
 * products, the product-list queries fall back to a local HTML page loaded in a WebView.
 */
package com.pn.sdk.billing;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Google Billing Client 的封装：查询商品、拉起支付、消费、确认及查询购买项。
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "PnSDK BillingManager";

    /*标记是否游戏正在执行购买流程*/
    public static boolean isPurchasing = false;

    /*用来记录正在执行购买操作的订单号，消费完成后清空。*/
    public static String mPurchasingOrderId = "";
    /**
     * Public and static, so one list is shared by every BillingManager instance and by any code
     * outside this class; it starts empty.
     */
    public static List<String> repayOrderIdList = new ArrayList<>();

    // The billing client, reference to service connection  and activity are all require for making subsequent calls.
    private final Activity mActivity;
    /**
     * Not final because billingClientEndConnection sets it to null after ending the connection,
     * and startServiceConnection builds a new client when it finds null. Request runnables
     * therefore re-read this field when they run rather than capturing a client up front.
     */
    private BillingClient mBillingClient;
    /**
     * May be null; every call site in this class checks it before invoking a callback, so a
     * manager without a listener still runs requests but reports nothing upward.
     */
    private final IBillingUpdatesListener mBillingUpdatesListener;

    /*是否有未确认的购买项*/
    private boolean isPendingTransaction;

    /*billing是否可用，false时查询商品只返回状态-3，不执行连接*/
    private boolean isBillingVailable = true;

    /**
     * Callback for acknowledgePurchase. It carries no result, and it is invoked whatever response
     * code the acknowledge call returned, so the receiver learns only that the call finished.
     */
    public interface IAcknowledgePurchaseListener {
        void onAcknowledged();
    }

    /**
     * Only builds the client, with pending purchases enabled and this object as the purchases
     * listener. No connection is opened here; the first request passed to executeServiceRequest
     * triggers startConnection.
     */
    public BillingManager(Activity activity, final IBillingUpdatesListener updatesListener) {

        PnLog.v(TAG, "初始化BillingManager 创建BillingClient");
        this.mActivity = activity;
        this.mBillingUpdatesListener = updatesListener;
        // 购买结果通过 onPurchasesUpdated 回调到当前对象
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();

    }

    /**
     * 设置当前是否有未完成的交易
     *
     * @param has 是否有掉单
     */
    public void setIsPendingTransaction(boolean has) {
        // Read by startServiceConnection. A successful setup clears it. On a SERVICE_TIMEOUT setup
        // result it also sets isBillingVailable to false, so the next queryProductDetailsAsync
        // reports SERVICE_TIMEOUT instead of connecting.
        this.isPendingTransaction = has;
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     *
     * @param billingResult 返回Google电子钱包的处理结果
     * @param purchases     购买项列表
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

        // Receives every update the billing library pushes to this client, not only results of
        // flows started by initiatePurchaseFlow.
        PnLog.d(TAG, "*** 购买项更新,处理返回数据 ***    " + this);
        BillingUtils.OutputBillingResponseCodeLog(billingResult.getResponseCode());

        String logPre = "购买项状态>> ";

        // 是否有新的购买项产生
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // An OK result with no purchases still calls the listener with null, so the caller
            // learns the flow ended without a purchase. The early return skips the failure
            // handling and the test-item logging below.
            if (purchases == null || purchases.size() == 0) {
                PnLog.d(TAG, logPre + "任务执行成功，但是未获得购买项");
                handlePurchase(logPre, null);
                return;
            } else {
                // This loop only logs the acknowledgement state of each purchase; no decision
                // depends on it.
                for (Purchase purchaseTemp : purchases) {
                    PnLog.d(TAG, logPre + "购买项信息：" + purchaseTemp.toString());
                    if (!purchaseTemp.isAcknowledged()) {
                        PnLog.d(TAG, logPre + "购买项未确认：" + purchaseTemp.getProducts().toString());
                    } else {
                        PnLog.d(TAG, logPre + "购买项已确认。");
                    }
                }
            }

            // 只处理第一个购买项
            Purchase purchase = purchases.get(0);

            // Only the first purchase is acted on. For example, if the update carries two
            // purchases, both are logged above but only index 0 reaches handlePurchase.
            int purchaseState = purchase.getPurchaseState();
            String orderId = purchase.getOrderId();

            PnLog.d(TAG, logPre + "处理购买项：" + purchase.getProducts().toString() +
                    " 状态：" + purchaseState +
                    "，是否确认：" + purchase.isAcknowledged() +
                    " 订单号：" + orderId +
                    " 是否执行购买：" + isPurchasing +
                    "  有效负载：" + purchase.getDeveloperPayload());

            // 购买成功 处理收据
            if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                // 已付费 待处理
                PnLog.d(TAG, logPre + "已付费。开始处理数据。");
                // Kept in a static field so the id outlives this callback. The consumeAsync
                // callback resets it to an empty string once the consume finishes.
                mPurchasingOrderId = orderId; // 存储当前购买的订单号
                PnLog.d(TAG, logPre + "存储临时订单号:" + mPurchasingOrderId);

                /*回调上层接收到的处理结果*/
                handlePurchase(logPre, purchase);

            }

            // A PENDING purchase (paid outside the app, not yet completed) is only logged. The
            // listener is not called, and isPurchasing is still cleared at the end of this method.
            if (purchaseState == Purchase.PurchaseState.PENDING) {
                // here you can confirm to the user that they've started the pending
                // purchase, and to complete it, they should follow instructions that are
                // given to them. You can also choose to remind the user in the
                // future to complete the purchase if you detect that it is still
                // pending.
                PnLog.w(TAG, logPre + "待处理的购买（应用外）");
            }

            // An unspecified state is also only logged, so the listener hears nothing for it.
            if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                // Purchase.PurchaseState.UNSPECIFIED_STATE == 0
                PnLog.w(TAG, logPre + "未指明状态");
            }

        } else {
            // Each listed failure code picks a message code for showFail (prompt to retry) or
            // showFailResetGame (prompt to restart). Both print only while isPurchasing is true,
            // which still holds here because the flag is cleared only after this branch.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                // 服务连接错误（网络异常）
                showFailResetGame("05");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
                // A generic ERROR result gets a retry prompt rather than a restart prompt.
                showFail("13");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                // 开发者API使用错误
                showFail("06");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
                // 网络超时
                showFail("07");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                // 商品不可用
                showFail("04");
            } else {
                // USER_CANCELED has no branch of its own. After its extra log line it falls
                // through to the same restart prompt and failure callback as any unlisted code.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // 用户取消
                    PnLog.d(TAG, logPre + "用户取消");
                }
                PnLog.d(TAG, logPre + "未知的错误码: " + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
                showFailResetGame("15");
            }

            // 失败后结束连接并回调上层
            invokeCancle(billingResult);
        }

        // 失败时记录返回的购买项（测试商品除外）
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                && purchases != null) {
            // Runs only for non-OK results that still carry purchases. It writes the response code
            // and debug message once for each non-null purchase whose product list lacks the
            // static test product id, so test purchases produce no error log.
            for (Purchase item :
                    purchases) {
                if (item != null && !item.getProducts().contains("android.test.purchased")) {
                    PnLog.e(TAG, logPre + "错误码：" + billingResult.getResponseCode() + "错误信息:" + billingResult.getDebugMessage());
                }
            }
        }

        // Every path through this method ends here except the early return for an OK result with
        // no purchases.
        isPurchasing = false;

        PnLog.d(TAG, logPre + "购买项处理完成。");
        PnLog.d(TAG, "----------------------------------");
    }

    /**
     * Forwards the purchase to the listener. A null purchase means the result was OK but carried
     * no purchase; the order id is logged only when a purchase exists.
     */
    private void handlePurchase(String logPre, Purchase purchase) {

        // 记录购买收据(消费项或订阅项)
        if(purchase!=null){
            PnLog.d(TAG,logPre+ "订单ID: "+purchase.getOrderId());
        }

        // 监听器回调
        if (mBillingUpdatesListener != null) {
            PnLog.d(TAG, logPre + "监听器回调...");
            // The listener receives the library Purchase object itself, so it can read the token
            // and order id needed for consumeAsync or acknowledgePurchase.
            mBillingUpdatesListener.onPurchaseUpdate(purchase);
        } else {
            PnLog.d(TAG, logPre + "监听器为空，不回调...");
        }

    }

    /**
     * 拉起 Google 支付弹框 进行交易
     * Launching the billing flow.
     *
     */
    public void initiatePurchaseFlow(@NotNull com.android.billingclient.api.ProductDetails productDetails) {

        // Builds single-product flow params and launches the Google Play purchase sheet. The
        // result comes back asynchronously through onPurchasesUpdated, not from this method.
        PnLog.d(TAG, "开始执行购买流>> 商品信息:" + productDetails.toString());

        // Wrapped in a Runnable so the same steps run either immediately or after
        // startServiceConnection reports a successful setup.
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {

                // 是否登录
                if (!Api.isSigned()) {
                    // 正常情况不应该进行此步骤
                    PnLog.e(TAG, "开始执行购买流>> 用户未登录，不应该看到此日志！");
                }

                // The login check above only logs; the purchase flow continues even when
                // Api.isSigned() is false.
                PnLog.w(TAG, "开始执行购买流>> 执行Google购买弹框...");
                BillingFlowParams.ProductDetailsParams productDetailsParams;

                // Subscription products need an offer token in their flow params. Only the first
                // subscription offer is used, and when the product lists no offers the params are
                // built without a token.
                if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {

                    PnLog.d(TAG, "开始执行购买流>> 订阅项");

                    // 获取订阅项的Token(取第一个优惠方案)
                    String offerToken = "";
                    // Returns null for products that are not subscriptions, hence the null check
                    // before reading index 0.
                    List<com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails> prices = productDetails.getSubscriptionOfferDetails();
                    if (null != prices && prices.size() > 0) {
                        offerToken = prices.get(0).getOfferToken();
                    }

                    // 有 offerToken 时传入
                    if (!TextUtils.isEmpty(offerToken)) {
                        // The first offer's token selects which base plan or offer the purchase
                        // sheet presents.
                        productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(offerToken)
                                .build();
                    } else {
                        productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build();
                    }

                }
                else {

                    // Any type other than SUBS, such as INAPP, is treated as a consumable and
                    // needs no offer token.
                    PnLog.d(TAG, "开始执行购买流>> 消费项");

                    productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build();
                }

                // The flow always carries exactly one product, so one purchase sheet buys one
                // item.
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(productDetailsParams);

                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // Launch the billing flow
                // 记录购买状态
                isPurchasing = true;

                // isPurchasing is set just before the launch so that any failure codes arriving in
                // onPurchasesUpdated can show user prompts. onPurchasesUpdated clears the flag
                // when it finishes handling the result.
                mBillingClient.launchBillingFlow(mActivity, params);

                // 拉起支付弹框之后上报
                if (mBillingUpdatesListener != null) {
                    // Notifies the listener right after the launch call, whatever the launch
                    // returned.
                    mBillingUpdatesListener.launchBillingFlow();
                }

            }
        };

        // 已连接则直接执行，否则先连接再执行
        executeServiceRequest(purchaseFlowRequest);

    }


    // 结束连接
    public void billingClientEndConnection() {
        // Releases the client so that the next request builds and connects a fresh one.
        PnLog.d(TAG, "*** 释放billingClient资源 ***");

        // Ends and drops the client only when it reports ready. A client that exists but is not
        // ready keeps its reference, and the next startServiceConnection calls startConnection on
        // that same object.
        if (mBillingClient != null && mBillingClient.isReady()) {

            // 结束链接
            mBillingClient.endConnection();

            // 结束服务之后，去掉缓存引用，保证下次能重新实例化
            mBillingClient = null;
        }

    }

    /* 改变billing是否可用 */
    public void setBillingVailable(boolean IsVailable) {
        // Used with the SERVICE_TIMEOUT handling in startServiceConnection. While false,
        // queryProductDetailsAsync returns early once and then resets it.
        this.isBillingVailable = IsVailable;
    }

    /**
     * 异步查询商品项详细信息
     *
     * @param itemType BillingClient.ProductType.INAPP  /  BillingClient.ProductType.SUBS
     * @param productid 商品Id
     */
    public void queryProductDetailsAsync(String itemType, String productid, @NotNull final ProductDetailsResponseListener listener) {
        // Queries details for one product of the given type and passes the library result straight
        // to the caller's listener.
        PnLog.d(TAG, "*** 查询商品项详细信息 ***");

        // billing不可用时 回调 SERVICE_TIMEOUT(-3) 并恢复可用状态
        if (!isBillingVailable) {
            PnLog.w(TAG, "当前超时，状态不可用");
            // The early return happens only when a manager listener exists. It receives
            // SERVICE_TIMEOUT, while the caller's ProductDetailsResponseListener is never called.
            // Without a manager listener the flag stays false and the query proceeds normally.
            if (mBillingUpdatesListener != null) {
                PnLog.w(TAG, "当前超时，状态不可用，返回-3");
                mBillingUpdatesListener.onBillingFailedStates(BillingClient.BillingResponseCode.SERVICE_TIMEOUT);

                /*网络状态恢复*/
                isBillingVailable = true;
                // The flag was reset just above, so only one query is short-circuited; the next
                // call connects and queries as usual.
                return;
            }
        }

        // Runs after the client is connected; see executeServiceRequest.
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {

                // The product type comes from the caller, for example
                // BillingClient.ProductType.INAPP or SUBS; a mismatched type simply yields no
                // details in the response.
                QueryProductDetailsParams.Product product =
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productid)
                                .setProductType(itemType)
                                .build();

                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                productList.add(product);

                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();

                // The result is handed on unmodified, including non-OK codes and empty lists, so
                // the caller must check the code itself.
                mBillingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                                 @NonNull List<com.android.billingclient.api.ProductDetails> productDetailsList) {
                                PnLog.d(TAG, "查询商品项详细信息>> 查询结束，返回结果。");
                                // The caller's listener is the only one notified; no manager
                                // callback fires for this query.
                                listener.onProductDetailsResponse(billingResult, productDetailsList);
                            }
                        });

            }
        };

        // 已连接则直接执行，否则先连接再执行
        executeServiceRequest(queryRequest);
    }


    /**
     * 根据传入商品ID列表取得商品详情列表：先查询消费项，再查询订阅项，都没有时执行页面查询
     *
     * @param skuList 商品项的ID集合
     * @param listener 查询所得到的所有商品详情列表
     */
    @Deprecated()
    public void queryWithProductIds(List<String> skuList, final ISkuDetailsResponseListener listener) {
        // SkuDetails-based variant kept for older callers. It queries INAPP first, then SUBS, then
        // falls back to the HTML page when both are empty.
        PnLog.w(TAG, "该函数已经过期，请尽快替换！");

        // A null or empty id list is answered with null right away, without connecting to the
        // billing service.
        if (skuList == null || skuList.size() == 0) {
            PnLog.e(TAG, "查询充值项>>传入的skuList为null或者没有子项，监听器返回null。");
            listener.onSkuDetailsResponse(null); // 回调空
            return;
        }

        PnLog.d(TAG, "查询充值项>>充值项ID列表:" + skuList.toString());

        // Executed once the client is connected, through executeServiceRequest.
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // If the client reference has been cleared, the caller still gets a null callback
                // so it is not left waiting, and a restart prompt shows when a purchase is in
                // progress.
                if (mBillingClient == null) {
                    PnLog.e(TAG, "查询充值项>>billingClient为null，监听器返回null,并提示重新游戏。");
                    showFailResetGame("11");
                    listener.onSkuDetailsResponse(null); // 回调空
                } else {
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // 添加子商品
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                    PnLog.d(TAG, "查询充值项>>查询消费项...");

                    // The SUBS query is issued from inside this callback, so the two queries
                    // always run in sequence, never in parallel.
                    mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {

                            // A failed INAPP query does not end the lookup. Subscriptions are
                            // still tried, and if that also finds nothing, the local products page
                            // is used.
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                PnLog.w(TAG, "查询充值项>>消费项查询失败，开始查询订阅项");

                                // On this path only subscription results or page results can reach
                                // the caller.
                                querySubsWithProductIds(skuList, new ISkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
                                        if (hasResponse(skuDetailsList)) {
                                            PnLog.w(TAG, "查询充值项>>消费项查询失败，只查询到订阅项。返回订阅项列表。");
                                            listener.onSkuDetailsResponse(skuDetailsList);
                                        } else {
                                            PnLog.w(TAG, "查询充值项>>消费项查询失败，也未获得订阅项。执行页面查询...");
                                            openProductsHtml(skuList, listener);
                                        }
                                    }
                                });
                            } else {
                                PnLog.d(TAG, "消费项查询结束，开始查询订阅项...");
                                // On success, SUBS results are merged into the INAPP list. For
                                // example, ids [a, b] with a as an in-app item and b as a
                                // subscription return [a, b], in-app items first.
                                querySubsWithProductIds(skuList, new ISkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {

                                        // Checks the INAPP list captured from the outer callback.
                                        // A null or empty list falls through to the
                                        // subscription-only or page branches.
                                        if (hasResponse(list)) {
                                            // 查询到消费项 有订阅项时一并添加到列表中
                                            assert list != null;
                                            PnLog.d(TAG, "查询到消费项，消费项列表：" + list.toString());
                                            if (hasResponse(skuDetailsList)) {
                                                PnLog.d(TAG, "查询到订阅项，订阅项列表：" + skuDetailsList.toString());
                                                // Appends to the list object the library passed in
                                                // and returns that same object to the caller.
                                                list.addAll(skuDetailsList);
                                            }
                                            PnLog.d(TAG, "返回列表: " + list.toString());
                                            listener.onSkuDetailsResponse(list);
                                        } else if (hasResponse(skuDetailsList)) {
                                            PnLog.d(TAG, "未查到消费项，只返回订阅项列表。");
                                            listener.onSkuDetailsResponse(skuDetailsList);
                                        } else {
                                            // 既没有查询到消费项也没有查询到订阅项
                                            PnLog.w(TAG, "未查到消费项和订阅项。执行页面查询...");
                                            // Both queries came back empty or null, so the product
                                            // details are requested from the web page instead.
                                            openProductsHtml(skuList, listener);
                                        }
                                    }
                                });
                            }

                        }
                    });
                }
            }
        };

        // 已连接则直接执行，否则先连接再执行
        executeServiceRequest(queryToExecute);

    }

    /**
     * Queries the ids as SUBS SkuDetails. It reports null on a failed response and the library's
     * list, which may be empty, on success.
     */
    @Deprecated()
    private void querySubsWithProductIds(List<String> skuList, final ISkuDetailsResponseListener listener) {

        PnLog.w(TAG, "该函数已经过期，请尽快替换！");

        PnLog.d(TAG, "**** 查询传入商品列表是否包含订阅项 ****");

        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    PnLog.e(TAG, "查询订阅项>> billingClient was null  -quitting ! showFail(11) ");
                    showFailResetGame("11");
                    listener.onSkuDetailsResponse(null);
                } else {

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

                    mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {

                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                PnLog.e(TAG, "查询订阅项>> 查询失败。");
                                // Null here means failure; callers check with hasResponse, which
                                // treats null and empty the same.
                                listener.onSkuDetailsResponse(null);
                            } else {
                                listener.onSkuDetailsResponse(list);
                            }
                        }
                    });
                }
            }
        };

        // 已连接则直接执行，否则先连接再执行
        executeServiceRequest(queryToExecute);
    }


    /**
     * 根据传入商品ID列表取得商品详情列表：先查询消费项，再查询订阅项，都没有时执行页面查询
     *
     * @param productIdList 商品项的ID集合
     * @param listener 查询所得到的所有商品详情列表
     */
    public void queryWithProductIds(List<String> productIdList, final IProductDetailsResponseListener listener) {

        // Same empty-input rule as the SkuDetails variant: null or empty ids answer null without
        // any billing call.
        if (productIdList == null || productIdList.size() == 0) {
            PnLog.e(TAG, "查询充值项>>传入的skuList为null或者没有子项，监听器返回null。");
            listener.onPnProductDetailsResponse(null); // 回调空
            return;
        }

        // ProductDetails-based lookup with the same order: INAPP query, then SUBS query, then the
        // HTML page if both are empty. Results are converted to the SDK's own ProductDetails type.
        PnLog.d(TAG, "查询充值项>>充值项ID列表:" + productIdList.toString());

        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    PnLog.e(TAG, "查询充值项>>billingClient为null，监听器返回null,并提示重新游戏。");
                    showFailResetGame("11");
                    listener.onPnProductDetailsResponse(null); // 回调空
                } else {

                    PnLog.d(TAG, "查询充值项>>开始查询消费项...");

                    // One Product entry is built per id, all typed INAPP, in the order given;
                    // duplicate ids are passed through as they are.
                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

                    for (String productId : productIdList) {
                        // 拼接子商品
                        PnLog.d(TAG, "查询充值项>>productId:" + productId);
                        QueryProductDetailsParams.Product product =
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productId)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build();
                        productList.add(product);
                    }

                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(productList)
                                    .build();

                    // The SUBS query is chained inside this callback, so the two queries run one
                    // after the other.
                    mBillingClient.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                                     @NonNull List<com.android.billingclient.api.ProductDetails> list) {
                                    // A failed INAPP response still leads to the SUBS query; only
                                    // its result, or the page fallback, reaches the caller.
                                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                        PnLog.w(TAG, "查询充值项>>消费项查询失败，开始查询订阅项");
                                        /*执行订阅项查询后 回调监听器*/
                                        querySubsWithProductIds(productIdList, new IProductDetailsResponseListener() {
                                            @Override
                                            public void onPnProductDetailsResponse(List<ProductDetails> subsProductDetailList) {
                                                // hasResponse treats null (SUBS failure) and an
                                                // empty list (nothing found) alike, so both lead to
                                                // the page.
                                                if (hasResponse(subsProductDetailList)) {
                                                    PnLog.w(TAG, "查询充值项>>消费项查询失败，只查询到订阅项。返回订阅项列表。");
                                                    listener.onPnProductDetailsResponse(subsProductDetailList);
                                                } else {
                                                    PnLog.w(TAG, "查询充值项>>消费项查询失败，也未获得订阅项。执行页面查询...");
                                                    openProductsHtml(productIdList, listener);
                                                }
                                            }
                                        });
                                    } else {
                                        PnLog.d(TAG, "消费项查询结束，开始查询订阅项...");
                                        // On success, the SUBS results are fetched and then merged
                                        // with the INAPP results.
                                        querySubsWithProductIds(productIdList, new IProductDetailsResponseListener() {
                                            @Override
                                            public void onPnProductDetailsResponse(List<ProductDetails> subsProductDetailList) {

                                                // Tests the raw library list from the INAPP query
                                                // before converting it. Conversion happens only when
                                                // there is at least one in-app item.
                                                if (hasResponse(list)) {
                                                    // Maps the library's ProductDetails objects to the
                                                    // SDK's com.pn.sdk.billing.ProductDetails type,
                                                    // which the subscription list already uses, so the
                                                    // two lists can be merged.
                                                    List<com.pn.sdk.billing.ProductDetails> consumeItemList = ProductDetailsHelper.convertToPnProductDetailsList(list);

                                                    assert consumeItemList != null;
                                                    PnLog.d(TAG, "查询到消费项，消费项列表：" + consumeItemList.toString());

                                                    if (hasResponse(subsProductDetailList)) {
                                                        PnLog.d(TAG, "查询到订阅项，订阅项列表：" + subsProductDetailList.toString());
                                                        // Subscription items are appended after in-app
                                                        // items. For example, 2 in-app results and 1
                                                        // subscription result give a list of 3 with the
                                                        // subscription last.
                                                        consumeItemList.addAll(subsProductDetailList);
                                                    }
                                                    PnLog.d(TAG, "返回列表: " + consumeItemList.toString());
                                                    listener.onPnProductDetailsResponse(consumeItemList);

                                                } else if (hasResponse(subsProductDetailList)) {
                                                    PnLog.d(TAG, "未查到消费项，只返回订阅项列表。");
                                                    listener.onPnProductDetailsResponse(subsProductDetailList);
                                                } else {
                                                    PnLog.w(TAG, "未查到消费项和订阅项。执行页面查询...");
                                                    // Neither query found a product, so the page
                                                    // fallback supplies the list through
                                                    // onPnProductList.
                                                    openProductsHtml(productIdList, listener);
                                                }

                                            }
                                        });
                                    }

                                }
                            });
                }
            }
        };

        // 已连接则直接执行，否则先连接再执行
        executeServiceRequest(queryToExecute);

    }



    /**
     * @param productIds 查询商品的子商品ID
     * @param listener 返回订阅项的监听器
     */
    private void querySubsWithProductIds(List<String> productIds, final IProductDetailsResponseListener listener) {

        // Builds a SUBS query for every id and returns converted results. It gives null on a
        // failed response and the converted list, possibly empty, on success.
        PnLog.d(TAG, "**** 查询传入充值项列表是否包含订阅项 ****");

        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    PnLog.e(TAG, "查询订阅项>> billingClient was null  -quitting ! showFail(11) ");
                    showFailResetGame("11");
                    listener.onPnProductDetailsResponse(null);
                } else {

                    // 拼接查询商品
                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

                    // Each id becomes a SUBS Product; ids that are in-app items simply return no
                    // subscription details.
                    for (String productId : productIds) {
                        PnLog.d(TAG, "查询订阅项>> productId:" + productId);
                        QueryProductDetailsParams.Product product =
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productId)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build();
                        productList.add(product);
                    }

                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(productList)
                                    .build();

                    mBillingClient.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                                     @NonNull List<com.android.billingclient.api.ProductDetails> list) {
                                    // Null signals a failed response. A successful but empty
                                    // result is still passed on, so callers rely on hasResponse to
                                    // treat both as having no items.
                                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                        PnLog.e(TAG, "查询订阅项>> 查询失败。");
                                        listener.onPnProductDetailsResponse(null);
                                    } else {
                                        // Converts to the SDK type so the result can be appended
                                        // to the converted INAPP list in queryWithProductIds.
                                        List<com.pn.sdk.billing.ProductDetails> subsItemList = ProductDetailsHelper.convertToPnProductDetailsList(list);

                                        if (subsItemList == null || subsItemList.isEmpty() ){
                                            PnLog.w(TAG, "查询订阅项>> 未查询到订阅项。");
                                        }
                                        listener.onPnProductDetailsResponse(subsItemList);
                                    }
                                }
                            });

                }
            }
        };

        // 已连接则直接执行，否则先连接再执行
        executeServiceRequest(queryToExecute);

    }



    /**
     * Takes a raw List so it serves both SkuDetails and ProductDetails lists. It returns true only
     * for a non-null list with at least one element.
     */
    private boolean hasResponse(List list) {
        return null != list && !list.isEmpty();
    }


    /**
     * Loads the local products page in a new PnWebView created on the main thread via
     * JsUtils.executeMain. The page pulls the ids through onPageData as JSON, and its product list
     * comes back through onPnProductList, which forwards it to the listener.
     */
    private void openProductsHtml(List<String> skuList, IProductDetailsResponseListener listener) {
        PnLog.d(TAG, "openProductsHtml()");
        JsUtils.executeMain(
                new Runnable() {
                    @Override
                    public void run() {
                        // Built on the application context held by PnApplication rather than on
                        // the Activity.
                        PnWebView productsWebView = new PnWebView(PnApplication.mPnApplication) {
                            @Override
                            public void onPageData() {
                                // Stays an empty string if building the JSON throws, and that
                                // empty string is then passed to setPageData.
                                String jsonStr = "";
                                JSONArray jsonArray = new JSONArray();
                                // A null or empty id list still produces a JSON object, just with
                                // an empty array.
                                if(null != skuList && !skuList.isEmpty()) {
                                    PnLog.d(TAG, "skuList: "+ skuList.toString());
                                    for (int i = 0; i < skuList.size(); i++) {
                                        jsonArray.put(skuList.get(i));
                                    }
                                }else{
                                    PnLog.d(TAG, "skuList isEmpty");
                                }

                                JSONObject jsonObject = new JSONObject();
                                try {
                                    // For example, ids [gem_100, vip] produce
                                    // {"productIdentifiers":["gem_100","vip"]}.
                                    jsonObject.put("productIdentifiers", jsonArray);
                                    jsonStr = jsonObject.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                PnLog.d(TAG,"jsonStr to js: "+ jsonStr);
                                // Hands the JSON to the page when PnWebView calls onPageData.
                                setPageData(jsonStr);
                            }


                            @Override
                            public void onPnProductList(List<ProductDetails> productDetailsList) {
                                // The superclass behaviour runs first; then the page's list goes
                                // to the query listener as the final result of the lookup.
                                super.onPnProductList(productDetailsList);
                                if(listener!= null){
                                    listener.onPnProductDetailsResponse(productDetailsList);
                                }
                            }
                        };
                        // The bridge object is registered as PnSDKNative before the page loads, so
                        // the page's scripts can call it from their first run.
                        productsWebView.addJavascriptInterface(new JsApi(productsWebView,null), "PnSDKNative");
                        // The page ships inside the app's assets.
                        productsWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/products.html");
                    }
                });
    }


    /**
     * SkuDetails counterpart of the page fallback. It sends the same JSON, and results come back
     * through onSkuDetailsList instead of onPnProductList.
     */
    @Deprecated
    private void openProductsHtml(List<String> skuList, ISkuDetailsResponseListener listener) {
        PnLog.d(TAG, "openProductsHtml()");
        JsUtils.executeMain(
                new Runnable() {
                    @Override
                    public void run() {
                        PnWebView productsWebView = new PnWebView(PnApplication.mPnApplication) {
                            @Override
                            public void onPageData() {
                                String jsonStr = "";
                                JSONArray jsonArray = new JSONArray();
                                // As in the ProductDetails version, an empty id list still sends
                                // an empty productIdentifiers array.
                                if(null != skuList && !skuList.isEmpty()) {
                                    PnLog.d(TAG, "skuList: "+ skuList.toString());
                                    for (int i = 0; i < skuList.size(); i++) {
                                        jsonArray.put(skuList.get(i));
                                    }
                                }else{
                                    PnLog.d(TAG, "skuList isEmpty");
                                }

                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("productIdentifiers", jsonArray);
                                    jsonStr = jsonObject.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                PnLog.d(TAG,"jsonStr to js: "+ jsonStr);
                                // Sends the id JSON to the page on request.
                                setPageData(jsonStr);
                            }


                            @Override
                            public void onSkuDetailsList(List<SkuDetails> skuDetailsList) {
                                // The superclass handler runs first, then the list goes to the
                                // deprecated listener.
                                super.onSkuDetailsList(skuDetailsList);
                                if(listener!= null){
                                    listener.onSkuDetailsResponse(skuDetailsList);
                                }
                            }
                        };
                        productsWebView.addJavascriptInterface(new JsApi(productsWebView,null), "PnSDKNative");
                        // Same asset page as the ProductDetails fallback.
                        productsWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/products.html");
                    }
                });
    }


    /**
     * 执行消费
     * Consume async
     *
     * @param purchasetoken  消费项token
     * @param transactionid  消费订单号
     */
    public void consumeAsync(String purchasetoken, String transactionid) {

        // Consumes an in-app purchase by token so it can be bought again. The transaction id is
        // only logged; only the token goes to the billing library.
        PnLog.v(TAG, "*** 执行消费 *** ");

        PnLog.d(TAG, "执行消费>>"+"purchaseToken: " + purchasetoken + " transactionid：" + transactionid);

        // 创建封装回调
        ConsumeResponseListener onConsumeListener = new
                ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {

                        // The token in this callback comes from the library, which lets the
                        // listener match the result to the purchase it consumed.
                        PnLog.d(TAG, "执行消费>>" + "消费结果：" + billingResult.getResponseCode() + " purchaseToken: " + purchaseToken);

                        // The pending order id is cleared whatever the response code, so a failed
                        // consume also forgets the id stored in onPurchasesUpdated.
                        PnLog.d(TAG, "消费执行结束>>" + "清空临时订单号: " + mPurchasingOrderId);
                        /*清空临时订单号*/
                        mPurchasingOrderId = "";

                        /*回调消费结果*/
                        if (mBillingUpdatesListener != null) {
                            // Reports the token and raw response code; the receiver decides
                            // whether a non-OK consume needs a retry.
                            mBillingUpdatesListener.onConsumeFinished(purchaseToken,billingResult.getResponseCode());
                        }
                    }
                };

        // The response listener is created outside the runnable, and the runnable only issues the
        // consume once the client is connected.
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {

                PnLog.d(TAG, "执行消费>>开始执行消费...");
                // Built from the purchase token captured from this method's argument.
                ConsumeParams.Builder params = ConsumeParams.newBuilder().setPurchaseToken(purchasetoken);

                mBillingClient.consumeAsync(params.build(), onConsumeListener);
            }
        };

       // 已连接则直接执行，否则先连接再执行
       executeServiceRequest(consumeRequest);

    }


    /**
     * 确认购买项
     * @param purchasetoken 购买项token
     * @param listener 返回结果的监听器
     */
    public void acknowledgePurchase(String purchasetoken, IAcknowledgePurchaseListener listener){

        // Unlike the other operations, this calls mBillingClient directly instead of going through
        // executeServiceRequest, so the client must already exist and be connected when it is
        // called.
        PnLog.d(TAG, "**** 确认购买项 ****" );

        // 初始化确认参数（取得 token）
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchasetoken)
                        .build();

        // 开始执行确认流程
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull @NotNull BillingResult billingResult) {
                // The response code is only logged; onAcknowledged is called for every code,
                // success or failure.
                PnLog.d(TAG, "确认购买>>结果: " + billingResult.getResponseCode());
                // 返回结果
                listener.onAcknowledged();
            }
        });
    }


    /**
     * 启动BillingClient 连接成功后执行任务；billingClient为null时重新实例化
     *
     * @param excuteOnSuccess 连接成功后执行的任务
     */
    private void startServiceConnection(@NotNull final Runnable excuteOnSuccess) {
        // Connects the client and runs the task only on an OK setup result. Every other result
        // maps to a user message where one applies, then goes through invokeCancle, so the task is
        // dropped and not retried.
        PnLog.d(TAG, "**** 启动BillingClient ****");

        // A null client means it was released by billingClientEndConnection. A new one is built
        // with the same settings as the constructor, so purchase updates still reach
        // onPurchasesUpdated.
        if(mBillingClient == null){
            PnLog.d(TAG, "启动BillingClient>> "+" billingClient为null，重新实例化。");
            mBillingClient = BillingClient.newBuilder(mActivity)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }

        // The setup result arrives asynchronously; the task runs inside this callback, not in the
        // caller's frame.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                // The pending-transaction flag is cleared before the task runs.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    PnLog.w(TAG, "启动BillingClient>> " + " billing设置成功,执行任务...");

                    // Cleared once the connection works, so a later timeout no longer counts as
                    // one that happened during a lost-order check.
                    if(isPendingTransaction){
                        isPendingTransaction = false;
                    }

                    // 执行购买，查询，消费等操作
                    excuteOnSuccess.run();

                } else {

                    // DEVELOPER_ERROR here gets a retry prompt, which shows only while a purchase
                    // is in progress.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                        PnLog.e(TAG, "启动BillingClient>> " + " Client is already in the process of connecting to billing service , 稍后再试!");
                        showFail("08");
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                        PnLog.e(TAG, "启动BillingClient>> " + " billingClient已经关闭 ,稍后再试！");
                        try {
                            billingClientEndConnection();

                            PnLog.w(TAG, "启动BillingClient>> " + " 已经销毁billingClient,重新执行购买时会重新实例billingClient。");

                            // Inside the try so that an exception while releasing switches to the
                            // restart prompt instead.
                            showFail("09");
                        } catch (Exception e) {
                            PnLog.e(TAG, "启动BillingClient>> " + " 发生严重错误，需要重启游戏才能继续充值");
                            e.printStackTrace();
                            showFailResetGame("11");
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {

                        // A timeout shows no prompt; it only logs and, during a lost-order check,
                        // disables the next product query.
                        PnLog.e(TAG, "启动BillingClient>> " + " 超时不可用，检查网络，稍后再试。");

                        // 掉单查询时超时：标记billing不可用
                        if(isPendingTransaction){
                            PnLog.d(TAG, "执行掉单查询时，发现超时不可用");
                            isBillingVailable = false;
                            isPendingTransaction = false;
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        // billing不可用
                        PnLog.e(TAG, "启动BillingClient>> " + " 请检查Play商店应用是否需要更新、检查Google play 服务、是否设置Google账户、国家地区、企业用户是否已禁止用户进行购买、Google Play 无法通过用户的付款方式收费...");
                        // BILLING_UNAVAILABLE covers account, store and region problems on the
                        // device; the user sees a retry prompt.
                        showFail("03-BILLING_UNAVAILABLE");
                    }else{
                        PnLog.e(TAG, "启动BillingClient>> " + " 未知错误，稍后再试！code:" + billingResult.getResponseCode());
                    }

                    // Every non-OK setup result ends here. The connection is released and the code
                    // is reported to onBillingFailedStates, while the queued task never runs.
                    invokeCancle(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // 连接中断/断开
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                PnLog.e(TAG, "启动BillingClient>> " + " onBillingServiceDisconnected()");

                // No reconnect is attempted here. The next executeServiceRequest finds isReady
                // false and calls startConnection again.
                if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onBillingClientSetupFinished(false);
                }
            }
        });
    }



    /**
     * 执行Google服务请求：billingClient已就绪则直接执行，
     * 否则启动服务连接，连接成功后执行
     *
     * @param runnable 需要执行的服务请求
     */
    private void executeServiceRequest(Runnable runnable) {
        // Ready means connected. For a null or not-ready client, the task is deferred until
        // startServiceConnection reports an OK setup.
        if (mBillingClient != null && mBillingClient.isReady()) {
            PnLog.d(TAG, "执行任务>> " + " billingClient立即执行!");
            runnable.run();
        } else {
            //  启动服务连接
            PnLog.w(TAG, "执行任务>> " + " billingClient开始连接并执行任务...");
            startServiceConnection(runnable);
        }
    }


    /**
     * 提示重新充值
     *
     * @param error 错误信息的国际化编码
     */
    private void showFail(String error) {
        // Messages appear only while isPurchasing is true. Failures during background queries or
        // consumes outside a purchase flow are therefore not shown to the user.
        if (isPurchasing) {
            PnLog.e(TAG, "*** 提示重新点击充值 *** " + error);

            PnMessage.showMessageTranslate("ERROR_INFO_RETRY",error);
        }
    }

    /**
     * Same gate as showFail, but with the message key that asks the user to restart the game.
     */
    private void showFailResetGame(String error) {
        if (isPurchasing) {
            PnLog.e(TAG, "*** 提示重启游戏后充值 *** " + error);
            // 提示重启
            PnMessage.showMessageTranslate("ERROR_INFO",error);
        }
    }


    /**
     * 任务失败：结束连接并回调失败状态
     */
    private void invokeCancle(BillingResult billingResult) {

        // With a null result nothing is released or reported.
        if (billingResult == null) {
            PnLog.e(TAG, "billingResult为null，不应该看到此日志！");
        } else {

            // The connection is released before the listener hears of the failure, so any request
            // the listener starts reconnects from scratch.
            billingClientEndConnection();

            if (null != mBillingUpdatesListener) {
                int errorCode = billingResult.getResponseCode();
                PnLog.e(TAG, "Billing任务失败,监听回调...code:" + errorCode);
                mBillingUpdatesListener.onBillingFailedStates(errorCode);
            }

        }

    }


    /**
     * Looks up owned subscriptions and returns the acknowledged purchase that contains the given
     * product id, or null.
     */
    public void querySubscription(String subscripId, ISpeificPurchaseListener listener) {

        PnLog.d(TAG, "**** 查询指定的订阅项是否存在并有效 **** ");

        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    PnLog.e(TAG, "查询指定的订阅项>>" + "billingClient was null  -quitting ! showFail(11) ");
                    // The listener still gets null so the caller is not left waiting.
                    showFailResetGame("11");

                    if (listener != null) {
                        // 执行监听器 返回null
                        listener.onPurchaseResponse(null);
                    }
                } else {
                    PnLog.d(TAG, "查询指定的订阅项>>"+"开始查询指定的订阅项...");

                    // Only SUBS purchases are queried, so an in-app product id never matches.
                    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();

                    mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull @NotNull BillingResult billingResult, @NonNull @NotNull List<Purchase> list) {
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                PnLog.w(TAG, "查询指定的订阅项>>" + "查询失败，code：" + billingResult.getResponseCode());
                                if (listener != null) {
                                    // 执行监听器 返回null
                                    listener.onPurchaseResponse(null);
                                }
                            } else {
                                // If several acknowledged purchases contain the id, the last one
                                // in list order wins.
                                Purchase subsVailable = null;
                                for (Purchase purchase :
                                        list) {
                                    if (purchase == null) {
                                        PnLog.d(TAG, "查询指定的订阅项>>purchase is null, continue");
                                        continue;
                                    }
                                    List<String> itemList = purchase.getProducts();
                                    // Matches against the purchase's full product list, so a
                                    // purchase covering several products matches any of them.
                                    if (itemList.contains(subscripId)) {

                                        PnLog.d(TAG, "查询指定的订阅项>>" + "查询到指定的订阅项：" + purchase.getProducts().toString() + "  是否确认：" + purchase.isAcknowledged());
                                        // An unacknowledged match is skipped, so the result is
                                        // null until the subscription has been acknowledged.
                                        if (purchase.isAcknowledged()) {
                                            // 查询到有效订阅项
                                            subsVailable = purchase;
                                        }
                                    }
                                }

                                if (listener != null) {
                                    if (subsVailable != null) {
                                        PnLog.d(TAG, "查询指定的订阅项>>" + "返回指定的有效订阅项: " + subsVailable.getOriginalJson());
                                    } else {
                                        PnLog.d(TAG, "查询指定的订阅项>>" + "没有查询到指定的有效订阅项");
                                    }
                                    // Null covers both no match and only unacknowledged matches; a
                                    // failed query also gives null, in the branch above.
                                    listener.onPurchaseResponse(subsVailable);
                                }
                            }
                        }
                    });

                }
            }
        };

        // 已连接则直接执行，否则先连接再执行
        executeServiceRequest(queryToExecute);

    }

    /**
     * Returns acknowledged subscription purchases. The callback gets null for a failed query or no
     * purchases, and a list, possibly empty, otherwise.
     */
    public void querySubscriptions(IPurchaseResponseListener listener) {

        PnLog.d(TAG, "**** 查询所有有效的订阅项 ****");

        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    PnLog.e(TAG, "查询有效订阅项>>" + " billingClient was null  -quitting ! showFail(11) ");
                    // The listener still gets null when the client reference is gone.
                    showFailResetGame("11");

                    if (listener != null) {
                        // 执行监听器 返回null
                        listener.onPurchaseResponse(null);
                    }
                } else {
                    PnLog.d(TAG, "查询有效订阅项>> "+"开始查询有效的订阅项...");

                    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();

                    mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                PnLog.d(TAG, "查询有效订阅项>> "+ "查询订阅项失败，result code："+ billingResult.getResponseCode() );
                                if (listener != null) {
                                    // 执行监听器 返回null
                                    listener.onPurchaseResponse(null);
                                }
                            } else {

                                // An empty result gives null, while a non-empty result in which
                                // nothing is acknowledged gives an empty list. For example, two
                                // unacknowledged subscriptions return a list of size 0.
                                if (list.size() == 0) {
                                    PnLog.d(TAG, "查询有效订阅项>> " + "未查到有效订阅项。" );
                                    if (listener != null) {
                                        // 执行监听器 返回null
                                        listener.onPurchaseResponse(null);
                                    }
                                } else {

                                    List<Purchase> purchases = new ArrayList<>();

                                    for (Purchase item : list
                                    ) {
                                        if (item == null) {
                                            PnLog.d(TAG, "查询有效订阅项>> purchase is null, continue");
                                            continue;
                                        }
                                        // Only acknowledged subscriptions are counted as active;
                                        // unacknowledged ones are treated as lost orders and only
                                        // logged.
                                        if (item.isAcknowledged()) {
                                            // 已确认的订阅
                                            PnLog.d(TAG, "查询有效订阅项>> 有效订阅：" + item.getProducts().toString());
                                            purchases.add(item);
                                        } else {
                                            // 未确认的订阅（掉单）
                                            PnLog.w(TAG, "查询有效订阅项>> 未确认的订阅(掉单)：" + item.getProducts().toString());
                                        }
                                    }

                                    if (listener != null) {
                                        PnLog.d(TAG, "查询有效订阅项>> "+ "返回有效的订阅项。数量: "+ purchases.size());
                                        // The list keeps the order in which the query returned the
                                        // purchases.
                                        listener.onPurchaseResponse(purchases);
                                    }
                                }

                            }

                        }
                    });

                }
            }
        };

        // 已连接则直接执行，否则先连接再执行
        executeServiceRequest(queryToExecute);

    }

    /**
     * Collects purchases that still need handling: every in-app purchase the INAPP query returns
     * plus the unacknowledged subscriptions. The two queries run in sequence, and the listener is
     * called once with the combined list, or null when both add nothing.
     */
    public void queryUnacknowlegePurchase(@NotNull IPurchaseResponseListener listener) {
        PnLog.d(TAG, "**** 查询未确认的购买项 ****");

        Runnable queryToExecute = new Runnable() {
            // 获取未消费的消费项和未确认的订阅项
            @Override
            public void run() {
                // In this branch only the restart prompt is issued.
                if (mBillingClient == null) {
                    PnLog.e(TAG, "查询未确认的购买项>> " + "billingClient was null  -quitting ! showFail(11) ");
                    showFailResetGame("11");
                } else {
                    PnLog.d(TAG, "查询未确认的购买项>> 开始查询未消费的消费项...");

                    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();

                    mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                            // 查询未消费的消费项

                            PnLog.d(TAG, "查询未确认的购买项>> " + "返回消费项结果，code：" + billingResult.getResponseCode());

                            // Created in the first callback and filled by both queries before the
                            // listener is called.
                            List<Purchase> purchases = new ArrayList<>();

                            // Every in-app purchase returned is added, acknowledged or not. A
                            // failed INAPP query adds nothing, but the SUBS query still runs.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list.size() > 0) {
                                PnLog.d(TAG, "查询未确认的购买项>> " + "未消费的消费项。size:" + list.size());
                                purchases.addAll(list);
                            }

                            // 查询未确认的订阅项
                            PnLog.d(TAG, "查询未确认的购买项>> " + "开始查询未确认的订阅项...");

                            // The second query starts only after the first has answered, so in-app
                            // purchases always come first in the combined list.
                            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build();

                            // Issued from inside the INAPP callback, reusing the connection the
                            // first query used.
                            mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                    // 查询未确认的订阅项

                                    PnLog.d(TAG, "查询未确认的购买项>> " + "返回订阅项结果，code：" + billingResult.getResponseCode());

                                    // A failed or empty SUBS result adds nothing; the in-app
                                    // purchases gathered so far are still reported.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list.size() > 0) {
                                        List<Purchase> unsubPurchases = new ArrayList<>();
                                        for (Purchase item : list
                                        ) {
                                            // 收集未确认的订阅项
                                            if (!item.isAcknowledged()) {
                                                // Only subscriptions not yet acknowledged are added;
                                                // acknowledged ones count as handled.
                                                unsubPurchases.add(item);
                                                PnLog.w(TAG, "查询未确认的购买项>> " + "未确认的订阅项：" + item.getProducts().toString());
                                            }
                                        }
                                        if (unsubPurchases.size() > 0) {
                                            PnLog.w(TAG, "查询未确认的购买项>> " + "未确认的订阅项,size:" + unsubPurchases.size());
                                            purchases.addAll(unsubPurchases);
                                        }
                                    }

                                    // For example, one in-app purchase and two subscriptions, one
                                    // of them acknowledged, give a list of two. With nothing to
                                    // add, the listener gets null rather than an empty list.
                                    if (purchases.size() > 0) {
                                        PnLog.d(TAG, "查询未确认的购买项>> " + "返回未确认的购买项。数量: " + purchases.size());
                                        listener.onPurchaseResponse(purchases);

                                    } else {
                                        PnLog.d(TAG, "查询未确认的购买项>> " + "没有查到未消费的消费项和未确认的订阅项");
                                        listener.onPurchaseResponse(null);
                                    }


                                }
                            });

                        }
                    });

                }
            }
        };

        // 已连接则直接执行，否则先连接再执行
        executeServiceRequest(queryToExecute);

    }

}
