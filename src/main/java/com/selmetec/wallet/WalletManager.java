/*
 * Holds an in-memory Balance for the current player and applies additions and deductions to it at
 * once, so listeners see the change before the server replies. It then hands each change to
 * WalletService for the network round trip. It is the WalletCallback for every task it starts: a
 * server balance replaces the cache, while an error falls back to computeBalance. The listener and
 * context fields are overwritten on each call, so only the most recent caller is notified of async
 * results.
 */
package com.selmetec.wallet;

import android.content.Context;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.quatelio.wallet.model.Balance;

public class WalletManager implements  WalletService.WalletCallback{
    private static WalletManager mInstance;
    private Balance wallet ;
    WalletListener listener;
    private Context  context;

    public static WalletManager getInstance(){
        if(mInstance == null){
            mInstance = new WalletManager();
        }
        return mInstance;
    }


    public interface WalletListener {
        public void onWallet(Balance wallet);
    }

    /**
     * On failure the listener gets the cached values, floored at zero, only if a local log exists;
     * when computeBalance returns null no callback fires.
     */
    @Override
    public void onError(String message) {
        Balance b = computeBalance();
        if(listener!=null && b!=null){
            listener.onWallet(b);
        }
    }

    @Override
    public void onBalanceLoaded(Balance balance) {
        wallet = balance;
        if(listener!=null){
            listener.onWallet(wallet);
        }

    }


    /**
     * Type 1 adjusts coins and type 2 diamonds; other types change nothing locally but are still
     * sent. With nothing cached, the listener is not called here and waits for the server reply.
     * player must be non-null because its id is read.
     */
    public void addBalance(int quantity, int type, Player player, Context context, String info, WalletListener listen, String transId) {
        ChessAppUtils.sendBleMessage("add wallet = " +  quantity + " type " +  type );
        listener = listen;
        this.context = context;

        if(wallet!=null) {
            if (type == 1) {
                wallet.setCoins(wallet.getCoins() + quantity);
            } else if (type == 2) {
                wallet.setDiamonds(wallet.getDiamonds() + quantity);
            }
            if (listen != null) {
                listen.onWallet(wallet);
            }

        }
        WalletService.getService().submitAddition(quantity, type, player.getPlayerId(), this, context,info,transId);
    }

    /**
     * Clearing the cache makes the next refreshBalance fetch from the server.
     */
    public void reset() {
        this.wallet = null;
    }

    public void deductBalance(int quantity, int type, Player player, Context context, String info, WalletListener listen, String transId) {
        this.listener = listen;
        this.context = context;
        ChessAppUtils.sendBleMessage("deduct wallet = " +  quantity + " type " +  type );
        if(wallet!=null) {
            // coins is reused for the diamonds value in the type 2 branch, e.g. 10 diamonds minus
            // 3 stores 7. No floor is applied here, so 2 coins minus 5 leaves -3 in the cache.
            Long coins = wallet.getCoins();
            if (type == 1) {
                wallet.setCoins(coins - quantity);
            } else if (type == 2) {
                coins = wallet.getDiamonds();
                wallet.setDiamonds(coins - quantity);
            }
            if (listen != null) {
                listen.onWallet(wallet);
            }
        }

        WalletService.getService().submitDeduction(quantity, type, player.getPlayerId(), this, context, info, transId);


    }


    /**
     * Served from the cache when present, with no network call; otherwise a fetch starts and the
     * listener fires later from onBalanceLoaded or onError.
     */
    public void refreshBalance(Player player,WalletListener listen,Context context) {
        this.listener = listen;
        this.context = context;
        if(wallet!=null){
            if(listen!=null){
                listen.onWallet(wallet);
            }
        } else {
            WalletService.getService().fetchWallet(player.getPlayerId(),player.getEmail(),this,context) ;
        }
    }
    /**
     * Returns null when there is no local log, even if a cached wallet exists; when both exist,
     * negatives are clamped, e.g. cached coins of -3 become 0.
     */
    Balance computeBalance() {
        Balance b =  WalletService.getService().computeLocalBalance(context);
        if(b!=null && wallet!=null) {
            // the cached wallet already holds each change made since it was loaded, the stored ones too
            b.setCoins(wallet.getCoins());
            b.setDiamonds(wallet.getDiamonds());


            if (b.getCoins() < 0) {
                b.setCoins(0l);
            }
            if (b.getDiamonds() < 0) {
                b.setDiamonds(0l);
            }
        }
        return b;

    }
}
