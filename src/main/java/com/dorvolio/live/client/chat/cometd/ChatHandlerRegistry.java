/*
 * Routes incoming CometD chat commands to typed handlers, one per CommandType, all handed to the
 * RouterBase superclass by the constructor. Room payloads are parsed through MessageParsers and
 * ChatEntityParser, and the resulting rooms are joined through the ChatManager feature, which is
 * looked up on the facade for every message. The request, accept, decline, cancel and remove
 * events share a base class. That base parses the from, to, head and live-member users into User2
 * and ChatUserInfo objects before calling a subclass hook. Most handlers then fan the result out
 * to each ChatListener from ChatManager.getFeatures(), and most do nothing when no ChatManager is
 * registered.
 */
package com.dorvolio.live.client.chat.cometd;

import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.chat.ChatListener;
import com.dorvolio.live.client.chat.ChatManager;
import com.dorvolio.live.client.chat.ChatRole;
import com.dorvolio.live.client.chat.ChatRoom;
import com.dorvolio.live.client.chat.ChatUserInfo;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.BaseTypedHandler;
import com.dorvolio.live.client.cometd.handlers.MessageParsers;
import com.dorvolio.live.client.cometd.handlers.RouterBase;
import com.dorvolio.live.client.cometd.handlers.SingleEntityHandler;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.cometd.CometdUserParser;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.common.ServerMessageCode;
import com.dorvolio.live.common.chat.ChatId;
import com.dorvolio.live.tools.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatHandlerRegistry extends RouterBase {

    /**
     * Registers one instance of each of the eleven concrete handler classes defined below.
     */
    public ChatHandlerRegistry() {
        super(new RoomHandler(),
                new RoomListHandler(),
                new ChatFailHandler(),
                new ChatRequestHandler(),
                new CancelChatRequestHandler(),
                new ChatRsvpHandler(),
                new ChatRemoveHandler(),
                new VoiceKeyHandler(),
                new ChatRequestAcceptHandler(),
                new ChatRequestDeclineHandler(),
                new ChatRequestCancelHandler());
    }

    /**
     * Rooms are removed through the iterator, which avoids ConcurrentModificationException during
     * the loop. The collection passed in must therefore support Iterator.remove.
     */
    private static void removeUnavailableRooms(Collection<ChatRoom> chats, CometDClientFacade facade) {
        for (Iterator<ChatRoom> it = chats.iterator(); it.hasNext();) {
            if (!it.next().isAvailableTo(facade)) {
                it.remove();
            }
        }
    }


    ///////////////////////////////////// CHAT COMMANDS /////////////////////////////////////////////////////////

    protected static class RoomHandler extends SingleEntityHandler<ChatRoom> {

        public RoomHandler() {
            // The single "room" entity is parsed by the shared CHAT_MESSAGE_PARSER before onEntity
            // is called.
            super(CommandType.Room, "room", MessageParsers.CHAT_MESSAGE_PARSER);
        }

        @Override
        protected void onEntity(String type, ChatRoom chat, CometDClientFacade facade) {
            // A room the user may not access is dropped without notice. chatManager is not
            // null-checked on this path, so joining needs the ChatManager feature to be present.
            if (chat.isAvailableTo(facade)) {
                ChatManager chatManager = facade.getFeature(ChatManager.class);
                chatManager.joinRoom(chat.getChatId());
            }
        }
    }

    protected static class RoomListHandler extends ArrayEntityParser<ChatRoom> {

        public RoomListHandler() {
            super(CommandType.RoomList, "rooms");
        }

        /**
         * Listeners get the first say. handled accumulates with |=, so every listener is called
         * even after one returns true. If any returns true, the availability filter is skipped and
         * every received room is joined; for example, listeners returning false then true give
         * handled true. If none claims the list, inaccessible rooms are removed before joining.
         */
        @Override
        public void handle(String type, Map parent, CometDClientFacade facade) {
            ChatManager chatManager = facade.getFeature(ChatManager.class);
            if (chatManager != null) {
                List<ChatRoom> rooms = parseEntities(type, parent, facade);
                // A null list leaves nothing to offer listeners or join.
                if (rooms != null) {
                    boolean handled = false;
                    for (ChatListener l : chatManager.getFeatures()) {
                        handled |= l.onChatListReceived(rooms);
                    }

                    if (!handled) {
                        removeUnavailableRooms(rooms, facade);
                    }

                    for (ChatRoom room : rooms) {
                        chatManager.joinRoom(room.getChatId());
                    }
                }
            }
        }

        /**
         * Each element of the "rooms" array is converted by ChatEntityParser.parseChat.
         */
        @Override
        public ChatRoom parse(Object _room, CometDClientFacade facade) {
            return ChatEntityParser.parseChat(_room, facade);
        }
    }

    protected static class ChatFailHandler extends BaseTypedHandler {
        public ChatFailHandler() {
            super(CommandType.ChatFail);
        }

        @Override
        public void handle(String type, Map parent, CometDClientFacade facade) {
            ChatManager chatManager = facade.getFeature(ChatManager.class);
            Collection<ChatListener> chatListeners = chatManager != null ? chatManager.getFeatures() : null;

            // Returns before the code is parsed, so a failure arriving without a ChatManager or
            // without listeners is ignored.
            if (chatListeners == null || chatListeners.isEmpty())
                return;

            ServerMessageCode code = parseCodeMessage(parent, facade);
            for (ChatListener listener : chatListeners) {
                listener.onChatFailed(code);
            }
        }
    }

    protected static abstract class ChatEventHandler extends BaseTypedHandler {

        protected ChatEventHandler(CommandType cmd) {
            super(cmd);
        }

        /**
         * Extracts the fields common to all chat events and then delegates to handleEvent. from,
         * to and head are optional and parsed only when present, while id is required.
         */
        @Override
        public void handle(String type, Map parent, CometDClientFacade facade) {
            Object _from = parent.get("from");
            Object _to = parent.get("to");

            String id = (String) parent.get("id");
            Boolean rsvp = (Boolean) parent.get("rsvp");
            // livemembers must arrive as an Object[]; any other collection type makes this cast
            // throw ClassCastException.
            Object[] _livemembers = (Object[]) parent.get("livemembers");
            Object _head = parent.get("head");

            User2 head = null;
            if (_head != null) {
                head = CometdUserParser.parseUser(_head);
            }
            User2 fromUser = _from != null ? CometdUserParser.parseUser(_from) : null;
            User2 toUser = _to != null ? CometdUserParser.parseUser(_to) : null;

            Assert.assertNotNull(id);
            ChatId chatId = ChatId.parse(id);

            // The room handed to subclasses carries only its id, with no name or settings.
            ChatRoom room = new ChatRoom(chatId);
            List<ChatUserInfo> members = new ArrayList<ChatUserInfo>();
            if (_livemembers != null) {
                for (Object _mem : _livemembers) {
                    User2 mem = CometdUserParser.parseUser(_mem);
                    // isHead is true or false only when a head user exists, and null otherwise.
                    // For example, with head A and members A and B, the flags are true for A and
                    // false for B.
                    Boolean isHead = head != null ? mem.getUsername().equals(head.getUsername()) : null;
                    members.add(new ChatUserInfo(chatId, mem, null, null, null, isHead));
                }
            }

            // The head is also passed on its own as a ChatUserInfo flagged as head, or as null
            // when the message has none.
            handleEvent(parent, facade, fromUser, toUser, room, rsvp, members,
                    head != null ? new ChatUserInfo(chatId, head, null, null, null, true) : null);
        }

        protected abstract void handleEvent(Map parent, CometDClientFacade facade, User2 from, User2 to,
                                            ChatRoom room, Boolean rsvp, List<ChatUserInfo> members,
                                            ChatUserInfo headUser);
    }

    protected static class ChatRsvpHandler extends ChatEventHandler {

        public ChatRsvpHandler() {
            super(CommandType.ChatRsvp);
        }

        /**
         * The event is parsed by the base class, but this hook produces no callback.
         */
        @Override
        protected void handleEvent(Map parent, CometDClientFacade facade, User2 from, User2 to,
                                   ChatRoom room, Boolean rsvp, List<ChatUserInfo> members, ChatUserInfo headUser) {
        }
    }

    protected static class ChatRequestCancelHandler extends ChatEventHandler {
        public ChatRequestCancelHandler() {
            super(CommandType.ChatRequestCancel);
        }

        @Override
        protected void handleEvent(Map parent, CometDClientFacade facade, User2 from, User2 to,
                                   ChatRoom room, Boolean rsvp, List<ChatUserInfo> members, ChatUserInfo headUser) {
            // Each listener receives the id-only room and the sender. The recipient, live members
            // and head are not forwarded.
            ChatManager chatManager = facade.getFeature(ChatManager.class);
            if (chatManager != null) {
                for (ChatListener l : (Collection<ChatListener>) chatManager.getFeatures()) {
                    l.onChatRequestCancelled(room, from);
                }
            }
        }
    }

    protected static class ChatRequestDeclineHandler extends ChatEventHandler {
        public ChatRequestDeclineHandler() {
            super(CommandType.ChatRequestDecline);
        }

        @Override
        protected void handleEvent(Map parent, CometDClientFacade facade, User2 from, User2 to,
                                   ChatRoom room, Boolean rsvp, List<ChatUserInfo> members, ChatUserInfo headUser) {
            // Forwards only the room and the sender to each listener.
            ChatManager chatManager = facade.getFeature(ChatManager.class);
            if (chatManager != null) {
                for (ChatListener l : (Collection<ChatListener>) chatManager.getFeatures()) {
                    l.onChatRequestDeclined(room, from);
                }
            }
        }
    }

    protected static class ChatRequestAcceptHandler extends ChatEventHandler {
        public ChatRequestAcceptHandler() {
            super(CommandType.ChatRequestAccept);
        }

        @Override
        protected void handleEvent(Map parent, CometDClientFacade facade, User2 from, User2 to,
                                   ChatRoom room, Boolean rsvp, List<ChatUserInfo> members, ChatUserInfo headUser) {
            // Forwards only the room and the sender to each listener.
            ChatManager chatManager = facade.getFeature(ChatManager.class);
            if (chatManager != null) {
                for (ChatListener l : (Collection<ChatListener>) chatManager.getFeatures()) {
                    l.onChatRequestAccepted(room, from);
                }
            }
        }
    }

    protected static class CancelChatRequestHandler extends ChatEventHandler {
        public CancelChatRequestHandler() {
            super(CommandType.CancelChatRequest);
        }

        /**
         * The message is still fully parsed by the base class before being ignored here.
         */
        @Override
        protected void handleEvent(Map parent, CometDClientFacade facade, User2 from, User2 to,
                                   ChatRoom room, Boolean rsvp, List<ChatUserInfo> members, ChatUserInfo headUser) {
            // do nothing
        }
    }

    protected static class ChatRequestHandler extends ChatEventHandler {
        public ChatRequestHandler() {
            super(CommandType.ChatRequest);
        }

        @Override
        protected void handleEvent(Map parent, CometDClientFacade facade, User2 from, User2 to,
                                   ChatRoom room, Boolean rsvp, List<ChatUserInfo> members, ChatUserInfo headUser) {
            // The only event that forwards the recipient, the live member list and the head to
            // listeners.
            ChatManager chatManager = facade.getFeature(ChatManager.class);
            if (chatManager != null) {
                for (ChatListener l : (Collection<ChatListener>) chatManager.getFeatures()) {
                    l.onChatRequest(room, from, to, members, headUser);
                }
            }
        }
    }

    protected static class ChatRemoveHandler extends ChatEventHandler {
        public ChatRemoveHandler() {
            super(CommandType.ChatRemove);
        }

        @Override
        protected void handleEvent(Map parent, CometDClientFacade facade, User2 from, User2 to,
                                   ChatRoom room, Boolean rsvp, List<ChatUserInfo> members, ChatUserInfo headUser) {
            // Listeners learn which room was removed and who sent the removal.
            ChatManager chatManager = (ChatManager) facade.getFeature(ChatManager.class);
            if (chatManager != null) {
                for (ChatListener l : (Collection<ChatListener>) chatManager.getFeatures()) {
                    l.onChatRemoved(room, from);
                }
            }
        }
    }

    protected static class VoiceKeyHandler extends BaseTypedHandler {
        public VoiceKeyHandler() {
            super(CommandType.VoiceKey);
        }

        @Override
        public void handle(String type, Map parent, CometDClientFacade facade) {
            ChatManager chatManager = facade.getFeature(ChatManager.class);
            if (chatManager != null) {
                // Once a ChatManager exists, the vkey map is required: without it, vKey.get throws
                // NullPointerException.
                Map vKey = (Map) parent.get("vkey");
                String roomId = (String) vKey.get("id");
                String _role = (String) vKey.get("role");
                String key = (String) vKey.get("key");
                ChatId chatId = ChatId.parse(roomId);
                ChatRoom room = chatManager.getRoom(chatId);
                // For a room not known to the manager, a placeholder holding only the id is built
                // so listeners still receive the key. This code does not add the placeholder to
                // the manager.
                if (room == null) {
                    ClientConstants.logger.warn("Chat is not entered, creating a fictive one: " + facade.getUsername()
                            + ", roomId=" + roomId);
                    room = new ChatRoom(chatId);
                }
                // The role string from the message is mapped through ChatRole.fromCode before
                // being passed to every listener along with the key.
                ChatRole role = ChatRole.fromCode(_role);
                for (ChatListener l : chatManager.getFeatures()) {
                    l.onVoiceKeyReceived(room, role, key);
                }
            }
        }
    }

}
