/*
 * Bottom sheet that lists board themes through ThemeAdapter in its detailed layout. It applies
 * owned themes and buys locked ones with wallet coins. A purchase runs onThemePurchase, then
 * purchaseTheme for a balance check, then requestFirebaseAuth for a fresh ID token, then
 * sendPurchaseRequest, which starts ThemePurchaseTask, and ends in onThemePurchaseResponse. The
 * purchasing flag and pendingTheme carry state across these asynchronous steps. Selecting a theme
 * saves it and notifies the parent fragment through onActivityResult, and each step logs a "theme"
 * analytics event.
 */
package com.selmetec.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.dorvinex.chessapp.async.UserConfigTask;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.async.ThemePurchaseTask;
import com.selmetec.chess.R;
import com.selmetec.intro.productstatus.FirmwareInfo;
import com.selmetec.wallet.WalletManager;
import com.quatelio.selmetec.model.AuthRequest;
import com.quatelio.selmetec.model.ErrorResponse;
import com.quatelio.wallet.model.Balance;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ThemeChooserSheet extends BottomSheetDialogFragment implements ThemeAdapter.ThemeListener,
        ThemePurchaseTask.ThemePurchaseListener {

    private RecyclerView recyclerView;
    private Player player;
    /**
     * True from the start of a purchase until a completion or failure path resets it; it blocks a
     * second concurrent purchase.
     */
    private boolean purchasing;
    private ProgressBar progressBar;
    private ThemePrefs themePrefs;
    /**
     * Theme being bought; set once the balance check passes, then read and cleared by
     * onThemePurchaseResponse.
     */
    private BoardTheme pendingTheme;

    /**
     * Creates a fresh ThemePrefs and a new adapter from stored preferences each time, so owned and
     * selected flags reflect the latest saved values.
     */
    private void loadThemes() {
        themePrefs = new ThemePrefs();
        List<ThemeModel> themes = themePrefs.buildThemeItems(getContext());
        ThemeAdapter adapter = new ThemeAdapter(getContext(), themes, this, true);
        recyclerView.setAdapter(adapter);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded in onCreate, before onCreateView, because the wallet and purchase calls need the
        // player.
        player = ChessAppUtils.loadPlayer(getContext());
        setStyle(STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_choosetheme, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        // The spinner stays hidden until a purchase starts.
        progressBar.setVisibility(View.GONE);
        refreshThemeList();
        return view;
    }

    /**
     * Keeps the purchasing flag and the spinner in step; the completion and failure paths call it
     * with false and GONE.
     */
    private void setProgressState(boolean purchasing, int visibility) {
        this.purchasing = purchasing;
        progressBar.setVisibility(visibility);
    }

    private void purchaseTheme(final BoardTheme theme, final int price) {
        WalletManager.getInstance().refreshBalance(player, new WalletManager.WalletListener() {
            @Override
            public void onWallet(Balance balance) {
                // A balance of 4999 coins against the 5000 price fails this check; 5000 or more
                // passes.
                if (balance.getCoins() >= price) {
                    pendingTheme = theme;
                    requestFirebaseAuth(player, theme.sku);
                    // The wallet manager is reset after the token request starts; that request
                    // finishes asynchronously.
                    WalletManager.getInstance().reset();
                } else {
                    setProgressState(false, View.GONE);
                    // The toast is posted to the UI thread, so it works whichever thread delivers
                    // the wallet callback.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), R.string.theme_not_enough_coins, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Logged in both branches, so each attempt records the balance seen before buying.
                final HashMap<String, Object> params = new HashMap<>();
                params.put("coinbeforepurchase", String.valueOf(balance.getCoins()));
                ChessAppUtils.logEventWithParams(getContext(), "theme", params);
            }
        }, getContext());
    }

    private void sendPurchaseRequest(Player player, String authToken, String sku, String uid) {
        AuthRequest authRequest = new AuthRequest();
        authRequest.setAuthToken(authToken);
        authRequest.setUid(uid);
        // The request carries the player id, the SKU, the fresh ID token and the Firebase uid;
        // this sheet receives the response.
        ThemePurchaseTask themePurchaseTask = new ThemePurchaseTask(player.getPlayerId(), sku, authRequest, this, 1);
        themePurchaseTask.execute();
    }

    /**
     * Fetches the balance again after a successful purchase, only to log it.
     */
    private void logCoinsAfterPurchase() {
        WalletManager.getInstance().refreshBalance(player, new WalletManager.WalletListener() {
            @Override
            public void onWallet(Balance balance) {
                final HashMap<String, Object> params = new HashMap<>();
                params.put("coinafterpurchase", String.valueOf(balance.getCoins()));
                ChessAppUtils.logEventWithParams(getContext(), "theme", params);
            }
        }, getContext());
    }

    private void refreshThemeList() {
        loadThemes();
    }

    @Override
    public void onThemeSelected(BoardTheme theme, int pos) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("action", "assign");
        ChessAppUtils.logEventWithParams(getContext(), "theme", params);
        Toast.makeText(getContext(), R.string.theme_selection_success, Toast.LENGTH_LONG).show();
        // Stored by enum constant name; reloading moves the selected mark, and the parent gets
        // request code 1 with RESULT_OK.
        ThemePrefs.saveTheme(theme.name(), getContext());
        loadThemes();
        getParentFragment().onActivityResult(1, Activity.RESULT_OK, null);
    }

    @Override
    public void onLockedThemeTapped() {

    }

    @Override
    public void onThemePurchase(BoardTheme theme, int price) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("action", "purchase");
        params.put("status", "initiate");
        params.put("sku", theme.sku);
        ChessAppUtils.logEventWithParams(getContext(), "theme", params);
        // Taps made while a purchase is running are logged but do not start another purchase.
        if (!purchasing) {
            setProgressState(true, View.VISIBLE);
            purchaseTheme(theme, price);
        }
    }

    @Override
    public void onThemePurchaseResponse(ErrorResponse errorResponse) {
        setProgressState(false, View.GONE);
        final HashMap<String, Object> params = new HashMap<>();
        // The pending theme is taken and cleared before branching, so a later response cannot
        // apply it again.
        BoardTheme purchasedTheme = pendingTheme;
        pendingTheme = null;
        if (errorResponse == null) {
            if (purchasedTheme != null) {
                // A successful purchase also makes the bought theme the selected one.
                ThemePrefs.saveTheme(purchasedTheme.name(), getContext());
            }
            params.put("status", "success");
            Toast.makeText(getContext(), R.string.theme_purchase_success_msg, Toast.LENGTH_LONG).show();
            // The theme list is reloaded only when this task reports onConfigSuccess; the other
            // callbacks do nothing here.
            UserConfigTask userConfigTask = new UserConfigTask(getContext(), getActivity(), player, null, null, null,
                    new UserConfigTask.UserConfigListener() {
                        @Override
                        public void onMemberActivationDone(JSONObject boardVO, JSONObject memberData, String errorMsg) {

                        }

                        @Override
                        public void onConfigSuccess(FirmwareInfo info) {
                            loadThemes();
                        }

                        @Override
                        public void showFwUpdateDialog(String notifyText, String fw_version_on_cloud) {

                        }

                        @Override
                        public void goForRegistration() {

                        }
                    });
            userConfigTask.execute();
            logCoinsAfterPurchase();
        } else if (errorResponse.getCode() == 400) {
            Toast.makeText(getContext(), R.string.theme_not_enough_coins, Toast.LENGTH_LONG).show();
            params.put("status", "failed");
        } else {
            params.put("status", "failed");
            Toast.makeText(getContext(), R.string.theme_purchase_failed_msg, Toast.LENGTH_LONG).show();
        }
        ChessAppUtils.logEventWithParams(getContext(), "theme", params);
    }

    void requestFirebaseAuth(Player player, String sku) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // getIdToken(true) forces a token refresh; if that fails, the spinner and purchasing flag
        // are cleared and no request is sent.
        user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    String idToken = task.getResult().getToken();
                    sendPurchaseRequest(player, idToken, sku, user.getUid());
                } else {
                    setProgressState(false, View.GONE);
                }
            }
        });
    }
}
