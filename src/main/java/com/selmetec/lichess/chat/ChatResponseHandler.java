/*
 * Turns incoming JSON messages whose "type" field equals the chatLine response type into Chat
 * objects and passes them to the chat listener held by the LichessClient. canHandle makes that
 * check, and handleResponse reads the listener from the client on every call, so a listener set
 * later still gets later lines.
 */
package com.selmetec.lichess.chat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selmetec.lichess.IResponseHandler;
import com.selmetec.lichess.LichessClient;
import com.selmetec.lichess.ResponseVO;
import com.selmetec.lichess.chat.models.Chat;

public class ChatResponseHandler implements IResponseHandler {

	private final LichessClient mLichessClient;

	public ChatResponseHandler(LichessClient lrLichessClient) {
		mLichessClient = lrLichessClient;
	}

	@Override
	public boolean canHandle(JsonNode pResponse) {
		JsonNode lJsonNode = pResponse.get("type");

		// A message with no "type" field gives null from get and is rejected instead of throwing.
		return lJsonNode != null
				&& lJsonNode.asText().equals(ResponseVO.RESPONSE_TYPE.chatLine.name());
	}

	@Override
	public void handleResponse(JsonNode pResponse, LichessClient.ACTIONS pAction) {
		IChatListener lChatListener = mLichessClient.getChatListener();
		// With no listener, the line is dropped after a console note.
		if (lChatListener == null) {
			System.out.println("No chat listener registered");
			return;
		}

		ObjectMapper lObjectMapper = new ObjectMapper();
		// If conversion to Chat fails, the exception is logged and the listener is not called.
		try {
			lChatListener.onChatReceived(lObjectMapper.treeToValue(pResponse, Chat.class));
		} catch (JsonProcessingException e) {
			System.out.println("Could not convert chat line: " + e.getMessage());
		}
	}
}
