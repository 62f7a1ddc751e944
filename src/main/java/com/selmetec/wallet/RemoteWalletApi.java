/*
 * Remote wallet operations used by WalletTask; each call blocks for the network round trip,
 * returns the server's resulting Balance and reports transport failures as IOException.
 */
package com.selmetec.wallet;

import com.quatelio.wallet.model.Balance;
import com.quatelio.wallet.model.RewardRequest;
import com.quatelio.wallet.model.TransactionBatch;

import java.io.IOException;

public interface RemoteWalletApi {
    Balance addTransaction(RewardRequest addTransaction) throws IOException;
    Balance syncWallet(TransactionBatch transactionBatch) throws  IOException;
    Balance deductTransaction(RewardRequest deductTransaction) throws IOException;
    Balance fetchWalletBalance(String playerId, String email) throws IOException;
}
