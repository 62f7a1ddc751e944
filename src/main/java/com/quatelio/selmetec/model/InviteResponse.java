package com.quatelio.selmetec.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for InviteResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the SelmeTec APIs.
 * </p>
 */

public final class InviteResponse extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String shortLink;

  /**
   * @return value or {@code null} for none
   */
  public String getShortLink() {
    // Null when the response has no shortLink key; the string is returned exactly as received.
    return shortLink;
  }

  /**
   * @param shortLink shortLink or {@code null} for none
   */
  public InviteResponse setShortLink(String shortLink) {
    this.shortLink = shortLink;
    return this;
  }

  /**
   * Names other than shortLink become extra JSON keys.
   */
  @Override
  public InviteResponse set(String fieldName, Object value) {
    return (InviteResponse) super.set(fieldName, value);
  }

  @Override
  public InviteResponse clone() {
    return (InviteResponse) super.clone();
  }

}
