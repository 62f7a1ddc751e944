package com.quatelio.selmetec.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for ErrorResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the SelmeTec APIs.
 * </p>
 */

public final class ErrorResponse extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer code;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String message;

  /**
   * @return value or {@code null} for none
   */
  public Integer getCode() {
    // code and message are null when the response omits them, so unboxing code without a check can
    // throw NullPointerException.
    return code;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getMessage() {
    return message;
  }

  /**
   * @param code code or {@code null} for none
   */
  public ErrorResponse setCode(Integer code) {
    this.code = code;
    return this;
  }

  /**
   * @param message message or {@code null} for none
   */
  public ErrorResponse setMessage(String message) {
    this.message = message;
    return this;
  }

  /**
   * Names not matching code or message become extra JSON keys rather than failing.
   */
  @Override
  public ErrorResponse set(String fieldName, Object value) {
    return (ErrorResponse) super.set(fieldName, value);
  }

  @Override
  public ErrorResponse clone() {
    return (ErrorResponse) super.clone();
  }

}
