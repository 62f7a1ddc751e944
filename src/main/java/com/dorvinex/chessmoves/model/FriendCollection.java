package com.dorvinex.chessmoves.model;

import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for FriendCollection.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the chessmoves.
 * </p>
 */
public final class FriendCollection extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<Friend> items;

  // Prepares the library's data handling for the Friend list elements.
  static {
    Data.nullOf(Friend.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public List<Friend> getItems() {
    // Returns the stored list itself, or null when items was absent, so check for null before
    // iterating.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public FriendCollection setItems(List<Friend> items) {
    // Keeps the caller's list by reference. Later edits to that list are what gets serialized.
    this.items = items;
    return this;
  }

  @Override
  public FriendCollection set(String fieldName, Object value) {
    return (FriendCollection) super.set(fieldName, value);
  }

  @Override
  public FriendCollection clone() {
    return (FriendCollection) super.clone();
  }

}
