/*
 * Reports a draw offer to the server off the main thread. The constructor captures the game id,
 * move count, last move and player index, and doInBackground passes them unchanged to
 * ChessMovesApi.hasOfferedDraw in a single attempt. onPostExecute, which runs back on the main
 * thread, shows a long toast when that attempt failed.
 */
package com.selmetec.chessmove.endpoint;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selmetec.chess.R;

import java.io.IOException;

public class DrawOfferTask extends AsyncTask<Object,Object,Boolean> {

    private final String gameId  ;
    private final int moveCount  ;
    private final String lastMove  ;
    private final int playerIndex;
    Context context;

    public DrawOfferTask(String gameId, int moveCount, String lastMove, int playerIndex, Context context) {
        this.context = context;
        this.gameId = gameId;
        this.moveCount = moveCount;
        this.lastMove = lastMove;
        this.playerIndex = playerIndex;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            ChessMovesApi.hasOfferedDraw(gameId,moveCount,lastMove,playerIndex);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // A null context suppresses the toast, so a failure then goes unreported to the user.
        if(context != null && !result){
            Toast.makeText(context, R.string.error_check_internet, Toast.LENGTH_LONG).show();
        }
    }

}
