/*
 * Builds a GameSeek for a chess game from a player name, start position, colour, clock settings,
 * an optional range and a rated flag.
 */
package com.selmetec.chesscom.live.util;

import com.dorvolio.live.client.game.GameSeek;
import com.dorvolio.live.client.game.PlayerColor;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.game.Variant2;
import com.dorvolio.live.common.game.GameTimeConfig;

public class GameCreator {

    public static GameSeek createGame(boolean isStandardPosition, String playerName, String initialPosition,
                                      PlayerColor color, int minutes, int increment, Integer from, Integer to, boolean rated) {
        // When isStandardPosition is true, any supplied position is dropped and null is passed
        // instead.
        if (isStandardPosition)
            initialPosition = null;

        // The values passed on are minutes times 600 and increment times 10, so 5 minutes with
        // increment 2 gives 3000 and 20.
        Integer timeMillis = minutes * 60 * 10;
        Integer incMillis = increment * 10;

        GameSeek seek = new GameSeek(new User2(playerName), initialPosition, Variant2.fromCode("chess"), null,
                color, rated,  new GameTimeConfig(timeMillis, incMillis),  null, from, to, null);

        return seek;


    }
}
