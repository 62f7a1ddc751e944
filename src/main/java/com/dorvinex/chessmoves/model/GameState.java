package com.dorvinex.chessmoves.model;

import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for GameState.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 */
public final class GameState extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer ack;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private java.util.List<Long> clocks;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer drawOfferedBy;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String fen;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer isMoveOfP1;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String lc;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String lm;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer lp;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private Long p1MoveTimeLeft;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private Long p2MoveTimeLeft;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer result;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer status;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer subResult;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer subStatus;

  /**
   * @return value or {@code null} for none
   */
  public Integer getAck() {
    // A boxed Integer, so this may be null; unboxing a null into an int throws
    // NullPointerException.
    return ack;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<Long> getClocks() {
    // Returns the stored list itself, so changes made through it alter this object.
    return clocks;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getDrawOfferedBy() {
    return drawOfferedBy;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getFen() {
    return fen;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getIsMoveOfP1() {
    // Held as an Integer rather than a Boolean, so it may carry more than two values and may be
    // null.
    return isMoveOfP1;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getLc() {
    return lc;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getLm() {
    return lm;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getLp() {
    return lp;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getP1MoveTimeLeft() {
    // A null here must be checked before any arithmetic on the remaining time, since unboxing null
    // throws NullPointerException.
    return p1MoveTimeLeft;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getP2MoveTimeLeft() {
    return p2MoveTimeLeft;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getResult() {
    return result;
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
  public Integer getSubResult() {
    return subResult;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getSubStatus() {
    return subStatus;
  }

  /**
   * @param ack ack or {@code null} for none
   */
  public GameState setAck(Integer ack) {
    this.ack = ack;
    return this;
  }

  /**
   * @param clocks clocks or {@code null} for none
   */
  public GameState setClocks(java.util.List<Long> clocks) {
    // Stores the caller's list reference without copying it.
    this.clocks = clocks;
    return this;
  }

  /**
   * @param drawOfferedBy drawOfferedBy or {@code null} for none
   */
  public GameState setDrawOfferedBy(Integer drawOfferedBy) {
    this.drawOfferedBy = drawOfferedBy;
    return this;
  }

  /**
   * @param fen fen or {@code null} for none
   */
  public GameState setFen(String fen) {
    this.fen = fen;
    return this;
  }

  /**
   * @param isMoveOfP1 isMoveOfP1 or {@code null} for none
   */
  public GameState setIsMoveOfP1(Integer isMoveOfP1) {
    this.isMoveOfP1 = isMoveOfP1;
    return this;
  }

  /**
   * @param lc lc or {@code null} for none
   */
  public GameState setLc(String lc) {
    this.lc = lc;
    return this;
  }

  /**
   * @param lm lm or {@code null} for none
   */
  public GameState setLm(String lm) {
    this.lm = lm;
    return this;
  }

  /**
   * @param lp lp or {@code null} for none
   */
  public GameState setLp(Integer lp) {
    this.lp = lp;
    return this;
  }

  /**
   * @param p1MoveTimeLeft p1MoveTimeLeft or {@code null} for none
   */
  public GameState setP1MoveTimeLeft(Long p1MoveTimeLeft) {
    // p1MoveTimeLeft and p2MoveTimeLeft are set independently, and nothing here keeps them
    // consistent with clocks.
    this.p1MoveTimeLeft = p1MoveTimeLeft;
    return this;
  }

  /**
   * @param p2MoveTimeLeft p2MoveTimeLeft or {@code null} for none
   */
  public GameState setP2MoveTimeLeft(Long p2MoveTimeLeft) {
    this.p2MoveTimeLeft = p2MoveTimeLeft;
    return this;
  }

  /**
   * @param result result or {@code null} for none
   */
  public GameState setResult(Integer result) {
    this.result = result;
    return this;
  }

  /**
   * @param status status or {@code null} for none
   */
  public GameState setStatus(Integer status) {
    this.status = status;
    return this;
  }

  /**
   * @param subResult subResult or {@code null} for none
   */
  public GameState setSubResult(Integer subResult) {
    this.subResult = subResult;
    return this;
  }

  /**
   * @param subStatus subStatus or {@code null} for none
   */
  public GameState setSubStatus(Integer subStatus) {
    this.subStatus = subStatus;
    return this;
  }

  @Override
  public GameState set(String fieldName, Object value) {
    // The cast narrows the inherited return type so chained calls stay on GameState. It throws
    // ClassCastException if the inherited set returns another type.
    return (GameState) super.set(fieldName, value);
  }

  @Override
  public GameState clone() {
    // This override copies no fields itself; the copy comes wholly from the inherited clone.
    return (GameState) super.clone();
  }

}
