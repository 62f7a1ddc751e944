/*
 * Receives the results of friend operations: a loaded list, an accepted request, or an error.
 */
package com.selmetec.friend;

import com.quatelio.selmetec.model.ErrorResponse;

import java.util.List;

public interface FriendCallback {

    void onFriendsLoaded(List<Friend> friends);

    void onRequestAccepted();

    void onError(ErrorResponse errorResponse);
}
