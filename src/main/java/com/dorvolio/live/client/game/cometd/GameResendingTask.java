/*
 * Repeats a stored user-service message for a game while the game is running, and after each send
 * tells game listeners the game was updated. Once the game is over or execute has run 100 times,
 * it stops and asks the CometDGameManager to cancel the game's timeout task.
 */
package com.dorvolio.live.client.game.cometd;

import com.dorvolio.live.client.BaseClient;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.CometDTask;
import com.dorvolio.live.client.connection.cometd.CometDConnectionManager;
import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.client.game.GameListener;
import com.dorvolio.live.client.game.GameListeners;
import com.dorvolio.live.client.game.GameManager;

import java.util.Map;

public class GameResendingTask extends CometDTask {
    private final ClientGame game;
    private int executionCounter;

    public GameResendingTask(CometDClientFacade client, ClientGame game, Map<String, Object> data) {
        super(describe(client.getUsername(), game.getId()), client, data);
        this.game = game;
    }

    public static String describe(String username, long gameId) {
        return GameResendingTask.class.getSimpleName() + ": username=" + username + ", gameId=" + gameId;
    }

    @Override
    public void execute() {
        BaseClient client = getClient();
        // The counter advances even on calls made while disconnected, so time offline uses up the
        // 100-call limit although nothing is sent.
        if (executionCounter++ >= 100 || game.isOver()) {
            cancel();
            ((CometDGameManager) client.getFeature(GameManager.class)).cancelTimeoutTask(game.getId());
        } else if (client.isConnected2()) {
            // resend the stored message
            CometDConnectionManager connectionManager = ((CometDConnectionManager) client.getConnectionManager());
            // Sent only when connected; a call made while disconnected does nothing but count.
            connectionManager.sendUserServiceMessage(getCometdMessageData());
            // notify listeners
            GameListeners listeners = client.getFeature(GameListeners.class);
            if (listeners != null) {
                for (GameListener listener : listeners.getFeatures()) {
                    listener.onGameUpdated(game);
                }
            }
        }
    }

    public ClientGame getGame() {
        return game;
    }
}
