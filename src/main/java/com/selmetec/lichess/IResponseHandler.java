package com.selmetec.lichess;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * API to handle lichess APIs response.
 */
public interface IResponseHandler {

    /**
     * The response may be null when a stream line fails to parse; every handler returning true is
     * called.
     */
    boolean canHandle(JsonNode response);

    void handleResponse(JsonNode response, LichessClient.ACTIONS action);
}
