package com.selmetec.wallet;

import static org.junit.Assert.assertEquals;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.quatelio.wallet.model.Balance;
import com.quatelio.wallet.model.Player2;
import com.quatelio.wallet.model.RewardRequest;

import java.io.IOException;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerWalletApiTest {

    @Before
    public void startServers() throws IOException {
        LocalServers.start();
    }

    private static RewardRequest diamonds(String playerId, int quantity) {
        return new RewardRequest().setPlayer(new Player2().setPlayerId(playerId)).setType(2).setQuantity(quantity);
    }

    @Test
    public void balanceReadAfterPurchase() throws IOException {
        ServerWalletApi api = new ServerWalletApi();
        api.addTransaction(diamonds("buyer", 50));
        api.deductTransaction(diamonds("buyer", 20));
        Balance balance = api.fetchWalletBalance("buyer", "buyer@example.org");
        assertEquals(30L, (long) balance.getDiamonds());
        assertEquals(0L, (long) balance.getCoins());
    }

    @Test(expected = IOException.class)
    public void serverDownFailsTheRead() throws IOException {
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            new ServerWalletApi().fetchWalletBalance("buyer", "buyer@example.org");
        } finally {
            LocalServers.start();
        }
    }
}
