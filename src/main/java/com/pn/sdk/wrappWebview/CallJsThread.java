/*
 * Holds one javascript: URL and loads it into a PnWebView when run. A null view is skipped, so
 * running it then does nothing.
 */
package com.pn.sdk.wrappWebview;

/**
 * 在主线程中执行JS（如 javascript:PnSDK.resolvePromise(...)），与 JsApi.WaitThread、OpenUrlThread 同样交给 JsUtils.executeMain 执行
 */
public class CallJsThread extends Thread {
    private final PnWebView webView;
    private final String js;

    public CallJsThread(PnWebView webView, String js) {
        this.webView = webView;
        this.js = js;
    }

    @Override
    public void run() {
        if (webView != null) {
            webView.loadUrl(js);
        }
    }
}
