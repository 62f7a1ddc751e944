/*
 * Client feature, typed to GameActionListener listeners, that builds the connection message for a
 * game request from an option and a number of minutes.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.connection.ConnectionMessage;

public interface GameRequestService extends ClientFeature<GameActionListener> {

    public enum GameRequestOption {

        Default(""), Time("-t"), Rating("-r");

        private final String flag;

        GameRequestOption(String flag) {
            this.flag = flag;
        }
    }

    ConnectionMessage createGameRequest(GameRequestOption type, int minutes);

}
