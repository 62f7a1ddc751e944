package com.selmetec.billing;

/**
 * Store-neutral purchase entry point. BillingManager always uses the GooglePlayBilling
 * implementation.
 */
public interface Purchaser {

    /**
     * Starts billing flow for purchasing a particular product
     * @param sku Product Sku id
     * @param listener Callback to get the purchase status.please see{@link BillingCallback}
     */
    void purchase(String sku, BillingCallback listener, boolean isSubs);

}
