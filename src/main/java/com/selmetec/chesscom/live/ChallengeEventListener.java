/*
 * Handles seek events from the live chess client and keeps the session's record of seeks up to
 * date. Each handler builds a log line, then acts on the session reached through liveClient. The
 * cancelled, error, removed, joined and expired handlers call forgetGame. The added and listed
 * handlers call onChallengeAvailable. The accepted and rejected handlers only log. Some handlers
 * then pass the event to the session's ConnectionCallback, which is checked for null each time
 * because a session may not have one.
 */
package com.selmetec.chesscom.live;

import com.dorvolio.live.client.game.GameSeek;
import com.dorvolio.live.client.game.GameSeekListener;
import com.dorvolio.live.common.ServerMessageCode;

import java.util.Collection;

public class ChallengeEventListener extends LiveBaseController implements GameSeekListener {
    /**
     * The session goes to LiveBaseController, and every handler below reaches it through the
     * inherited liveClient.
     */
    public ChallengeEventListener(LiveSessionManager loginUser) {
        super(loginUser);
    }

    /**
     * Every handler passes its built message here, but the body is empty, so nothing is written.
     */
    private void logEvent(StringBuilder msg) {
        // logging disabled
    }

    /**
     * A cancelled seek is over, so the session forgets it by id. No callback is notified.
     */
    @Override
    public void onSeekCancelled(Long challengeId, ServerMessageCode codeMessage) {
        StringBuilder sb = new StringBuilder();
        sb.append("Challenge Cancel Failed: user=").append(liveClient.getDisplayName())
                .append(", challengeId=").append(challengeId)
                .append(", codeMessage=").append(codeMessage);
        logEvent(sb);

        liveClient.forgetGame(challengeId);
    }

    /**
     * Only logs. The session's seek records and its callback are left unchanged.
     */
    @Override
    public void onSeekAccepted(Long challengeId, ServerMessageCode codeMessage) {
        StringBuilder sb = new StringBuilder();
        sb.append("Challenge Decline Failed: user=").append(liveClient.getDisplayName())
                .append(", challengeId=").append(challengeId)
                .append(", codeMessage=").append(codeMessage);
        logEvent(sb);


    }

    /**
     * Handles a whole list of seeks: one log line and one registration per seek. An empty
     * collection registers nothing and logs only the header with listSize=0.
     */
    @Override
    public void onSeeksReceived(Collection<GameSeek> games) {
        StringBuilder sb = new StringBuilder();
        sb.append("Challenge List Received: user=").append(liveClient.getDisplayName())
                .append(", listSize=").append(games.size()).append(": ");
        for (GameSeek game : games) {
            sb.append("\n\tchallengeId=").append(game.getGameId())
                    .append(", from=").append(game.getInitiator().getUsername())
                    .append(", to=").append(game.getTo());
            // Listed challenges are registered, but unlike onSeekAdded() the callback is not notified for
            // each one.
            liveClient.onChallengeAvailable(game);
        }

        logEvent(sb);
    }

    /**
     * Forgets the seek after logging, like the cancel and remove handlers, and notifies no
     * callback.
     */
    @Override
    public void onSeekError(Long challengeId, String by) {

        StringBuilder sb = new StringBuilder();
        sb.append("Challenge Cancelled: user=").append(liveClient.getDisplayName())
                .append(", challengeId=").append(challengeId)
                .append(", by=").append(by);
        logEvent(sb);

        liveClient.forgetGame(challengeId);
    }

    /**
     * The failed seek is named by a uuid string rather than a numeric id, so there is no seek to
     * forget here.
     */
    @Override
    public void onSeekNameError(String uuid, ServerMessageCode codeMessage) {
        StringBuilder sb = new StringBuilder();
        sb.append("Challenge Failed: user=").append(liveClient.getDisplayName())
                .append(", uuid=").append(uuid)
                .append(", codeMessage=").append(codeMessage);
        logEvent(sb);
        // codeMessage must be non-null. Its getMessage() text reaches onMessage, which shows status 7.
        if (liveClient.getConnectionCallback() != null)
            liveClient.getConnectionCallback().onMessage(codeMessage.getMessage());
    }

    /**
     * Only logs. Unlike onSeekJoined, it neither forgets the seek nor notifies the callback.
     */
    @Override
    public void onSeekRejected(Long challengeId, ServerMessageCode codeMessage) {
        StringBuilder sb = new StringBuilder();
        sb.append("Challenge Accept Failed: user=").append(liveClient.getDisplayName())
                .append(", challengeId=").append(challengeId)
                .append(", codeMessage=").append(codeMessage);
        logEvent(sb);
    }

    /**
     * Forgets the seek, then fires onSessionEnd, which ChessComLiveManager turns into status 8.
     */
    @Override
    public void onSeekRemoved(Long challengeId) {
        StringBuilder sb = new StringBuilder();
        sb.append("Challenge Removed: user=").append(liveClient.getDisplayName())
                .append(", challengeId=").append(challengeId);
        logEvent(sb);

        liveClient.forgetGame(challengeId);

        if (liveClient.getConnectionCallback() != null)
            liveClient.getConnectionCallback().onSessionEnd();
    }

    /**
     * Registers the seek before notifying onChallengeReceived, so the callback runs with the seek
     * already known to the session. It is the only handler that does both.
     */
    @Override
    public void onSeekAdded(GameSeek game) {
        StringBuilder sb = new StringBuilder();
        sb.append("Challenge Received: user=").append(liveClient.getDisplayName())
                .append(", challengeId=").append(game.getGameId())
                .append(", from=").append(game.getInitiator().getUsername())
                .append(", to=").append(game.getTo())
                .append(", time config=").append(game.getTimeConfig())
                .append(", seekRandomChallenge=").append(game);
        logEvent(sb);
        liveClient.onChallengeAvailable(game);
        if (liveClient.getConnectionCallback() != null)
            liveClient.getConnectionCallback().onChallengeReceived(game);
    }

    @Override
    public void onSeekJoined(Long challengeId, String by, ServerMessageCode codeMessage) {
        StringBuilder sb = new StringBuilder();

        sb.append("Challenge Rejected: user=").append(liveClient.getDisplayName())
                .append(", challengeId=").append(challengeId)
                .append(", by=").append(by)
                .append(", codeMessage=").append(codeMessage);
        logEvent(sb);
        // Taken before forgetGame runs. An id missing from getOwnedGames() gives null, and then no
        // callback fires.
        GameSeek seek = liveClient.getOwnedGames().get(challengeId);
        liveClient.forgetGame(challengeId);
        if (liveClient.getConnectionCallback() != null) {
            // onSessionStart (the "declined" status) fires only when the seek was known and its
            // getBy() is not the local username.
            if (seek != null && !liveClient.getUsername().equals(seek.getBy()))
                liveClient.getConnectionCallback().onSessionStart();
        }
    }

    /**
     * Forgets the seek and notifies no callback.
     */
    @Override
    public void onSeekExpired(Long challengeId, String by, ServerMessageCode codeMessage) {
        StringBuilder sb = new StringBuilder();
        sb.append("Challenge Accepted: user=").append(liveClient.getDisplayName())
                .append(", challengeId=").append(challengeId)
                .append(", by=").append(by)
                .append(", codeMessage=").append(codeMessage);
        logEvent(sb);
        liveClient.forgetGame(challengeId);
    }
}
