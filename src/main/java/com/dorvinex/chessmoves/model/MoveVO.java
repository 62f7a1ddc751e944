package com.dorvinex.chessmoves.model;

import com.google.api.client.util.Key;

/**
 * Model definition for MoveVO.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 */
public final class MoveVO extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String clock;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String move;

  /**
   * @return value or {@code null} for none
   */
  public String getClock() {
    // The clock is kept as a String, not a number, so callers must parse it themselves, and that
    // parsing may fail.
    return clock;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getMove() {
    return move;
  }

  /**
   * @param clock clock or {@code null} for none
   */
  public MoveVO setClock(String clock) {
    this.clock = clock;
    return this;
  }

  /**
   * @param move move or {@code null} for none
   */
  public MoveVO setMove(String move) {
    this.move = move;
    return this;
  }

  /**
   * Narrows the return type so chained calls keep MoveVO.
   */
  @Override
  public MoveVO set(String fieldName, Object value) {
    return (MoveVO) super.set(fieldName, value);
  }

  @Override
  public MoveVO clone() {
    return (MoveVO) super.clone();
  }

}
