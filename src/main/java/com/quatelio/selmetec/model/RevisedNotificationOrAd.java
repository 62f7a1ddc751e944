package com.quatelio.selmetec.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for RevisedNotificationOrAd.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is transmitted over HTTP when working with the SelmeTec APIs.
 * </p>
 */

public final class RevisedNotificationOrAd extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key("action_title")
  private String actionTitle;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key("countdown_time")
  private Long countdownTime;

  /**
   * The value may be {@code null}.
   */
  @Key("deep_link")
  private String deepLink;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String description;

  /**
   * The value may be {@code null}.
   */
  @Key("img_link")
  private String imgLink;

  /**
   * The value may be {@code null}.
   */
  @Key("noti_id")
  private String notiId;

  /**
   * The value may be {@code null}.
   */
  @Key("notif_icon")
  private String notifIcon;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key("notification_time")
  private Long notificationTime;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean showCountdown;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String title;

  /**
   * The value may be {@code null}.
   */
  @Key("web_link")
  private String webLink;

  /**
   * @return value or {@code null} for none
   */
  public String getActionTitle() {
    // The JSON key is "action_title"; renaming the Java field leaves the wire name alone, while
    // editing the @Key value changes it.
    return actionTitle;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getCountdownTime() {
    // countdown_time and notification_time are @JsonString Longs and must arrive as quoted
    // strings.
    return countdownTime;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getDeepLink() {
    // deep_link, web_link and img_link are kept as plain strings; nothing here parses them as
    // URIs.
    return deepLink;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getDescription() {
    return description;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getImgLink() {
    return imgLink;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getNotiId() {
    return notiId;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getNotifIcon() {
    return notifIcon;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getNotificationTime() {
    return notificationTime;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getShowCountdown() {
    // Null when absent, not false; unboxing it directly throws NullPointerException.
    return showCountdown;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTitle() {
    // title, description and showCountdown use the field name as key, so they are the only
    // camelCase keys on the wire here.
    return title;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getWebLink() {
    return webLink;
  }

  /**
   * @param actionTitle actionTitle or {@code null} for none
   */
  public RevisedNotificationOrAd setActionTitle(String actionTitle) {
    this.actionTitle = actionTitle;
    return this;
  }

  /**
   * @param countdownTime countdownTime or {@code null} for none
   */
  public RevisedNotificationOrAd setCountdownTime(Long countdownTime) {
    this.countdownTime = countdownTime;
    return this;
  }

  /**
   * @param deepLink deepLink or {@code null} for none
   */
  public RevisedNotificationOrAd setDeepLink(String deepLink) {
    this.deepLink = deepLink;
    return this;
  }

  /**
   * @param description description or {@code null} for none
   */
  public RevisedNotificationOrAd setDescription(String description) {
    this.description = description;
    return this;
  }

  /**
   * @param imgLink imgLink or {@code null} for none
   */
  public RevisedNotificationOrAd setImgLink(String imgLink) {
    this.imgLink = imgLink;
    return this;
  }

  /**
   * @param notiId notiId or {@code null} for none
   */
  public RevisedNotificationOrAd setNotiId(String notiId) {
    this.notiId = notiId;
    return this;
  }

  /**
   * @param notifIcon notifIcon or {@code null} for none
   */
  public RevisedNotificationOrAd setNotifIcon(String notifIcon) {
    this.notifIcon = notifIcon;
    return this;
  }

  /**
   * @param notificationTime notificationTime or {@code null} for none
   */
  public RevisedNotificationOrAd setNotificationTime(Long notificationTime) {
    this.notificationTime = notificationTime;
    return this;
  }

  /**
   * @param showCountdown showCountdown or {@code null} for none
   */
  public RevisedNotificationOrAd setShowCountdown(Boolean showCountdown) {
    this.showCountdown = showCountdown;
    return this;
  }

  /**
   * @param title title or {@code null} for none
   */
  public RevisedNotificationOrAd setTitle(String title) {
    this.title = title;
    return this;
  }

  /**
   * @param webLink webLink or {@code null} for none
   */
  public RevisedNotificationOrAd setWebLink(String webLink) {
    this.webLink = webLink;
    return this;
  }

  /**
   * Matching is by JSON key: set("action_title", v) fills actionTitle, while set("actionTitle", v)
   * adds an extra key.
   */
  @Override
  public RevisedNotificationOrAd set(String fieldName, Object value) {
    return (RevisedNotificationOrAd) super.set(fieldName, value);
  }

  @Override
  public RevisedNotificationOrAd clone() {
    return (RevisedNotificationOrAd) super.clone();
  }

}
