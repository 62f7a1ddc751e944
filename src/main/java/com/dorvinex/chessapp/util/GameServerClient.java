/*
 * Makes remote calls to the chess-moves backend. Each static method builds a fresh
 * ChessMovesClient with createApiClient, derives a request key from one of the char arrays with
 * ChessAppUtils.deriveKey and the Context, and executes the request synchronously, passing on
 * IOException. No state is shared between calls except the static key arrays. Since execute() does
 * network I/O on the calling thread, Android callers must run these methods off the main thread.
 */
package com.dorvinex.chessapp.util;

import android.content.Context;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessmoves.ChessMovesClient;
import com.dorvinex.chessmoves.model.BetaUserPojo;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.ErrorLog;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.chessmoves.model.Stats;

import java.io.IOException;

public class GameServerClient {
    /**
     * Key sources for deriveKey: userKey serves chat, beta-user and error-log calls, statsKey
     * stats, playerKey player updates, configKey version config, moveKey moves, imageKey challenge
     * responses, and challengeKey new challenges.
     */
    public static final char[] alphaKey = {};
    public static final char[] betaKey = {};
    public static final char[] configKey = {};
    public static final char[] challengeKey = {};
    public static final char[] gammaKey = {};
    public static final char[] imageKey = {};
    public static final char[] deltaKey = {};
    public static final char[] epsilonKey = {};
    public static final char[] zetaKey = {};
    public static final char[] etaKey = {};
    public static final char[] thetaKey = {};
    public static final char[] iotaKey = {};
    public static final char[] kappaKey = {};
    public static final char[] lambdaKey = {};
    public static final char[] muKey = {};
    public static final char[] moveKey = {};
    public static final char[] statsKey = {};
    public static final char[] userKey = {};
    public static final char[] playerKey = {};
    public static final char[] nuKey = {};
    private static final char[] xiKey = {};


    public static void sendChatMessage(String message, Context context) throws IOException {
        // Sends the message as the argument of the client's deleteBetaUser request, keyed from
        // userKey, and discards the result.
        createApiClient().deleteBetaUser(message, ChessAppUtils.deriveKey(context, GameServerClient.userKey)).execute();
    }

    public static ChessMovesClient createApiClient() {
        // Uses the Android-compatible HTTP transport and the Jackson JSON factory, with a null
        // request initializer; each call makes a new client and none is cached.
        ChessMovesClient.Builder builder = new ChessMovesClient.Builder(com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport(), new com.google.api.client.json.jackson2.JacksonFactory(), null);
        builder.setApplicationName("");
        // The root URL goes through NetworkHelper.resolveUrl before use, so every request goes to
        // whatever base that returns.
        builder.setRootUrl(NetworkHelper.resolveUrl("https://chess-backend.example/_ah/api/"));
        return builder.build();
    }

    public static Stats fetchStats(Challenge challenge, String playerCode, Context context) throws IOException {
        ChessMovesClient.MatchOverRequest movesApi = createApiClient().matchOver
                (ChessAppUtils.deriveKey(context, statsKey), challenge);
        // Runs the matchOver request for the challenge with the player id set to playerCode and
        // returns the Stats from the server.
        return movesApi.setPlayerid(playerCode).execute();
    }

    public static String registerBetaUser(BetaUserPojo user, Context context) throws IOException {
        ChessMovesClient.SaveBetaUserRequest betaUserApi = GameServerClient.createApiClient().saveBetaUser(ChessAppUtils.deriveKey(context, GameServerClient.userKey), user);
        BetaUserPojo entity = betaUserApi.execute();
        // Returns only the key of the saved entity sent back by the server, not the entity itself.
        return entity.getKey();
    }

    public static void reportError(ErrorLog errorLog, Context context) throws IOException {
        GameServerClient.createApiClient().saveLog(ChessAppUtils.deriveKey(context, GameServerClient.userKey), errorLog).execute();
    }

    public static Player updatePlayer(Player player, String originalEmail, String originalPin, Context context) throws IOException {
        // The original email and pin go with the updated player, keyed from playerKey; the Player
        // the server returns is passed back.
        return GameServerClient.createApiClient().saveNewUser(originalEmail, originalPin
                , ChessAppUtils.deriveKey(context, GameServerClient.playerKey), player).execute();
    }

    public static void sendVersionConfig(String token, String versionName, String versionCode, String appName, Context context) throws IOException {
        // Sends the token with the version name, version code and app name under configKey.
        GameServerClient.createApiClient().saveToken(token, versionName, versionCode, appName,
                ChessAppUtils.deriveKey(context, GameServerClient.configKey)).execute();
    }

    public static void submitMove(LocalChallenge updatedChallenge, int boardId, String moveId,
                                  String oppositeColorToMove, Context context) throws IOException {
        ChessMovesClient moveService = GameServerClient.createApiClient();
        String key = ChessAppUtils.deriveKey(context, moveKey);
        // Reads isMoveOfP1 from updatedChallenge.gameState, so gameState must be non-null; the
        // move goes through the hasOfferedDraw request.
        ChessMovesClient.HasOfferedDrawRequest moveApi = moveService.hasOfferedDraw
                (updatedChallenge.challengeId, updatedChallenge.gameState.isMoveOfP1, oppositeColorToMove, boardId, key);
        // moveId is set as the request's display name before it runs.
        moveApi.setDisplayName(moveId).execute();
    }

    public static void sendChallengeResponse(String challengeId, int responseType, Context context) throws IOException {
        ChessMovesClient challengeService = GameServerClient.createApiClient();
        String key = ChessAppUtils.deriveKey(context, GameServerClient.imageKey);
        ChessMovesClient.InviteResponseRequest responseApi =
                challengeService.inviteResponse(challengeId, responseType, key);
        // Sends the response type for the challenge id under imageKey and discards the result.
        responseApi.execute();
    }

    public static void postChallenge(Challenge challenge, Context context) throws IOException {
        //send challenge to server
        GameServerClient.createApiClient().startChallenge(ChessAppUtils.deriveKey
                (context, GameServerClient.challengeKey), challenge).execute();
    }
}
