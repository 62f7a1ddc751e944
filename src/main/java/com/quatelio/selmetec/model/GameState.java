package com.quatelio.selmetec.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for GameState.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the SelmeTec APIs.
 * </p>
 */

public final class GameState extends GenericJson {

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
  private List<Long> clocks;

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
    return ack;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<Long> getClocks() {
    // Each element is string-encoded by @JsonString, e.g. ["10","20"] parses to [10L, 20L]; the
    // list itself is null when absent.
    return clocks;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getDrawOfferedBy() {
    // Null when absent, which is a different state from any numeric value.
    return drawOfferedBy;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getFen() {
    // Stored exactly as received; nothing here checks the string's format.
    return fen;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getIsMoveOfP1() {
    // An Integer, not a Boolean; null when absent, so unboxing it directly throws.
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
    // p1MoveTimeLeft and p2MoveTimeLeft also travel as quoted strings because of @JsonString.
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
    // result, status, subResult and subStatus are raw Integer codes with no range check; each is
    // null when absent.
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
  public GameState setClocks(List<Long> clocks) {
    // Keeps the caller's list itself, so later changes to it also change this state.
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

  /**
   * Names are matched against the JSON keys; anything else becomes an extra key.
   */
  @Override
  public GameState set(String fieldName, Object value) {
    return (GameState) super.set(fieldName, value);
  }

  @Override
  public GameState clone() {
    return (GameState) super.clone();
  }

}
