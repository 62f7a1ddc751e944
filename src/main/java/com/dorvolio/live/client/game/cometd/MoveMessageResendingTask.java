/*
 * Resends the stored message for one move of a game until the server's move count shows the move
 * was taken, the game ends, or execute has run 100 times. It then logs why, cancels itself and
 * asks the CometDGameManager to cancel move resending for the game. Each send made while connected
 * is followed by onGameDrawn to every game listener, with the move count and the decoded move.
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
import com.dorvolio.live.client.game.MoveNotation;
import com.dorvolio.live.tools.log.Log2;

import java.util.Map;

public class MoveMessageResendingTask extends CometDTask {
    private final ClientGame game;
    private final String move;
    /**
     * The move count the resent move belongs to. The task stops once the server count exceeds it:
     * with moveCount 12, a server count of 13 cancels, while 12 keeps resending.
     */
    private final int moveCount;
    private int executionCounter;

    public MoveMessageResendingTask(CometDClientFacade client, ClientGame game, String move, int moveCount, Map<String, Object> data) {
        super(describe(client.getUsername(), game.getId(), move, moveCount), client, data);
        this.game = game;
        this.move = move;
        this.moveCount = moveCount;
    }

    /**
     * The move is decoded through MoveNotation, so the description shows it in readable form.
     */
    public static String describe(String username, long gameId, String move, int moveCount) {
        return MoveMessageResendingTask.class.getSimpleName() + ": username=" + username +
                ", gameId=" + gameId + ", move=" + MoveNotation.decodeMove(move) + ", moveCount=" + moveCount;
    }

    @Override
    public void execute() {
        BaseClient client = getClient();
        if (executionCounter++ >= 100 || game.isOver() || game.getServerMoveCount() > moveCount) {
            // The counter is already incremented here, so a stop at the limit logs
            // executionCounter=101.
            Log2.info("Cancelling MoveMessageResendingTask: executionCounter=" + executionCounter +
                    ", isOver=" + game.isOver() + ", moveCount=" + moveCount + ", gameServerMoveCount=" +
                    game.getServerMoveCount());
            cancel();
            ((CometDGameManager) client.getFeature(GameManager.class)).cancelMoveResending(game.getId());
        } else if (client.isConnected2()) {
            // resend the stored message
            ((CometDConnectionManager) client.getConnectionManager()).sendUserServiceMessage(getCometdMessageData());
            // notify listeners
            GameListeners listeners = client.getFeature(GameListeners.class);
            if (listeners != null) {
                // Decoded once per send rather than once per listener.
                String move = MoveNotation.decodeMove(this.move);
                for (GameListener listener : listeners.getFeatures()) {
                    listener.onGameDrawn(game, moveCount, move);
                }
            }
        }
    }

    public ClientGame getGame() {
        return game;
    }

    public String getMove() {
        return move;
    }

    public int getMoveCount() {
        return moveCount;
    }
}
