/*
 * Callback for a games request: the loaded games list, a challenge response together with the
 * challenge's position, or an error code.
 */
package com.selmetec;

import com.selmetec.chesscom.pojo.AllGamesResponse;
import com.selmetec.chesscom.pojo.ChallengeResponse;

public interface GamesApiCallback {
	void onGamesLoaded(AllGamesResponse response);
	void onChallengeResponse(ChallengeResponse response, int challengePosition);
	void onErrorCode(int code);
}
