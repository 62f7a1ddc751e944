package com.dorvinex.chessmoves.model;

import com.google.api.client.util.Key;

/**
 * Model definition for GameStatsList.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into JSON.
 * </p>
 */
public final class GameStatsList extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<String> gameStatPojos;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<String> getGameStatPojos() {
    return gameStatPojos;
  }

  /**
   * @param gameStatPojos gameStatPojos or {@code null} for none
   */
  public GameStatsList setGameStatPojos(java.util.List<String> gameStatPojos) {
    // Stores the list as given. Despite the field name, the entries are plain strings.
    this.gameStatPojos = gameStatPojos;
    return this;
  }

  /**
   * Narrows the return type so chained calls keep GameStatsList.
   */
  @Override
  public GameStatsList set(String fieldName, Object value) {
    return (GameStatsList) super.set(fieldName, value);
  }

  @Override
  public GameStatsList clone() {
    return (GameStatsList) super.clone();
  }

}
