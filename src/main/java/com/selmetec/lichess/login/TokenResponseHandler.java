/*
 * Recognises a JSON response as a token response by its access_token field, maps it to a Token
 * with Jackson, and hands it to whatever token listener the lichess client holds at that moment.
 */
package com.selmetec.lichess.login;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selmetec.lichess.IResponseHandler;
import com.selmetec.lichess.LichessClient;

import java.util.logging.Logger;

public class TokenResponseHandler implements IResponseHandler {
    private final LichessClient mLichessClient;
    private static final Logger logger = Logger.getLogger(TokenResponseHandler.class
            .getSimpleName());

    public TokenResponseHandler(LichessClient lichessClient) {
        mLichessClient = lichessClient;
    }

    @Override
    public boolean canHandle(JsonNode response) {
        // Jackson returns null only when the key is absent, so an explicit JSON null still counts
        // as a token response.
        JsonNode accessToken = response.get("access_token");
        return accessToken != null;
    }

    @Override
    public void handleResponse(JsonNode responseJson, LichessClient.ACTIONS action) {
        try {
            Token token = new ObjectMapper().treeToValue(responseJson, Token.class);
            ITokenListener listener = mLichessClient.getTokenListener();
            logger.info("handle token response: " + token);
            // With no listener registered, the parsed token is logged and then dropped.
            if (listener != null) {
                listener.onTokenCreated(token);
            }
        } catch (JsonProcessingException e) {

            logger.info("Json processing exception: " + e.getMessage()
            );
        }
    }
}
