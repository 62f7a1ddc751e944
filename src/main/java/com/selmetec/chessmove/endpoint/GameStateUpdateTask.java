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
     * attempt succeeded. Each failed level sleeps only after its nested retry returns. If all 5
     * fail, that means sleeps of 2, 4, 8, 16 and 32 s, 62 s in all. If the second attempt
     * succeeds, one 2 s sleep still follows.
     */
    private boolean sendWithRetry(){
        try {
            ChessMovesApi.voidGame(gameId, gameState);
            return true;
        } catch (IOException e) {
            boolean success = false;
            retryCount++;
            if(retryCount < 5){
                success = sendWithRetry();
            }
            try {
                retryDelayMillis = retryDelayMillis * 2;
                Thread.sleep(retryDelayMillis);
            } catch (Exception e2) {
                // Ignore the interrupted exception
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
