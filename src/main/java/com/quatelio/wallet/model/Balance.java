package com.quatelio.wallet.model;

import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for Balance.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Wallet.
 * </p>
 *
 */
public final class Balance extends com.google.api.client.json.GenericJson {

  /**
   * The value is sent and received as a string, for example "250", and parsed into 250L.
   */
  @JsonString
  @Key
  private Long diamonds;

  /**
   * @return value or {@code null} for none
   */
  public Long getDiamonds() {
    // Returns null when the response has no diamonds field; callers must check before unboxing.
    return diamonds;
  }

  /**
   * @param diamonds diamonds or {@code null} for none
   */
  public Balance setDiamonds(Long diamonds) {
    this.diamonds = diamonds;
    return this;
  }

  @JsonString
  @Key
  private Long coins;

  /**
   * @return value or {@code null} for none
   */
  public Long getCoins() {
    // Returns null when coins is absent, just like getDiamonds.
    return coins;
  }

  /**
   * @param coins coins or {@code null} for none
   */
  public Balance setCoins(Long coins) {
    this.coins = coins;
    return this;
  }

  @Override
  public Balance set(String fieldName, Object value) {
    return (Balance) super.set(fieldName, value);
  }

  @Override
  public Balance clone() {
    return (Balance) super.clone();
  }

}
