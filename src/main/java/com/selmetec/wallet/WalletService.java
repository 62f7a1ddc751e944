/*
 * Turns wallet changes into RewardRequest objects and launches one WalletTask per request: mode 1
 * for additions, 2 for deductions and 3 for balance fetches. Each request carries the player id,
 * device details and a composite transaction id. It also folds the locally stored offline log into
 * a Balance for the error path in WalletManager. A single instance is created lazily through a
 * holder class.
 */
package com.selmetec.wallet;

import android.content.Context;
import android.os.Build;

import com.dorvinex.common.AppHelpers;
import com.quatelio.wallet.model.Balance;
import com.quatelio.wallet.model.DeviceInfo;
import com.quatelio.wallet.model.Player2;
import com.quatelio.wallet.model.RewardRequest;
import com.quatelio.wallet.model.Transaction;
import com.quatelio.wallet.model.TransactionBatch;

public class WalletService {

    public static WalletService getService(){
        return  InstanceHolder.INSTANCE;
    }

    private WalletService() {
    }

    /**
     * The JVM initializes the holder class on first access to INSTANCE, so creation is lazy and
     * happens once without explicit locking.
     */
    private static class InstanceHolder {
        private static final WalletService INSTANCE =
                new WalletService();
    }

    /**
     * Joins the fields with commas and appends the current time in milliseconds, e.g. type 1,
     * quantity 50, transId abc and info bonus give 1,50,abc,bonus,<millis>. A null transId or info
     * appears as the text null. Here type receives the action code, 1 add or 2 deduct, not the
     * currency.
     */
    private String buildTransactionId(int type, int quantity, String transId, String info){
        return  type + ","
                   + quantity + ","
                   + transId + ","
                   + info + ","
                   + System.currentTimeMillis();

    }
    private DeviceInfo buildAppInfo(Context context) {
        return new DeviceInfo()
        .setAppVerInt(AppHelpers.getVersionCode(context))
        .setAppVerString(AppHelpers.getVersionName(context))
        .setManufacturer(Build.MANUFACTURER)
        .setModel(Build.MODEL)
        .setOs(0);

    }

    /**
     * The action code goes only into the transaction id; type holds the currency, 1 for coins or 2
     * for diamonds.
     */
    private RewardRequest buildTransaction( int quantity, int type, int action, String playerId, Context context, String info, String transId) {
        RewardRequest transaction = new RewardRequest();
        transaction.setType(type);
        transaction.setQuantity(quantity);
        transaction.setPlayer(new Player2().setPlayerId(playerId));
        transaction.setAppInfo(buildAppInfo(context));
        transaction.setTransactionId(buildTransactionId(action, quantity, transId, info));
        return transaction;
    }

    public void submitAddition(int quantity, int type, String playerId, WalletCallback callback,Context context, String info, String transId){
        RewardRequest addTransaction = buildTransaction( quantity, type, 1, playerId, context, info, transId);
        new WalletTask(callback, 1,context).execute(addTransaction);
    }

    public void submitDeduction(int quantity, int type, String playerId, WalletCallback callback, Context context, String info, String transId){
        RewardRequest deductTransaction = buildTransaction(quantity, type, 2, playerId, context, info, transId);
        new WalletTask(callback, 2,context).execute(deductTransaction);
    }

    /**
     * A null email is replaced with a fixed default before the fetch.
     */
    public void fetchWallet(String playerId, String email, WalletCallback callback,Context context){
        if(email == null)
            email = "reward@test.example";
        // Mode 3 passes two strings, which doInBackground reads as player id and then email.
        new WalletTask(callback, 3,context).execute(playerId, email);
    }

    public interface WalletCallback {
        void onError(String s);
        void onBalanceLoaded(Balance balance);
    }

    // Balance from the transactions stored locally while offline
    Balance computeLocalBalance(Context context) {
        // Each call reads and decrypts the whole file. The result is null when no log exists;
        // otherwise it starts at zero, adds sign 1 entries and subtracts sign -1 entries.
        WalletStorage storage = new FileWalletStorage();
        TransactionBatch transactionBatch = storage.loadWallet(context);
        Balance b = null;
        if (transactionBatch != null && transactionBatch.getTransactionList()!=null) {
            b = new Balance();
            b.setCoins(0l);
            b.setDiamonds(0l);
            for (Transaction t : transactionBatch.getTransactionList()) {
                if(t.getType()==1){
                    RewardRequest action = t.getWalletAction();

                    if (action.getType()==1) {
                        b.setCoins(b.getCoins() + action.getQuantity());
                    } else if (action.getType()==2) {
                        b.setDiamonds(b.getDiamonds() + action.getQuantity());

                    }
                } else if(t.getType()==-1){
                    RewardRequest action = t.getWalletAction();

                    if (action.getType()==1) {
                        b.setCoins(b.getCoins() - action.getQuantity());
                    } else if (action.getType()==2) {
                        b.setDiamonds(b.getDiamonds() - action.getQuantity());
                    }
                    // Only coins are floored after each deduction, so diamonds may go negative,
                    // e.g. 2 diamonds minus 5 gives -3. Entries with other signs or types are
                    // ignored.
                    if (b.getCoins() < 0) {
                        b.setCoins(0l);
                    }
                }

            }
        }
        return b;
    }
}
