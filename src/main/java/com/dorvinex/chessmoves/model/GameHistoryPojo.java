package com.dorvinex.chessmoves.model;

import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for GameHistoryPojo.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the chessmoves.
 * </p>
 */
public final class GameHistoryPojo extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String blackPlayer;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer challengeType;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String gameId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String pgn;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer result;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private Long timestamp;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String whitePlayer;

  /**
   * @return value or {@code null} for none
   */
  public String getBlackPlayer() {
    // blackPlayer and whitePlayer are plain Strings here, unlike the Player objects in Challenge.
    return blackPlayer;
  }

  /**
   * @param blackPlayer blackPlayer or {@code null} for none
   */
  public GameHistoryPojo setBlackPlayer(String blackPlayer) {
    this.blackPlayer = blackPlayer;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getChallengeType() {
    return challengeType;
  }

  /**
   * @param challengeType challengeType or {@code null} for none
   */
  public GameHistoryPojo setChallengeType(Integer challengeType) {
    this.challengeType = challengeType;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getGameId() {
    return gameId;
  }

  /**
   * @param gameId gameId or {@code null} for none
   */
  public GameHistoryPojo setGameId(String gameId) {
    this.gameId = gameId;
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
  public GameHistoryPojo setPgn(String pgn) {
    this.pgn = pgn;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getResult() {
    // result is an Integer and is null when absent. Unboxing it into an int throws
    // NullPointerException.
    return result;
  }

  /**
   * @param result result or {@code null} for none
   */
  public GameHistoryPojo setResult(Integer result) {
    this.result = result;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getTimestamp() {
    // timestamp is marked @JsonString, so for example 1500 travels as "1500" but is read back as a
    // Long.
    return timestamp;
  }

  /**
   * @param timestamp timestamp or {@code null} for none
   */
  public GameHistoryPojo setTimestamp(Long timestamp) {
    // Passing null leaves the timestamp key out of the serialized JSON.
    this.timestamp = timestamp;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getWhitePlayer() {
    return whitePlayer;
  }

  /**
   * @param whitePlayer whitePlayer or {@code null} for none
   */
  public GameHistoryPojo setWhitePlayer(String whitePlayer) {
    this.whitePlayer = whitePlayer;
    return this;
  }

  /**
   * Unknown field names are kept as extra JSON entries rather than rejected.
   */
  @Override
  public GameHistoryPojo set(String fieldName, Object value) {
    return (GameHistoryPojo) super.set(fieldName, value);
  }

  /**
   * The covariant return type spares callers a cast.
   */
  @Override
  public GameHistoryPojo clone() {
    return (GameHistoryPojo) super.clone();
  }

}
