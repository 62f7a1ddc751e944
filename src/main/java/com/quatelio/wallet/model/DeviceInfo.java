package com.quatelio.wallet.model;

import com.google.api.client.util.Key;

/**
 * Model definition for DeviceInfo.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Wallet.
 * </p>
 *
 */
public final class DeviceInfo extends com.google.api.client.json.GenericJson {

  @Key
  private String appVerString;

  @Key
  private Integer appVerInt;

  /**
   * @param appVerString appVerString or {@code null} for none
   */
  public DeviceInfo setAppVerString(String appVerString) {
    this.appVerString = appVerString;
    return this;
  }

  /**
   * @param appVerInt appVerInt or {@code null} for none
   */
  public DeviceInfo setAppVerInt(Integer appVerInt) {
    this.appVerInt = appVerInt;
    return this;
  }

  /**
   * @param os os or {@code null} for none
   */
  public DeviceInfo setOs(Integer os) {
    // The os field is declared further down. Field order has no effect on the JSON.
    this.os = os;
    return this;
  }

  /**
   * osVer has no setter. It is filled by parsing, or by set("osVer", value).
   */
  @Key
  private String osVer;

  @Key
  private String manufacturer;

  /**
   * @param manufacturer manufacturer or {@code null} for none
   */
  public DeviceInfo setManufacturer(String manufacturer) {
    this.manufacturer = manufacturer;
    return this;
  }

  @Key
  private String model;

  /**
   * @param model model or {@code null} for none
   */
  public DeviceInfo setModel(String model) {
    this.model = model;
    return this;
  }

  @Key
  private Integer os;

  /**
   * Setting by name reaches fields that lack setters, and it also stores keys with no matching
   * field.
   */
  @Override
  public DeviceInfo set(String fieldName, Object value) {
    return (DeviceInfo) super.set(fieldName, value);
  }

  @Override
  public DeviceInfo clone() {
    return (DeviceInfo) super.clone();
  }

}
