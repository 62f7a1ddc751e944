package com.dorvinex.chessmoves.model;

import com.google.api.client.util.Key;

/**
 * Model definition for Stats.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 */
public final class Stats extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer drew;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer elo;

  /**
   * The value may be {@code null}.
   */
  @Key
  private HeadToHeadStat headToHead;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer lost;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Double percentageWins;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer playedGames;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer won;

  /**
   * @return value or {@code null} for none
   */
  public Integer getDrew() {
    // drew, won and lost are stored separately from playedGames, and nothing here checks that they
    // add up.
    return drew;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getElo() {
    return elo;
  }

  /**
   * @return value or {@code null} for none
   */
  public HeadToHeadStat getHeadToHead() {
    // Returns the nested HeadToHeadStat itself, so changes made through it alter this Stats.
    return headToHead;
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
  public Double getPercentageWins() {
    // Stored rather than computed, so it can disagree with won and playedGames. For example, 3 won
    // of 4 played is 0.75 as a fraction or 75.0 as a percentage, and this class enforces neither
    // scale.
    return percentageWins;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getPlayedGames() {
    return playedGames;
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
  public Stats setDrew(Integer drew) {
    this.drew = drew;
    return this;
  }

  /**
   * @param elo elo or {@code null} for none
   */
  public Stats setElo(Integer elo) {
    this.elo = elo;
    return this;
  }

  /**
   * @param headToHead headToHead or {@code null} for none
   */
  public Stats setHeadToHead(HeadToHeadStat headToHead) {
    this.headToHead = headToHead;
    return this;
  }

  /**
   * @param lost lost or {@code null} for none
   */
  public Stats setLost(Integer lost) {
    this.lost = lost;
    return this;
  }

  /**
   * @param percentageWins percentageWins or {@code null} for none
   */
  public Stats setPercentageWins(Double percentageWins) {
    this.percentageWins = percentageWins;
    return this;
  }

  /**
   * @param playedGames playedGames or {@code null} for none
   */
  public Stats setPlayedGames(Integer playedGames) {
    this.playedGames = playedGames;
    return this;
  }

  /**
   * @param won won or {@code null} for none
   */
  public Stats setWon(Integer won) {
    this.won = won;
    return this;
  }

  @Override
  public Stats set(String fieldName, Object value) {
    return (Stats) super.set(fieldName, value);
  }

  @Override
  public Stats clone() {
    // Copies no fields itself; the nested headToHead comes only from the inherited clone.
    return (Stats) super.clone();
  }

}
