/*
 * Callback for queryWithProducts, receiving a JSON product list or an empty string.
 */
package com.velvibex.thridparty.pnsdk;

public interface OnQueryWithProductsCallback {
    public void onQueryWithProducts(String productsStr);
    }
