package com.quatelio.wallet.model;

import com.google.api.client.util.Key;

/**
 * Model definition for RewardRequest.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Wallet.
 * </p>
 *
 */
public final class RewardRequest extends com.google.api.client.json.GenericJson {

  /**
   * token has no setter or getter. Use set("token", value) to send it.
   */
  @Key
  private String token;

  /**
   * This is written as a nested JSON object. Null leaves it out.
   */
  @Key
  private Player2 player;

  /**
   * type and quantity are Integer, so null means the field is not sent, while 0 is sent as 0.
   */
  @Key
  private Integer type;

  @Key
  private Integer quantity;

  @Key
  private String transactionId;

  /**
   * The JSON name is appInfo, even though its type is DeviceInfo.
   */
  @Key
  private DeviceInfo appInfo;

  /**
   * @param player player or {@code null} for none
   */
  public RewardRequest setPlayer(Player2 player) {
    this.player = player;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getType() {
    return type;
  }

  /**
   * @param type type or {@code null} for none
   */
  public RewardRequest setType(Integer type) {
    this.type = type;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getQuantity() {
    return quantity;
  }

  /**
   * @param quantity quantity or {@code null} for none
   */
  public RewardRequest setQuantity(Integer quantity) {
    // No range check is made here; any int, including negatives, is sent as given.
    this.quantity = quantity;
    return this;
  }

  /**
   * @param transactionId transactionId or {@code null} for none
   */
  public RewardRequest setTransactionId(String transactionId) {
    this.transactionId = transactionId;
    return this;
  }

  /**
   * @param appInfo appInfo or {@code null} for none
   */
  public RewardRequest setAppInfo(DeviceInfo appInfo) {
    this.appInfo = appInfo;
    return this;
  }

  @Override
  public RewardRequest set(String fieldName, Object value) {
    return (RewardRequest) super.set(fieldName, value);
  }

  @Override
  public RewardRequest clone() {
    return (RewardRequest) super.clone();
  }

}
