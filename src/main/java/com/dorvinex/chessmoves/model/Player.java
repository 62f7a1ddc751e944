package com.dorvinex.chessmoves.model;

import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for Player.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 */
public final class Player extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer age;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String country;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String displayName;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer draw;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer elo;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String email;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer isWithSqf;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String photoUrl;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer playedGame;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String playerId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String promocode;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String regToken;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer status;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private Long timeStamp;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String uid;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String userName;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer userType;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer won;

  /**
   * @return value or {@code null} for none
   */
  public Integer getAge() {
    // The numeric fields here are boxed Integers and any of them may be null. Unboxing a null into
    // an int throws NullPointerException.
    return age;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getCountry() {
    return country;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getDraw() {
    return draw;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getElo() {
    // elo is independent of won, draw and playedGame; nothing here derives it from them or checks
    // it against them.
    return elo;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getEmail() {
    return email;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getIsWithSqf() {
    // An Integer rather than a Boolean despite the "is" prefix, and it may be null.
    return isWithSqf;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPhotoUrl() {
    return photoUrl;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getPlayedGame() {
    // playedGame is not kept equal to won plus draw here, and this class stores no loss count.
    return playedGame;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPlayerId() {
    // playerId and uid are separate fields; nothing here makes them match.
    return playerId;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPromocode() {
    return promocode;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getRegToken() {
    return regToken;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getStatus() {
    return status;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getTimeStamp() {
    // timeStamp is a Long, unlike the Integer fields, so it must not be narrowed to int without a
    // range check.
    return timeStamp;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUid() {
    return uid;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUserName() {
    return userName;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getUserType() {
    return userType;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getWon() {
    return won;
  }

  /**
   * @param age age or {@code null} for none
   */
  public Player setAge(Integer age) {
    this.age = age;
    return this;
  }

  /**
   * @param country country or {@code null} for none
   */
  public Player setCountry(String country) {
    this.country = country;
    return this;
  }

  /**
   * @param displayName displayName or {@code null} for none
   */
  public Player setDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  /**
   * @param draw draw or {@code null} for none
   */
  public Player setDraw(Integer draw) {
    this.draw = draw;
    return this;
  }

  /**
   * @param elo elo or {@code null} for none
   */
  public Player setElo(Integer elo) {
    this.elo = elo;
    return this;
  }

  /**
   * @param email email or {@code null} for none
   */
  public Player setEmail(String email) {
    this.email = email;
    return this;
  }

  /**
   * @param isWithSqf isWithSqf or {@code null} for none
   */
  public Player setIsWithSqf(Integer isWithSqf) {
    this.isWithSqf = isWithSqf;
    return this;
  }

  /**
   * @param photoUrl photoUrl or {@code null} for none
   */
  public Player setPhotoUrl(String photoUrl) {
    this.photoUrl = photoUrl;
    return this;
  }

  /**
   * @param playedGame playedGame or {@code null} for none
   */
  public Player setPlayedGame(Integer playedGame) {
    this.playedGame = playedGame;
    return this;
  }

  /**
   * @param playerId playerId or {@code null} for none
   */
  public Player setPlayerId(String playerId) {
    this.playerId = playerId;
    return this;
  }

  /**
   * @param promocode promocode or {@code null} for none
   */
  public Player setPromocode(String promocode) {
    this.promocode = promocode;
    return this;
  }

  /**
   * @param regToken regToken or {@code null} for none
   */
  public Player setRegToken(String regToken) {
    this.regToken = regToken;
    return this;
  }

  /**
   * @param status status or {@code null} for none
   */
  public Player setStatus(Integer status) {
    this.status = status;
    return this;
  }

  /**
   * @param timeStamp timeStamp or {@code null} for none
   */
  public Player setTimeStamp(Long timeStamp) {
    this.timeStamp = timeStamp;
    return this;
  }

  /**
   * @param uid uid or {@code null} for none
   */
  public Player setUid(String uid) {
    this.uid = uid;
    return this;
  }

  /**
   * @param userName userName or {@code null} for none
   */
  public Player setUserName(String userName) {
    this.userName = userName;
    return this;
  }

  /**
   * @param userType userType or {@code null} for none
   */
  public Player setUserType(Integer userType) {
    this.userType = userType;
    return this;
  }

  /**
   * @param won won or {@code null} for none
   */
  public Player setWon(Integer won) {
    this.won = won;
    return this;
  }

  @Override
  public Player set(String fieldName, Object value) {
    // Narrows the inherited return type so chained calls keep Player. A ClassCastException follows
    // if the inherited set returns another type.
    return (Player) super.set(fieldName, value);
  }

  @Override
  public Player clone() {
    // No fields are copied here; the copy comes wholly from the inherited clone.
    return (Player) super.clone();
  }

}
