package com.quatelio.selmetec.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for VideoSession.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the SelmeTec APIs.
 * </p>
 */

public final class VideoSession extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String session;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String token;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String videoRequestId;

  /**
   * @return value or {@code null} for none
   */
  public String getSession() {
    // session, token and videoRequestId are plain strings, null when absent and passed through
    // unchanged.
    return session;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getToken() {
    return token;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getVideoRequestId() {
    return videoRequestId;
  }

  /**
   * @param session session or {@code null} for none
   */
  public VideoSession setSession(String session) {
    this.session = session;
    return this;
  }

  /**
   * @param token token or {@code null} for none
   */
  public VideoSession setToken(String token) {
    this.token = token;
    return this;
  }

  /**
   * @param videoRequestId videoRequestId or {@code null} for none
   */
  public VideoSession setVideoRequestId(String videoRequestId) {
    this.videoRequestId = videoRequestId;
    return this;
  }

  /**
   * A name matching one of the three keys sets that field; any other name becomes an extra JSON
   * key.
   */
  @Override
  public VideoSession set(String fieldName, Object value) {
    return (VideoSession) super.set(fieldName, value);
  }

  /**
   * Returns a VideoSession so callers need no cast.
   */
  @Override
  public VideoSession clone() {
    return (VideoSession) super.clone();
  }

}
