package com.quatelio.selmetec.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for Player.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the SelmeTec APIs.
 * </p>
 */

public final class Player extends GenericJson {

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
    // draw, won, playedGame, elo and age are null when absent; arithmetic on them unboxes and
    // throws NullPointerException on null.
    return draw;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getElo() {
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
    // An Integer, not a Boolean; check for null before comparing.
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
    return playedGame;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPlayerId() {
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
    // Every non-null field, regToken and email included, is written out when this object is
    // serialized.
    return regToken;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getStatus() {
    // status and userType are raw Integer codes, stored without a range check.
    return status;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getTimeStamp() {
    // timeStamp is @JsonString: it is read and written as a quoted string, e.g. "42" for 42L.
    return timeStamp;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUid() {
    // uid and playerId are separate keys; nothing here derives one from the other.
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

  /**
   * Names are matched against the JSON keys; anything else becomes an extra key.
   */
  @Override
  public Player set(String fieldName, Object value) {
    return (Player) super.set(fieldName, value);
  }

  /**
   * Returns a Player so callers need no cast.
   */
  @Override
  public Player clone() {
    return (Player) super.clone();
  }

}
