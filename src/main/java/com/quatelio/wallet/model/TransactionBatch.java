package com.quatelio.wallet.model;

import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for TransactionBatch.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Wallet.
 * </p>
 *
 */
public final class TransactionBatch extends com.google.api.client.json.GenericJson {

  /**
   * This is the body of putWallet. A null list leaves the field out, while an empty list is sent
   * as [].
   */
  @Key
  private List<Transaction> transactionList;

  /**
   * @return value or {@code null} for none
   */
  public List<Transaction> getTransactionList() {
    // Returns the stored list itself, or null, so changes made through it change this batch.
    return transactionList;
  }

  /**
   * @param transactionList transactionList or {@code null} for none
   */
  public TransactionBatch setTransactionList(List<Transaction> transactionList) {
    // Element order is kept in the JSON array.
    this.transactionList = transactionList;
    return this;
  }

  @Override
  public TransactionBatch set(String fieldName, Object value) {
    return (TransactionBatch) super.set(fieldName, value);
  }

  @Override
  public TransactionBatch clone() {
    return (TransactionBatch) super.clone();
  }

  static {
    // creates the null placeholder instance for Transaction
    Data.nullOf(Transaction.class);
  }

}
