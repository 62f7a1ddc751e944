package com.quatelio.selmetec.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for AuthRequest.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the SelmeTec APIs.
 * </p>
 */

public final class AuthRequest extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String authToken;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String uid;

  /**
   * @return value or {@code null} for none
   */
  public String getAuthToken() {
    return authToken;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUid() {
    return uid;
  }

  /**
   * @param authToken authToken or {@code null} for none
   */
  public AuthRequest setAuthToken(String authToken) {
    // Returns this so setters chain, e.g. new AuthRequest().setUid(u).setAuthToken(t).
    this.authToken = authToken;
    return this;
  }

  /**
   * @param uid uid or {@code null} for none
   */
  public AuthRequest setUid(String uid) {
    this.uid = uid;
    return this;
  }

  @Override
  public AuthRequest set(String fieldName, Object value) {
    return (AuthRequest) super.set(fieldName, value);
  }

  /**
   * Returns an AuthRequest so callers need no cast.
   */
  @Override
  public AuthRequest clone() {
    return (AuthRequest) super.clone();
  }

}
