/*
 * Fetches an invite for the player's id from GameServerApi on a background thread and hands the
 * result to the listener on the main thread. An IOException is printed and delivered as null, so
 * listeners must handle a null response.
 */
package com.selmetec.friend;

import android.os.AsyncTask;

import com.dorvinex.chessmoves.model.Player;
import com.selmetec.util.GameServerApi;
import com.quatelio.selmetec.model.InviteResponse;

import java.io.IOException;

public class InviteLinkTask extends AsyncTask<Void, Void, InviteResponse> {

    private final Player player;
    private final InviteLinkListener listener;

    public InviteLinkTask(Player player, InviteLinkListener listener) {

        this.player = player;
        this.listener = listener;
    }

    @Override
    protected InviteResponse doInBackground(Void... voids) {

        try {
            return GameServerApi.fetchInvite(player.getPlayerId());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(InviteResponse response) {

        super.onPostExecute(response);

        // With no listener, the result is dropped.
        if (listener != null) {
            listener.onInviteLinkReceived(response);
        }
    }

    public interface InviteLinkListener {

        void onInviteLinkReceived(InviteResponse response);
    }
}
