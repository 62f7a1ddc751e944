package com.dorvinex.chessmoves.model;

import com.google.api.client.util.Key;

/**
 * Model definition for HeadToHeadStat.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 */
public final class HeadToHeadStat extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer drew;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer lost;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer newRating;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer oppRating;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer won;

  /**
   * @return value or {@code null} for none
   */
  public Integer getDrew() {
    // drew, lost and won are separate counters that may each be null. Nothing here keeps them in
    // step with any total.
    return drew;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getLost() {
    return lost;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getNewRating() {
    // newRating and oppRating are independent boxed values; null-check both before comparing or
    // subtracting them.
    return newRating;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getOppRating() {
    return oppRating;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getWon() {
    return won;
  }

  /**
   * @param drew drew or {@code null} for none
   */
  public HeadToHeadStat setDrew(Integer drew) {
    this.drew = drew;
    return this;
  }

  /**
   * @param lost lost or {@code null} for none
   */
  public HeadToHeadStat setLost(Integer lost) {
    this.lost = lost;
    return this;
  }

  /**
   * @param newRating newRating or {@code null} for none
   */
  public HeadToHeadStat setNewRating(Integer newRating) {
    this.newRating = newRating;
    return this;
  }

  /**
   * @param oppRating oppRating or {@code null} for none
   */
  public HeadToHeadStat setOppRating(Integer oppRating) {
    this.oppRating = oppRating;
    return this;
  }

  /**
   * @param won won or {@code null} for none
   */
  public HeadToHeadStat setWon(Integer won) {
    this.won = won;
    return this;
  }

  /**
   * Narrows the inherited return type so chained set calls keep HeadToHeadStat. It throws
   * ClassCastException if the inherited set returns another type.
   */
  @Override
  public HeadToHeadStat set(String fieldName, Object value) {
    return (HeadToHeadStat) super.set(fieldName, value);
  }

  @Override
  public HeadToHeadStat clone() {
    return (HeadToHeadStat) super.clone();
  }

}
