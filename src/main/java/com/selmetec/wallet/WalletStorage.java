/*
 * Local persistence for pending wallet transactions: append one with a sign, load all of them as a
 * batch, or delete them all.
 */
package com.selmetec.wallet;

import android.content.Context;

import com.quatelio.wallet.model.RewardRequest;
import com.quatelio.wallet.model.TransactionBatch;

public interface WalletStorage {
    void saveTransaction(Context context, RewardRequest action, int sign);
    TransactionBatch loadWallet(Context context);
    void clearWallet(Context context);
}
