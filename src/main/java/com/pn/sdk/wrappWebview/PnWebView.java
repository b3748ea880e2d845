/*
 * A WebView whose constructors all go through init, which first calls the overridable onPageData
 * hook and then enables JavaScript, DOM storage and script-opened windows, sets default caching
 * and wide-viewport overview layout, and makes the background transparent. It keeps a page data
 * string behind a getter and setter. Its product and SKU callbacks only log non-null lists, so
 * subclasses override them to do real work.
 */
package com.pn.sdk.wrappWebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.billingclient.api.SkuDetails;
import com.pn.sdk.billing.ProductDetails;
import com.pn.sdk.utils.PnLog;

import java.util.List;

public class PnWebView extends WebView {

    private final String TAG = "PnSDK PnWebView";

    protected final String LOG_HEAD = "jsonStr to js: ";

    /**
     * Defaults to an empty JSON object, so getPageData returns "{}" until setPageData replaces it.
     */
    private String pageData = "{}";

    public PnWebView(Context context) {
        super(context);
        init();
    }

    public PnWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PnWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PnWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    /**
     * Empty hook called from init. Because init runs inside the superclass constructor, an
     * override here executes before the subclass's own field initializers have run.
     */
    public void onPageData() {

    }

    public String getPageData() {
        return pageData;
    }

    public void setPageData(String pageData) {
        this.pageData = pageData;
    }

    public void onPnProductList(List<ProductDetails> pnProductDetailsList) {
        if (pnProductDetailsList != null) {
            PnLog.d(TAG, "productDetailsList: " + pnProductDetailsList);
        }

    }

    public void onSkuDetailsList(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null) {
            PnLog.d(TAG, "skuDetailsList: " + skuDetailsList);
        }
    }

    private void init() {

        onPageData();

        getSettings().setJavaScriptEnabled(true);

        getSettings().setDomStorageEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Together with the next line, pages are laid out to the width in their viewport meta tag
        // and then zoomed out to fit the screen.
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);

        // 透明背景
        setBackgroundColor(Color.TRANSPARENT);
        // 仅调试模式下开启WebView远程调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && PnLog.DEBUG){
            PnLog.d(TAG, "setWebContentsDebuggingEnabled");
            PnWebView.setWebContentsDebuggingEnabled(true);
        }

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        PnLog.d(TAG, "onScrollChanged");
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
    }
}
