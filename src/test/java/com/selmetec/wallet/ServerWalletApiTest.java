/*
 * Drives WalletManager and ServerWalletApi against local servers started before each test. Each
 * WalletManager call reports balances through a callback that appends to a list. The tests wait by
 * sleeping and advancing the main looper in 20 ms steps, for up to 200 rounds, until the expected
 * number of entries arrives. Then they check the server's stored coins or the last reported
 * balance. The other test breaks the network through NetworkHelper.baseUrlOverride.
 */
package com.selmetec.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessmoves.model.Player;
import com.quatelio.wallet.model.Balance;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerWalletApiTest {

    @Before
    public void startServers() throws IOException {
        LocalServers.start();
    }

    /** A won game's coins are added to the wallet and a lost game's taken from it, as BoardController.awardCoins asks. */
    @Test
    public void wonCoinsAreAddedAndLostCoinsDeducted() throws Exception {
        Player player = new Player().setPlayerId("winner").setEmail("winner@example.org");
        List<Balance> loaded = new ArrayList<>();
        // WalletManager is a singleton shared by every test, so reset is called before each
        // scenario.
        WalletManager.getInstance().reset();
        WalletManager.getInstance().addBalance(50, 1, player, RuntimeEnvironment.getApplication(), "won", loaded::add, "g1");
        WalletManager.getInstance().deductBalance(20, 1, player, RuntimeEnvironment.getApplication(), "lost", loaded::add, "g2");
        // Sleeping lets the background work go on, and idleFor runs what it posts to the main
        // looper; the loop ends once both callbacks have arrived or after 200 rounds.
        for (int i = 0; i < 200 && loaded.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(2, loaded.size());
        // 50 added minus 20 deducted leaves 30 coins on the server.
        assertEquals(30L, (long) new ServerWalletApi().fetchWalletBalance("winner", "winner@example.org").getCoins());
    }

    /** A coin award whose server call fails is shown once on the loaded wallet, not twice (cached change plus its stored copy). */
    @Test
    public void failedAwardIsCountedOnceOnTheLoadedWallet() throws Exception {
        Player player = new Player().setPlayerId("offline_winner").setEmail("offline_winner@example.org");
        List<Balance> loaded = new ArrayList<>();
        WalletManager.getInstance().reset();
        WalletManager.getInstance().refreshBalance(player, loaded::add, RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && loaded.size() < 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The freshly created player starts at zero coins, the base for the 50 below.
        assertEquals(0L, (long) loaded.get(0).getCoins());
        // From here on, wallet requests go to an unreachable address, so the award's server call
        // fails.
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            WalletManager.getInstance().addBalance(50, 1, player, RuntimeEnvironment.getApplication(), "won", loaded::add, "g3");
            // Waits for two more callbacks after the refresh's one, three entries in all.
            for (int i = 0; i < 200 && loaded.size() < 3; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        } finally {
            // Started again in finally so later tests have working servers even if the wait
            // throws.
            LocalServers.start();
        }
        assertEquals(3, loaded.size());
        // 0 plus 50 counted once gives 50; counting the change twice would report 100.
        assertEquals(50L, (long) loaded.get(2).getCoins());
    }

    @Test(expected = IOException.class)
    public void serverDownFailsTheRead() throws IOException {
        // Unreachable address, so fetchWalletBalance must throw IOException.
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            new ServerWalletApi().fetchWalletBalance("buyer", "buyer@example.org");
        } finally {
            LocalServers.start();
        }
    }
}
