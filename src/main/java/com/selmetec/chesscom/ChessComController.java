/*
 * Runs ChessComClient calls, mostly on new background threads, and reports each outcome through
 * the GamesApiCallback given at construction. login stores the session token in loginToken.
 * startChallenge, fetchCurrentGames, fetchGame and sendMove all send that stored token, so login
 * has to finish first. Failures are printed and passed to the callback as null or error values
 * rather than thrown.
 */
package com.selmetec.chesscom;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.BaseHelper;
import com.selmetec.GamesApiCallback;
import com.selmetec.chesscom.pojo.AllGamesResponse;
import com.selmetec.chesscom.pojo.ChallengeResponse;
import com.selmetec.chesscom.pojo.GameDataResponse;
import com.selmetec.chesscom.pojo.LoginResponse;
import com.selmetec.pojo.GameInfo;
import com.selmetec.pojo.Seek;

import java.io.IOException;
import java.net.URISyntaxException;

public class ChessComController extends BaseHelper {
    private GamesApiCallback listener;
    /**
     * Set only by a successful login; null until then.
     */
    private String loginToken;

    public ChessComController(GamesApiCallback listener){
        this.listener = listener;
    }

    /**
     * Builds a seek with the given days per move and color 1, which postSeek sends as
     * userPosition.
     */
    private Seek createSeekRequest(int numOfDays) {
        Seek seek = new Seek();
        seek.color = 1;
        seek.opponent = null; // an open seek: any player may take it

        Seek.Time time = new Seek.Time();
        time.numOfDays = numOfDays;

        seek.time = time;
        return seek;
    }

    /**
     * Posts a one-day seek, then looks up the last activity for the returned game seek's id. The
     * callback receives the response, or null, and the activity value, or 0.
     */
    public void startChallenge(){
        new Thread(){
            @Override
            public void run() {
                Seek seek = createSeekRequest(1);

                ChallengeResponse challengeResponse = null;
                int lastActivity = 0;
                try {
                    // This return leaves run() before the callback, so the listener hears nothing
                    // when no token is stored.
                    if(loginToken == null){
                        return;
                    }

                    ChessComClient client = ChessComClient.getInstance();
                    challengeResponse = client.postSeek(seek, loginToken);

                    // The activity lookup only happens when the seek response carries data;
                    // otherwise lastActivity stays 0.
                    if(challengeResponse != null && challengeResponse.getData() != null) {
                        lastActivity = client.getGameActivity(String.valueOf(challengeResponse.getData().getGameSeek().getId()));
                    }

                }catch (URISyntaxException e){
                    e.printStackTrace();
                }catch (IOException e){
                    e.printStackTrace();
                }

                // Reached after success and after caught failures alike, so the listener must
                // accept a null response.
                if(listener != null){
                    listener.onChallengeResponse(challengeResponse, lastActivity);
                }
            }
        }.start();
    }

    /**
     * Loads the current games on a new thread and always reports, passing null when the request
     * threw or got a non-success status.
     */
    public void fetchCurrentGames(){
        new Thread(){
            @Override
            public void run() {
                AllGamesResponse gamesResponse = null;

                try {
                    gamesResponse = ChessComClient.getInstance().getCurrentGames(loginToken);
                }catch (URISyntaxException e){
                    e.printStackTrace();
                }catch (IOException e){
                    e.printStackTrace();
                }

                if(listener != null){
                    listener.onGamesLoaded(gamesResponse);
                }
            }
        }.start();
    }

    /**
     * Blocks the calling thread until the server answers; returns null on a non-success status or
     * an I/O error.
     */
    public GameDataResponse fetchGame(String gameId){
        ChessComClient client = ChessComClient.getInstance();
        GameDataResponse response = null;
        try{
            response = client.getGame(gameId, loginToken);
        }catch (IOException e){
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Logs in on a new thread and reports 1 through onErrorCode when a token arrived. It reports
     * -1 for any failure: a rejected login, a reply without data, or a network error.
     */
    public void login(String username, String password, String deviceId){
        new Thread(){
            @Override
            public void run() {
                LoginResponse loginResponse = null;
                int errorCode = -1;
                try {
                    loginResponse = ChessComClient.getInstance().login(username, password, deviceId, ChessComSettings.getKey());
                    if(loginResponse != null && loginResponse.getData() != null){
                        loginToken = loginResponse.getData().getLoginToken();
                        ChessAppUtils.sendBleMessage("chess login = " + loginResponse);
                        errorCode = 1;
                    }
                }catch (URISyntaxException e){
                    e.printStackTrace();
                }catch (IOException e){
                    e.printStackTrace();
                }catch (ChessComClient.LoginException e){
                    e.printStackTrace();
                }

                if(listener != null){
                    listener.onErrorCode(errorCode);
                }
            }
        }.start();
    }

    /**
     * Sends the move on a new thread as the "newMove" field of a SUBMIT action. gameInfo must be a
     * GameInfo.ChessComGameInfo, or the cast throws inside the thread, and neither the reply nor a
     * failure is reported back.
     */
    public void sendMove(GameInfo gameInfo, String move){
        new Thread(){
            @Override
            public void run() {
                try{
                    ChessComClient.getInstance().submitMove((GameInfo.ChessComGameInfo)gameInfo, loginToken, "newMove", move);
                }catch (URISyntaxException |IOException e){
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
