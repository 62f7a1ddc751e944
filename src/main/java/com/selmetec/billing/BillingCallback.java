package com.selmetec.billing;

/**
 * Results of a purchase started through a Purchaser. GooglePlayBilling reports a failed server
 * verification as onBillingError(-101).
 */
public interface BillingCallback {

    /**
     * Invoked when a purchase is completed.
     * @param purchaseInfo Purchase information related to the complete purchase
     */
    void onPurchaseSuccess(PurchaseInfo purchaseInfo);
    /**
     * Invoked when some error happens during purchase
     */
    void onBillingError(int errorCode);
    /**
     * Invoked when user cancel the inappPurcgase
     */
    void onUserCancelled();

    /**
     * Invoked when the product details could not be retrieved for this purchase request
     */
    void onProductNotFound();
}
