package com.dorvinex.chessmoves.model;

import com.google.api.client.util.Key;

/**
 * Model definition for BetaUserPojo.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the chessmoves.
 * </p>
 */
public final class BetaUserPojo extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String email;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String key;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer ostype;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String playerId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String regToken;

  /**
   * @return value or {@code null} for none
   */
  public String getEmail() {
    // Returns null when the JSON had no email key. It is never an empty default.
    return email;
  }

  /**
   * @param email email or {@code null} for none
   */
  public BetaUserPojo setEmail(String email) {
    this.email = email;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getKey() {
    return key;
  }

  /**
   * @param key key or {@code null} for none
   */
  public BetaUserPojo setKey(String key) {
    this.key = key;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getOstype() {
    return ostype;
  }

  /**
   * @param ostype ostype or {@code null} for none
   */
  public BetaUserPojo setOstype(Integer ostype) {
    // ostype is an Integer, so null means absent. Unboxing a null into an int throws
    // NullPointerException.
    this.ostype = ostype;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPlayerId() {
    return playerId;
  }

  /**
   * @param playerId playerId or {@code null} for none
   */
  public BetaUserPojo setPlayerId(String playerId) {
    this.playerId = playerId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getRegToken() {
    return regToken;
  }

  /**
   * @param regToken regToken or {@code null} for none
   */
  public BetaUserPojo setRegToken(String regToken) {
    this.regToken = regToken;
    return this;
  }

  /**
   * Names that match no field are kept as extra JSON entries rather than rejected.
   */
  @Override
  public BetaUserPojo set(String fieldName, Object value) {
    return (BetaUserPojo) super.set(fieldName, value);
  }

  /**
   * The covariant return type spares callers a cast after cloning.
   */
  @Override
  public BetaUserPojo clone() {
    return (BetaUserPojo) super.clone();
  }

}
