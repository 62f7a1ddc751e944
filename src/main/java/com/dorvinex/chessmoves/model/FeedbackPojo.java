package com.dorvinex.chessmoves.model;

import com.google.api.client.util.Key;

/**
 * Model definition for FeedbackPojo.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the chessmoves.
 * </p>
 */
public final class FeedbackPojo extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String builtVersion;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String challengeId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer hasSelmeTec;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer osType;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String pgn;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String playerId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer rating;

  /**
   * @return value or {@code null} for none
   */
  public String getBuiltVersion() {
    return builtVersion;
  }

  /**
   * @param builtVersion builtVersion or {@code null} for none
   */
  public FeedbackPojo setBuiltVersion(String builtVersion) {
    this.builtVersion = builtVersion;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getChallengeId() {
    return challengeId;
  }

  /**
   * @param challengeId challengeId or {@code null} for none
   */
  public FeedbackPojo setChallengeId(String challengeId) {
    this.challengeId = challengeId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getHasSelmeTec() {
    // hasSelmeTec is a number, not a Boolean, and unboxing a null throws NullPointerException.
    return hasSelmeTec;
  }

  /**
   * @param hasSelmeTec hasSelmeTec or {@code null} for none
   */
  public FeedbackPojo setHasSelmeTec(Integer hasSelmeTec) {
    this.hasSelmeTec = hasSelmeTec;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getOsType() {
    // The JSON key here is "osType" with a capital T. It is not the same key as the "ostype" used
    // in BetaUserPojo and the request classes.
    return osType;
  }

  /**
   * @param osType osType or {@code null} for none
   */
  public FeedbackPojo setOsType(Integer osType) {
    this.osType = osType;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPgn() {
    return pgn;
  }

  /**
   * @param pgn pgn or {@code null} for none
   */
  public FeedbackPojo setPgn(String pgn) {
    this.pgn = pgn;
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
  public FeedbackPojo setPlayerId(String playerId) {
    this.playerId = playerId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getRating() {
    // rating may be null when not supplied, so unboxing it needs a null check first.
    return rating;
  }

  /**
   * @param rating rating or {@code null} for none
   */
  public FeedbackPojo setRating(Integer rating) {
    this.rating = rating;
    return this;
  }

  /**
   * Unknown names are kept as extra JSON entries.
   */
  @Override
  public FeedbackPojo set(String fieldName, Object value) {
    return (FeedbackPojo) super.set(fieldName, value);
  }

  @Override
  public FeedbackPojo clone() {
    return (FeedbackPojo) super.clone();
  }

}
