package com.selmetec.chesscom.live;

import com.dorvolio.live.client.chat.b;

import java.util.Collection;
import java.util.Map;

class ChatEventHandler implements com.dorvolio.live.client.chat.c {

    private final LiveSessionManager manager;

    public ChatEventHandler(LiveSessionManager manager) {
        this.manager = manager;
    }

    @Override
    public void l0(com.dorvolio.live.common.c errorCode) {
    }

    @Override
    public void O(Collection<? extends b> rooms) {

    }

    @Override
    public void s1(b roomName, com.dorvolio.live.client.user.d newModerator, com.dorvolio.live.client.user.d whoJoined,
            Collection<com.dorvolio.live.client.chat.d> childRooms, com.dorvolio.live.client.chat.d chatUserInfo) {
    }

    @Override
    public void I0(b chatId, com.dorvolio.live.client.user.d user2) {
    }

    @Override
    public void X0(b chatId, com.dorvolio.live.client.user.d user2) {
    }

    @Override
    public void J0(b roomName, Collection<com.dorvolio.live.client.chat.e> messages) {

    }

    @Override
    public void r(b roomName, com.dorvolio.live.client.chat.f senderRole, String message) {

    }

    @Override
    public void a(b roomName, com.dorvolio.live.client.user.d kickedBy) {

    }

    @Override
    public void k0(b to, com.dorvolio.live.client.chat.d info) {
        // The room's identifier becomes the manager's current chat channel, which getChatChannel
        // returns. Each later call replaces the earlier value.
        manager.setChatChannel(to.a());
    }

    @Override
    public void d1(b roomName, com.dorvolio.live.client.user.d user, Long timeout) {

    }

    @Override
    public void D1(b roomName, com.dorvolio.live.client.user.d prevModerator, com.dorvolio.live.client.user.d newModerator) {

    }

    @Override
    public void o1(b roomName, com.dorvolio.live.client.user.d groupId, Boolean sponsored, String groupUrl) {

    }

    @Override
    public void c(b roomName, com.dorvolio.live.client.chat.d chatUserInfo) {

    }

    @Override
    public boolean z(Collection<? extends b> rooms) {
        // Returns false for every collection passed in, including an empty one.
        return false;
    }

    @Override
    public void h0(b roomName, Integer commandId, Collection<com.dorvolio.live.client.chat.d> childRooms,
            com.dorvolio.live.client.chat.d chatUserInfo) {

    }

    @Override
    public void v1(b roomName, com.dorvolio.live.client.user.d user) {

    }

    @Override
    public void r1(b roomName, com.dorvolio.live.client.chat.d info) {

    }

    @Override
    public void x1(Map<String, Integer> courusersCounts) {

    }

    @Override
    public void m1(b roomName, com.dorvolio.live.client.chat.e msg) {
        // Both checks are needed because the manager may be passed in as null and setChatCallback
        // may never run. Messages that arrive with no callback set are dropped, not queued.
        if (manager != null && manager.chatCallback != null) {
            manager.chatCallback.onChatMessage2(roomName, msg);
        }
    }
}
