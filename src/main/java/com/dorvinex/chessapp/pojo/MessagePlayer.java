/*
 * Converts between this chat-side player record and the shared Player model, and offers plain
 * getters and setters. getMessagePlayer and getPlayer copy the same six fields in opposite
 * directions: display name, user name, photo URL, id, registration token and country. playedGame,
 * won, draw and elo are copied by neither converter, so they are left unset on the new object.
 */
package com.dorvinex.chessapp.pojo;

import com.dorvinex.chessmoves.model.Player;

public class MessagePlayer {

    String playerId;
    String userName;
    String photoUrl;
    String displayName;
    int playedGame;
    /**
     * The explicit zeros match Java's defaults. Because neither converter sets these fields, a
     * MessagePlayer made by getMessagePlayer reports 0 for each of them.
     */
    int won=0;
    int draw=0;
    int elo=0;
    String country;
    String regToken;

    /**
     * Each getter result goes straight into the matching setter, so null values carry over
     * unchanged. A null p throws NullPointerException at the first getter call.
     */
    public static MessagePlayer getMessagePlayer(Player p) {
        MessagePlayer mp = new MessagePlayer();
        mp.setDisplayName(p.getDisplayName());
        mp.setUserName(p.getUserName());
        mp.setPhotoUrl(p.getPhotoUrl());
        mp.setPlayerId(p.getPlayerId());
        mp.setRegToken(p.getRegToken());
        mp.setCountry(p.getCountry());
        return mp;
    }

    /**
     * The reverse of getMessagePlayer over the same six fields. Player's statistics fields keep
     * whatever a new Player starts with.
     */
    public static Player getPlayer(MessagePlayer p) {
        Player mp = new Player();
        mp.setDisplayName(p.getDisplayName());
        mp.setUserName(p.getUserName());
        mp.setPhotoUrl(p.getPhotoUrl());
        mp.setPlayerId(p.getPlayerId());
        mp.setRegToken(p.getRegToken());
        mp.setCountry(p.getCountry());
        return mp;
    }

    public String getCountry() {
        return country;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getDraw() {
        return draw;
    }

    public int getElo() {
        return elo;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getPlayedGame() {
        return playedGame;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getRegToken() {
        return regToken;
    }

    public String getUserName() {
        return userName;
    }


    public int getWon() {
        return won;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDraw(int draw) {
        this.draw = draw;
    }

    public void setElo(int elo) {
        this.elo = elo;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPlayedGame(int playedGame) {
        this.playedGame = playedGame;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setRegToken(String regToken) {
        this.regToken = regToken;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }



    public void setWon(int won) {
        this.won = won;
    }

    @Override
    public String toString() {
        // The labels countryFed and fcmToken differ from the field names country and regToken, so
        // searches in logs must use these labels.
        return "MessagePlayer{" +
                "playerId='" + playerId + '\'' +
                ", userName='" + userName + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", displayName='" + displayName + '\'' +
                ", playedGame=" + playedGame +
                ", won=" + won +
                ", draw=" + draw +
                ", elo=" + elo +
                ", countryFed='" + country + '\'' +
                ", fcmToken='" + regToken + '\'' +
                '}';
    }
}
