/*
 * Implements the remote wallet calls with a generated Google API client, building a new client for
 * every request and executing it synchronously, so callers run it off the main thread as
 * WalletTask does. Each method maps to one endpoint call: addTransaction calls deductReward and
 * deductTransaction calls addReward, so WalletTask's addition mode, which calls deductTransaction,
 * reaches addReward.
 */
package com.selmetec.wallet;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.quatelio.wallet.Wallet;
import com.quatelio.wallet.model.Balance;
import com.quatelio.wallet.model.RewardRequest;
import com.quatelio.wallet.model.TransactionBatch;

import java.io.IOException;

class ServerWalletApi implements  RemoteWalletApi {
    /**
     * The root URL passes through NetworkHelper.resolveUrl before use, and the null third builder
     * argument attaches no request initializer.
     */
    public static Wallet createApiClient() {
        Wallet.Builder builder = new Wallet.Builder(AndroidHttp.newCompatibleTransport(), new JacksonFactory(), null);
        builder.setApplicationName("SOA/6.0.13");
        builder.setRootUrl(NetworkHelper.resolveUrl("https://api.example/_ah/api/"));
        Wallet service = builder.buildWallet();
        return service;
    }


    @Override
    public Balance addTransaction(RewardRequest addTransaction) throws IOException {
        return createApiClient().deductReward(addTransaction).execute();
    }

    @Override
    public Balance syncWallet(TransactionBatch transactionBatch) throws IOException {
        return createApiClient().putWallet(transactionBatch).execute();
    }

    @Override
    public Balance deductTransaction(RewardRequest reward) throws IOException {
        return createApiClient().addReward(reward).execute();
    }

    @Override
    public Balance fetchWalletBalance(String playerId, String email) throws IOException {
        return  createApiClient().getWallet(playerId,email).execute();
    }
}
