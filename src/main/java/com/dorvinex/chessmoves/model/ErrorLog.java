package com.dorvinex.chessmoves.model;

import com.google.api.client.util.Key;

/**
 * Model definition for ErrorLog.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the chessmoves.
 * </p>
 */
public final class ErrorLog extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String device;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String log;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer os;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String osVersion;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String pkg;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String playerId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String type;

  /**
   * @return value or {@code null} for none
   */
  public String getDevice() {
    // Every field here is optional, so a partly filled log is still serialized, with the null
    // fields left out.
    return device;
  }

  /**
   * @param device device or {@code null} for none
   */
  public ErrorLog setDevice(String device) {
    this.device = device;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getLog() {
    return log;
  }

  /**
   * @param log log or {@code null} for none
   */
  public ErrorLog setLog(String log) {
    this.log = log;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getOs() {
    // os is numeric while osVersion is text. Unboxing a null os into an int throws
    // NullPointerException.
    return os;
  }

  /**
   * @param os os or {@code null} for none
   */
  public ErrorLog setOs(Integer os) {
    this.os = os;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getOsVersion() {
    return osVersion;
  }

  /**
   * @param osVersion osVersion or {@code null} for none
   */
  public ErrorLog setOsVersion(String osVersion) {
    this.osVersion = osVersion;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPkg() {
    // The pkg key is sent exactly as named. Renaming the field would change the JSON key.
    return pkg;
  }

  /**
   * @param pkg pkg or {@code null} for none
   */
  public ErrorLog setPkg(String pkg) {
    this.pkg = pkg;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPlayerId() {
    return playerId;
  }

  /**
   * @param playerId playerId or {@code null} for none
   */
  public ErrorLog setPlayerId(String playerId) {
    this.playerId = playerId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getType() {
    return type;
  }

  /**
   * @param type type or {@code null} for none
   */
  public ErrorLog setType(String type) {
    this.type = type;
    return this;
  }

  /**
   * Names that match no field become extra JSON entries instead of failing.
   */
  @Override
  public ErrorLog set(String fieldName, Object value) {
    return (ErrorLog) super.set(fieldName, value);
  }

  /**
   * The covariant return type means callers need no cast after cloning.
   */
  @Override
  public ErrorLog clone() {
    return (ErrorLog) super.clone();
  }

}
