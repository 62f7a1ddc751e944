/*
 * A serializable record of a user account: ids, contact and profile text, a registration token,
 * boxed numeric fields for age, status, type and platform, and deprecated game-count and rating
 * fields. Getters and setters pass values straight through with no checks, and toString prints
 * every field. LeaguePlayer subclasses it and reads the protected playerId, photoUrl and
 * displayName fields directly, so changing their names or access affects that class.
 */
package com.selmetec.leagues;

import java.io.Serializable;

public class Player implements Serializable
{

    /**
     * The value is fixed so that Java serialization matches saved streams to this class. Changing
     * it makes previously serialized Player data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Package-private fields like this one can be reached from other classes in this package
     * without going through the getters.
     */
    String email;
    protected String playerId;
    String userName;
    protected String photoUrl;
    protected String regToken;
    protected String displayName;

    String promocode, country;
    /**
     * Boxed types let each field stay null when no value was set, where primitives would default
     * to 0 or false.
     */
    Long timeStamp;
    Integer status, userType, isWithSqf, age;
    /**
     * ostype is public, so it can be written directly as well as through setOstype.
     */
    public Integer ostype;
    /**
     * The deprecated fields still have getters and setters and still appear in toString.
     */
    @Deprecated
    Boolean isFavourite;
    @Deprecated
    Integer playedGame;
    @Deprecated
    Integer won;
    @Deprecated
    Integer draw;
    @Deprecated
    Integer elo;


    /**
     * Sets only the token, id and platform value, boxing ostype from the int argument. Every other
     * field stays null.
     */
    public Player(String regToken, String playerId, int ostype) {
        this.regToken = regToken;
        this.playerId = playerId;
        this.ostype = ostype;
    }

    /**
     * Leaves every field null. LeaguePlayer's constructors call this one implicitly.
     */
    public Player() {
    }

    public Integer getAge() {
        return age;
    }

    public String getCountry() {
        return country;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Integer getDraw() {
        return draw;
    }

    public Integer getElo() {
        return elo;
    }

    public String getEmail() {
        return email;
    }


    /**
     * The accessor pair for isFavourite drops the "is" prefix: getFavourite and setFavourite.
     */
    public Boolean getFavourite() {
        return isFavourite;
    }

    public Integer getIsWithSqf() {
        return isWithSqf;
    }


    public Integer getOstype() {
        return ostype;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public Integer getPlayedGame() {
        return playedGame;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getPromocode() {
        return promocode;
    }

    public String getRegToken() {
        return regToken;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public String getUserName() {
        return userName;
    }

    public Integer getUserType() {
        return userType;
    }

    public Integer getWon() {
        return won;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDraw(Integer draw) {
        this.draw = draw;
    }

    public void setElo(Integer elo) {
        this.elo = elo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFavourite(Boolean favourite) {
        isFavourite = favourite;
    }

    public void setIsWithSqf(Integer isWithSqf) {
        this.isWithSqf = isWithSqf;
    }

    public void setOstype(Integer ostype) {
        this.ostype = ostype;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPlayedGame(Integer playedGame) {
        this.playedGame = playedGame;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPromocode(String promocode) {
        this.promocode = promocode;
    }

    public void setRegToken(String regToken) {
        this.regToken = regToken;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public void setWon(Integer won) {
        this.won = won;
    }

    /**
     * Prints every field, nulls and regToken included.
     */
    @Override
    public String toString() {
        return "Player{" +
                "playerId='" + playerId + '\'' +
                ", email='" + email + '\'' +
                ", userName='" + userName + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", regToken='" + regToken + '\'' +
                ", displayName='" + displayName + '\'' +
                ", age=" + age +
                ", isWithSqf=" + isWithSqf +
                ", status=" + status +
                ", timeStamp=" + timeStamp +
                ", isFavourite=" + isFavourite +
                ", userType=" + userType +
                ", promocode='" + promocode + '\'' +
                ", country='" + country + '\'' +
                ", playedGame=" + playedGame +
                ", won=" + won +
                ", draw=" + draw +
                ", elo=" + elo +
                ", ostype=" + ostype +
                '}';
    }
}
