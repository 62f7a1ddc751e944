package com.selmetec.lichess.chat.models;

/**
 * Form body of a chat post: the text, sent to the players' room.
 */
public class ChatRequest {
	private String room = "player";
	private String text;

	public ChatRequest(String text) {
		this.text = text;
	}

	public String getRoom() {
		return room;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return "ChatRequest [room=" + room + ", text=" + text + "]";
	}
}
