package com.selmetec.chesscom.live;

import com.dorvolio.live.client.game.m;
import com.dorvolio.live.client.game.n;
import com.dorvolio.live.client.game.p;
import com.dorvolio.live.client.game.q;
import com.dorvolio.live.common.game.b;

import java.util.Collection;
import java.util.Objects;

public class GameEventHandler extends LiveBaseController implements n {
    public GameEventHandler(LiveSessionManager client) {
        super(client);
    }

    @Override
    public void B(Collection<? extends m> games) {
        liveClient.getDisplayName();
        games.size();
        for (m g : games) {
            g.w0();
        }
    }

    @Override
    public void E1(Long id, boolean error, com.dorvolio.live.common.c code) {
        liveClient.getDisplayName();
        Objects.toString(code);
    }

    @Override
    public void N(Collection<? extends m> games) {
        liveClient.getDisplayName();
        games.size();
        for (m g : games) {
            g.w0();
        }
    }

    @Override
    public void R0(Long id, com.dorvolio.live.common.c code) {
    }

    @Override
    public void a0(m game, com.dorvolio.live.common.game.e type, com.dorvolio.live.common.c messageCode, String s) {
        liveClient.getDisplayName();
        game.toString();

        // With no game listener set, move events are dropped.
        if (liveClient.getGameListener() != null) {
            liveClient.getGameListener().onMoveReceived(game);
        }

    }

    @Override
    public void d(m g) {
        liveClient.getDisplayName();
        g.w0();
        Objects.toString(g.G(g.L().n()));
        g.L().R();
        Objects.toString(g.G(g.g().n()));
        g.g().R();
        Objects.toString(g.H());

        // The listener is read once, so the null check and the call use the same reference even if
        // setGameListener runs in between.
        LiveSessionManager.GameCallback callback = liveClient.getGameListener();
        if (callback != null) {
            callback.onGameFinished(g);
        }

    }

    @Override
    public void l1(Long gameId, com.dorvolio.live.common.c messageCode) {
    }


    @Override
    public void g(m game, com.dorvolio.live.client.user.d user, Integer currentTime, Integer increment, Integer movePing) {
        liveClient.getDisplayName();
        game.w0();
        user.n();
    }

    @Override
    public void x(Long gameId, com.dorvolio.live.common.c messageCode) {

    }

    @Override
    public void l(m clientGame, p guessSummary) {

    }

    @Override
    public void r0(m clientGame, q guessRecord) {

    }

    @Override
    public void u1(m game, com.dorvolio.live.common.game.e type, com.dorvolio.live.common.c messageCode, String code) {
        liveClient.getDisplayName();
        game.w0();
        liveClient.getMoveSequence(game.n());
        // This uses the connection callback, not the game listener.
        if (liveClient.getConnectionCallback() != null) {
            LiveSessionManager.ConnectionCallback gameListener = liveClient.getConnectionCallback();
            // Callbacks fire only when game.O() is false. Starting maps to onGameStarted,
            // InProgress maps to onReconnected, and any other state fires nothing.
            if (!game.O()) {
                if (game.l() == b.Starting) {
                    gameListener.onGameStarted(game);
                } else if (game.l() == b.InProgress) {
                    gameListener.onReconnected();
                }
            }
        }
    }

    @Override
    public void q0(com.dorvolio.live.client.user.d user2, Collection<? extends m> clientGames) {
        liveClient.getDisplayName();
        clientGames.size();
        for (m g : clientGames) {
            g.w0();
        }
    }

    @Override
    public void w(Long matchId, Long gameId, String matchType, com.dorvolio.live.common.c messageCode) {
        liveClient.getDisplayName();
        Objects.toString(messageCode);
    }
}
