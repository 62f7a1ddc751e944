/*
 * Static client for the game server's Selmetec endpoints. Every wrapper calls buildService, passes
 * its arguments unchanged to one endpoint and runs execute, which blocks until the server answers;
 * wrappers declared void discard the reply. Apart from the warningKey array there is no shared
 * state, so the calls need no particular order, but like any blocking network request they have to
 * run off the Android main thread.
 */
package com.selmetec.util;

import android.content.Context;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.quatelio.selmetec.SelmetecApi;
import com.quatelio.selmetec.model.AuthRequest;
import com.quatelio.selmetec.model.Challenge;
import com.quatelio.selmetec.model.ErrorResponse;
import com.quatelio.selmetec.model.InviteResponse;
import com.quatelio.selmetec.model.NotificationList;
import com.quatelio.selmetec.model.VideoSession;

import java.io.IOException;

/**
 * Blocking wrappers around SelmetecApi. Each call builds a new service and sends one request.
 * Wrapper names often differ from the endpoint they call (updateStatus calls acceptFriend,
 * removeFriend calls acceptVideoCall), so go by the endpoint in the body.
 */
public class GameServerApi {

    public static void sendNotice(String token, String uid, String platform, String lang, Context context) throws IOException {
        SelmetecApi api = buildService();
        // Besides the caller's fields, the endpoint gets a key that ChessAppUtils.deriveKey builds
        // from the context and the warningKey characters.
        api.abandonedWarning(token, uid, platform, lang, ChessAppUtils.deriveKey(context, warningKey)).execute();
    }

    public static void updateStatus(String token, String uid) throws IOException {
        buildService().acceptFriend(token, uid).execute();
    }

    public static void removeFriend(String token, String uid) throws IOException {
        buildService().acceptVideoCall(token, uid).execute();
    }

    public static ErrorResponse checkStatus(String token, String uid) throws IOException {
        // Returns the parsed body of the reply as an ErrorResponse; a failed call surfaces as an
        // IOException from execute instead.
        return buildService().addFriend(token, uid).execute();
    }

    public static void acceptRequest(String token, String uid) throws IOException {
        buildService().blockUser(token, uid).execute();
    }

    public static ErrorResponse registerUser(String token, String name, String email, String phone, String prifileId, String signingMethod, String loginType, String os, String appVersion, String GSV, String serialNumber, String chipName, String bleName, String imei, String bleMac, String bleVer, AuthRequest request) throws IOException {
        // All sixteen strings and the request body go to registerBoard in the same order; none is
        // checked or defaulted here.
        return buildService().registerBoard(token, name, email, phone, prifileId, signingMethod, loginType, os, appVersion, GSV, serialNumber, chipName, bleName, imei, bleMac, bleVer, request).execute();
    }

    public static ErrorResponse loginUser(String token, String uid, AuthRequest request) throws IOException {
        return buildService().boardActivationTime(token, uid, request).execute();
    }

    public static InviteResponse fetchInvite(String token) throws IOException {
        return buildService().createInviteLink(token).execute();
    }

    public static void declineInvite(String token, String uid) throws IOException {
        buildService().cancelFriendRequest(token, uid).execute();
    }

    public static void cancelInvite(String token, String uid) throws IOException {
        buildService().endVideoCall(token, uid).execute();
    }

    public static SelmetecApi buildService() {
        // A fresh service for each call, built on the Android-compatible HTTP transport, Jackson
        // for JSON and a null HttpRequestInitializer, so requests get no extra setup.
        SelmetecApi.Builder builder = new SelmetecApi.Builder(com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport(), new com.google.api.client.json.jackson2.JacksonFactory(), null);
        // The Google API client sends the application name as part of each request's User-Agent
        // header.
        builder.setApplicationName("SOA/6.0.13");
        // The fixed root URL passes through NetworkHelper.resolveUrl first, so the host actually
        // used is whatever that helper returns.
        builder.setRootUrl(NetworkHelper.resolveUrl("https://game-server.example/_ah/api/"));
        return builder.build();
    }

    public static NotificationList fetchNotifications(String token, AuthRequest request) throws IOException {

        return buildService().getNotificationList(token, request).execute();
    }

    public static VideoSession fetchVideoSession(String token, String uid) throws IOException {
        return buildService().makeVideoCall(token, uid).execute();
    }

    public static void submitGameResult(String token, String uid, Integer it, Integer number, Integer number2, String generatePgn, AuthRequest request) throws IOException {
        // Sends the three Integer values and the PGN text to postGameReview in that order, without
        // checks.
        buildService().postGameReview(token, uid, it, number, number2, generatePgn, request).execute();
    }

    public static ErrorResponse updateProfile(String token, String profileStr, AuthRequest request) throws IOException {
        return buildService().purchaseBoardTheme(token, profileStr, request).execute();
    }

    public static ErrorResponse changePassword(String token, String newPassword, AuthRequest request) throws IOException {
        return buildService().purchasePosition(token, newPassword, request).execute();
    }

    public static void deleteAccount(String token, String uid) throws IOException {
        buildService().rejectFriend(token, uid).execute();
    }

    public static void clearNotifications(String token, String uid) throws IOException {
        buildService().rejectVideoCall(token, uid).execute();
    }

    public static void sendPing(String token, String boardName) throws IOException {
        buildService().deleteFriend(token, boardName).execute();
    }

    public static void sendChallengeUpdate(String token, String uid, Challenge challenge) throws IOException {
        buildService().sendChallenge(token, uid, challenge).execute();
    }

    public static ErrorResponse createChallenge(String token, String start, String minRating, String maxRating, String timerName, Integer it, AuthRequest request) throws IOException {
        return buildService().setGameBotAnalysis(token, start, minRating, maxRating, timerName, it, request).execute();
    }

    public static ErrorResponse createGame(String token, String serialNumber, String serialCode, String bleMac, String email, String phone, String type, String signingMethod, AuthRequest request) throws IOException {
        return buildService().setMembershipData(token, serialNumber, serialCode, bleMac, email, phone, type, signingMethod, request).execute();
    }

    public static void markRead(String firebaseUserID, String startTime) throws IOException {
        // The first argument is a Firebase user id, placed where other endpoints take the token.
        buildService().unblockUser(firebaseUserID, startTime).execute();
    }

    public static ErrorResponse requestMove(String firebaseUserId, String gameId, int moveId, AuthRequest request) {
        try {
            // Unlike the other wrappers, any exception, IOException included, is caught and turned
            // into null, so callers have to treat null as a failed call.
            return buildService().setFeaturesCount(firebaseUserId, gameId, moveId, request).execute();
        } catch (Exception error) {
            return null;
        }
    }

    public static void sendMove(String firebaseUserId, String gameId, int moveId, AuthRequest request) throws IOException {
        buildService().reportError(firebaseUserId, gameId, moveId, request).execute();
    }

    /**
     * Only sendNotice reads these characters, passing them to deriveKey.
     */
    public static final char[] warningKey = new char[]{'a', 'b', 'a', 'n', 'd', 'o', 'n', 'e', 'd', 'W', 'a', 'r', 'n', 'i', 'n', 'g'};
}
