package com.dorvinex.chessmoves;

import com.google.api.client.util.Key;

/**
 * ChessMovesRequest is a base class specific to the
 * <code>chessmoves.v1</code> service.
 *
 * @param <T> type of response data
 */
public abstract class ChessMovesRequest<T> extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client client the request belongs to
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public ChessMovesRequest(ChessMovesClient client, String method, String uriTemplate, Object content,
      Class<T> responseClass) {
    // content may be null for calls that send only path and query values.
    super(client, method, uriTemplate, content, responseClass);
  }

  /** Returns the client this request belongs to. */
  @Override
  public final ChessMovesClient getAbstractGoogleClient() {
    return (ChessMovesClient) super.getAbstractGoogleClient();
  }

  @Override
  public ChessMovesRequest<T> set(String parameterName, Object value) {
    return (ChessMovesRequest<T>) super.set(parameterName, value);
  }

  /** Query parameters common to all requests. */
  @Key
  private String alt;

  /**
   * None of these common query fields has a setter here, so they are reachable only through
   * set(name, value). Each is sent only when non-null.
   */
  @Key
  private String fields;

  @Key
  private String key;

  /**
   * The Java field oauthToken travels under the wire name oauth_token.
   */
  @Key("oauth_token")
  private String oauthToken;

  @Key
  private Boolean prettyPrint;

  @Key
  private String quotaUser;

  @Key
  private String userIp;

}
