package com.selmetec.lichess;

/**
 * Base of the typed lichess stream payloads; RESPONSE_TYPE names the values of their "type" field.
 */
public class ResponseVO {

	public enum RESPONSE_TYPE {
		gameFull, gameState, chatLine, challenge, challengeDeclined, gameStart
	}
}
