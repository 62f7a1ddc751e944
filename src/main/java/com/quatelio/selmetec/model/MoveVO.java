package com.quatelio.selmetec.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for MoveVO.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the SelmeTec APIs.
 * </p>
 */

public final class MoveVO extends GenericJson {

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
    // clock is a String here, unlike the numeric clock fields in ClockConfig and GameState;
    // nothing in this class converts it.
    return clock;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getMove() {
    // Stored as received, with no format check.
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

  @Override
  public MoveVO set(String fieldName, Object value) {
    return (MoveVO) super.set(fieldName, value);
  }

  @Override
  public MoveVO clone() {
    return (MoveVO) super.clone();
  }

}
