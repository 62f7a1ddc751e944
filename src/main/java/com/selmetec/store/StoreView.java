package com.selmetec.store;

import com.selmetec.webviews.WebViewView;

public interface StoreView extends WebViewView {

    /**
     * Initiate purchase flow for the SKU.
     *
     * @param sku : Product id
     */
    void startPurchase(String sku);
}
