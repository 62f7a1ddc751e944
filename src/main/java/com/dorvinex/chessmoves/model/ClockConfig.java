package com.dorvinex.chessmoves.model;

import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for ClockConfig.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the chessmoves.
 * </p>
 */
public final class ClockConfig extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private Long basetime;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer clockReady;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer clockType;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private Long gameStartTimestamp;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private Long increment;

  /**
   * @return value or {@code null} for none
   */
  public Long getBasetime() {
    // basetime is marked @JsonString, so for example 300 is sent as "300". It is null when absent.
    return basetime;
  }

  /**
   * @param basetime basetime or {@code null} for none
   */
  public ClockConfig setBasetime(Long basetime) {
    this.basetime = basetime;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getClockReady() {
    // clockReady is a plain JSON number, unlike the three Long fields here, which travel as
    // strings.
    return clockReady;
  }

  /**
   * @param clockReady clockReady or {@code null} for none
   */
  public ClockConfig setClockReady(Integer clockReady) {
    this.clockReady = clockReady;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getClockType() {
    return clockType;
  }

  /**
   * @param clockType clockType or {@code null} for none
   */
  public ClockConfig setClockType(Integer clockType) {
    this.clockType = clockType;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getGameStartTimestamp() {
    // Also sent as a quoted number. A null means the key is left out of the JSON.
    return gameStartTimestamp;
  }

  /**
   * @param gameStartTimestamp gameStartTimestamp or {@code null} for none
   */
  public ClockConfig setGameStartTimestamp(Long gameStartTimestamp) {
    this.gameStartTimestamp = gameStartTimestamp;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getIncrement() {
    // increment is quoted like basetime, so for example 5 becomes "5" on the wire.
    return increment;
  }

  /**
   * @param increment increment or {@code null} for none
   */
  public ClockConfig setIncrement(Long increment) {
    this.increment = increment;
    return this;
  }

  /**
   * Unknown names are kept as extra JSON entries, and the cast keeps chaining typed as
   * ClockConfig.
   */
  @Override
  public ClockConfig set(String fieldName, Object value) {
    return (ClockConfig) super.set(fieldName, value);
  }

  @Override
  public ClockConfig clone() {
    return (ClockConfig) super.clone();
  }

}
