package com.dorvinex.chessmoves.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for ChallengeCollection.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the chessmoves.
 * </p>
 */
public final class ChallengeCollection extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<Challenge> items;

  /**
   * @return value or {@code null} for none
   */
  public List<Challenge> getItems() {
    // Returns null, not an empty list, when items was absent, so check for null before iterating.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public ChallengeCollection setItems(List<Challenge> items) {
    // The given list is stored as is, not copied.
    this.items = items;
    return this;
  }

  @Override
  public ChallengeCollection set(String fieldName, Object value) {
    return (ChallengeCollection) super.set(fieldName, value);
  }

  @Override
  public ChallengeCollection clone() {
    return (ChallengeCollection) super.clone();
  }

}
