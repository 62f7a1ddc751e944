package com.quatelio.selmetec.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for ClockConfig.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the SelmeTec APIs.
 * </p>
 */

public final class ClockConfig extends GenericJson {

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
    // The JSON key is "basetime", all lower case, while GameTimeConfig uses "baseTime"; keys must
    // match exactly, so the two are not interchangeable.
    return basetime;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getClockReady() {
    // clockReady and clockType are null when absent; unboxing them then throws
    // NullPointerException.
    return clockReady;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getClockType() {
    return clockType;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getGameStartTimestamp() {
    // gameStartTimestamp, basetime and increment are @JsonString Longs and must arrive as quoted
    // strings such as "500".
    return gameStartTimestamp;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getIncrement() {
    // Unlike GameTimeConfig.increment, which is a plain JSON number held in an Integer.
    return increment;
  }

  /**
   * @param basetime basetime or {@code null} for none
   */
  public ClockConfig setBasetime(Long basetime) {
    this.basetime = basetime;
    return this;
  }

  /**
   * @param clockReady clockReady or {@code null} for none
   */
  public ClockConfig setClockReady(Integer clockReady) {
    this.clockReady = clockReady;
    return this;
  }

  /**
   * @param clockType clockType or {@code null} for none
   */
  public ClockConfig setClockType(Integer clockType) {
    this.clockType = clockType;
    return this;
  }

  /**
   * @param gameStartTimestamp gameStartTimestamp or {@code null} for none
   */
  public ClockConfig setGameStartTimestamp(Long gameStartTimestamp) {
    this.gameStartTimestamp = gameStartTimestamp;
    return this;
  }

  /**
   * @param increment increment or {@code null} for none
   */
  public ClockConfig setIncrement(Long increment) {
    this.increment = increment;
    return this;
  }

  @Override
  public ClockConfig set(String fieldName, Object value) {
    return (ClockConfig) super.set(fieldName, value);
  }

  @Override
  public ClockConfig clone() {
    return (ClockConfig) super.clone();
  }

}
