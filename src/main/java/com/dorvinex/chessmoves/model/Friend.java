package com.dorvinex.chessmoves.model;

import com.google.api.client.util.Key;

/**
 * Model definition for Friend.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the chessmoves.
 * </p>
 */
public final class Friend extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String displayName;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean isFavourite;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String playerId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String profilePic;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String userName;

  /**
   * @return value or {@code null} for none
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * @param displayName displayName or {@code null} for none
   */
  public Friend setDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getIsFavourite() {
    // isFavourite is a Boolean that may be null. Using it in an if or assigning it to a boolean
    // throws NullPointerException when it is absent.
    return isFavourite;
  }

  /**
   * @param isFavourite isFavourite or {@code null} for none
   */
  public Friend setIsFavourite(Boolean isFavourite) {
    this.isFavourite = isFavourite;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPlayerId() {
    // Returns null when no playerId key was present.
    return playerId;
  }

  /**
   * @param playerId playerId or {@code null} for none
   */
  public Friend setPlayerId(String playerId) {
    this.playerId = playerId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getProfilePic() {
    return profilePic;
  }

  /**
   * @param profilePic profilePic or {@code null} for none
   */
  public Friend setProfilePic(String profilePic) {
    this.profilePic = profilePic;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUserName() {
    return userName;
  }

  /**
   * @param userName userName or {@code null} for none
   */
  public Friend setUserName(String userName) {
    this.userName = userName;
    return this;
  }

  /**
   * Names that match no field are stored as extra JSON entries.
   */
  @Override
  public Friend set(String fieldName, Object value) {
    return (Friend) super.set(fieldName, value);
  }

  /**
   * The covariant return type avoids a cast after cloning.
   */
  @Override
  public Friend clone() {
    return (Friend) super.clone();
  }

}
