/*
 * Receives each streamed text line, tagged with the action that started the request.
 */
package com.selmetec.lichess.http;

import com.selmetec.lichess.LichessClient;

public interface IStreamListener {

	void onStreamResponse(String pResponse, LichessClient.ACTIONS pAction);

	void onStreamError(String pResponse, LichessClient.ACTIONS pAction);

}
