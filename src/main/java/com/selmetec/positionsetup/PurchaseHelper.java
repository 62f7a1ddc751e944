/*
 * Runs a coin purchase of a theme or position. vallidateTheWalletAndGoForword refreshes the
 * player's balance, and when the coins cover the price it gets a fresh Firebase ID token for the
 * current user. It then starts a ThemePurchaseTask with that token, the user id, the SKU and the
 * purchase type. The task reports back through onThemePurchaseResponse, which forwards the result
 * to the IPurchase listener, while a short balance or failed token request instead stops the
 * listener's progress. The wallet callbacks log balances to analytics under the caller's event
 * title, before or after the purchase.
 */
package com.selmetec.positionsetup;

import android.content.Context;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.async.ThemePurchaseTask;
import com.selmetec.chess.R;
import com.selmetec.wallet.WalletManager;
import com.quatelio.selmetec.model.AuthRequest;
import com.quatelio.selmetec.model.ErrorResponse;
import com.quatelio.wallet.model.Balance;

import java.util.HashMap;

public class PurchaseHelper implements ThemePurchaseTask.ThemePurchaseListener {
	private final static String TAG = "PurchaseHelper";
	private static PurchaseHelper mInstance;
	private final IPurchase mListener;

	public PurchaseHelper(IPurchase purchase) {
		mListener = purchase;
	}

	/**
	 * Purchase type codes handed through to ThemePurchaseTask.
	 */
	public static final int THEME = 1;
	public static final int POSITION = 2;

	public interface IPurchase {

		void onPurchaseResponce(ErrorResponse response);

		void stopPurchaceProgress(boolean purchased, int type);

		void showMessage(String message);

	}

	/**
	 * Logs the coin and diamond balance after a purchase; the event is sent from the wallet
	 * callback once the refresh reports.
	 */
	void fetchWallet(Player player, final Context context,
			final String analytics_title) {

		WalletManager walletManager = WalletManager.getInstance();
		walletManager.refreshBalance(player, new WalletManager.WalletListener() {
			@Override
			public void onWallet(Balance balance) {

				HashMap<String, Object> params = new HashMap<>();

				params.put("coinafterpurchase", String.valueOf(balance.getCoins()));
				params.put("diamondafterpurchase", String.valueOf(balance.getDiamonds()));
				
				ChessAppUtils.logEventWithParams(context, analytics_title, params);
				
			}
		}, context);
	}

	private void callPurchaseApi(Player player, String author_token,
			String sku_id, String uid, int type) {
		AuthRequest authReq = new AuthRequest();
		authReq.setAuthToken(author_token);
		authReq.setUid(uid);

		new ThemePurchaseTask(player.getPlayerId(), sku_id, authReq, this,
				type).execute();

	}

	@Override
	public void onThemePurchaseResponse(ErrorResponse result) {
		if (mListener != null) {
			mListener.onPurchaseResponce(result);
		}

	}

	/**
	 * Only the coin balance is checked against price; the diamond balance is just logged.
	 */
	void vallidateTheWalletAndGoForword(final String sku, final int price,
			final int diamonds, final Context context,
			final Player player, final int type, final String analytics_title) {
		WalletManager walletManager = WalletManager.getInstance();
		walletManager.refreshBalance(player, new WalletManager.WalletListener() {
			@Override
			public void onWallet(Balance balance) {

				if (balance.getCoins() >= price) {
					authUserAddGoForPurchase(player, sku, type);
					// Runs right after the token request is started, so it happens before the
					// purchase itself completes.
					WalletManager.getInstance().reset();
				} else {
					if (mListener != null) {
						mListener.stopPurchaceProgress(false, View.GONE);
						mListener.showMessage(context
								.getString(R.string.insufficient_coin_for_position));
					}
				}

				// Logged on both branches, with the balance seen before any purchase.
				HashMap<String, Object> params = new HashMap<>();

				params.put("coinbeforepurchase", String.valueOf(balance.getCoins()));
				params.put("diamondbeforepurchase", String.valueOf(balance.getDiamonds()));
				
				ChessAppUtils.logEventWithParams(context, analytics_title, params);
				
			}
		}, context);

	}

	/**
	 * Needs a signed-in user, since the token comes from the current Firebase user; passing true
	 * forces a fresh token instead of a cached one.
	 */
	void authUserAddGoForPurchase(final Player player, final String sku,
			final int type) {

		final FirebaseUser mUser = FirebaseAuth.getInstance().getCurrentUser();
		
		Task<GetTokenResult> taskToken = mUser.getIdToken(true);
		taskToken.addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
			@Override
			public void onComplete(Task<GetTokenResult> task) {
				if (task.isSuccessful()) {
					String author_token = task.getResult().getToken();
					callPurchaseApi(player, author_token, sku, mUser.getUid(),
							type);
				} else {
					// A failed token fetch ends the progress as not purchased; no message is shown
					// to the listener here.
					if (mListener != null) {
						mListener.stopPurchaceProgress(false, View.GONE);
					}

				}

			}
		});
	}

}
