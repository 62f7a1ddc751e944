package com.selmetec.chessmove.endpoint;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selmetec.chess.R;
import com.selmetec.chessmove.pojo.CMGameState;

import java.io.IOException;

public class GameStateUpdateTask extends AsyncTask<Object, Object, Boolean>  {
    Context context;
    private String gameId;
    private CMGameState gameState;

    public GameStateUpdateTask(String gameId, CMGameState gameState, Context context) {
        this.gameId = gameId;
        this.gameState = gameState;
        this.context = context;
    }

    int retryCount = 0; // Current retry count
    int retryDelayMillis = 1000; // Delay between retries in milliseconds


    /**
     * Sends through voidGame and retries recursively, for up to 5 attempts. Returns true if any
     * attempt succeeded. Each failed attempt but the last sleeps before the next one: 2, 4, 8 and
     * 16 s, 30 s in all if all 5 fail.
     */
    private boolean sendWithRetry(){
        try {
            ChessMovesApi.voidGame(gameId, gameState);
            return true;
        } catch (IOException e) {
            boolean success = false;
            retryCount++;
            if(retryCount < 5){
                try {
                    retryDelayMillis = retryDelayMillis * 2;
                    Thread.sleep(retryDelayMillis);
                } catch (Exception e2) {
                    // Ignore the interrupted exception
                }
                success = sendWithRetry();
            }
            return success;
        }
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        return sendWithRetry();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // result is never null because sendWithRetry returns a primitive.
        if(!result){
            Toast.makeText(context, R.string.error_check_internet, Toast.LENGTH_LONG).show();
        }
    }
}
