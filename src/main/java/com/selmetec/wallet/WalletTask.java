/*
 * Runs one wallet request on a background thread, then tries to push any offline log to the server
 * and delivers the result on the main thread. A successful sync's balance replaces the request's
 * own result, and the log is cleared only after syncWallet returns. If the main request throws,
 * the change is stored locally with sign 1 or -1 so a later task can sync it.
 */
package com.selmetec.wallet;

import android.content.Context;
import android.os.AsyncTask;

import com.quatelio.wallet.model.Balance;
import com.quatelio.wallet.model.RewardRequest;
import com.quatelio.wallet.model.TransactionBatch;

import java.io.IOException;

public  class WalletTask extends AsyncTask<Object, Object, Balance> {
    private final WalletService.WalletCallback callback;
    private RemoteWalletApi api =  new ServerWalletApi();
    private WalletStorage storage = new FileWalletStorage();
    private final Context context;
    // 1 = addition, 2 = deduction, 3 = balance fetch
    private final int mode ;
    private String errorMessage;

    WalletTask(WalletService.WalletCallback callback, int mode, Context context) {
        this.callback = callback;
        this.mode = mode;
        this.context =  context;
    }

    /**
     * Returns null and sends nothing when the log is empty or missing. If syncWallet throws,
     * clearWallet is skipped, so the entries stay for the next attempt.
     */
    private Balance syncPendingWallet() throws IOException{
        TransactionBatch transactionBatch = storage.loadWallet(context);
        Balance updatedWalletResponse = null;
        if(transactionBatch != null &&  transactionBatch.getTransactionList() != null
                && transactionBatch.getTransactionList().size() > 0) {
            updatedWalletResponse = api.syncWallet(transactionBatch);
            storage.clearWallet(context);
        }
        return updatedWalletResponse;
    }

    private void applyLocalUpdate(RewardRequest action) {
        if (mode == 1) {
            storage.saveTransaction(context, action, 1);
        } else if (mode == 2) {
            storage.saveTransaction(context, action, -1);
        }
    }

    /**
     * params must match the mode: a RewardRequest for modes 1 and 2, and player id and email
     * strings for mode 3. Mode 1 calls deductTransaction and mode 2 calls addTransaction.
     */
    @Override
    protected Balance doInBackground(Object... params) {
        Balance updatedWalletResponse = null;
        try {
            if (mode == 1) {
                RewardRequest action = (RewardRequest) params[0];
                updatedWalletResponse = api.deductTransaction(action);
            } else if (mode == 2) {
                RewardRequest action = (RewardRequest) params[0];
                updatedWalletResponse = api.addTransaction(action);
            } else if (mode == 3) {
                String playerId = (String) params[0];
                String email = (String) params[1];
                updatedWalletResponse = api.fetchWalletBalance(playerId, email);
            }

            // A sync failure records its message but keeps the request's balance, so onPostExecute
            // still reports success if the request itself worked.
            Balance updatedWalletResponseTemp = null;
            try {
                updatedWalletResponseTemp =  syncPendingWallet();
            } catch (IOException e) {
                errorMessage = e.getMessage();
            }
            if(updatedWalletResponseTemp!=null){
                updatedWalletResponse = updatedWalletResponseTemp ;
            }
        } catch (IOException e){
            errorMessage =e.getMessage();
            // keep the transaction locally so it can be synced later
            if (mode == 1 || mode == 2) {
                RewardRequest action = (RewardRequest) params[0];
                applyLocalUpdate(action);
            }
        }
        return updatedWalletResponse;
    }

    @Override
    protected void onPostExecute(Balance updatedWalletResponse) {
        super.onPostExecute(updatedWalletResponse);
        if(callback != null){
            if(updatedWalletResponse!= null)
                callback.onBalanceLoaded(updatedWalletResponse);
            else
                callback.onError(errorMessage);
        }
    }

}
