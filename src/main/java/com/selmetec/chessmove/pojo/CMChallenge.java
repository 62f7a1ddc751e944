/*
 * Holds a challenge as a mutable bean that ChessMovesApi turns into JSON for its startChallenge
 * and matchOver requests. It has thirteen boxed fields, each with a getter and setter, and a
 * toString that prints every one of them. Because every field is a wrapper type, any of them may
 * be null, and Gson then leaves it out of the JSON. Gson reads fields rather than accessors, so
 * the JSON keys are the field names as declared.
 */
package com.selmetec.chessmove.pojo;

import com.dorvinex.chessmoves.model.Player;

/**
 * Model class for holding all challenge level details.
 *
 */
public class CMChallenge {
    ///////////////////////////////Instance Variables//////////////////////////////////////////////

    private Long challengeCreateDate;
    private String challengeId;
    private GameClock clock;
    /**
     * This holds the same CMGameState type that voidGame sends on its own.
     */
    private CMGameState gameState;
    /**
     * The accessors drop the "is" (getAicfbGame, setAicfbGame), but the JSON key is still
     * "isAicfbGame" because Gson uses the field name.
     */
    private Boolean isAicfbGame;
    /**
     * isQuickGame and isWhite are Integer, not Boolean, so they serialize as numbers, unlike
     * isAicfbGame.
     */
    private Integer isQuickGame;
    private Integer isWhite;
    private Long lastModified;

    public Boolean getAicfbGame() {
        return isAicfbGame;
    }

    public Long getChallengeCreateDate() {
        return challengeCreateDate;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public Integer getChallengeSubType() {
        return challengeSubType;
    }

    public Integer getChallengeType() {
        return challengeType;
    }

    public GameClock getClock() {
        return clock;
    }

    public CMGameState getGameState() {
        return gameState;
    }

    public Integer getIsQuickGame() {
        return isQuickGame;
    }

    public Integer getIsWhite() {
        return isWhite;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public Player getP1() {
        return p1;
    }

    public Player getP2() {
        return p2;
    }

    public String getPgn() {
        return pgn;
    }

    public void setAicfbGame(Boolean aicfbGame) {
        isAicfbGame = aicfbGame;
    }

    public void setChallengeCreateDate(Long challengeCreateDate) {
        this.challengeCreateDate = challengeCreateDate;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public void setChallengeSubType(Integer challengeSubType) {
        this.challengeSubType = challengeSubType;
    }

    public void setChallengeType(Integer challengeType) {
        this.challengeType = challengeType;
    }

    public void setClock(GameClock clock) {
        this.clock = clock;
    }

    public void setGameState(CMGameState gameState) {
        this.gameState = gameState;
    }

    public void setIsQuickGame(Integer isQuickGame) {
        this.isQuickGame = isQuickGame;
    }

    public void setIsWhite(Integer isWhite) {
        this.isWhite = isWhite;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public void setP1(Player p1) {
        this.p1 = p1;
    }

    public void setP2(Player p2) {
        this.p2 = p2;
    }

    public void setPgn(String pgn) {
        this.pgn = pgn;
    }

    /**
     * These five fields are declared after the accessors but are ordinary instance fields, so Gson
     * serializes them and toString prints them like the rest.
     */
    private Player p1;
    private Player p2;
    private String pgn;
    private Integer challengeSubType;
    private Integer challengeType;

    /**
     * Nested clock and gameState are printed through their own toString. The two String fields are
     * quoted, and null values print as null.
     */
    @Override
    public String toString() {
        return "CMChallenge{" +
                "challengeCreateDate=" + challengeCreateDate +
                ", challengeId='" + challengeId + '\'' +
                ", clock=" + clock +
                ", gameState=" + gameState +
                ", isAicfbGame=" + isAicfbGame +
                ", isQuickGame=" + isQuickGame +
                ", isWhite=" + isWhite +
                ", lastModified=" + lastModified +
                ", p1=" + p1 +
                ", p2=" + p2 +
                ", pgn='" + pgn + '\'' +
                ", challengeSubType=" + challengeSubType +
                ", challengeType=" + challengeType +
                '}';
    }
}
