/*
 * Bundles one conversation's latest chat message, the other player and an unread-message count.
 * Plain getters and setters expose them with no checks, and toString prints all four for logs.
 */
package com.dorvinex.chessapp.pojo;

public class MessageConversation {

    ChatFIR chatMsg;
    MessagePlayer player;
    int unreadMsgCnt;
    /**
     * Typed as Object, so whatever value the data source supplies is stored as is. Callers must
     * check its runtime type before using it as a time.
     */
    Object messageTime;

    public ChatFIR getChatMsg() {
        return chatMsg;
    }

    public Object getMessageTime() {
        return messageTime;
    }

    public com.dorvinex.chessapp.pojo.MessagePlayer getPlayer() {
        return player;
    }

    public int getUnreadMsgCnt() {
        return unreadMsgCnt;
    }

    public void setChatMsg(ChatFIR chatMsg) {
        this.chatMsg = chatMsg;
    }

    public void setMessageTime(Object messageTime) {
        this.messageTime = messageTime;
    }

    public void setPlayer(com.dorvinex.chessapp.pojo.MessagePlayer player) {
        this.player = player;
    }

    public void setUnreadMsgCnt(int unreadMsgCnt) {
        this.unreadMsgCnt = unreadMsgCnt;
    }

    @Override
    public String toString() {
        return "MessageConversation{" +
                "chatMsg=" + chatMsg +
                ", player=" + player +
                ", unreadMsgCnt=" + unreadMsgCnt +
                ", messageTime=" + messageTime +
                '}';
    }
}
