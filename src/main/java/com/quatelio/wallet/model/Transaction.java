package com.quatelio.wallet.model;

import com.google.api.client.util.Key;

/**
 * Model definition for Transaction.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Wallet.
 * </p>
 *
 */
public final class Transaction extends com.google.api.client.json.GenericJson {

  /**
   * This wraps one RewardRequest. The type below is separate from the type inside walletAction.
   */
  @Key
  private RewardRequest walletAction;

  @Key
  private Integer type;

  /**
   * @return value or {@code null} for none
   */
  public RewardRequest getWalletAction() {
    return walletAction;
  }

  /**
   * @param walletAction walletAction or {@code null} for none
   */
  public Transaction setWalletAction(RewardRequest walletAction) {
    // Stores the given object itself. Later changes to it show up in this transaction.
    this.walletAction = walletAction;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getType() {
    // Returns null when type was never set or was missing from the JSON.
    return type;
  }

  /**
   * @param type type or {@code null} for none
   */
  public Transaction setType(Integer type) {
    this.type = type;
    return this;
  }

  @Override
  public Transaction set(String fieldName, Object value) {
    return (Transaction) super.set(fieldName, value);
  }

  @Override
  public Transaction clone() {
    return (Transaction) super.clone();
  }

}
