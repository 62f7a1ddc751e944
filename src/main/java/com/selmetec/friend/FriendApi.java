/*
 * Declares seven friend operations between two players, each taking the caller's id and the other
 * player's id and able to throw IOException; only checkStatus returns a result, an ErrorResponse.
 */
package com.selmetec.friend;

import com.quatelio.selmetec.model.ErrorResponse;

import java.io.IOException;

public interface FriendApi {

    void sendRequest(String myPlayerId, String hisPlayerId) throws IOException;

    void blockUser(String myPlayerId, String hisPlayerId) throws IOException;

    void unblockUser(String myPlayerId, String hisPlayerId) throws IOException;

    void removeFriend(String myPlayerId, String hisPlayerId) throws IOException;

    ErrorResponse checkStatus(String myPlayerId, String hisPlayerId) throws IOException;

    void cancelRequest(String myPlayerId, String hisPlayerId) throws IOException;

    void rejectRequest(String myPlayerId, String hisPlayerId) throws IOException;

}
