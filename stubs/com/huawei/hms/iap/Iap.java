// Stand-in for Huawei IAP (com.huawei.hms.iap.Iap). There is no Huawei store here: it has no
// products and no purchases unless a test's own call sets them (setTestProducts, setTestPurchase).
// The cashier starts nothing real, and its result is "cancelled" (60000) unless the store holds a
// paid purchase of that product; a consumed purchase is gone.
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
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
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Iap {
    private static final int CANCELLED = 60000;
    private static final List<ProductInfo> sProducts = new ArrayList<>();
    // 已付款、未消耗的购买: {inAppPurchaseData, inAppSignature}
    private static final List<String[]> sPurchases = new ArrayList<>();
    private static String sCashierProductId;

    /** Tests only: the products the store has (replaces the former ones). */
    public static synchronized void setTestProducts(ProductInfo... products) {
        sProducts.clear();
        sProducts.addAll(Arrays.asList(products));
    }

    /** Tests only: a paid, not yet consumed purchase the store holds (JSON as HMS gives it); null clears them. */
    public static synchronized void setTestPurchase(String inAppPurchaseData, String inAppSignature) {
        if (inAppPurchaseData == null) {
            sPurchases.clear();
        } else {
            sPurchases.add(new String[]{inAppPurchaseData, inAppSignature});
        }
    }

    public static IapClient getIapClient(Context context) {
        return CLIENT;
    }

    private static InAppPurchaseData parse(String[] purchase) {
        try {
            return new InAppPurchaseData(purchase[0]);
        } catch (Exception e) {
            return null;
        }
    }

    private static final IapClient CLIENT = new IapClient() {
        @Override
        public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
            List<ProductInfo> list = new ArrayList<>();
            synchronized (Iap.class) {
                for (ProductInfo p : sProducts) {
                    if (p.getPriceType() == req.getPriceType() && req.getProductIds() != null
                            && req.getProductIds().contains(p.getProductId())) {
                        list.add(p);
                    }
                }
            }
            return Tasks.fromResult(new ProductInfoResult(list));
        }

        @Override
        public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
            synchronized (Iap.class) {
                sCashierProductId = req.getProductId();
            }
            // This Intent opens no real cashier; in the real client the status carries a
            // resolution that opens the Huawei cashier.
            Intent cashier = new Intent("com.huawei.hms.iap.action.PAY").putExtra("productId", req.getProductId());
            return Tasks.fromResult(new PurchaseIntentResult(new Status(0, "success", cashier)));
        }

        @Override
        public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
            // The data Intent is ignored: the result comes from the last createPurchaseIntent's
            // product, cleared here, so a second parse gives cancelled; the real client reads the
            // cashier's returned Intent.
            synchronized (Iap.class) {
                String productId = sCashierProductId;
                sCashierProductId = null;
                for (String[] purchase : sPurchases) {
                    InAppPurchaseData d = parse(purchase);
                    if (d != null && productId != null && productId.equals(d.getProductId())) {
                        return new PurchaseResultInfo(0, purchase[0], purchase[1]);
                    }
                }
            }
            return new PurchaseResultInfo(CANCELLED, null, null);
        }

        @Override
        public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
            synchronized (Iap.class) {
                for (String[] purchase : sPurchases) {
                    InAppPurchaseData d = parse(purchase);
                    if (d != null && d.getPurchaseToken().equals(req.getPurchaseToken())) {
                        sPurchases.remove(purchase);
                        return Tasks.fromResult(new ConsumeOwnedPurchaseResult(purchase[0]));
                    }
                }
            }
            return Tasks.fromException(new IapApiException(new Status(-1, "purchase not owned", null)));
        }

        @Override
        public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
            List<String> data = new ArrayList<>();
            List<String> signatures = new ArrayList<>();
            // The continuation token is ignored and every match comes in one page; the real store
            // may page results.
            synchronized (Iap.class) {
                for (String[] purchase : sPurchases) {
                    InAppPurchaseData d = parse(purchase);
                    if (d != null && d.getKind() == req.getPriceType()) {
                        data.add(purchase[0]);
                        signatures.add(purchase[1]);
                    }
                }
            }
            return Tasks.fromResult(new OwnedPurchasesResult(data, signatures));
        }

        @Override
        public Task<IsEnvReadyResult> isEnvReady() {
            // Always ready, with no check; the real call can fail, for example when no Huawei
            // account is signed in.
            return Tasks.fromResult(new IsEnvReadyResult(""));
        }

        @Override
        public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
            // Always fails here; the real call returns a result that opens the IAP pages.
            return Tasks.fromException(new IapApiException(new Status(-1, "no IAP pages here", null)));
        }

        @Override
        public Task<IsSandboxActivatedResult> isSandboxActivated(IsSandboxActivatedReq req) {
            return Tasks.fromResult(new IsSandboxActivatedResult());
        }
    };
}
