package com.selmetec.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dorvinex.common.billing.VerifyCallback;
import com.dorvinex.common.billing.VerifyPurchaseTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow: look up SKU details if none are cached, pass the flow params to the billing client, verify
 * each purchase with the server, then report to the listener. It holds one listener, one pending
 * SKU and one pending purchase at a time.
 */
public class GooglePlayBilling implements Purchaser, SkuDetailsResponseListener, PurchasesUpdatedListener, VerifyCallback {

    private final Activity activity;
    private BillingCallback listener ;
    private List<SkuDetails> skuDetailsList;
    private String productId, userId ;
    private String pendingSku;
    private PurchaseInfo pendingPurchase;
    private boolean isSubscription;

    private BillingClient billingClient;
    private boolean billingReady;


    public GooglePlayBilling(Activity activity, String productId, String userId){
        this.activity = activity;
        this.productId = productId;
        this.userId = userId;
        // This object is registered as the purchase listener here, so purchase results arrive in
        // onPurchasesUpdated(...) below.
        connectBillingClient(activity, this);
    }

    /**
     * Builds params from the purchase token. Success reaches the listener only from the callback
     * below.
     */
    private void launchSubscriptionFlow(PurchaseInfo purchaseInfo) {
        ConsumeParams params =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseInfo.purchaseToken)
                        .build();

        final PurchaseInfo info = purchaseInfo;

        ConsumeResponseListener listener =
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult,
                                                                                String purchaseToken) {
                        // Only a zero result reaches onPurchaseSuccess. Any other result produces
                        // no callback at all.
                        if (billingResult.getResponseCode() == 0) {
                            if (GooglePlayBilling.this.listener != null) {
                                GooglePlayBilling.this.listener.onPurchaseSuccess(info);
                            }
                        }
                    }
                };
        billingClient.consumeAsync(params, listener);

    }

    private void connectBillingClient(Context context, PurchasesUpdatedListener purchaseUpdatedListener) {
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(purchaseUpdatedListener)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a zero result sets billingReady.
                if (billingResult.getResponseCode() == 0) {
                    // The BillingClient is ready. You can query purchases here.
                    billingReady = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void verifyPurchase(String purchaseToken, String productId, String userId) {

        // This object is the VerifyCallback, so the server's answer arrives in onVerifyComplete.
        VerifyPurchaseTask verifyPurchaseTask = new VerifyPurchaseTask(this, new String(BillingConstants.verifyPurchaseName), userId, productId,purchaseToken, activity, null);
        verifyPurchaseTask.execute(this.productId);
    }

    @Override
    public void purchase(String sku, BillingCallback listener, boolean isSubscription) {

        this.listener = listener;
        this.isSubscription = isSubscription;
        // With nothing cached, the SKU is parked in pendingSku and the purchase resumes from
        // onSkuDetailsResponse(...). Once a list is cached, later purchases never query again and are only looked up
        // in that first list.
        if (skuDetailsList ==null){
            //We need to query product Info first
            pendingSku = sku;
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            querySkuDetails(skuList);
        } else {
            // If sku is not in the cached list, findSkuDetails returns null and that null is used
            // as skuDetails.
            SkuDetails skuDetails = findSkuDetails(sku, skuDetailsList);
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            billingClient.launchBillingFlow(activity, billingFlowParams);
        }


    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // On success the list replaces the cache. The parked SKU is then retried, and this time it
        // takes the cached branch of purchase().
        if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
            this.skuDetailsList = skuDetailsList;
            if (pendingSku != null) {
                //There is a pending sku query, process it
                purchase(pendingSku, listener, isSubscription);
            }
        } else {
            // A non-zero result or a null list is reported as onProductNotFound.
            listener.onProductNotFound();
        }
    }

    @Override
    public void onVerifyComplete(VerifyPurchaseTask.VerifyResponse verifyResponse) {
        if (listener != null) {
            // Code 1 is treated as a failed verification and mapped to -101. Subscriptions still
            // go through launchSubscriptionFlow before success is reported.
            if(verifyResponse.code == 1){
                listener.onBillingError(-101);
            }else if(isSubscription){
                launchSubscriptionFlow(pendingPurchase);
            }else {
                listener.onPurchaseSuccess(pendingPurchase);
            }
        }
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if(this.listener != null) {
            int responseCode = billingResult.getResponseCode();
            // Only purchases whose getPurchaseState() is 1 are verified. Other entries are skipped without any
            // callback.
            if (responseCode == 0 && list != null) {
                // Purchase is done.
                for (Purchase purchase : list) {
                    if (purchase != null) {
                        if (purchase.getPurchaseState() == 1) {
                            PurchaseInfo purchaseInfo = new PurchaseInfo();
                            // Only the first entry of getSkus() is kept. An empty list throws
                            // IndexOutOfBoundsException.
                            purchaseInfo.sku = purchase.getSkus().get(0);
                            purchaseInfo.developerPayload = purchase.getDeveloperPayload();
                            purchaseInfo.purchaseToken = purchase.getPurchaseToken();
                            //Verify the purchase with out backend server.

                            verifyPurchase(purchaseInfo.purchaseToken, purchaseInfo.sku, userId);
                            // Each pass overwrites pendingPurchase, so onVerifyComplete reports
                            // whichever purchase was stored last.
                            this.pendingPurchase = purchaseInfo;

                        }
                    }
                }
            } else if (responseCode == 1) {
                // Result 1 is reported as a user cancel. Every other non-zero result goes to
                // onBillingError with its raw value.
                this.listener.onUserCancelled();
            // Handle any other error codes.
            } else {
                this.listener.onBillingError(responseCode);
            }
        }
    }

    /**
     * Matches sku against each entry's getSku(). Returns null for a null list or when nothing matches.
     * sku must not be null.
     */
    SkuDetails findSkuDetails(String sku, List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (sku.equals(skuDetails.getSku())) {
                    return skuDetails;
                }
            }
        }
        return null;
    }

    public void querySkuDetails(List<String> skuList) {
        // The result comes back through onSkuDetailsResponse(...) above, because this object is passed as the
        // listener.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), this);
    }
}
