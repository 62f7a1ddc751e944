/*
 * Handles link clicks from the store page and completes purchases. handleUrl turns diamond links
 * into purchase requests on the view, and attachActivity creates the BillingManager those requests
 * use. addDiamonds credits the bought quantity to the player's wallet, then refreshes the page or
 * reports failure. attachActivity must run before any purchase or external link, since
 * billingClient and activity both come from it.
 */
package com.selmetec.store;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.billing.BillingManager;
import com.selmetec.billing.PurchaseInfo;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.chess.R;
import com.selmetec.wallet.WalletManager;
import com.selmetec.wallet.WalletService;
import com.selmetec.webviews.BackUrlHandler;
import com.quatelio.wallet.model.Balance;

import java.util.HashMap;

public class StorePresenter extends BackUrlHandler {
    private Activity activity;

    /**
     * Kept as characters and turned into a String only when the billing client is created.
     */
    public final static char billingServerUrl[] = {'h', 't', 't', 'p', 's', ':', '/', '/', 'g', 'a', 'm', 'e', '-', 's', 'e', 'r', 'v', 'e', 'r', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', 'a', 'p', 'i', '/', 'q', 'u', 'e', 'r', 'y', 'p', 'u', 'r', 'c', 'h', 'a', 's', 'e'};


    public BillingManager billingClient;

    public StorePresenter(StoreView view) {
        super(view);
    }

    @Override
    public void attachActivity(Activity activity) {
        // Expects a signed-in user; the user id and the server address configure the billing
        // client.
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        billingClient = new BillingManager(activity, userId, new String(billingServerUrl));
        this.activity = activity;
    }

    public void addDiamonds(final PurchaseInfo purchase, final Context context) {
        Player player = ChessAppUtils.loadPlayer(context);
        // Quantity comes from the SKU suffix; on a wallet error both quantity and SKU are logged
        // with the failure event.
        final int quantity = parseQuantity(purchase.getSku());
        WalletService.getService().submitAddition(quantity, 2, player.getPlayerId(),
                new WalletService.WalletCallback() {
                    @Override
                    public void onError(String message) {
                        logEvent("A", "A", "add diamonds error = " + message);
                        view.setProgressIndicator(false);
                        view.showToast(R.string.common_error_msg);
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("qty", quantity);
                        params.put("sku", purchase.getSku());
                        ChessAppUtils.logEventWithParams(context, "IAPQtyUpdateFailed", params);
                    }

                    @Override
                    public void onBalanceLoaded(Balance balance) {
                        logEvent("A", "A", " add diamonds success = " + balance.getCoins());
                        showPurchaseSuccess();
                    }
                }, context, "iap" + purchase.getSku(),"");
    }

    /**
     * Runs after a credited purchase: clears progress, reloads the page, shows success and resets
     * WalletManager.
     */
    private void showPurchaseSuccess() {
        view.setProgressIndicator(false);
        view.reload();
        view.showToast(R.string.iap_success);
        WalletManager.getInstance().reset();
    }

    /**
     * Parses the text after the last dot, so "pack.100" gives 100; a SKU without a dot is parsed
     * whole, and a non-numeric suffix throws NumberFormatException.
     */
    int parseQuantity(String sku) {
        return Integer.parseInt(sku.substring(sku.lastIndexOf('.') + 1));
    }

    @Override
    public boolean handleUrl(String url) {
        boolean ret = false;
        // The base handler goes first, and only URLs it declines are inspected here. Diamond links
        // start a purchase and return true; anything else opens in a custom tab and returns false.
        if (!super.handleUrl(url)) {
            if (url.contains("/diamond#")) {
                String sku = extractDiamondId(url);
                view.setProgressIndicator(true);
                ((StoreView) view).startPurchase(sku);
                ret = true;
            } else {
                ChessAppUtils.openCustomTab(activity, url);
            }
        }

        return ret;
    }

    String extractDiamondId(String url) {
        String sku = null;
        if (url != null) {
            // 9 is the length of "/diamond#", so ".../diamond#gems.50" gives "gems.50"; the caller
            // has already checked that the marker is present, which keeps indexOf from returning
            // -1.
            sku = url.substring(url.indexOf("/diamond#") + 9);
        }
        return sku;
    }

    private void logEvent(String location, String playerId, String event) {
        event = "STORE " + event;
        ErrorLog2.getInstance().logEntry(location, playerId, event);
        ChessAppUtils.logError(event);
    }
}
