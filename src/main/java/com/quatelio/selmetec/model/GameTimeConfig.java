package com.quatelio.selmetec.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for GameTimeConfig.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the SelmeTec APIs.
 * </p>
 */

public final class GameTimeConfig extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer baseTime;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer increment;

  /**
   * @return value or {@code null} for none
   */
  public Integer getBaseTime() {
    // A plain JSON number held in an Integer, so values above 2147483647 do not fit; ClockConfig's
    // "basetime" is a separate string-encoded Long.
    return baseTime;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getIncrement() {
    // Likewise an Integer here, but a string-encoded Long in ClockConfig.
    return increment;
  }

  /**
   * @param baseTime baseTime or {@code null} for none
   */
  public GameTimeConfig setBaseTime(Integer baseTime) {
    this.baseTime = baseTime;
    return this;
  }

  /**
   * @param increment increment or {@code null} for none
   */
  public GameTimeConfig setIncrement(Integer increment) {
    this.increment = increment;
    return this;
  }

  @Override
  public GameTimeConfig set(String fieldName, Object value) {
    return (GameTimeConfig) super.set(fieldName, value);
  }

  @Override
  public GameTimeConfig clone() {
    return (GameTimeConfig) super.clone();
  }

}
