package com.dorvinex.chessmoves.model;

import com.google.api.client.json.JsonString;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for Challenge.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the chessmoves.
 * </p>
 */
public final class Challenge extends com.google.api.client.json.GenericJson {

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

  // Prepares the library's data handling for the MoveVO list elements.
  static {
    Data.nullOf(MoveVO.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public Player getBlack() {
    // black and white are stored separately from p1 and p2. Setting one pair never updates the
    // other.
    return black;
  }

  /**
   * @param black black or {@code null} for none
   */
  public Challenge setBlack(Player black) {
    this.black = black;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getChallengeCreateDate() {
    // Because of @JsonString this Long travels as a JSON string, for example 1500 is written as
    // "1500", while the Java value stays numeric.
    return challengeCreateDate;
  }

  /**
   * @param challengeCreateDate challengeCreateDate or {@code null} for none
   */
  public Challenge setChallengeCreateDate(Long challengeCreateDate) {
    this.challengeCreateDate = challengeCreateDate;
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
  public Challenge setChallengeId(String challengeId) {
    this.challengeId = challengeId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getChallengeSubType() {
    return challengeSubType;
  }

  /**
   * @param challengeSubType challengeSubType or {@code null} for none
   */
  public Challenge setChallengeSubType(Integer challengeSubType) {
    this.challengeSubType = challengeSubType;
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
  public Challenge setChallengeType(Integer challengeType) {
    this.challengeType = challengeType;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public ClockConfig getClock() {
    return clock;
  }

  /**
   * @param clock clock or {@code null} for none
   */
  public Challenge setClock(ClockConfig clock) {
    this.clock = clock;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getColor() {
    return color;
  }

  /**
   * @param color color or {@code null} for none
   */
  public Challenge setColor(Integer color) {
    this.color = color;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public GameState getGameState() {
    return gameState;
  }

  /**
   * @param gameState gameState or {@code null} for none
   */
  public Challenge setGameState(GameState gameState) {
    this.gameState = gameState;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public GameTimeConfig getGameTimeConfig() {
    return gameTimeConfig;
  }

  /**
   * @param gameTimeConfig gameTimeConfig or {@code null} for none
   */
  public Challenge setGameTimeConfig(GameTimeConfig gameTimeConfig) {
    this.gameTimeConfig = gameTimeConfig;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getIsWhite() {
    // isWhite is an Integer, not a Boolean, so it is a number on the wire. Unboxing a null throws
    // NullPointerException.
    return isWhite;
  }

  /**
   * @param isWhite isWhite or {@code null} for none
   */
  public Challenge setIsWhite(Integer isWhite) {
    this.isWhite = isWhite;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getLastModified() {
    // Also marked @JsonString, so it is read from and written as a quoted number.
    return lastModified;
  }

  /**
   * @param lastModified lastModified or {@code null} for none
   */
  public Challenge setLastModified(Long lastModified) {
    this.lastModified = lastModified;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<MoveVO> getMoves() {
    // Returns the stored list itself, so changes to it show up in this Challenge. It is null when
    // no moves key was present.
    return moves;
  }

  /**
   * @param moves moves or {@code null} for none
   */
  public Challenge setMoves(List<MoveVO> moves) {
    // Keeps a reference to the caller's list, so later changes to that list change what is
    // serialized.
    this.moves = moves;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Player getP1() {
    return p1;
  }

  /**
   * @param p1 p1 or {@code null} for none
   */
  public Challenge setP1(Player p1) {
    // Only p1 is changed. black, white and p2 are left as they were.
    this.p1 = p1;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Player getP2() {
    return p2;
  }

  /**
   * @param p2 p2 or {@code null} for none
   */
  public Challenge setP2(Player p2) {
    this.p2 = p2;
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
  public Challenge setPgn(String pgn) {
    this.pgn = pgn;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Player getWhite() {
    return white;
  }

  /**
   * @param white white or {@code null} for none
   */
  public Challenge setWhite(Player white) {
    this.white = white;
    return this;
  }

  /**
   * Unknown field names are kept as extra JSON entries instead of failing.
   */
  @Override
  public Challenge set(String fieldName, Object value) {
    return (Challenge) super.set(fieldName, value);
  }

  @Override
  public Challenge clone() {
    return (Challenge) super.clone();
  }

}
