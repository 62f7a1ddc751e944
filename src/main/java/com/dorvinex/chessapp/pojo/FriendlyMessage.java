/*
 * Carries one message record: text, sender and receiver ids, display name, status, a type code, an
 * untyped timestamp, and optional challenge, friend-request and video-request details. Every field
 * is reached through a matching getter and setter with no validation, and toString prints all
 * thirteen fields for logging.
 */
package com.dorvinex.chessapp.pojo;

public class FriendlyMessage {

    /**
     * All ten strings start null and stay null until set, so callers reading elo or timeControl
     * must handle null; elo is kept as text, not a number.
     */
    private String displayName, id, text, playerId, receiverId, challengeId, timeControl, elo,
            friendRequestId, videoRequestId;
    /**
     * FRIEND equals 0, the default of an unset int, so a freshly built message with no setType
     * call already has a type equal to FRIEND.
     */
    public static final int FRIEND = 0;
    public static final int CHALLENGE = 1;

    /**
     * Starts at 0; no status codes are defined in this class.
     */
    private int status;
    /**
     * Typed as Object so any value can be stored; toString prints it through its own toString, or
     * "null" when unset.
     */
    Object timestamp;
    int type;

    /**
     * Leaves every field at its default: strings and timestamp null, status and type 0.
     */
    public FriendlyMessage() {
    }

    public String getChallengeId() {
        return challengeId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getElo() {
        return elo;
    }

    public String getFriendRequestId() {
        return friendRequestId;
    }

    public String getId() {
        return id;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public int getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public String getTimeControl() {
        return timeControl;
    }

    public Object getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public String getVideoRequestId() {
        return videoRequestId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setElo(String elo) {
        this.elo = elo;
    }

    public void setFriendRequestId(String friendRequestId) {
        this.friendRequestId = friendRequestId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimeControl(String timeControl) {
        this.timeControl = timeControl;
    }

    public void setTimestamp(Object timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoRequestId(String videoRequestId) {
        this.videoRequestId = videoRequestId;
    }

    @Override
    public String toString() {
        return "FriendlyMessage{" +
                "displayName='" + displayName + '\'' +
                ", id='" + id + '\'' +
                ", text='" + text + '\'' +
                ", playerId='" + playerId + '\'' +
                ", receiverId='" + receiverId + '\'' +
                ", status=" + status +
                ", timestamp=" + timestamp +
                ", challengeId='" + challengeId + '\'' +
                ", timeControl='" + timeControl + '\'' +
                ", elo='" + elo + '\'' +
                ", friendRequestId='" + friendRequestId + '\'' +
                ", videoRequestId='" + videoRequestId + '\'' +
                ", type=" + type +
                '}';
    }
}
