package com.dorvinex.chessapp.ui.conversation;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.pojo.ChatFIR;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.MessageConversation;
import com.dorvinex.chessapp.pojo.MessagePlayer;
import com.dorvinex.chessapp.pojo.VideoCallObj;
import com.dorvinex.chessmoves.model.Player;

import java.util.HashMap;
import java.util.Map;

public class ConversationManager {

    private static ConversationManager instance;

    private Player currentPlayer;
    private DatabaseReference conversationsRef;
    private DatabaseReference pendingMessagesRef;

    private ConversationListener listener;


    public interface VideoCallListener {
        void onVideoCall(VideoCallObj call);
        void onCallEnded();
    }

    private ValueEventListener listenerRegistration;
    ValueEventListener valueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            handleSnapshot(dataSnapshot);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    public static LocalChallenge buildChallenge(Player player, Player opponent) {
        LocalChallenge challenge = new LocalChallenge();
        LocalPlayer p1 = ChallengeHelper.createLocalPlayer(player);
        LocalPlayer p2 = ChallengeHelper.createLocalPlayer(opponent);
        challenge.p1 = p1;
        challenge.p2 = p2;
        return challenge;
    }

    public interface ConversationListener {
        void onConversations(Map<String, MessageConversation> map);
    }

    public static ConversationManager getInstance() {
        if (instance == null) {
            instance = new ConversationManager();
        }
        return instance;
    }

    private void handleSnapshot(DataSnapshot snapshot) {
        Map<String, MessageConversation> chatList = new HashMap<>();
        // Only entries holding a chat message are conversations; keyed by chat id
        for (DataSnapshot s : snapshot.getChildren()) {
            if (s.hasChild("chatMsg")) {
                MessageConversation msgConv = s.getValue(MessageConversation.class);
                chatList.put(s.getKey(), msgConv);
            }
        }
        if (listener != null) {
            listener.onConversations(chatList);
        }
    }

    private void subscribeConversations() {
        conversationsRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("conversation")
                .child(currentPlayer.getPlayerId());

        listenerRegistration = conversationsRef
                .orderByChild("messageTime")
                .addValueEventListener(valueListener);
    }

    public static void resetUnreadCount(String chatId, String playerId) {
        DatabaseReference ref = FirebaseDatabase.getInstance()
                .getReference()
                .child("conversation")
                .child(playerId)
                .child(chatId)
                .child("unreadMsgCnt");
        ref.setValue(0);
    }

    private void saveConversationPair(MessageConversation conv, MessageConversation convOpp, String playerId, String chatId) {
        final Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(currentPlayer.getPlayerId() + "/" + chatId, conv);
        childUpdates.put(playerId + "/" + chatId, convOpp);
        FirebaseDatabase.getInstance()
                .getReference()
                .child("conversation")
                .updateChildren(childUpdates);
    }

    public void sendVideoCall(VideoCallObj call, String playerId) {
        FirebaseDatabase.getInstance()
                .getReference()
                .child("conversation")
                .child(playerId)
                .child("videocall")
                .setValue(call);
    }

    public void clearUnreadCount(String chatId) {
        DatabaseReference ref = FirebaseDatabase.getInstance()
                .getReference()
                .child("conversation")
                .child(currentPlayer.getPlayerId())
                .child(chatId)
                .child("unreadMsgCnt");

        ref.setValue(0);
    }

    public void start(Player player) {
        this.currentPlayer = player;
        player.setStatus(1);
        subscribeConversations();
    }

    public void stop() {
        this.listener = null;
        if (this.listenerRegistration != null) {
            conversationsRef.removeEventListener(valueListener);
        }
    }

    public void setListener(ConversationListener chatListener) {
        this.listener = chatListener;
    }

    public void sendMessage(final ChatFIR chat, final Player playerChat, final String chatId) {
        final MessageConversation conv = new MessageConversation();
        conv.setPlayer(MessagePlayer.getMessagePlayer(playerChat));
        conv.setChatMsg(chat);
        Map<String, String> time = ServerValue.TIMESTAMP;
        conv.setMessageTime(time);
        conv.setUnreadMsgCnt(0);

        final MessageConversation convOpp = new MessageConversation();
        convOpp.setPlayer(MessagePlayer.getMessagePlayer(currentPlayer));
        convOpp.setChatMsg(chat);
        convOpp.setMessageTime(time);

        // Read the recipient's unread counter once, increment it, then write both sides together
        pendingMessagesRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("conversation")
                .child(playerChat.getPlayerId())
                .child(chatId);
        pendingMessagesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Integer count = snapshot
                        .child("unreadMsgCnt")
                        .getValue(Integer.class);
                if (count != null) {
                    ++count;
                } else {
                    count = 1;
                }

                convOpp.setUnreadMsgCnt(count);
                saveConversationPair(conv, convOpp, playerChat.getPlayerId(), chatId);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
