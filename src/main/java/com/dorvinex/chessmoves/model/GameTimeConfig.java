package com.dorvinex.chessmoves.model;

import com.google.api.client.util.Key;

/**
 * Model definition for GameTimeConfig.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 */
public final class GameTimeConfig extends com.google.api.client.json.GenericJson {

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
    // A null here means no value was set; unboxing it into an int throws NullPointerException.
    return baseTime;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getIncrement() {
    return increment;
  }

  /**
   * @param baseTime baseTime or {@code null} for none
   */
  public GameTimeConfig setBaseTime(Integer baseTime) {
    // baseTime and increment are set independently, and nothing here rejects negative or missing
    // values.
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
