/*
 * Periodically resends one stored user-service message for a game and, after each send, tells game
 * listeners the clock changed. The game's move count is captured at construction. The task cancels
 * itself and asks the CometDGameManager to cancel query resending as soon as the game ends, gains
 * a move beyond that snapshot, the client disconnects, or the call limit is reached.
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

public class GameMoveResendingTask extends CometDTask {
    private final ClientGame game;
    /**
     * Counts calls to execute. The value is compared before it is incremented, so calls 1 to 100
     * may send and the 101st cancels.
     */
    private int executionCounter;
    private final int moveCount;

    public GameMoveResendingTask(CometDClientFacade client, ClientGame game, Map<String, Object> data) {
        super(describe(client.getUsername(), game.getId()), client, data);
        this.game = game;
        this.moveCount = game.getMoveCount();
    }

    public static String describe(String username, long gameId) {
        return GameMoveResendingTask.class.getSimpleName() + ": username=" + username +
                ", gameId=" + gameId;
    }

    @Override
    public void execute() {
        BaseClient client = getClient();
        // Unlike the other resending tasks, a lost connection ends this task rather than skipping
        // one round.
        if (executionCounter++ >= 100 || game.isOver() || game.getMoveCount() > moveCount || !client.isConnected2()) {
            cancel();
            ((CometDGameManager) client.getFeature(GameManager.class)).cancelQueryResending(game.getId());
        } else {
            // resend the stored message
            ((CometDConnectionManager) client.getConnectionManager()).sendUserServiceMessage(getCometdMessageData());
            // notify listeners
            GameListeners listeners = client.getFeature(GameListeners.class);
            if (listeners != null) {
                for (GameListener listener : listeners.getFeatures()) {
                    listener.onGameClockChanged(game);
                }
            }
        }
    }

    public ClientGame getGame() {
        return game;
    }
}
