package com.quatelio.wallet.model;

import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for Player.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Wallet.
 * </p>
 *
 */
public final class Player2 extends com.google.api.client.json.GenericJson {

  @Key
  private String email;

  @Key
  private String photoUrl;

  @Key
  private Integer userType;

  @Key
  private String userName;

  @Key
  private Integer won;

  @Key
  private Integer playedGame;

  @Key
  private Integer elo;

  @Key
  private Integer draw;

  @Key
  private Integer age;

  /**
   * Only playerId has a setter. Other fields are reached through set(name, value) or by parsing.
   */
  @Key
  private String playerId;

  @Key
  private Boolean favourite;

  @Key
  private String promocode;

  @Key
  private String regToken;

  @Key
  private String displayName;

  @Key
  private String country;

  @JsonString
  @Key
  private Long timeStamp;

  @Key
  private Integer status;

  @Key
  private Integer isWithSqf;

  /**
   * @param playerId playerId or {@code null} for none
   */
  public Player2 setPlayerId(String playerId) {
    this.playerId = playerId;
    return this;
  }

  /**
   * The cast only narrows the return type, so chained calls keep the Player2 type.
   */
  @Override
  public Player2 set(String fieldName, Object value) {
    return (Player2) super.set(fieldName, value);
  }

  @Override
  public Player2 clone() {
    return (Player2) super.clone();
  }

}
