/*
 * Sends chat actions over CometD. Joining and leaving subscribe to and unsubscribe from the Chats
 * channel named by the chat id's string form. Sending posts a chat-service command. joinRoom does
 * not add the room to the manager; the incoming handlers do that. leaveRoom removes the room
 * locally right after unsubscribing.
 */
package com.dorvolio.live.client.chat.cometd;

import com.dorvolio.live.client.Client;
import com.dorvolio.live.client.chat.AbstractChatManager;
import com.dorvolio.live.client.chat.ChatManager;
import com.dorvolio.live.client.cometd.ChannelType;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.connection.cometd.CometDConnectionManager;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.common.chat.ChatId;
import com.dorvolio.live.common.service.Service2;

import java.util.HashMap;

/**
 * Chat manager implemented for CometD specific stuff. Handles
 * joining, leaving and sending of chat room messages.
 * 
 */
public class CometDChatManager extends AbstractChatManager {

	public CometDChatManager(CometDClientFacade clientFacade) {
		super(clientFacade);
	}

	@Override
	public void leaveRoom(ChatId chatId) {
		final Client client = getClient();
		CometDConnectionManager connectionManager = (CometDConnectionManager) client.getConnectionManager();
		// unsubscribe from the chat room topic
		connectionManager.unsubscribe(connectionManager.createSubscription(ChannelType.Chats, null, chatId.toString()));

		// Removal goes through the ChatManager feature registered on the client, not through this
		// instance directly.
		AbstractChatManager chatManager = (AbstractChatManager) client.getFeature(ChatManager.class);
		chatManager.removeRoom(chatId);
	}

	@Override
	public void sendMessage(ChatId chatId, String msg) {
		HashMap<String, Object> message = new HashMap<String, Object>();
		// The command carries the chat service id, the Chat command type, the ChatId object itself
		// and the text; nothing is added to the local room here.
		message.put("sid", Service2.Chat.getServiceId());
		message.put("tid", CommandType.Chat);
		message.put("id", chatId);
		message.put("txt", msg);
		((CometDConnectionManager) getClient().getConnectionManager()).sendUserServiceMessage(message);
	}

	@Override
	public void joinRoom(ChatId chatId) {
		CometDConnectionManager manager = (CometDConnectionManager) getClient().getConnectionManager();
		manager.subscribeWith(manager.createSubscription(ChannelType.Chats, null, chatId.toString()));
	}

}
