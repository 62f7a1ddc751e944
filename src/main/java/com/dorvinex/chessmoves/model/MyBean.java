package com.dorvinex.chessmoves.model;

import com.google.api.client.util.Key;

/**
 * Model definition for MyBean.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 */
public final class MyBean extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Player player;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer status;

  /**
   * @return value or {@code null} for none
   */
  public Player getPlayer() {
    // Returns the stored Player itself, so changes made through it alter this bean.
    return player;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getStatus() {
    // This status is separate from the player's own status field, and the two are not kept in step
    // here.
    return status;
  }

  /**
   * @param player player or {@code null} for none
   */
  public MyBean setPlayer(Player player) {
    this.player = player;
    return this;
  }

  /**
   * @param status status or {@code null} for none
   */
  public MyBean setStatus(Integer status) {
    this.status = status;
    return this;
  }

  @Override
  public MyBean set(String fieldName, Object value) {
    return (MyBean) super.set(fieldName, value);
  }

  @Override
  public MyBean clone() {
    return (MyBean) super.clone();
  }

}
