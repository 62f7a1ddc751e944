/*
 * Base chat feature that keeps a concurrent registry of known rooms keyed by ChatId. The registry
 * is filled through addRoom and removeRoom, read through getRoom, and emptied on reset.
 */
package com.dorvolio.live.client.chat;

import com.dorvolio.live.client.AbstractClientFeature;
import com.dorvolio.live.client.Client;
import com.dorvolio.live.client.ClientState;
import com.dorvolio.live.common.chat.ChatId;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class AbstractChatManager extends AbstractClientFeature<ChatListener> implements ChatManager {

	private final ConcurrentMap<ChatId, ChatRoom> rooms;

	public AbstractChatManager(Client client) {
		super(client);
		this.rooms = new ConcurrentHashMap<ChatId, ChatRoom>();
	}

	@Override
	public void onReset() {
		rooms.clear();
	}

	@Override
	protected void onLoggedOut(ClientState state) {
		// Rooms are dropped only when the logout leaves the client Disconnected; any other logout
		// state keeps them.
		if (state == ClientState.Disconnected) {
			onReset();
		}
	}

	public void addRoom(ChatRoom room) {
		// A room with an existing ChatId replaces the earlier entry. The key is taken at insert
		// time, so a later setChatId leaves the room under its old id.
		rooms.put(room.getChatId(), room);
	}

	public void removeRoom(ChatId chatId) {
		rooms.remove(chatId);
	}

	@Override
	public ChatRoom getRoom(ChatId chatId) {
		return rooms.get(chatId);
	}
}
