package com.selmetec.chesscom.live.util;

import com.dorvolio.live.client.game.g;
import com.dorvolio.live.client.game.u;
import com.dorvolio.live.client.user.d;
import com.dorvolio.live.common.game.GameTimeConfig;

public class GameCreator {

    public static g createGame(boolean isStandardPosition, String playerName, String initialPosition,
                                      u color, int minutes, int increment, Integer from, Integer to, boolean rated) {
        if (isStandardPosition)
            initialPosition = null;

        Integer timeMillis = minutes * 60 * 10;
        Integer incMillis = increment * 10;

        g seek = new g(new d(playerName), initialPosition, com.dorvolio.live.common.game.d.a("chess"), null,
                color, rated,  new GameTimeConfig(timeMillis, incMillis),  null, from, to, null);

        return seek;


    }
}
