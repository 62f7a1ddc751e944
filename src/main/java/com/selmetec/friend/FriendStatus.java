/*
 * Friendship states stored by ordinal, from PENDING 0 to BLOCKED 3.
 */
package com.selmetec.friend;

public enum FriendStatus {
    PENDING,
    ACCEPTED,
    REJECTED,
    BLOCKED
}
