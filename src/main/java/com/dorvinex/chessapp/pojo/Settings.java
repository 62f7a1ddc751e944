/*
 * Wraps a single int privacy setting for games with a getter, setter and toString. A new instance
 * holds 0.
 */
package com.dorvinex.chessapp.pojo;

public class Settings {
    int gamesPrivacy;

    public int getGamesPrivacy() {
        return gamesPrivacy;
    }

    public void setGamesPrivacy(int gamesPrivacy) {
        this.gamesPrivacy = gamesPrivacy;
    }

    @Override
    public String toString() {
        return "Settings{" +
                "gamesPrivacy=" + gamesPrivacy +
                '}';
    }
}
