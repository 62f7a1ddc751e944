package com.selmetec.billing;

import android.app.Activity;

public class BillingManager {

    private final Purchaser purchaser;

    /**
     * Creating the manager starts the Google Play billing connection at once, in
     * GooglePlayBilling's constructor.
     */
    public BillingManager(Activity activity, String productId, String userId) {
        this.purchaser = new GooglePlayBilling(activity, productId,userId);
    }

    /**
     * This method to be used to start the billing flow.
     * @param sku Product SKUid ( what is to be purchased)
     * @param listener Callback listener to get the purchase event. Please see {@link BillingCallback}
     */
    public void purchase(String sku, BillingCallback listener, boolean isSubscription) {
        // Delegates directly. The purchaser keeps only the most recent listener passed in.
        purchaser.purchase(sku, listener,isSubscription);
    }
}
