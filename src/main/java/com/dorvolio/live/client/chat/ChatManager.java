/*
 * Chat feature contract to join, send to and leave a room by ChatId, and to look up a known room.
 */
package com.dorvolio.live.client.chat;

import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.common.chat.ChatId;

public interface ChatManager extends ClientFeature<ChatListener> {

	void joinRoom(ChatId id);

	void sendMessage(ChatId id, String body);

	void leaveRoom(ChatId id);

	ChatRoom getRoom(ChatId chatId);
}
