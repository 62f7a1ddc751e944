package com.quatelio.selmetec.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for NotificationList.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the SelmeTec APIs.
 * </p>
 */

public final class NotificationList extends GenericJson {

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
   * The value may be {@code null}.
   */
  @Key
  private List<RevisedNotificationOrAd> notificationList;

  /**
   * @return value or {@code null} for none
   */
  public Integer getCode() {
    // Carries the same code and message keys as ErrorResponse, plus the list.
    return code;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getMessage() {
    return message;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<RevisedNotificationOrAd> getNotificationList() {
    // Null when the key is absent. Elements are parsed as RevisedNotificationOrAd from the field's
    // generic type; the static block at the end also names that class directly.
    return notificationList;
  }

  /**
   * @param code code or {@code null} for none
   */
  public NotificationList setCode(Integer code) {
    this.code = code;
    return this;
  }

  /**
   * @param message message or {@code null} for none
   */
  public NotificationList setMessage(String message) {
    this.message = message;
    return this;
  }

  /**
   * @param notificationList notificationList or {@code null} for none
   */
  public NotificationList setNotificationList(List<RevisedNotificationOrAd> notificationList) {
    // Stores the caller's list itself, not a copy.
    this.notificationList = notificationList;
    return this;
  }

  /**
   * Names are matched against the JSON keys; anything else becomes an extra key.
   */
  @Override
  public NotificationList set(String fieldName, Object value) {
    return (NotificationList) super.set(fieldName, value);
  }

  @Override
  public NotificationList clone() {
    return (NotificationList) super.clone();
  }

  static {
    // references the element type of notificationList
    Data.nullOf(RevisedNotificationOrAd.class);
  }

}
