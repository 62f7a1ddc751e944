package com.dorvinex.chessmoves.model;

import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

/**
 * Model definition for GameHistoryPojoCollection.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 */
public final class GameHistoryPojoCollection extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<GameHistoryPojo> items;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<GameHistoryPojo> getItems() {
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public GameHistoryPojoCollection setItems(java.util.List<GameHistoryPojo> items) {
    // The list is stored as given, not copied, so later changes the caller makes to it show
    // through getItems.
    this.items = items;
    return this;
  }

  /**
   * Overridden only to narrow the return type, so chained set calls keep this class.
   */
  @Override
  public GameHistoryPojoCollection set(String fieldName, Object value) {
    return (GameHistoryPojoCollection) super.set(fieldName, value);
  }

  @Override
  public GameHistoryPojoCollection clone() {
    return (GameHistoryPojoCollection) super.clone();
  }

  static {
    // Passes the item class to the JSON library when this class is loaded
    Data.nullOf(GameHistoryPojo.class);
  }

}
