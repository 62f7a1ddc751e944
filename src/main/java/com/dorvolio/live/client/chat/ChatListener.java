/*
 * Callback contract for chat events: room lists, messages, membership and moderation changes, chat
 * requests and their outcomes, voice keys, per-room user updates and server-coded failures.
 */
package com.dorvolio.live.client.chat;

import com.dorvolio.live.client.ClientListener;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.ServerMessageCode;

import java.util.Collection;
import java.util.Map;

public interface ChatListener extends ClientListener {

	void onModeratorChange(ChatRoom chatRoom, User2 user, User2 approver);

	void onChatRequestAccepted(ChatRoom chatRoom, User2 user);
	void onUsersBanned(ChatRoom chatRoom, Collection<ChatMessage> messages);
	void onRoomsList(Collection<? extends ChatRoom> rooms);
	void onChatRequestDeclined(ChatRoom chatRoom, User2 user);
	void onChatRequestCancelled(ChatRoom chatRoom, User2 user);
	void onUserUpdate(ChatRoom chatRoom, ChatUserInfo info);
	void onUserTimeout(ChatRoom chatRoom, User2 user, Long timeout);
	/**
	 * Boxed parameters such as requiredMembershipLevel may be null, and headInfo is passed
	 * separately from the member collection.
	 */
	void onRoomSettings(ChatRoom chatRoom, Integer requiredMembershipLevel, Collection<ChatUserInfo> userInfos, ChatUserInfo headInfo);
	void onUserStatus(ChatRoom chatRoom, ChatUserInfo info);
	void onChatFailed(ServerMessageCode code);
	void onMessage(ChatRoom chatRoom, ChatMessage message);
	void onChessGroupChange(ChatRoom chatRoom, User2 user, Boolean isChessGroupAdmin, String serverMessage);

	void onVoiceKeyReceived(ChatRoom chatRoom, ChatRole role, String key);
	void onUserRemoved(ChatRoom chatRoom, ChatUserInfo info);
	void onChatRequest(ChatRoom chatRoom, User2 from, User2 to, Collection<ChatUserInfo> members, ChatUserInfo headInfo);
	void onChatRemoved(ChatRoom chatRoom, User2 user);
	void onUserCounts(Map<String, Integer> counts);
	/**
	 * This is the only callback that returns a value. Each implementation reports a boolean back
	 * to whoever dispatches the room list.
	 */
	boolean onChatListReceived(Collection<? extends ChatRoom> rooms);
}
