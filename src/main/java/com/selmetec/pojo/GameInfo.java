/*
 * Data holders for a game: the base carries a public game id, and the nested subclass's
 * constructor sets that id together with a timestamp string.
 */
package com.selmetec.pojo;

public class GameInfo {
    public String gameId;

    public static class ChessComGameInfo extends GameInfo{
        public String gameTimeStamp;

        public ChessComGameInfo(String gameId, String gameTimeStamp) {
            this.gameId = gameId;
            this.gameTimeStamp = gameTimeStamp;
        }

        @Override
        public String toString() {
            return "ChessComGameInfo [gameTimeStamp=" + gameTimeStamp + ", gameId=" + gameId + "]";
        }
    }
}
