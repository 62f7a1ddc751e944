package com.dorvinex.common.billing;

public interface VerifyCallback {

    /**
     * Callback on the main thread when verification of the purchase is complete.
     *
     * @param verifyResponse response code and product sku of the verification attempt
     */
    void onVerifyComplete(VerifyPurchaseTask.VerifyResponse verifyResponse);
}
