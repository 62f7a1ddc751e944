package com.quatelio.selmetec.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for Challenge.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the SelmeTec APIs.
 * </p>
 */

public final class Challenge extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Player black;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private Long challengeCreateDate;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String challengeId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer challengeSubType;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer challengeType;

  /**
   * The value may be {@code null}.
   */
  @Key
  private ClockConfig clock;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer color;

  /**
   * The value may be {@code null}.
   */
  @Key
  private GameState gameState;

  /**
   * The value may be {@code null}.
   */
  @Key
  private GameTimeConfig gameTimeConfig;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer isWhite;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private Long lastModified;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<MoveVO> moves;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Player p1;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Player p2;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String pgn;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Player white;

  /**
   * @return value or {@code null} for none
   */
  public Player getBlack() {
    return black;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getChallengeCreateDate() {
    // Because of @JsonString this value travels as a quoted string, e.g. "12345" parses to 12345L;
    // the parser rejects a bare JSON number here.
    return challengeCreateDate;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getChallengeId() {
    return challengeId;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getChallengeSubType() {
    return challengeSubType;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getChallengeType() {
    return challengeType;
  }

  /**
   * @return value or {@code null} for none
   */
  public ClockConfig getClock() {
    return clock;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getColor() {
    // color and isWhite are Integer codes, not booleans; both stay null when absent, and unboxing
    // a null throws NullPointerException.
    return color;
  }

  /**
   * @return value or {@code null} for none
   */
  public GameState getGameState() {
    // gameState, clock and gameTimeConfig are null when absent, so chains like
    // getGameState().getFen() need a null check first.
    return gameState;
  }

  /**
   * @return value or {@code null} for none
   */
  public GameTimeConfig getGameTimeConfig() {
    return gameTimeConfig;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getIsWhite() {
    return isWhite;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getLastModified() {
    // Also string-encoded through @JsonString, like challengeCreateDate.
    return lastModified;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<MoveVO> getMoves() {
    // Null, not an empty list, when the response has no moves key; check before iterating.
    return moves;
  }

  /**
   * @return value or {@code null} for none
   */
  public Player getP1() {
    // p1 and p2 are kept apart from white and black; nothing in this class keeps the two pairs
    // consistent.
    return p1;
  }

  /**
   * @return value or {@code null} for none
   */
  public Player getP2() {
    return p2;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPgn() {
    return pgn;
  }

  /**
   * @return value or {@code null} for none
   */
  public Player getWhite() {
    return white;
  }

  /**
   * @param black black or {@code null} for none
   */
  public Challenge setBlack(Player black) {
    this.black = black;
    return this;
  }

  /**
   * @param challengeCreateDate challengeCreateDate or {@code null} for none
   */
  public Challenge setChallengeCreateDate(Long challengeCreateDate) {
    this.challengeCreateDate = challengeCreateDate;
    return this;
  }

  /**
   * @param challengeId challengeId or {@code null} for none
   */
  public Challenge setChallengeId(String challengeId) {
    this.challengeId = challengeId;
    return this;
  }

  /**
   * @param challengeSubType challengeSubType or {@code null} for none
   */
  public Challenge setChallengeSubType(Integer challengeSubType) {
    this.challengeSubType = challengeSubType;
    return this;
  }

  /**
   * @param challengeType challengeType or {@code null} for none
   */
  public Challenge setChallengeType(Integer challengeType) {
    this.challengeType = challengeType;
    return this;
  }

  /**
   * @param clock clock or {@code null} for none
   */
  public Challenge setClock(ClockConfig clock) {
    this.clock = clock;
    return this;
  }

  /**
   * @param color color or {@code null} for none
   */
  public Challenge setColor(Integer color) {
    this.color = color;
    return this;
  }

  /**
   * @param gameState gameState or {@code null} for none
   */
  public Challenge setGameState(GameState gameState) {
    this.gameState = gameState;
    return this;
  }

  /**
   * @param gameTimeConfig gameTimeConfig or {@code null} for none
   */
  public Challenge setGameTimeConfig(GameTimeConfig gameTimeConfig) {
    this.gameTimeConfig = gameTimeConfig;
    return this;
  }

  /**
   * @param isWhite isWhite or {@code null} for none
   */
  public Challenge setIsWhite(Integer isWhite) {
    this.isWhite = isWhite;
    return this;
  }

  /**
   * @param lastModified lastModified or {@code null} for none
   */
  public Challenge setLastModified(Long lastModified) {
    this.lastModified = lastModified;
    return this;
  }

  /**
   * @param moves moves or {@code null} for none
   */
  public Challenge setMoves(List<MoveVO> moves) {
    // Stores the caller's list itself, so later changes to that list also change this challenge.
    this.moves = moves;
    return this;
  }

  /**
   * @param p1 p1 or {@code null} for none
   */
  public Challenge setP1(Player p1) {
    this.p1 = p1;
    return this;
  }

  /**
   * @param p2 p2 or {@code null} for none
   */
  public Challenge setP2(Player p2) {
    this.p2 = p2;
    return this;
  }

  /**
   * @param pgn pgn or {@code null} for none
   */
  public Challenge setPgn(String pgn) {
    this.pgn = pgn;
    return this;
  }

  /**
   * @param white white or {@code null} for none
   */
  public Challenge setWhite(Player white) {
    this.white = white;
    return this;
  }

  @Override
  public Challenge set(String fieldName, Object value) {
    return (Challenge) super.set(fieldName, value);
  }

  /**
   * Returns a Challenge so callers need no cast.
   */
  @Override
  public Challenge clone() {
    return (Challenge) super.clone();
  }

}
