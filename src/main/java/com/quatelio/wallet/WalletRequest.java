package com.quatelio.wallet;

import com.google.api.client.util.Key;

/**
 * Base request of the Wallet service, carrying the common query parameters.
 */
public abstract class WalletRequest<T> extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

  /**
   * Constructor.
   *
   * @param client   Wallet client
   * @param method    HTTP method
   * @param uriTemplate   URI template
   * @param content      Content or {@code null} for none
   * @param responseClass Response class
   */
  public WalletRequest(Wallet client, String method, String uriTemplate, Object content, Class<T> responseClass) {
    super(client, method, uriTemplate, content, responseClass);
  }

  @Key
  private java.lang.String alt;

  @Key
  private java.lang.String fields;

  @Key
  private java.lang.String key;

  /**
   * The wire name is oauth_token, not the Java field name.
   */
  @Key("oauth_token")
  private java.lang.String oauthToken;

  @Key
  private java.lang.Boolean prettyPrint;

  @Key
  private java.lang.String quotaUser;

  @Key
  private java.lang.String userIp;

  @Override
  public final Wallet getAbstractGoogleClient() {
    // This cast cannot fail, because the constructor only accepts a Wallet.
    return (Wallet) super.getAbstractGoogleClient();
  }

  @Override
  public WalletRequest<T> set(String parameterName, Object value) {
    return (WalletRequest<T>) super.set(parameterName, value);
  }

}
