/*
 * Fetches the signed-in account's profile JSON from LichessManager in the background. The result,
 * possibly null, is handed unchanged to the ILichessUserProfile listener on the main thread.
 */
package com.selmetec.lichess;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.JsonNode;

public class LichessUserProfileAsync extends AsyncTask<Void,Void,JsonNode> {
    private final ILichessUserProfile mListener;

    public LichessUserProfileAsync(ILichessUserProfile mListener) {
        this.mListener = mListener;
    }

    @Override
    protected JsonNode doInBackground(Void... voids) {
        // LichessManager.getInstance() must be non-null when this runs.
        return LichessManager.getInstance().getOwnUserProfile();
    }

    @Override
    protected void onPostExecute(JsonNode jsonNode) {
        super.onPostExecute(jsonNode);
        mListener.onUserProfile(jsonNode);
    }

    public interface ILichessUserProfile {
        void onUserProfile(JsonNode jsonNode);
    }
}
