/*
 * Fetches a player's game history for a player id and timestamp as a protobuf GameUpdateList.
 * Reading and parsing both happen in the background. A failure is logged through logDisappointment
 * and yields null, and onPostExecute calls onHistoryLoaded only for a non-null list.
 */
package com.dorvinex.chessapp.async;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.proto.GameUpdateList;

import java.io.IOException;
import java.io.InputStream;

public class PlayerHistoryTask extends AsyncTask<Void, Void, GameUpdateList> {
    private final HistoryListener listener;
    private final String playerId;
    private final long timestamp;
    private final Context context;

    public PlayerHistoryTask(HistoryListener listener,String playerId,long timestamp,Context context){
        this.listener = listener;
        this.playerId = playerId;
        this.timestamp = timestamp;
        this.context = context;
    }
    private String buildUrl(String playerId,long timestamp) {
        // The player id is appended as given, and the timestamp as its decimal long value.
        String url = NetworkHelper.getServerBaseUrl() + "/api/gethistory?"+"playerid="+playerId+"&timestamp="+timestamp;
        return url;
    }


    @Override
    protected GameUpdateList doInBackground(Void... voids) {
        InputStream openedInputStream = NetworkHelper.openUrlStream(buildUrl(playerId,timestamp));

        if (openedInputStream != null) {
            try {
                byte[] byteArray = NetworkHelper.readAllBytes(openedInputStream);
                GameUpdateList gameUpdateList = GameUpdateList.parseFrom(byteArray);
                return gameUpdateList;
            } catch (IOException e) {
                ChessAppUtils.logDisappointment(context,"err_player_history",e.getMessage());
                return null;
            } finally {
                // The close runs after the return value is chosen, and a close failure is ignored,
                // so it cannot change the result.
                try {
                    openedInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(GameUpdateList gameUpdateList) {
        if(gameUpdateList != null) {
            listener.onHistoryLoaded(gameUpdateList);
        }
    }

    /**
     * An listener used to indicate the completion of this task
     */
    public interface HistoryListener {
        void onHistoryLoaded(GameUpdateList gameUpdateList);
    }
}
