/*
 * Wraps the HMS in-app purchase client for the SDK: product catalogue queries, launching the
 * checkout, handling the returned activity result, consuming and restoring owned purchases, and
 * opening the subscription screens. Each HMS call returns a Task whose success and failure
 * listeners turn the outcome into the small callback interfaces declared at the end, using either
 * status codes from IapApiException or the negative codes in IapResponseCode. Product queries go
 * from the public query methods into queryProductsDetailsAsync, which can chain three loadProduct
 * calls over the price types and gather their results into one list. A purchase starts with
 * gotoPay, which stores the result callback in the shared request-code map. The host activity must
 * then forward its onActivityResult here so that callback can be taken out and called. One shared
 * instance is obtained through getInstance.
 */
package com.pn.sdk.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.IsSandboxActivatedReq;
import com.huawei.hms.iap.entity.IsSandboxActivatedResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.pn.sdk.billing.IProductDetailsResponseListener;
import com.pn.sdk.billing.ISkuDetailsResponseListener;
import com.pn.sdk.billing.ProductDetails;
import com.pn.sdk.utils.PnLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * 华为支付接口
 */
public class HuaweiIAPHelper {
    private final String TAG = "PnSDK HuaweiIAPHelper";
    //华为支付SDK请求码
    private final int REQUEST_CODE_PAY = 6666;
    //华为未登录，拉起帐号登录页面请求码
    private final int REQUEST_CODE_LOGIN = 7777;

    /**
     * Volatile so that the double-checked locking in getInstance sees a fully constructed object
     * from any thread once it is published.
     */
    private volatile static HuaweiIAPHelper instance;

    /**
     * Maps an activity request code to the callback waiting for its result. gotoPay stores under
     * REQUEST_CODE_PAY and onActivityResult removes it, so at most one payment callback is held; a
     * second gotoPay before the result arrives replaces the first callback.
     */
    private HashMap<Integer, OnActivityResultCallBack> mCallBackMap = new HashMap<>();


    /**
     * Lazily creates the shared instance. The outer null check skips locking once the instance
     * exists; the inner check, made under the class lock, stops two threads that both saw null
     * from each creating one.
     */
    public static HuaweiIAPHelper getInstance() {
        if (instance == null) {
            synchronized (HuaweiIAPHelper.class) {
                if (instance == null) {
                    instance = new HuaweiIAPHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取待还原的交易
     *
     * @param activity
     * @param inAppPurchaseDataListener
     */
    public void getPendingTransaction(Activity activity, InAppPurchaseDataListener inAppPurchaseDataListener) {
        // 使用商品id查询时，不区分相同的id是消耗品还是非消耗品/订阅，查询到的商品可能是消耗品也可能是非消耗品/订阅。
        // 可以使用IapClient的obtainOwnedPurchases接口，根据商品类型查询已购买可消耗商品。
        obtainOwnedConsumablePurchases(activity, inAppPurchaseDataListener);
    }

    /**
     * 查询售卖商品信息，结果以SkuDetails列表返回
     *
     * @param activity
     * @param productIdList       商品id列表
     * @param skuResponselistener 回调接口
     */
    @Deprecated
    public void queryWithProductsByIds(Activity activity, List<String> productIdList, final ISkuDetailsResponseListener skuResponselistener) {
        // The id list may be null; it is only logged when present and is passed on unchanged to
        // the query.
        if (productIdList != null) {
            PnLog.d(TAG, "productIdList:" + productIdList.toString());
        }

        PnLog.d(TAG, "queryWithProductsByIds(),invoke isSandboxActivated()");
        // Runs a check whose outcome is only logged; the product query below neither waits for it
        // nor uses its result.
        isSandboxActivated(activity);

        PnLog.v(TAG, "华为查询充值项信息");
        // Price type 0 with no earlier results matches none of the chained values in
        // queryProductsDetailsAsync, so a single loadProduct call for that type is made and the
        // callback below runs once.
        queryProductsDetailsAsync(activity, productIdList, 0, null, new IProductInfoListListener() {

            @Override
            public void onSuccessListener(List<ProductInfo> productInfoList) {
                // A null list means the query succeeded but found nothing; the listener still gets
                // an empty list, so on every path of this method the caller receives a list rather
                // than null.
                if (productInfoList == null) {
                    //ProductIds不合法，或者商品信息在华为AGC平台还没有编辑并激活。
                    PnLog.w(TAG, "queryWithProductIds(), result is null!");
                    skuResponselistener.onSkuDetailsResponse(new ArrayList<>());
                } else {
                    PnLog.d(TAG, "queryWithProductIds(), result size is:" + productInfoList.size());
                    List<SkuDetails> skuDetailsList = HuaweiToGoogleHelper.convertProductInfoListToSkuDetailsList(productInfoList);
                    // The converter's result is guarded against null so that the non-null list
                    // rule holds here too.
                    if (skuDetailsList == null)
                        skuDetailsList = new ArrayList<>();
                    skuResponselistener.onSkuDetailsResponse(skuDetailsList);
                }
            }

            @Override
            public void onFailureListener(int code) {
                // Failure is reported as an empty list, so the caller cannot tell a failed query
                // from one with no products; the code reaches only the log.
                skuResponselistener.onSkuDetailsResponse(new ArrayList<>());
                PnLog.e(TAG, "queryWithProductIds(), query productInfoList failed, code:" + code);
            }
        });
    }

    /**
     * 查询售卖商品信息
     *
     * @param activity
     * @param productIdList                 商品id列表
     * @param productDetailsResponseListener 回调接口
     */
    public void queryWithProductsByIds(Activity activity, List<String> productIdList, final IProductDetailsResponseListener productDetailsResponseListener) {
        if (productIdList != null) {
            PnLog.d(TAG, "productIdList:" + productIdList.toString());
        }

        PnLog.d(TAG, "queryWithProductsByIds(),invoke isSandboxActivated()");
        isSandboxActivated(activity);

        PnLog.v(TAG, "华为查询充值项信息");
        // Same flow as the deprecated overload, but the ProductInfo list is converted to the SDK's
        // own ProductDetails type instead of SkuDetails; price type 0 again means a single,
        // unchained query.
        queryProductsDetailsAsync(activity, productIdList, 0, null, new IProductInfoListListener() {

            @Override
            public void onSuccessListener(List<ProductInfo> productInfoList) {
                if (productInfoList == null) {
                    //ProductIds不合法，或者商品信息在华为AGC平台还没有编辑并激活。
                    PnLog.w(TAG, "queryWithProductIds(), result is null!");
                    productDetailsResponseListener.onPnProductDetailsResponse(new ArrayList<>());
                } else {
                    PnLog.d(TAG, "queryWithProductIds(), result size is:" + productInfoList.size());
                    List<ProductDetails> productDetailsList = HuaweiToGoogleHelper.convertProductInfoListToPnProductDetailsList(productInfoList);
                    if (productDetailsList == null)
                        productDetailsList = new ArrayList<>();
                    productDetailsResponseListener.onPnProductDetailsResponse(productDetailsList);
                }
            }

            @Override
            public void onFailureListener(int code) {
                //其它外部错误，构建一个用于回调的失败结果对象。
                productDetailsResponseListener.onPnProductDetailsResponse(new ArrayList<>());
                // As in the other overload, the error code reaches only the log while the listener
                // sees an empty list.
                PnLog.e(TAG, "queryWithProductIds(), query productInfoList failed, code:" + code);
            }
        });
    }

    /**
     * 加载商品
     *
     * @param productIdList          商品id列表
     * @param priceType              商品类型
     * @param productInfoListListener 回调结果接口
     */
    private void loadProduct(Activity activity, List<String> productIdList, int priceType, IProductInfoListListener productInfoListListener) {
        //商品信息查询请求参数。
        ProductInfoReq req = new ProductInfoReq();
        //商品类型必须与您在华为AGC平台配置的类型保持一致。
        req.setPriceType(priceType);
        //从AppGallery Connect平台配置的商品目录信息中获取。
        req.setProductIds(productIdList);

        //创建有返回值的商品信息异步任务，详细描述请参考接口介绍。
        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(req);
        // Both outcomes go through the same IProductInfoListListener. Success with no products is
        // sent as null rather than an empty list, which queryProductsDetailsAsync treats as
        // nothing to add.
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                if (result != null && !result.getProductInfoList().isEmpty()) {
                    List<ProductInfo> productInfoList = result.getProductInfoList();
                    productInfoListListener.onSuccessListener(productInfoList);
                } else {
                    //ProductIds不合法，或者商品信息在华为AGC平台还没有编辑并激活。
                    productInfoListListener.onSuccessListener(null);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Starts as the local UNKNOW_ERROR (-5) and is replaced by the HMS status code
                // only when the exception is an IapApiException, so callers receive either an HMS
                // code or this negative value.
                int returnCode = IapResponseCode.UNKNOW_ERROR;
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    //查询商品信息失败，构建一个用于回调的IapApiException结果对象。
                    returnCode = apiException.getStatusCode();
                    PnLog.e(TAG, "查询充值项信息，returnCode: " + returnCode);
                } else {
                    //其它外部错误，构建一个用于回调的失败结果对象。
                    PnLog.e(TAG, "查询充值项发生外部错误");
                    e.printStackTrace();
                }
                productInfoListListener.onFailureListener(returnCode);
            }
        });
    }

    /**
     * 异步查询商品提供多种结果回调接口。
     *
     * @param productId               商品id
     * @param priceType               商品类型
     * @param iapListener             OnFailureListener回调接口，EnvReady执行失败返回异常信息。
     */
    public void queryProductDetailsAsync(Activity activity, String productId, int priceType,
                                         IProductInfoListListener iapListener) {

        //执行IAP ready操作,接口信息参考开发指南中的IsEnvReady。
        isEnvReady(activity, new IAPListener() {
            // Runs only after isEnvReady has reported success, so the product query is never sent
            // while the environment check is failing.
            @Override
            public void onSuccessListener() {
                // The single id is wrapped in a fresh list because the query chain works on lists;
                // priceType is passed through unchanged, so -1 here starts the three-step chain
                // over all types.
                List<String> productIdList = new ArrayList<>();
                productIdList.add(productId);
                queryProductsDetailsAsync(activity, productIdList, priceType, null, iapListener);
            }

            @Override
            public void onFailureListener(int code) {
                //华为支付环境还没准备好，确认是否登录。
                PnLog.d(TAG, "华为支付环境还没准备好，确认是否登录。" + code);
                // The code is whatever isEnvReady passed, for example RESOLUTION_NOT_START (-1)
                // when the sign-in page was launched instead of querying.
                iapListener.onFailureListener(code);
            }
        });
    }


    /**
     * 异步查询商品。
     *
     * @param productIdList           商品id
     * @param priceType               商品类型
     * @param hasProductInfoList      已查询出的商品信息
     * @param iapListener             失败的回调
     */
    private void queryProductsDetailsAsync(Activity activity, List<String> productIdList, int priceType,
                                          List<ProductInfo> hasProductInfoList, IProductInfoListListener iapListener) {

        PnLog.d(TAG, String.format(Locale.CHINA, "queryProductsDetailsAsync(), priceType: %s", priceType));

        if (productIdList != null) {
            //字符串列表，对应于在华为AGC上配置的商品ID。
            PnLog.v(TAG, "productIdList size: " + productIdList.size());
            for (String productId : productIdList) {
                PnLog.v(TAG, "productId:" + productId);
            }
        }

        //华为支付定义：0表示消耗型商品。1表示非消耗型商品。2表示订阅型商品。
        //分段查询：-1查询0，-2查询1，-3查询2
        int requestPriceType = priceType;
        // Negative values select chained mode: -1, -2 and -3 request consumable, non-consumable
        // and subscription products. Any other value, such as 0, 1 or 2, is sent to HMS unchanged
        // and ends the chain after one request.
        if (priceType == -1) {
            requestPriceType = IapClient.PriceType.IN_APP_CONSUMABLE;
        } else if (priceType == -2) {
            requestPriceType = IapClient.PriceType.IN_APP_NONCONSUMABLE;
        } else if (priceType == -3) {
            requestPriceType = IapClient.PriceType.IN_APP_SUBSCRIPTION;
        }

        List<ProductInfo> finalHasProductInfoList;
        // The first call of a chain creates the accumulator; each later step receives the same
        // list object, so products found at every step end up together.
        if (hasProductInfoList == null) {
            finalHasProductInfoList = new ArrayList<>();
        } else {
            finalHasProductInfoList = hasProductInfoList;
        }

        // The callbacks below test priceType, not requestPriceType, because the negative value is
        // what tells whether another step follows.
        loadProduct(activity, productIdList, requestPriceType, new IProductInfoListListener() {
            @Override
            public void onSuccessListener(List<ProductInfo> productInfoList) {
                // 在获取商品信息肯定成功的情况下，需要做分段查询，避免丢失非消耗品
                if (productInfoList != null && productInfoList.size() > 0) {
                    PnLog.d(TAG, "query productInfoList size:" + productInfoList.size());
                    finalHasProductInfoList.addAll(productInfoList);
                    PnLog.d(TAG, "finalHasProductInfoList size:" + finalHasProductInfoList.size());
                }

                // Starting from -1 the steps run -1, -2, -3 in sequence, each launched only from
                // the previous step's callback. Example: consumables return two products,
                // non-consumables fail and subscriptions return one, so the listener gets one list
                // of three.
                if (priceType == -1) {
                    // 分段查询完消耗品后,继续查询非消耗品
                    queryProductsDetailsAsync(activity, productIdList, -2, finalHasProductInfoList, iapListener);
                } else if (priceType == -2) {
                    // 分段查询完非消耗品后,继续查询订阅商品
                    queryProductsDetailsAsync(activity, productIdList, -3, finalHasProductInfoList, iapListener);
                } else {
                    // 分段查询结束或者只查询单一类型,那么等最后都一起回调
                    if (finalHasProductInfoList.size() > 0) {
                        // The final step reports the accumulated list if any step found products;
                        // otherwise a success with nothing is sent as null.
                        iapListener.onSuccessListener(finalHasProductInfoList);
                    } else {
                        iapListener.onSuccessListener(null);
                    }
                }
            }

            // A failed step does not stop the chain; it moves to the next type just as an empty
            // success would, keeping what earlier steps found.
            @Override
            public void onFailureListener(int code) {
                //商品查询失败，然后继续查询其他类型，最后在返回结果。
                if (priceType == -1) {
                    queryProductsDetailsAsync(activity, productIdList, -2, finalHasProductInfoList, iapListener);
                } else if (priceType == -2) {
                    queryProductsDetailsAsync(activity, productIdList, -3, finalHasProductInfoList, iapListener);
                } else {
                    // 等待分段查询全部完成后,如果列表不为空,返回列表
                    if (finalHasProductInfoList.size() > 0) {
                        // If an earlier step found products the chain still ends in success even
                        // though this last step failed. Failure is reported only when nothing was
                        // found at all, and the code passed is the one from this last step, not
                        // from earlier failures.
                        iapListener.onSuccessListener(finalHasProductInfoList);
                    } else {
                        // 由于返回是空列表,所以报失败
                        iapListener.onFailureListener(code);
                    }
                }
            }
        });
    }

    /**
     * 购买商品
     *
     * @param productId               商品id
     * @param priceType               商品类型
     * @param iapListener             OnFailureListener回调接口
     * @param activityResultCallBack  购买结果回调接口
     */
    public void gotoPay(Activity activity, String productId, int priceType, IAPListener iapListener,
                        OnActivityResultCallBack activityResultCallBack) {
        // 调用接口方法createPurchaseIntent创建IAP购物车，接口详细描述请参考接口介绍。
        PnLog.i(TAG, String.format(Locale.CHINA, "gotoPay(%s , %s)", productId, priceType));

        // priceType here is a direct HMS type, 0, 1 or 2, not one of the negative chained values
        // used by the query methods.
        PurchaseIntentReq req = new PurchaseIntentReq();
        // 商品id必须与您在华为AGC平台配置的保持一致
        req.setProductId(productId);
        // 商品类型必须与您在华为AGC平台配置的保持一致
        req.setPriceType(priceType);
        PnLog.i(TAG, "call createPurchaseIntent");
        IapClient mClient = Iap.getIapClient(activity);
        Task<PurchaseIntentResult> task = mClient.createPurchaseIntent(req);
        // Both outcomes go to iapListener, which only reports whether the checkout could be
        // launched; the purchase result itself arrives later through activityResultCallBack.
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                PnLog.i(TAG, "createPurchaseIntent, onSuccess");
                // The local codes -4 and -3 tell a missing result apart from a result without a
                // Status.
                if (result == null) {
                    PnLog.e(TAG, "result is null");
                    iapListener.onFailureListener(IapResponseCode.PURCHASE_INTENT_RESULT_NULL);
                    return;
                }
                Status status = result.getStatus();
                if (status == null) {
                    PnLog.e(TAG, "status is null");
                    iapListener.onFailureListener(IapResponseCode.PURCHASE_INTENT_RESULT_STATUS_NULL);
                    return;
                }

                // Only a Status with a resolution can launch the checkout; without one the
                // purchase cannot go on and RESOLUTION_NOT_START (-1) is reported.
                if (status.hasResolution()) {
                    try {
                        PnLog.d(TAG, "启动华为IAP收银台");
                        // The listener hears success before the checkout starts; if launching then
                        // throws, the catch below also calls onFailureListener, so on that path
                        // the listener receives both calls.
                        iapListener.onSuccessListener();
                        // REQUEST_CODE_PAY 会在 onActivityResult 中返回，据此取出对应的回调。
                        mCallBackMap.put(REQUEST_CODE_PAY, activityResultCallBack);
                        // The callback is stored before the checkout starts because
                        // onActivityResult looks it up by this request code when the checkout
                        // activity returns.
                        status.startResolutionForResult(activity, REQUEST_CODE_PAY);
                    } catch (IntentSender.SendIntentException exp) {
                        PnLog.e(TAG, "启动华为IAP收银台发生错误: " + exp.getMessage());
                        // The callback stored just above stays in the map until a later gotoPay
                        // overwrites it.
                        iapListener.onFailureListener(IapResponseCode.START_RESOLUTION_EXCEPTION);
                    }
                } else {
                    PnLog.e(TAG, "没有启动华为IAP收银台的意图");
                    iapListener.onFailureListener(IapResponseCode.RESOLUTION_NOT_START);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.e(TAG, "拉起支付页面失败：" + e.getMessage());
                // Creating the purchase intent failed: an IapApiException gives its HMS status
                // code, and anything else becomes UNKNOW_ERROR (-5).
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    iapListener.onFailureListener(returnCode);
                    PnLog.e(TAG, "createPurchaseIntent, returnCode: " + returnCode);
                } else {
                    iapListener.onFailureListener(IapResponseCode.UNKNOW_ERROR);
                }
            }
        });
    }

    /**
     * 界面返回的结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult; request codes other than the
        // sign-in and pay codes fall through the switch without effect.
        switch (requestCode) {
            // The sign-in page is launched by isEnvReady when the account is not signed in. Its
            // result is only parsed and logged; the query that was interrupted is not restarted
            // here.
            case REQUEST_CODE_LOGIN:
                //华为账号结果回调
                if (data == null) {
                    return;
                }
                int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
                String carrierId = IapClientHelper.parseCarrierIdFromIntent(data);
                PnLog.i(TAG, "onActivityResult, returnCode: " + returnCode + ", carrierId: " + carrierId);
                break;
            // With null data the stored callback is neither removed nor called, so it stays in the
            // map until the next gotoPay replaces it.
            case REQUEST_CODE_PAY:
                //华为支付结果
                if (data == null) {
                    PnLog.e(TAG, "华为支付onActivityResult has error!");
                } else {
                    // remove takes the callback out, so one checkout result is delivered at most
                    // once.
                    OnActivityResultCallBack callBack = mCallBackMap.remove(REQUEST_CODE_PAY);
                    // 调用方法 parsePurchaseResultInfoFromIntent 解析支付结果
                    IapClient mClient = Iap.getIapClient(activity);
                    // The result is parsed from the returned intent even when no callback is
                    // stored; parsing needs an IapClient, which is why the activity is passed in.
                    PurchaseResultInfo purchaseResultInfo = mClient.parsePurchaseResultInfoFromIntent(data);
                    if (callBack != null) {
                        callBack.onPurchaseResultCallBack(purchaseResultInfo);
                    }
                }
                break;
        }
    }

    /**
     * 消耗型商品发货成功后,进行消耗
     * @param purchaseToken
     */
    public void consumeOwnedPurchase(Context context,String purchaseToken) {
        PnLog.i(TAG, "consumeOwnedPurchase()");

        // Without a token nothing is sent to HMS, and the caller gets no signal because this
        // method has no listener; success and failure below are likewise only logged.
        if (TextUtils.isEmpty(purchaseToken)) {
            PnLog.e(TAG, "purchaseToken is empty,return!");
            return;
        }

        // 请按开发者网站上的指导，生成consumeOwnedPurchaseReq请求包体
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // 商品标识(Token)必须与商品购买成功后返回的一致
        req.setPurchaseToken(purchaseToken);

        // 指定消耗
        IapClient mClient = Iap.getIapClient(context);
        // HMS identifies the purchase to consume by this token alone.
        Task<ConsumeOwnedPurchaseResult> task = mClient.consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {

                PnLog.i(TAG, "consumeOwnedPurchase success, 完成消费。" + result.getConsumePurchaseData());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // When the exception is an IapApiException its Status is logged if present;
                // otherwise only the stack trace is printed.
                PnLog.e(TAG, "消费失败：" + e.getMessage());
                // 消耗失败的处理
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    if (status != null) {
                        PnLog.e(TAG, "消费失败,returnCode: " + returnCode + ", status: " + status.getStatusCode() + ", errMsg: " + status.getStatusMessage());
                    } else {
                        PnLog.e(TAG, "消费失败,returnCode: " + returnCode);
                    }
                } else {
                    PnLog.e(TAG, " 消费失败，发生异常");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询可消耗型商品数据
     * @param activity
     */
    public void obtainOwnedConsumablePurchases(Activity activity, InAppPurchaseDataListener inAppPurchaseDataListener) {
        // Price type 0, consumable; getPendingTransaction goes through this wrapper.
        obtainOwnedOtherPurchases(activity, IapClient.PriceType.IN_APP_CONSUMABLE, inAppPurchaseDataListener);
    }

    /**
     * 查询非消耗型商品数据
     * @param activity
     */
    public void obtainOwnedNoConsumablePurchases(Activity activity, InAppPurchaseDataListener inAppPurchaseDataListener) {
        // Price type 1, non-consumable.
        obtainOwnedOtherPurchases(activity, IapClient.PriceType.IN_APP_NONCONSUMABLE, inAppPurchaseDataListener);
    }

    /**
     * 查询订阅型商品数据
     * @param activity
     */
    public void obtainOwnedSubscriptionPurchases(Activity activity, InAppPurchaseDataListener inAppPurchaseDataListener) {
        // Price type 2, subscription.
        obtainOwnedOtherPurchases(activity, IapClient.PriceType.IN_APP_SUBSCRIPTION, inAppPurchaseDataListener);
    }

    /**
     * 查询可消耗型、非消耗型、订阅型已购商品信息
     * 只返回已支付的商品
     * @param activity
     * @param priceType 商品类型：
     *                  0：消耗型商品
     *                  1：非消耗型商品
     *                  2：订阅型商品
     */
    private void obtainOwnedOtherPurchases(Activity activity, int priceType, InAppPurchaseDataListener inAppPurchaseDataListener) {
        // The three checks only choose a log line; a priceType outside 0 to 2 is still sent to
        // HMS.
        if(priceType == 0){
            PnLog.i(TAG, "obtainOwnedOtherPurchases(),priceType: IN_APP_CONSUMABLE");
        }
        if(priceType == 1){
            PnLog.i(TAG, "obtainOwnedOtherPurchases(),priceType: IN_APP_NONCONSUMABLE");
        }
        if(priceType == 2){
            PnLog.i(TAG, "obtainOwnedOtherPurchases(),priceType: IN_APP_SUBSCRIPTION");
        }

        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(priceType);

        //创建一个查询已购信息的异步任务，详见开发指导中的示例性代码
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq);
        // The listener receives null when the result or its data list is missing or the request
        // fails, and otherwise a list, possibly empty, of purchases in state 0.
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                PnLog.d(TAG, "obtainOwnedOtherPurchases onSuccess(). " + priceType);
                if (result != null) {
                    if (result.getInAppPurchaseDataList() != null) {
                        List<InAppPurchaseDataMy> inAppPurchaseDataList = new ArrayList<>();

                        // Each data string is paired with the signature at the same index, so the
                        // two HMS lists are read in step.
                        for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                            String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                            String inAppSignature = result.getInAppSignature().get(i);
                            try {
                                InAppPurchaseDataMy inAppPurchaseDataBean = new InAppPurchaseDataMy(inAppPurchaseData, inAppSignature);
                                // 获取支付结果：0：已支付，并已扣款。1：已取消。2：已退款
                                int purchaseState = inAppPurchaseDataBean.getPurchaseState();
                                // Entries in any other state are dropped without a log line, so
                                // the returned list may be shorter than the HMS list.
                                if (purchaseState == 0) {
                                    inAppPurchaseDataList.add(inAppPurchaseDataBean);
                                }
                            } catch (JSONException e) {
                                // A purchase string that fails to parse is skipped and the loop
                                // goes on with the next index.
                                PnLog.e(TAG, "new InAppPurchaseData(inAppPurchaseData) has JSONException!");
                                e.printStackTrace();
                            }
                        }

                        PnLog.d(TAG, "obtainOwnedOtherPurchases onSuccess(),Owned size: " + inAppPurchaseDataList.size());
                        inAppPurchaseDataListener.onResultListener(inAppPurchaseDataList);
                    } else {
                        PnLog.d(TAG, "obtainOwnedOtherPurchases onSuccess(),Owned is null!");
                        inAppPurchaseDataListener.onResultListener(null);
                    }
                } else {
                    PnLog.d(TAG, "obtainOwnedOtherPurchases onSuccess(),Owned is null!");
                    inAppPurchaseDataListener.onResultListener(null);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.e(TAG, "obtainOwnedOtherPurchases onFailure()");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = status.getStatusCode();
                    PnLog.e(TAG, "IapApiException, statusCode: " + returnCode + " ,statusMessage: " + status.getStatusMessage());
                } else {
                    // 外部错误
                    e.printStackTrace();
                }
                // Failure gives the listener the same null as a missing result, so callers cannot
                // tell an error from no data.
                inAppPurchaseDataListener.onResultListener(null);
            }
        });
    }

    /**
     * 检查账号是否登录，接口返回运营商编号
     *
     * @param activity
     */
    private void isEnvReady(Activity activity, IAPListener listener) {
        PnLog.d(TAG, "isEnvReady()");
        // Callers in this class send their HMS requests only after this check reports success
        // through the listener.
        Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                // The carrier id is only logged; any successful result counts as ready.
                String carrierId = result.getCarrierId();
                PnLog.d(TAG, "运营商编号: " + carrierId);
                // 账号是已经登录，或者不需要登录
                listener.onSuccessListener();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    // Only statuses 60050 and 60054 are handled. For an IapApiException with any
                    // other status, or 60050 without a resolution, the listener is not called.
                    if (status.getStatusCode() == 60050) {
                        // 账号未登录
                        if (status.hasResolution()) {
                            try {
                                PnLog.w(TAG, "账号未登录，启动IAP返回的登录页面");
                                // Opens the sign-in page; its result comes back through
                                // onActivityResult under REQUEST_CODE_LOGIN.
                                status.startResolutionForResult(activity, REQUEST_CODE_LOGIN);

                                // The pending request is given up here with RESOLUTION_NOT_START
                                // (-1); it is not resumed when sign-in finishes.
                                listener.onFailureListener(IapResponseCode.RESOLUTION_NOT_START);
                            } catch (IntentSender.SendIntentException exp) {
                                PnLog.e(TAG, "SendIntentException:  " + exp.getMessage());

                                listener.onFailureListener(IapResponseCode.START_RESOLUTION_EXCEPTION);

                                exp.printStackTrace();

                            }
                        }
                    } else if (status.getStatusCode() == 60054) {
                        // 用户登录的华为账号所在地在华为IAP不支持结算的国家/地区中。
                        PnLog.w(TAG, "用户当前登录的华为帐号所在的服务地不在华为IAP支持结算的国家/地区中");
                        // The HMS status code itself is passed on to the listener.
                        listener.onFailureListener(status.getStatusCode());
                    }
                } else {
                    //apiException convert fail
                    listener.onFailureListener(IapResponseCode.UNKNOW_ERROR);

                    // The listener has already been given UNKNOW_ERROR (-5) before this log line.
                    PnLog.e(TAG, "isEnvReady发生外部异常");
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 进入华为管理订阅页面
     */
    public void startIapManagerActivity(Activity activity) {
        // The subscription manager screen needs no product id, so the empty string is passed and
        // never set on the request.
        startIapActivity(activity, IapClient.IapActivityType.TYPE_SUBSCRIBE_MANAGER_ACTIVITY, "");
    }

    /**
     * 进入编辑订阅界面
     *
     * @param subscribeProductId 商品id
     */
    public void startIapEditActivity(Activity activity, String subscribeProductId) {
        // This type is the one case where startIapActivity puts the product id on the request.
        startIapActivity(activity, IapClient.IapActivityType.TYPE_SUBSCRIBE_EDITION_ACTIVITY, subscribeProductId);
    }

    /**
     * 启动 IAP 设置-订阅商品列表 Activity
     *
     * @param type               界面的类型
     * @param subscribeProductId 商品id
     */
    private void startIapActivity(Activity activity, int type, String subscribeProductId) {
        StartIapActivityReq req = new StartIapActivityReq();
        // 设置启动界面的类型
        req.setType(type);
        // 若启动订阅商品列表界面，则无需设置订阅商品ID
        if (type == IapClient.IapActivityType.TYPE_SUBSCRIBE_EDITION_ACTIVITY) {
            // 订阅商品ID必须与您在华为AGC平台配置的保持一致
            req.setSubscribeProductId(subscribeProductId);
        }

        IapClient mClient = Iap.getIapClient(activity);
        Task<StartIapActivityResult> task = mClient.startIapActivity(req);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult result) {
                // Obtain the execution result.
                PnLog.d(TAG, "startIapActivity() onSuccess");
                // The returned result is what starts the screen; the caller is told neither
                // success nor failure.
                if (result != null) {
                    result.startActivity(activity);
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failure is only logged; callers of startIapManagerActivity and
                // startIapEditActivity get no callback.
                PnLog.e(TAG, "startIapActivity() onFailure");
            }
        });
    }


    /**
     * 上架前的测试判断有没有正确对接
     * 检查当前登录的华为帐号是否是沙盒账号，结果只输出日志。
     *
     * @param activity
     */
    public void isSandboxActivated(Activity activity) {
        // A diagnostic call with no listener: its outcome appears only in the log, and the query
        // methods run it without waiting.
        PnLog.i(TAG, "isSandboxActivated()");
        // 调用isSandboxActivated接口，检查当前登录的华为帐号在指定国家/地区是否是沙盒账号。
        IsSandboxActivatedReq req = new IsSandboxActivatedReq();


        // The request is sent with no fields set.
        IapClient mClient = Iap.getIapClient(activity);
        Task<IsSandboxActivatedResult> task = mClient.isSandboxActivated(req);
        task.addOnSuccessListener(new OnSuccessListener<IsSandboxActivatedResult>() {
            @Override
            public void onSuccess(IsSandboxActivatedResult result) {
                PnLog.d(TAG, "isSandboxActivated success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.e(TAG, "isSandboxActivated fail");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    // 判断沙盒失败处理
                    int returnCode = apiException.getStatusCode();
                    String message = apiException.getMessage();
                    PnLog.e(TAG, "判断沙盒失败：returnCode：" + returnCode + "  message：" + message);
                } else {
                    // 外部处理
                    PnLog.e(TAG, "判断沙盒失败其他外部错误");
                    e.printStackTrace();
                }
            }
        });

    }


    // 获取商品列表
    public interface IProductInfoListListener {
        /**
         * A null list on success means the query found no products; queryProductsDetailsAsync uses
         * null for that case rather than an empty list.
         */
        void onSuccessListener(List<ProductInfo> productInfoList);

        void onFailureListener(int code);
    }

    // 获取支付订单的data（还原）
    public interface InAppPurchaseDataListener {
        /**
         * Receives null when the owned-purchases request failed or returned no data list,
         * otherwise only purchases in paid state.
         */
        void onResultListener(List<InAppPurchaseDataMy> inAppPurchaseDataList);
    }

    // 支付流程的接口监听
    public interface IAPListener {
        /**
         * In gotoPay success means only that the checkout was launched; in isEnvReady it means HMS
         * reported the environment ready.
         */
        void onSuccessListener();

        void onFailureListener(int code);
    }

    // gotopay的返回结果
    public interface OnActivityResultCallBack {
        /**
         * Called from onActivityResult with the parsed result of the checkout started by gotoPay.
         */
        void onPurchaseResultCallBack(PurchaseResultInfo purchaseResultInfo);
    }

    // 支付发生的错误码
    public interface IapResponseCode{
        /**
         * The isEnvReady request succeeded.
         */
        int OK = 0;
        /**
         * 启动IAP收银台发生错误
         */
        int START_RESOLUTION_EXCEPTION = -2;
        /**
         * 没有启动华为IAP收银台的意图
         */
        int RESOLUTION_NOT_START = -1;
        /**
         * 创建IAP购物车意图异常
         */
        int PURCHASE_INTENT_RESULT_STATUS_NULL = -3;
        /**
         * 创建IAP购物车null
         */
        int PURCHASE_INTENT_RESULT_NULL = -4;
        /**
         * 发生未知错误
         */
        int UNKNOW_ERROR = -5;
    }

    /**
     * Its value 0 is the same number the product query methods above send as their price type.
     */
    public static final int ALL_PRICE_TYPE = 0;
}
