/*
 * Implements the friend operations by passing both player ids unchanged to one static
 * GameServerApi call per method. There is no state, no retry and no error handling, so any
 * IOException reaches the caller.
 */
package com.selmetec.friend;

import com.selmetec.util.GameServerApi;
import com.quatelio.selmetec.model.ErrorResponse;

import java.io.IOException;

/**
 * Holds no fields, so one instance can be shared or a new one created for each call.
 */
public class FriendApiImpl implements FriendApi {

    @Override
    public void sendRequest(String myPlayerId, String hisPlayerId) throws IOException {

        GameServerApi.markRead(myPlayerId, hisPlayerId);
    }

    @Override
    public void blockUser(String myPlayerId, String hisPlayerId) throws IOException {

        GameServerApi.sendPing(myPlayerId, hisPlayerId);
    }

    @Override
    public void unblockUser(String myPlayerId, String hisPlayerId) throws IOException {

        GameServerApi.acceptRequest(myPlayerId, hisPlayerId);
    }

    @Override
    public void removeFriend(String myPlayerId, String hisPlayerId) throws IOException {

        GameServerApi.deleteAccount(myPlayerId, hisPlayerId);
    }

    @Override
    public ErrorResponse checkStatus(String myPlayerId, String hisPlayerId) throws IOException {
        // The only method that returns anything: the ErrorResponse from GameServerApi.checkStatus
        // is passed back as it is.
        return GameServerApi.checkStatus(myPlayerId, hisPlayerId);
    }

    @Override
    public void cancelRequest(String myPlayerId, String hisPlayerId) throws IOException {

        GameServerApi.updateStatus(myPlayerId, hisPlayerId);
    }


    @Override
    public void rejectRequest(String myPlayerId, String hisPlayerId) throws IOException {

        GameServerApi.declineInvite(myPlayerId, hisPlayerId);
    }


}
