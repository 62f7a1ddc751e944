/*
 * Challenge-related JSON messages become listener callbacks here. canHandle accepts messages whose
 * "type" is challenge, challengeDeclined or gameStart. handleResponse then picks the case:
 * "challenge" binds the challenge object and calls onChallengeReceived, challengeDeclined passes
 * the decline reason to onChallengeRejected, and gameStart binds a FullGame and calls
 * onChallengeAccepted with the game id. A message without "type" whose challenge status is
 * "created" leads to onChallengeCreated. Without a registered listener, nothing is parsed.
 */
package com.selmetec.lichess.challenge;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selmetec.lichess.IResponseHandler;
import com.selmetec.lichess.LichessClient;
import com.selmetec.lichess.ResponseVO;
import com.selmetec.lichess.board.models.FullGame;
import com.selmetec.lichess.challenge.models.Challenge;

import java.util.logging.Logger;

public class ChallengeResponseHandler implements IResponseHandler {

    private static final Logger logger = Logger.getLogger(ChallengeResponseHandler.class.getSimpleName());
    private final LichessClient mLichessClient;

    public ChallengeResponseHandler(LichessClient aLichessClient) {
        mLichessClient = aLichessClient;
    }

    /**
     * Returns the text of aResponse[aKey].declineReason, or null when aKey is absent.
     */
    private String getDeclineReason(JsonNode aResponse, String aKey) {
        JsonNode challengeResponse = aResponse.get(aKey);
        if (challengeResponse != null) {
            JsonNode reasonResponse = challengeResponse.get("declineReason");
            return reasonResponse.asText();
        }
        return null;
    }

    @Override
    public boolean canHandle(JsonNode aResponse) {
        // A message without "type" is refused, so only typed messages pass this check.
        JsonNode typeNode = aResponse.get("type");
        if (typeNode == null) {
            return false;
        }
        String responseType = aResponse.get("type").asText();
        return isChallengeAcceptedResponse(responseType)
                || isChallengeDeclinedResponse(responseType)
                || isGameStartResponse(responseType);
    }

    @Override
    public void handleResponse(JsonNode aResponse, LichessClient.ACTIONS aAction) {
        IChallengeListener listener = mLichessClient.getChallengeListener();
        if (listener == null) {
            System.out.println("No challenge listener registered");
            return;
        }
        JsonNode typeNode = aResponse.get("type");
        logger.info("response: "+aResponse+" type : "+typeNode);
        if (typeNode != null) {
            String responseType = typeNode.asText();
            boolean isChallengeAccepted = isChallengeAcceptedResponse(responseType);
            boolean isChallengeDeclned = isChallengeDeclinedResponse(responseType);
            if (isChallengeAccepted || isChallengeDeclned) {
                // The cast is valid because nodeToObject binds to the class passed in; null means
                // the key was missing or binding failed, and then no callback fires.
                Challenge challenge = (Challenge) nodeToObject(aResponse, "challenge", Challenge.class);

                System.out.println("Challenge response: "+challenge);
                if (challenge != null) {
                    if (isChallengeAccepted) {
                        // A message typed "challenge" matches isChallengeAcceptedResponse but is
                        // reported as an incoming challenge through onChallengeReceived.
                        listener.onChallengeReceived(challenge);
                    } else if (isChallengeDeclned) {
                        listener.onChallengeRejected(getDeclineReason(aResponse, "challenge"));
                    }
                }
            } else if (isGameStartResponse(responseType)) {
                // Standard challenge accepted
                FullGame game = (FullGame) nodeToObject(aResponse, "game", FullGame.class);
                if (game != null) {
                    // For example, speed "blitz" calls onChallengeAccepted with the game id, while
                    // "correspondence" or a missing speed gives no callback.
                    if (game != null && game.getSpeed() != null
                            && !game.getSpeed().equals("correspondence")) {
                        listener.onChallengeAccepted(game.getId());
                    }
                }
            }

        } else {
            // Untyped messages count as created only when challenge.status is exactly "created";
            // anything else is logged as a warning.
            if (isChallengeCreatedResponse(aResponse)) {
                Challenge challenge = (Challenge) nodeToObject(aResponse, "challenge", Challenge.class);
                if (challenge != null) {
                    listener.onChallengeCreated(challenge.getId());
                }
            } else {
                logger.warning("Challenge response unable to handle this");
            }
        }
    }

    /**
     * equals on the enum name is case-sensitive and returns false for null, so a missing type
     * never matches.
     */
    public boolean isChallengeAcceptedResponse(String aResponseType) {
        return ResponseVO.RESPONSE_TYPE.challenge.name().equals(aResponseType);
    }

    public boolean isChallengeCreatedResponse(JsonNode aResponse) {
        JsonNode challengeNode = aResponse.get("challenge");
        // For example, {"challenge":{"status":"created"}} returns true; a missing challenge or
        // status node returns false instead of throwing.
        return challengeNode != null && challengeNode.get("status") != null && "created".equals(challengeNode.get("status").asText());
    }

    public boolean isChallengeDeclinedResponse(String aResponseType) {
        return ResponseVO.RESPONSE_TYPE.challengeDeclined.name().equals(aResponseType);
    }

    public boolean isGameStartResponse(String aResponseType) {
        return ResponseVO.RESPONSE_TYPE.gameStart.name().equals(aResponseType);
    }

    /**
     * Builds a fresh ObjectMapper on each call that ignores unknown properties, and binds the
     * child node at aKey to aClazz. It returns null when the key is absent or binding throws,
     * after printing the stack trace, so callers must check for null.
     */
    public Object nodeToObject(JsonNode aResponse, String aKey, Class aClazz) {
        JsonNode challengeResponse = aResponse.get(aKey);
        if (challengeResponse != null) {
            try {
                return new ObjectMapper()
                        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                        .treeToValue(challengeResponse, aClazz);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
