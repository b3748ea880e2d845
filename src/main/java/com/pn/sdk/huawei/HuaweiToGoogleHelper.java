/*
 * Converts Huawei in-app purchase and product records into the Google Play Billing `Purchase` and
 * `SkuDetails` types, and into the SDK's own `ProductDetails` type. Each converter copies selected
 * getter values into a `JSONObject` and passes its string to the target type's JSON constructor.
 * The list converters call the single-item converters for each element and drop any item that
 * comes back null. A null input list yields null, while an empty list yields an empty list. The
 * class holds no state, so its methods can be called in any order.
 */
package com.pn.sdk.huawei;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.pn.sdk.billing.ProductDetails;
import com.pn.sdk.billing.ProductDetailsHelper;
import com.pn.sdk.utils.PnLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless static helpers; each conversion builds a fresh JSON object per call, so nothing is
 * shared between calls.
 */
public class HuaweiToGoogleHelper {

	/**
	 * Tag passed to every PnLog call in this class.
	 */
	private static final String TAG = "PnSDK HuaweiToGoogleHelper";

	/**
	 * Returns null rather than an empty list when the input is null, so callers must check for
	 * both outcomes.
	 */
	public static List<Purchase> convertInAppPurchaseDataListToPurchaseList(@NonNull List<InAppPurchaseData> inAppPurchaseDataList) {
		List<Purchase> purchaseList = null;

		if (inAppPurchaseDataList == null) {
			PnLog.w(TAG, "convertInAppPurchaseDataListToPurchaseList(inAppPurchaseDataList), inAppPurchaseDataList is null,return null!");
		} else {
			purchaseList = new ArrayList<>();
			// Order is preserved, but the result can be shorter than the input because failed
			// conversions are skipped.
			for (InAppPurchaseData inAppPurchaseData : inAppPurchaseDataList) {
				Purchase purchase = convertInAppPurchaseDataToPurchase(inAppPurchaseData);
				// A null here means building the JSON or the Purchase threw a JSONException inside
				// the single-item converter.
				if (purchase != null) {
					PnLog.d(TAG, "inAppPurchaseData.getProductId(): " + inAppPurchaseData.getProductId());
					purchaseList.add(purchase);
				}
			}
		}
		return purchaseList;
	}

	/**
	 * Builds a Google `Purchase` from a Huawei record by writing Google-style JSON keys and
	 * parsing them back. It returns null if any JSON step throws.
	 */
	public static Purchase convertInAppPurchaseDataToPurchase(@NonNull InAppPurchaseData inAppPurchaseData) {
		// This subscription-validity flag is later written under the `acknowledged` key rather
		// than into a validity field.
		boolean subValid = inAppPurchaseData.isSubValid();

		String orderId = inAppPurchaseData.getOrderID();
		String productId = inAppPurchaseData.getProductId();
		String packageName = inAppPurchaseData.getPackageName();
		long purchaseTime = inAppPurchaseData.getPurchaseTime();
		inAppPurchaseData.getExpirationDate();
		int purchaseState = inAppPurchaseData.getPurchaseState();
		String purchaseToken = inAppPurchaseData.getPurchaseToken();
		int quantity = inAppPurchaseData.getQuantity();
		boolean autoRenewing = inAppPurchaseData.isAutoRenewing();
		String developerPayload = inAppPurchaseData.getDeveloperPayload();
		inAppPurchaseData.getAccountFlag();
		inAppPurchaseData.getSubscriptionId();
		inAppPurchaseData.getProductName();
		inAppPurchaseData.getPayOrderId();
		inAppPurchaseData.getPayType();
		inAppPurchaseData.getPrice();
		inAppPurchaseData.getOriPurchaseTime();
		inAppPurchaseData.getOriSubscriptionId();
		inAppPurchaseData.getPurchaseType();
		inAppPurchaseData.getRenewPrice();
		inAppPurchaseData.getRenewStatus();
		inAppPurchaseData.getResumeTime();
		inAppPurchaseData.getRetryFlag();
		inAppPurchaseData.getTrialFlag();
		inAppPurchaseData.getApplicationId();
		inAppPurchaseData.getCancelledSubKeepDays();
		inAppPurchaseData.getCancellationTime();
		inAppPurchaseData.getCancelReason();
		inAppPurchaseData.getCancelTime();
		inAppPurchaseData.getCancelWay();
		inAppPurchaseData.getConsumptionState();
		inAppPurchaseData.getCountry();
		inAppPurchaseData.getCurrency();
		inAppPurchaseData.getDaysLasted();
		inAppPurchaseData.getDeferFlag();
		inAppPurchaseData.getDeveloperChallenge();
		inAppPurchaseData.getExpirationIntent();
		inAppPurchaseData.getGraceExpirationTime();
		inAppPurchaseData.getIntroductoryFlag();
		inAppPurchaseData.getKind();
		inAppPurchaseData.getLastOrderId();
		inAppPurchaseData.getNotifyClosed();
		inAppPurchaseData.getNumOfDiscount();
		inAppPurchaseData.getNumOfPeriods();
		inAppPurchaseData.getPriceConsentStatus();
		inAppPurchaseData.getProductGroup();
		inAppPurchaseData.isSubValid();

		// Stays null unless the whole try block completes, which is the null that the list
		// converter filters out.
		Purchase purchase = null;
		try {
			JSONObject jsonPurchaseInfo = new JSONObject();
			jsonPurchaseInfo.put("orderId", orderId);
			jsonPurchaseInfo.put("packageName", packageName);
			jsonPurchaseInfo.put("productId", productId);
			jsonPurchaseInfo.put("purchaseTime", purchaseTime);
			// Map the Huawei purchase state onto the Google Play purchase state
			if (purchaseState == 0) {
				// Huawei 0 becomes Google PURCHASED, whose value is 1.
				purchaseState = Purchase.PurchaseState.PURCHASED; // 1
			} else if (purchaseState == 1) {
				// Huawei states 1 and 2 both collapse to UNSPECIFIED_STATE, so the two can no
				// longer be told apart afterwards.
				purchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE; // 0
			} else if (purchaseState == 2) {
				purchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE; // 0
			} else if (purchaseState == 3) {
				// Huawei 3 becomes PENDING, whose value is 2.
				purchaseState = Purchase.PurchaseState.PENDING; // 2
			}
			// Values outside 0 to 3 skip every branch and are written unchanged, so a Huawei -1
			// reaches the Purchase as -1.
			jsonPurchaseInfo.put("purchaseState", purchaseState);
			jsonPurchaseInfo.put("purchaseToken", purchaseToken);
			jsonPurchaseInfo.put("autoRenewing", autoRenewing);
			// For a record whose isSubValid() is false, the resulting Purchase reports itself as
			// not acknowledged.
			jsonPurchaseInfo.put("acknowledged", subValid);
			jsonPurchaseInfo.put("quantity", quantity);
			jsonPurchaseInfo.put("developerPayload", developerPayload);
			String jsonPurchaseInfoStr = jsonPurchaseInfo.toString();

			// An empty string is passed as the signature, so the Purchase carries only the JSON
			// built above.
			purchase = new Purchase(jsonPurchaseInfoStr, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null when the JSONException branch was taken, and the stack trace is the only report of
		// the failure.
		return purchase;
	}

	/**
	 * Same null and skip rules as the purchase list converter, but failures are logged at error
	 * level for each product.
	 */
	@Deprecated
	public static List<SkuDetails> convertProductInfoListToSkuDetailsList(@NonNull List<ProductInfo> productInfoList) {

		List<SkuDetails> skuDetailsList = null;
		if (productInfoList == null) {
			PnLog.w(TAG, "convertProductInfoListToSkuDetailsList(productInfoList), productInfoList is null,return null!");
		} else {
			skuDetailsList = new ArrayList<>();
			for (ProductInfo productInfo : productInfoList) {
				// The single-item converter also returns null for a null element, so a null entry
				// is logged and skipped rather than throwing.
				SkuDetails skuDetails = crateSkuDetails(productInfo);
				if (skuDetails != null) {
					skuDetailsList.add(skuDetails);
				} else {
					PnLog.e(TAG, "生成skuDetails时发生错误。");
				}
			}
		}
		return skuDetailsList;
	}

	/**
	 * Maps Huawei product fields onto SkuDetails JSON keys, both the price and original price and
	 * the subscription, trial and introductory-price fields. It returns null for a null product or
	 * on a JSONException.
	 */
	@Deprecated
	private static SkuDetails crateSkuDetails(@NonNull ProductInfo productInfo) {
		SkuDetails skuDetails = null;
		if (productInfo == null) {
			PnLog.w(TAG, "productInfo is null,return null!");
		} else {
			PnLog.d(TAG, "crateSkuDetails() , 查询到的ProductId: " + productInfo.getProductId());
			productInfo.getStatus();
			String productid = productInfo.getProductId();
			int priceType = productInfo.getPriceType();
			String price = productInfo.getPrice();
			long microsPrice = productInfo.getMicrosPrice();
			long originalMicroPrice = productInfo.getOriginalMicroPrice();
			String originalLocalPrice =  productInfo.getOriginalLocalPrice();
			String currency = productInfo.getCurrency();
			String productName = productInfo.getProductName();
			String productDesc = productInfo.getProductDesc();
			String subPeriod = productInfo.getSubPeriod();
			String subSpecialPrice = productInfo.getSubSpecialPrice();
			long subSpecialPriceMicros = productInfo.getSubSpecialPriceMicros();
			String subSpecialPeriod = productInfo.getSubSpecialPeriod();
			int subSpecialPeriodCycles = productInfo.getSubSpecialPeriodCycles();
			String subFreeTrialPeriod = productInfo.getSubFreeTrialPeriod();
			productInfo.getSubGroupId();
			productInfo.getSubGroupTitle();
			productInfo.getSubProductLevel();
			productInfo.getOfferUsedStatus();

			try {
				JSONObject jsonObjectSkuDetails = new JSONObject();

                // `type` receives Huawei's integer price type as it stands, not a Google SKU type
                // string.
                jsonObjectSkuDetails.put("type", priceType);
                jsonObjectSkuDetails.put("productId", productid);
                jsonObjectSkuDetails.put("description", productDesc);
                jsonObjectSkuDetails.put("title", productName);
                jsonObjectSkuDetails.put("price_amount_micros", microsPrice);
                jsonObjectSkuDetails.put("price", price);
                jsonObjectSkuDetails.put("original_price", originalLocalPrice);
                jsonObjectSkuDetails.put("original_price_micros", originalMicroPrice);
                jsonObjectSkuDetails.put("freeTrialPeriod", subFreeTrialPeriod);
                jsonObjectSkuDetails.put("subscriptionPeriod", subPeriod);
                jsonObjectSkuDetails.put("introductoryPriceCycles", subSpecialPeriodCycles);
                jsonObjectSkuDetails.put("introductoryPricePeriod", subSpecialPeriod);
                jsonObjectSkuDetails.put("introductoryPriceAmountMicros", subSpecialPriceMicros);
                jsonObjectSkuDetails.put("introductoryPrice", subSpecialPrice);
                jsonObjectSkuDetails.put("price_currency_code", currency);

				String jsonSkuDetails = jsonObjectSkuDetails.toString();
				PnLog.v(TAG, "crateSkuDetails(), jsonSkuDetails: " + jsonSkuDetails);
				// The SkuDetails constructor parses the string again and can itself throw
				// JSONException, which the catch below handles in the same way.
				skuDetails = new SkuDetails(jsonSkuDetails);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return skuDetails;
	}




	/**
	 * Same null-list and skip-on-null behaviour as the other list converters, producing the SDK's
	 * own ProductDetails objects.
	 */
	public static List<ProductDetails> convertProductInfoListToPnProductDetailsList(@NonNull List<ProductInfo> productInfoList) {

		List<ProductDetails> productDetailsList = null;
		if (productInfoList == null) {
			PnLog.w(TAG, "convertProductInfoListToPnProductDetailsList(productInfoList), productInfoList is null,return null!");
		} else {
			productDetailsList = new ArrayList<>();
			for (ProductInfo productInfo : productInfoList) {
				ProductDetails productDetails = cratePnProductDetails(productInfo);
				if (productDetails != null) {
					productDetailsList.add(productDetails);
				} else {
					PnLog.e(TAG, "生成PnProductDetails时发生错误。");
				}
			}
		}
		return productDetailsList;
	}

	/**
	 * Builds a smaller JSON than the SkuDetails path. It holds id, type, three price forms,
	 * currency, title and description, with no subscription fields.
	 */
	private static ProductDetails cratePnProductDetails(@NonNull ProductInfo productInfo) {
		ProductDetails productDetails = null;
		if (productInfo == null) {
			PnLog.w(TAG, "productInfo is null,return null!");
		} else {
			PnLog.d(TAG, "cratePnProductDetails() , 查询到的ProductId: " + productInfo.getProductId());

			JSONObject jsonObject = new JSONObject();
			try {
				String productId = productInfo.getProductId();
				int priceType = productInfo.getPriceType();
				jsonObject.put("productId", productId);
				jsonObject.put("type", priceType);

				long priceAmountMicros = productInfo.getMicrosPrice();
				String priceCurrencyCode = productInfo.getCurrency();
				// `displayPrice` is formatted by the SDK helper from the micros amount and
				// currency, not taken from Huawei's own price string.
				String displayPrice = ProductDetailsHelper.formatPrice(priceAmountMicros, priceCurrencyCode);
				jsonObject.put("displayPrice", displayPrice);

				// Numeric price derived from the same micros value. Huawei's preformatted string
				// is kept separately under `price_symbol`.
				double price = ProductDetailsHelper.getPriceDouble(priceAmountMicros);
				jsonObject.put("price", price);
				jsonObject.put("price_symbol", productInfo.getPrice());

				jsonObject.put("price_amount_micros", priceAmountMicros);
				jsonObject.put("price_currency_code", priceCurrencyCode);

				jsonObject.put("title", productInfo.getProductName());
				jsonObject.put("description", productInfo.getProductDesc());

				// JSON is serialized and handed to ProductDetails. A JSONException from any put or
				// the constructor leaves the result null.
				productDetails = new ProductDetails(jsonObject.toString());
				PnLog.d(TAG, productDetails.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return productDetails;
	}

}
