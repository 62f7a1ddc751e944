/*
 * Receives chat events from the live client on behalf of a LiveSessionManager and reacts to only
 * two of them; every other listener method has an empty body. A user-status event records that
 * room's chat id as the manager's current chat channel, and an incoming message is passed to the
 * manager's chat callback when one is set. The handler keeps no state besides the manager
 * reference, so it reads the callback from the manager on every message and picks up a callback
 * set later.
 */
package com.selmetec.chesscom.live;

import com.dorvolio.live.client.chat.ChatMessage;
import com.dorvolio.live.client.chat.ChatRole;
import com.dorvolio.live.client.chat.ChatRoom;
import com.dorvolio.live.client.chat.ChatUserInfo;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.ServerMessageCode;

import java.util.Collection;
import java.util.Map;

/**
 * Package-private. LiveSessionManager.connect creates a new instance on each call and registers it
 * for the ChatManager feature.
 */
class ChatEventHandler implements com.dorvolio.live.client.chat.ChatListener {

    private final LiveSessionManager manager;

    public ChatEventHandler(LiveSessionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onChatFailed(ServerMessageCode errorCode) {
    }

    @Override
    public void onRoomsList(Collection<? extends ChatRoom> rooms) {

    }

    @Override
    public void onChatRequest(ChatRoom roomName, User2 newModerator, User2 whoJoined,
            Collection<ChatUserInfo> childRooms, ChatUserInfo chatUserInfo) {
    }

    @Override
    public void onChatRequestAccepted(ChatRoom chatId, User2 user2) {
    }

    @Override
    public void onChatRequestDeclined(ChatRoom chatId, User2 user2) {
    }

    @Override
    public void onUsersBanned(ChatRoom roomName, Collection<ChatMessage> messages) {

    }

    @Override
    public void onVoiceKeyReceived(ChatRoom roomName, ChatRole senderRole, String message) {

    }

    @Override
    public void onChatRemoved(ChatRoom roomName, User2 kickedBy) {

    }

    @Override
    public void onUserStatus(ChatRoom to, ChatUserInfo info) {
        // Overwrites the channel on every status event, so the manager keeps only the most recent
        // room's id. A null room throws NullPointerException here.
        manager.setChatChannel(to.getChatId());
    }

    @Override
    public void onUserTimeout(ChatRoom roomName, User2 user, Long timeout) {

    }

    @Override
    public void onModeratorChange(ChatRoom roomName, User2 prevModerator, User2 newModerator) {

    }

    @Override
    public void onChessGroupChange(ChatRoom roomName, User2 groupId, Boolean sponsored, String groupUrl) {

    }

    @Override
    public void onUserUpdate(ChatRoom roomName, ChatUserInfo chatUserInfo) {

    }

    @Override
    public boolean onChatListReceived(Collection<? extends ChatRoom> rooms) {
        // Reports false for any room list, empty or not.
        return false;
    }

    @Override
    public void onRoomSettings(ChatRoom roomName, Integer commandId, Collection<ChatUserInfo> childRooms,
            ChatUserInfo chatUserInfo) {

    }

    @Override
    public void onChatRequestCancelled(ChatRoom roomName, User2 user) {

    }

    @Override
    public void onUserRemoved(ChatRoom roomName, ChatUserInfo info) {

    }

    @Override
    public void onUserCounts(Map<String, Integer> courusersCounts) {

    }

    @Override
    public void onMessage(ChatRoom roomName, ChatMessage msg) {
        // Both null checks mean a message that arrives before setChatCallback is dropped without
        // error instead of throwing.
        if (manager != null && manager.chatCallback != null) {
            manager.chatCallback.onChatMessage2(roomName, msg);
        }
    }
}
