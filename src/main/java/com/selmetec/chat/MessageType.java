/*
 * FriendlyMessage types are compared against these ordinals, so reordering constants changes what
 * existing type numbers mean.
 */
package com.selmetec.chat;

public enum MessageType {
    TEXT,
    FRIEND_REMOVE,
    FRIEND_DECLINE,
    FRIEND_SENT,
    FRIEND_ACCEPT,
    USER_BLOCK,
    CHALLENGE_TIMEOUT,
    CHALLENGE_DELETE,
    CHALLENGE_DECLINE,
    CHALLENGE_ACCEPT,
    CHALLENGE_SENT,
    VIDEO_NO_ANSWER,
    VIDEO_CALL,
    VIDEO_DECLINE,
    VIDEO_ACCEPT,
    USER_UNBLOCK,
    FRIEND_REQUEST_DELETE
}
