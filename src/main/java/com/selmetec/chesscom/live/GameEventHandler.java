/*
 * Receives game events from the live client for one LiveSessionManager, which registers it under
 * the GameManager feature in connect. Three events reach application code. A move that is made
 * goes to the GameCallback's onMoveReceived. A game start goes to its onGameFinished. A rejected
 * move may go to the ConnectionCallback, depending on the game's status. The other handlers read
 * values such as the display name or game summaries, but they store nothing and call no callback.
 */
package com.selmetec.chesscom.live;

import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.client.game.GameGuessSummary;
import com.dorvolio.live.client.game.GameListener2;
import com.dorvolio.live.client.game.GuessRecord;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.ServerMessageCode;
import com.dorvolio.live.common.game.GameMessageType;
import com.dorvolio.live.common.game.GameState2;

import java.util.Collection;
import java.util.Objects;

/**
 * connect creates this handler only when the manager's gameEventListener field is null, and stores
 * it there, so later connects on the same manager reuse this instance.
 */
public class GameEventHandler extends LiveBaseController implements GameListener2 {
    public GameEventHandler(LiveSessionManager client) {
        super(client);
    }

    @Override
    public void onGamesLoaded(Collection<? extends ClientGame> games) {
        // games must be non-null, because size() is called on it before the loop. An empty
        // collection only triggers the display-name read.
        liveClient.getDisplayName();
        games.size();
        for (ClientGame g : games) {
            g.toSummaryString();
        }
    }

    @Override
    public void onGameEnded(Long id, boolean error, ServerMessageCode code) {
        liveClient.getDisplayName();
        Objects.toString(code);
    }

    @Override
    public void onGamesRemoved(Collection<? extends ClientGame> games) {
        // Same reads as onGamesLoaded, with the same rule that games must be non-null.
        liveClient.getDisplayName();
        games.size();
        for (ClientGame g : games) {
            g.toSummaryString();
        }
    }

    @Override
    public void onAbortFailed(Long id, ServerMessageCode code) {
    }

    @Override
    public void onGameMoveMade(ClientGame game, GameMessageType type, ServerMessageCode messageCode, String s) {
        liveClient.getDisplayName();
        game.toString();

        // The callback is read from the manager on each move, so a GameCallback set through
        // setGameListener takes effect from the next event. With no callback set, the move reaches
        // no application code.
        if (liveClient.getGameListener() != null) {
            liveClient.getGameListener().onMoveReceived(game);
        }

    }

    @Override
    public void onGameStarted(ClientGame g) {
        liveClient.getDisplayName();
        g.toSummaryString();
        // getWhitePlayer and getBlackPlayer must both return non-null players. Otherwise the
        // getUsername calls throw before the callback is reached.
        Objects.toString(g.getResult(g.getWhitePlayer().getUsername()));
        g.getWhitePlayer().describe();
        Objects.toString(g.getResult(g.getBlackPlayer().getUsername()));
        g.getBlackPlayer().describe();
        Objects.toString(g.getResults());

        // Holding the callback in a local means the null check and the call use the same
        // reference, even if setGameListener runs in between.
        LiveSessionManager.GameCallback callback = liveClient.getGameListener();
        if (callback != null) {
            callback.onGameFinished(g);
        }

    }

    @Override
    public void onDrawFailed(Long gameId, ServerMessageCode messageCode) {
    }


    @Override
    public void onGameClockUpdated(ClientGame game, User2 user, Integer currentTime, Integer increment, Integer movePing) {
        liveClient.getDisplayName();
        game.toSummaryString();
        // user must be non-null, because getUsername is called on it directly.
        user.getUsername();
    }

    @Override
    public void onResignFailed(Long gameId, ServerMessageCode messageCode) {

    }

    @Override
    public void onGameEventReceived(ClientGame clientGame, GameGuessSummary guessSummary) {

    }

    @Override
    public void onGameResultUpdated(ClientGame clientGame, GuessRecord guessRecord) {

    }

    @Override
    public void onGameMoveRejected(ClientGame game, GameMessageType type, ServerMessageCode messageCode, String code) {
        liveClient.getDisplayName();
        game.toSummaryString();
        // getMoveSequence switches on the variant, so a game with a null game type throws
        // NullPointerException here, before any callback runs.
        liveClient.getMoveSequence(game.getGameType());
        if (liveClient.getConnectionCallback() != null) {
            // When no ConnectionCallback is set, nothing fires, whatever the game's status.
            LiveSessionManager.ConnectionCallback gameListener = liveClient.getConnectionCallback();
            // Callbacks fire only when game.isTopObserved() is false. Starting maps to onGameStarted,
            // InProgress maps to onReconnected, and any other state fires nothing.
            if (!game.isTopObserved()) {
                if (game.getGameStatus() == GameState2.Starting) {
                    gameListener.onGameStarted(game);
                } else if (game.getGameStatus() == GameState2.InProgress) {
                    gameListener.onReconnected();
                }
            }
        }
    }

    @Override
    public void onPlayerGamesChanged(User2 user2, Collection<? extends ClientGame> clientGames) {
        // Like onGamesLoaded, this needs a non-null collection and changes no state.
        liveClient.getDisplayName();
        clientGames.size();
        for (ClientGame g : clientGames) {
            g.toSummaryString();
        }
    }

    @Override
    public void onMatchGameCreated(Long matchId, Long gameId, String matchType, ServerMessageCode messageCode) {
        liveClient.getDisplayName();
        Objects.toString(messageCode);
    }
}
