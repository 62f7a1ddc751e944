/*
 * Builds challenge commands as string-keyed maps and sends each one through the CometD connection
 * manager as a user service message. Every message carries the game service id under "sid" and a
 * command under "tid". Decline, accept and cancel add only the challenge's game id, while sending
 * a challenge copies the seek's fields. Accepting and sending also reset lag references held by
 * the base class, so each call replaces or clears the lag recorded by the previous one. Ownership
 * checks compare the seek's users against the logged-in user from getUsername().
 */
package com.dorvolio.live.client.game.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.connection.cometd.CometDConnectionManager;
import com.dorvolio.live.client.game.AbstractChallengeManager;
import com.dorvolio.live.client.game.AbstractGameManager;
import com.dorvolio.live.client.game.GameManager;
import com.dorvolio.live.client.game.GameSeek;
import com.dorvolio.live.client.lags.GameIdLag;
import com.dorvolio.live.client.lags.UsernameLag;
import com.dorvolio.live.client.lags.UsernameSetLag;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.common.service.Service2;
import com.dorvolio.live.util.Period;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * General CometD challenge manager implementation.
 *
 */
public class CometDChallengeManager extends AbstractChallengeManager {

    public CometDChallengeManager(CometDClientFacade client) {
        super(client);
    }

    /**
     * Throws unless the challenge's initiator is the logged-in user. The initiator is dereferenced
     * here, so a null initiator fails with a NullPointerException first.
     */
    private void checkChallengeUsername(GameSeek challenge) throws IllegalArgumentException {
        if (!challenge.getInitiator().getUsername().equals(getUsername())) {
            throw new IllegalArgumentException("Challenge username conflict: current logged-in user is: " +
                    getUsername() + ", conflicted is: " + challenge.getInitiator().getUsername());
        }
    }

    /**
     * Sends a ChallengeDecline for the seek. The game id must be set, and the seek must be
     * addressed to the logged-in user. getUsername() is the receiver of equals, so it must not be
     * null.
     */
    @Override
    public void onChallengeReceived(GameSeek seekChallenge) {
        if (seekChallenge.getGameId() == null) {
            throw new NullPointerException("Cannot decline an unidentified challenge");
        }

        if (!getUsername().equals(seekChallenge.getTo())) {
            throw new IllegalArgumentException("Cannot decline an alien challenge or seek: " +
                "thisUser=" + getUsername() +
                ", challengeOfferedTo=" + seekChallenge.getTo());
        }

        // The "tid" key uses the command's toString(), and "id" carries the challenge's game id.
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("sid", Service2.Game.getServiceId());
        message.put("tid", CommandType.ChallengeDecline.toString());
        message.put("id", seekChallenge.getGameId());
        ((CometDConnectionManager) getClient().getConnectionManager()).sendUserServiceMessage(message);
    }

    /**
     * Resends the seek as a challenge with no lag and no clock timeout. This clears both the
     * primary lag and the game manager's clock lag.
     */
    @Override
    public void onChallengeRemoved(GameSeek challenge) {
        sendChallenge(challenge, null, null);
    }

    /**
     * Sends a ChallengeAccept for the seek's game id. With a timeout, a GameIdLag keyed on that id
     * and the initiator's username is stored in the secondary lag. Without one, the secondary lag
     * is cleared.
     */
    public void acceptChallenge(GameSeek challenge, Period timeout) {
        if (challenge.getGameId() == null) {
            throw new NullPointerException("Cannot accept an unidentified challenge");
        }

        if (timeout != null) {
            getSecondaryLag().set(new GameIdLag(challenge.getGameId(), challenge.getInitiator().getUsername(), true, timeout));
        } else {
            getSecondaryLag().set(null);
        }

        Map<String, Object> message = new HashMap<String, Object>();
        message.put("sid", Service2.Game.getServiceId());
        message.put("tid", CommandType.ChallengeAccept.toString());
        message.put("id", challenge.getGameId());
        ((CometDConnectionManager) getClient().getConnectionManager()).sendUserServiceMessage(message);
    }

    /**
     * Sends a Challenge built from every seek field after checking that the logged-in user is the
     * initiator. It then sets or clears the primary lag and, when a GameManager feature exists,
     * the clock lag.
     */
    public void sendChallenge(GameSeek challenge, Period timeout, Period clockTimeout) {
        checkChallengeUsername(challenge);

        Map<String, Object> message = new HashMap<String, Object>();
        message.put("sid", Service2.Game.getServiceId());
        // Here "tid" holds the CommandType value itself rather than its string, unlike the other
        // messages in this class.
        message.put("tid", CommandType.Challenge);
        message.put("from", challenge.getInitiator().getUsername());
        // Only "to" and "initpos" are omitted when null. The rating, membership, color, rated,
        // rematch and uuid keys are always put, even with null values.
        if (challenge.getTo() != null) {
            message.put("to", challenge.getTo());
        }
        message.put("gametype", challenge.getGameType().getCode());
        if (challenge.getInitialPosition() != null) {
            message.put("initpos", challenge.getInitialPosition());
        }
        message.put("basetime", challenge.getTimeConfig().getBaseTime());
        message.put("timeinc", challenge.getTimeConfig().getTimeIncrement());
        message.put("type", challenge.getTimeConfig().getGameTimeClass());
        message.put("minml", challenge.getMinMembershipLevel());
        message.put("minrating", challenge.getMinRating());
        message.put("maxrating", challenge.getMaxRating());
        message.put("color", challenge.getColor() != null ? challenge.getColor().getValue() : null);
        message.put("rated", challenge.getRated());
        message.put("rematchgid", challenge.getRematchGameId());
        message.put("uuid", challenge.getUuid());

        // The primary lag records the initiator with the base time and increment, so later lag
        // handling can relate the wait to this time control.
        if (timeout != null) {
            getPrimaryLag().set(new UsernameLag(challenge.getInitiator().getUsername(), challenge.getTimeConfig().getBaseTime(),
                            challenge.getTimeConfig().getTimeIncrement(), timeout));
        } else {
            getPrimaryLag().set(null);
        }

        // The feature is cast to CometDGameManager, so another GameManager implementation would
        // throw ClassCastException. When the feature is absent, the clock lag is left untouched.
        AbstractGameManager gameManager = (CometDGameManager)
                getClient().getFeature(GameManager.class);
        if (gameManager != null) {
            if (clockTimeout != null) {
                // The set de-duplicates names. For example, A challenging B while logged in as A,
                // with no "by", gives {A, B}.
                final Set<String> waitedUsers = new HashSet<String>();
                waitedUsers.add(getUsername());
                if (challenge.getInitiator() != null) {
                    waitedUsers.add(challenge.getInitiator().getUsername());
                }
                if (challenge.getBy() != null) {
                    waitedUsers.add(challenge.getBy());
                }
                if (challenge.getTo() != null) {
                    waitedUsers.add(challenge.getTo());
                }
                gameManager.getClockLagRef().set(new UsernameSetLag(waitedUsers, clockTimeout));
            } else {
                gameManager.getClockLagRef().set(null);
            }
        }

        ((CometDConnectionManager) getClient().getConnectionManager()).sendUserServiceMessage(message);
    }

    /**
     * Delegates with no timeout, so the secondary lag is cleared.
     */
    @Override
    public void onChallengeAccepted(GameSeek challenge) {
        acceptChallenge(challenge, null);
    }

    /**
     * Sends a ChallengeCancel for the game id. It requires an id and requires the logged-in user
     * to be the initiator of the challenge.
     */
    @Override
    public void onChallengeDeclined(GameSeek challenge) {
        if (challenge.getGameId() == null) {
            throw new NullPointerException("Cannot cancel an unidentified challenge");
        }

        if (!getUsername().equals(challenge.getInitiator().getUsername())) {
            throw new IllegalArgumentException("Cannot cancel an alien challenge: " +
                "thisUser=" + getUsername() +
                ", challengeOfferer=" + challenge.getInitiator().getUsername());
        }

        Map<String, Object> message = new HashMap<String, Object>();
        message.put("sid", Service2.Game.getServiceId());
        message.put("tid", CommandType.ChallengeCancel.toString());
        message.put("id", challenge.getGameId());
        ((CometDConnectionManager) getClient().getConnectionManager()).sendUserServiceMessage(message);
    }

}
