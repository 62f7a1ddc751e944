/*
 * Jackson fills room, username and text through the setters. Neither this class nor ResponseVO
 * declares a type property, so ignoreUnknown lets the "type" key be skipped instead of failing the
 * read.
 */
package com.selmetec.lichess.chat.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selmetec.lichess.ResponseVO;

/**
 * A chatLine event of the game stream: {type: "chatLine", room, username, text}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Chat extends ResponseVO {
	String room;
	String text;
	String username;

	public String getRoom() {
		return room;
	}

	public String getText() {
		return text;
	}

	public String getUsername() {
		return username;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Prints username before text.
	 */
	@Override
	public String toString() {
		return "Chat [room=" + room + ", username=" + username + ", text=" + text + "]";
	}
}
