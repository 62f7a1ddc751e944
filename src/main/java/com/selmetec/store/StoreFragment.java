/*
 * Shows the store web page and links it to in-app billing. onCreateView loads the store URL, and
 * onActivityCreated installs a StorePresenter as the URL handler, which builds the billing client.
 * startPurchase then sends a SKU to that client with this fragment as the callback. Billing
 * callbacks hide progress, show toasts, log, and record the outcome in eventParams, which onStop
 * reports as one storescreen event and then empties.
 */
package com.selmetec.store;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvinex.chessapp.ui.AboutFragment;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.billing.BillingCallback;
import com.selmetec.billing.PurchaseInfo;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.chess.R;
import com.selmetec.webviews.WebViewFragment;

import java.util.HashMap;

public class StoreFragment extends WebViewFragment implements StoreView, BillingCallback {
    /**
     * Holds only the key storeevent, so each billing step overwrites the previous one and only the
     * last outcome before onStop is reported.
     */
    private HashMap<String, Object> eventParams = new HashMap<>();

    public StoreFragment() {
    }

    public static StoreFragment newInstance() {
        Bundle args = new Bundle();

        StoreFragment fragment = new StoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void logEvent(String location) {
        location = "StoreWeb" + location;
        ErrorLog2.getInstance().logEntry("A","__", location);
        ChessAppUtils.logError(location);
    }

    @Override
    public void onUserCancelled() {
        hideProgress();
        eventParams.put("storeevent", "cancel");
    }

    @Override
    public void onBillingError(int resultCode) {
        hideProgress();
        showToast(R.string.common_error_msg);
        logEvent("purchase error = " + resultCode);
        eventParams.put("storeevent", "purchaseerror");
    }

    @Override
    public void onPurchaseSuccess(PurchaseInfo purchaseInfo) {
        // Progress stays visible here; the presenter hides it when the wallet update succeeds or
        // fails.
        getPresenter().addDiamonds(purchaseInfo, getContext());
        logEvent("purchase success = " + purchaseInfo);
        eventParams.put("storeevent", "purchasesuccess");
    }

    @Override
    public void startPurchase(String sku) {
        // Requires onActivityCreated to have run, since billingClient is created in
        // attachActivity.
        getPresenter().billingClient.purchase(sku, this, true);
        eventParams.put("storeevent", "purchasestarted");
    }

    @Override
    public void onProductNotFound() {
        hideProgress();
        showToast(R.string.err_iap_not_available);
        logEvent("item not available");
        eventParams.put("storeevent", "itemnotavailable");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ChessAppUtils.launchActivity(getActivity(), "StoreScreen", AboutFragment.class);
        // The presenter must be stored before attachActivity, which builds billingClient on it.
        urlHandler = new StorePresenter(this);
        getPresenter().attachActivity(getActivity());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The query from buildPlayerQuery sits between the base address and the fixed campaign
        // parameters.
        String url = "https://rewards.shop.example" + buildPlayerQuery() + String.format("utm_source=SQDB&utm_medium=App&utm_campaign=%s", "shop");
        logEvent("store screen");
        loadUrl(url);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Report before clearing; reversing the order would send empty parameters.
        reportScreenClosed();
        eventParams.clear();
    }

    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * The cast holds once onActivityCreated has stored a StorePresenter.
     */
    StorePresenter getPresenter() {
        return (StorePresenter) urlHandler;
    }

    void reportScreenClosed() {
        ChessAppUtils.logEventWithParams(StoreFragment.this.getContext(), "storescreen", eventParams);
    }
}
