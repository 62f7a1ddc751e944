/*
 * Loads an opponent's User profile off the main thread by asking the LichessManager singleton for
 * oppoid. It returns null when no manager instance exists, and onPostExecute passes the result,
 * possibly null, to the listener on the main thread.
 */
package com.selmetec.lichess;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvinex.chessapp.async.PlayerFetchTask;
import com.dorvinex.chessapp.pojo.User;

public class LichessPlayerAsync extends AsyncTask<Void,Void,User> {
    private final String oppoid;
    private final Context context;
    private final PlayerFetchTask.PlayerListener listener;

    public LichessPlayerAsync(String oppoid, Context context,
                              PlayerFetchTask.PlayerListener listener) {
        this.oppoid = oppoid;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected User doInBackground(Void... params) {
        if(LichessManager.getInstance()!=null) {
            return LichessManager.getInstance().getUserProfile(oppoid);
        }
        return null;
    }

    @Override
        protected void onPostExecute(User playerinfo) {
        super.onPostExecute(playerinfo);
        if (listener != null) listener.onPlayerLoaded(playerinfo);
    }
}
