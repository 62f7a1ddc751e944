/*
 * Routes incoming chat commands to typed handlers. Each handler reads fields from a decoded CometD
 * message map, resolves the room through the client's ChatManager and then notifies every
 * ChatListener the manager returns. A handler does nothing when no ChatManager feature is
 * registered. Several handlers withhold delivery for monitored rooms unless the current user is a
 * monitor. Several also swap a parsed user whose username matches the current user for the
 * client's own User2 object. Rooms are registered with the manager by the full-room, members and
 * member-status handlers.
 */
package com.dorvolio.live.client.chat.cometd;

import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.admin.cometd.AdminHandlers;
import com.dorvolio.live.client.chat.AbstractChatManager;
import com.dorvolio.live.client.chat.ChatListener;
import com.dorvolio.live.client.chat.ChatManager;
import com.dorvolio.live.client.chat.ChatMessage;
import com.dorvolio.live.client.chat.ChatRoom;
import com.dorvolio.live.client.chat.ChatUserInfo;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.BaseTypedHandler;
import com.dorvolio.live.client.cometd.handlers.MessageParsers;
import com.dorvolio.live.client.cometd.handlers.RouterBase;
import com.dorvolio.live.client.cometd.handlers.SingleEntityHandler;
import com.dorvolio.live.client.connection.cometd.ClientArea;
import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.client.game.GameManager;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.cometd.CometdUserParser;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.common.ServerFeature;
import com.dorvolio.live.common.chat.ChatId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CometDChatHandlers extends RouterBase {

	/**
	 * Creates handlers map with built-in handlers.
	 */
	@SuppressWarnings("unchecked")
	public CometDChatHandlers() {
		// One handler instance is passed per command type; the warn, mute, kick and ban handlers
		// come from AdminHandlers and are registered alongside the chat ones.
		super(new RoomListHandler(), new FullRoomHandler(),
                new MembersHandler(),
                new MemberStatusHandler(),
                new ChatHandler(), new DisableChatHandler(), new ChatArchiveHandler(),
                new RemoveTextHandler(), new RemoveTextArchiveHandler(),
                new PublicRoomInfoHandler(),
                new VulgarFilterHandler(),
                new AdminHandlers.WarnHandler(),
                new AdminHandlers.MuteHandler(),
                new AdminHandlers.KickHandler(),
                new AdminHandlers.BanHandler());
    }

    /**
     * Turns a decoded map of numeric keys and values into a TreeMap sorted by key. Values already
     * of type Long are kept; anything else is parsed from its toString, so a non-numeric entry
     * throws NumberFormatException. Entries with a null key or value are skipped. Null is returned
     * for a non-map input or when nothing usable remains. Example: {"5"=120, "2"="80", "7"=null}
     * yields {2=80, 5=120}.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static Map<Long, Long> parseLatencies(Object latencyMapO) {
        Map<Long, Long> latencyMap = null;

        if (latencyMapO != null && latencyMapO instanceof Map) {
            Map mapuncast = (Map)latencyMapO;
            latencyMap = new TreeMap<Long, Long>();

            for (Object o : mapuncast.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                Object keyuncast = entry.getKey();
                Object valueuncast = entry.getValue();

                if (keyuncast != null && valueuncast != null) {
                    Long key = keyuncast instanceof Long ? (Long)keyuncast : Long.parseLong(keyuncast.toString());
                    Long value = valueuncast instanceof Long ? (Long)valueuncast : Long.parseLong(valueuncast.toString());
                    latencyMap.put(key, value);
                }
            }

            // An empty result is reported as null, the same as when no map was sent.
            if (latencyMap.isEmpty()) {
                latencyMap = null;
            }
        }

        return latencyMap;
    }

    /**
     * Builds a per-area map whose values come from parseLatencies and can therefore be null. Keys
     * are cast to String and passed to ClientArea.parse. Unlike parseLatencies, an empty input map
     * gives an empty map, not null.
     */
    protected static Map<ClientArea, Map<Long, Long>> parseSplitLatencies(Object splitLatencyMapO) {
        Map<ClientArea, Map<Long, Long>> latencyMap = null;

        if (splitLatencyMapO != null && splitLatencyMapO instanceof Map) {
            Map mapuncast = (Map) splitLatencyMapO;
            // Places areas with isUs true before the others, then orders by getArea. Keys that
            // compare equal share one slot, so a later entry replaces an earlier one.
            latencyMap = new TreeMap<ClientArea, Map<Long, Long>>(new Comparator<ClientArea>() {
                @Override
                public int compare(ClientArea o1, ClientArea o2) {
                    if (o1.isUs() == o2.isUs()) {
                        return o1.getArea().compareTo(o2.getArea());
                    } else {
                        return o1.isUs() ? -1 : 1;
                    }
                }
            });

            for (Object o : mapuncast.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                latencyMap.put(ClientArea.parse((String) entry.getKey()), parseLatencies(entry.getValue()));
            }
        }

        return latencyMap;
    }


    /**
     * Handles the vulgar-filter command for a room and passes its enabled flag and reason to each
     * listener's onChessGroupChange.
     */
    protected static class VulgarFilterHandler extends BaseTypedHandler {
		public VulgarFilterHandler() {
			super(CommandType.VulgarFilter);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handle(String channel, Map message, CometDClientFacade clientFacade) {
			
			ChatManager manager = clientFacade.getFeature(ChatManager.class);
			if (manager != null) {
				String idString = (String) message.get("id");
                Map moderatorMap = (Map) message.get("by");
                Boolean enabled = (Boolean) message.get("enabled");
                String reason = (String) message.get("codemessage");

				ChatRoom room = manager.getRoom(ChatId.parse(idString));
				if (room != null) {
                    // The moderator defaults to the current user. It is parsed from "by" only when
                    // that map is present and its uid differs from the current username, so the
                    // client's own User2 object is reused for its own changes.
                    User2 moderator = clientFacade.getUser();

                    if (moderatorMap != null && !moderator.getUsername().equals(moderatorMap.get("uid"))) {
                        moderator = CometdUserParser.parseUser(moderatorMap);
                    }

                    for (ChatListener listener : manager.getFeatures()) {
						listener.onChessGroupChange(room, moderator, enabled, reason);
					}
				}
			}
		}
	}

	/**
	 * Collects per-room member counts keyed by room string for onUserCounts; nothing is sent when
	 * roommembercounts is absent.
	 */
	protected static class PublicRoomInfoHandler extends BaseTypedHandler {
		public PublicRoomInfoHandler() {
			super(CommandType.PublicRoomInfo);
		}

        @SuppressWarnings("unchecked")
		@Override
		public void handle(String channel, Map message, CometDClientFacade clientFacade) {

			ClientFeature manager = clientFacade.getFeature(ChatManager.class);
			if (manager != null) {
                Map counts = (Map) message.get("roommembercounts");
                if (counts != null) {
                    Map<String, Integer> roomCounts = new HashMap<String, Integer>();
                    for (Object o : counts.entrySet()) {
                        Map.Entry entry = (Map.Entry) o;
                        // Counts are cast to Long and narrowed with intValue, so a value of
                        // another type fails the cast.
                        Long count = (Long) entry.getValue();
                        roomCounts.put((String) entry.getKey(), count.intValue());
                    }
                    for (ChatListener listener : (Collection<ChatListener>) manager.getFeatures()) {
						listener.onUserCounts(roomCounts);
					}
				}
			}
		}
	}

	/**
	 * Both users are optional in the message. Listeners are called only when the room is known and
	 * "to" is present, so "from" can still reach them as null.
	 */
	protected static class RemoveTextArchiveHandler extends BaseTypedHandler {
		public RemoveTextArchiveHandler() {
			super(CommandType.RemoveTextArchive);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handle(String channel, Map message, CometDClientFacade clientFacade) {
			User2 currentUser = clientFacade.getUser();
			ChatManager manager = clientFacade.getFeature(ChatManager.class);
			if (manager != null) {
				String idString = (String) message.get("id");
				Map fromMap = (Map) message.get("from");
				Map toMap = (Map) message.get("to");

				ChatRoom room = manager.getRoom(ChatId.parse(idString));
				User2 fromM = null;
				if (fromMap != null) {
					fromM = CometdUserParser.parseUser(fromMap);
				}

				User2 toM = null;
				if (toMap != null) {
					toM = CometdUserParser.parseUser(toMap);
				}

				if (room != null && toM != null) {
					User2 from = fromM;
					// With fromM null this compares the username against null, which is false, so
					// from stays null.
					if (currentUser.getUsername().equals(fromM != null ? fromM.getUsername() : null)) {
						from = currentUser;
					}

					User2 to = toM;
					if (currentUser.getUsername().equals(toM.getUsername())) {
						to = currentUser;
					}

					for (ChatListener listener : manager.getFeatures()) {
						listener.onModeratorChange(room, from, to);
					}
				}
			}
		}
	}

	/**
	 * Requires a known room, a "from" user and a "txtid"; if any of them is missing, the command
	 * is dropped without notice.
	 */
	protected static class RemoveTextHandler extends BaseTypedHandler {
		public RemoveTextHandler() {
			super(CommandType.RemoveText);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handle(String channel, Map message, CometDClientFacade clientFacade) {
			User2 currentUser = clientFacade.getUser();
			ChatManager manager = clientFacade.getFeature(ChatManager.class);
			if (manager != null) {
				String idString = (String) message.get("id");
				Map fromMap = (Map) message.get("from");
				Long txtId = (Long) message.get("txtid");

				ChatRoom room = manager.getRoom(ChatId.parse(idString));
				User2 fromM = null;
				if (fromMap != null) {
					fromM = CometdUserParser.parseUser(fromMap);
				}

				if (room != null && fromM != null && txtId != null) {
					User2 by = fromM;
					if (currentUser.getUsername().equals(fromM.getUsername())) {
						by = currentUser;
					}

					for (ChatListener listener : manager.getFeatures()) {
						listener.onUserTimeout(room, by, txtId);
					}
				}
			}
		}
	}

	/**
	 * Delivers a room's stored messages. The vulgar flag is read once at message level and applied
	 * to every entry, with null counting as false.
	 */
	protected static class ChatArchiveHandler extends BaseTypedHandler {
		public ChatArchiveHandler() {
			super(CommandType.ChatArchive);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handle(String channel, Map message, CometDClientFacade clientFacade) {
			User2 currentUser = clientFacade.getUser();
			ChatManager manager = clientFacade.getFeature(ChatManager.class);
			if (manager != null) {
				String idString = (String) message.get("id");
				Object[] chatMessages = (Object[]) message.get("messages");

                ChatRoom room = manager.getRoom(ChatId.parse(idString));
                Boolean vulgar = (Boolean)message.get("vulgar");

				// The archive of a monitored room reaches only monitors.
				if (room != null && (!room.isMonitored() || currentUser.isMonitor())) {
					// LinkedList keeps the entries in the order the server sent them.
					List<ChatMessage> messages = new LinkedList<ChatMessage>();
					for (Object o : chatMessages) {
						Map entry = (Map) o;
						Long id = (Long) entry.get("txtid");

                        // dateTime is read as epoch milliseconds in a Long.
                        Date dateTime = new Date((Long)entry.get("dateTime"));
						User2 author = CometdUserParser.parseUser(entry.get("from"));

                        String messageString = (String) entry.get("txt");
                        Boolean chessGroupAdmin = (Boolean) entry.get("chessgroupadmin");
                        Boolean chessGroupMod = (Boolean) entry.get("chessgroupmod");

                        // Messages written by monitors are hidden from non-monitors, while the
                        // rest of the archive is still delivered.
                        if (!author.isMonitor() || currentUser.isMonitor()) {
                            ChatMessage chatMessage = new ChatMessage(id, dateTime, author, messageString, vulgar != null ? vulgar : false, chessGroupAdmin, chessGroupMod);
                            messages.add(chatMessage);
						}
					}
					// Listeners receive the filtered list, which is empty if every entry was
					// hidden.
					for (ChatListener listener : manager.getFeatures()) {
						listener.onUsersBanned(room, messages);
					}
				}
			}
		}
	}

	/**
	 * Reports a disabled chat for a user as a ChatUserInfo that holds only the chat id and that
	 * user; its other four fields are null.
	 */
	protected static class DisableChatHandler extends BaseTypedHandler {
		public DisableChatHandler() {
			super(CommandType.DisableChat);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handle(String channel, Map message, CometDClientFacade clientFacade) {
			User2 currentUser = clientFacade.getUser();
			ChatManager manager = clientFacade.getFeature(ChatManager.class);
			if (manager != null) {
				String idString = (String) message.get("id");
				ChatId chatId = ChatId.parse(idString);
				ChatRoom room = manager.getRoom(chatId);
				if (room != null && (!room.isMonitored() || currentUser.isMonitor())) {
					User2 fromM = CometdUserParser.parseUser(message.get("from"));
					User2 from = fromM;
					if (currentUser.getUsername().equals(from.getUsername())) {
						from = currentUser;
					}
					ChatUserInfo userInfo = new ChatUserInfo(chatId, from, null, null, null, null);
					for (ChatListener listener : manager.getFeatures()) {
						listener.onUserUpdate(room, userInfo);
					}
				}
			}
		}
	}

	/**
	 * Handles one live message. Unlike the archive, the room id and the vulgar flag sit inside the
	 * nested "message" map.
	 */
	protected static class ChatHandler extends BaseTypedHandler {
		public ChatHandler() {
			super(CommandType.Chat);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handle(String channel, Map message, CometDClientFacade clientFacade) {
			ChatManager manager = clientFacade.getFeature(ChatManager.class);
			if (manager != null) {
				Map entry = (Map) message.get("message");
				ChatRoom room = manager.getRoom(ChatId.parse((String) entry.get("id")));
				if (room != null) {
					String text = (String) entry.get("txt");
					Long id = (Long) entry.get("txtid");

                    Date dateTime = new Date((Long)entry.get("dateTime"));
					User2 author = CometdUserParser.parseUser(entry.get("from"));

                    Boolean vulgar = (Boolean) entry.get("vulgar");
                    Boolean chessGroupAdmin = (Boolean) entry.get("chessgroupadmin");
                    Boolean chessGroupMod = (Boolean) entry.get("chessgroupmod");

                    Object latencies = entry.get("latencies");
                    Object uslatencies = entry.get("uslatencies");
                    Object movelatencies = entry.get("movelatencies");
                    Object usmovelatencies = entry.get("usmovelatencies");
                    Object splitmovelatencies = entry.get("splitmovelatencies");

                    // All five latency fields are parsed before the visibility check, so a
                    // malformed value throws even when the message would not be delivered.
                    Map<Long, Long> latencyMap = parseLatencies(latencies);
                    Map<Long, Long> uslatencyMap = parseLatencies(uslatencies);
                    Map<Long, Long> movelatencyMap = parseLatencies(movelatencies);
                    Map<Long, Long> usmovelatencyMap = parseLatencies(usmovelatencies);
                    Map<ClientArea, Map<Long, Long>> areaMovelatencyMap = parseSplitLatencies(splitmovelatencies);

					// Same monitored-room rule as the archive, but with no filtering by author.
					if (!room.isMonitored() || clientFacade.getUser().isMonitor()) {
                        ChatMessage chatMessage = new ChatMessage(id, dateTime, author, text, vulgar != null ? vulgar : false, chessGroupAdmin, chessGroupMod, latencyMap, uslatencyMap, movelatencyMap, usmovelatencyMap, areaMovelatencyMap);
                        for (ChatListener listener : manager.getFeatures()) {
							listener.onMessage(room, chatMessage);
						}
					}
				}
			}
		}
	}

	/**
	 * Handles a members snapshot for a room and reports the total, the member list and the head to
	 * onRoomSettings.
	 */
	protected static class MembersHandler extends BaseTypedHandler {
		public MembersHandler() {
			super(CommandType.Members);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handle(String channel, Map message, CometDClientFacade clientFacade) {
			User2 currentUser = clientFacade.getUser();
			ChatManager manager = clientFacade.getFeature(ChatManager.class);
			if (manager != null) {
				Map entry = (Map) message.get("room");
				String roomStringId = (String) entry.get("id");
				Long count = (Long) entry.get("count");

				Object[] members = (Object[]) entry.get("livemembers");
				Object[] memberStatuses = (Object[]) entry.get("livememberstatuses");
				Object head = entry.get("head");

				User2 headM = null;
				if (head != null) {
					headM = CometdUserParser.parseUser(head);
				}

				User2 headFinal = headM;
				if (headFinal != null && headFinal.getUsername().equals(currentUser.getUsername())) {
					headFinal = currentUser;
				}

				ChatId chatId = ChatId.parse(roomStringId);
                ChatRoom room = manager.getRoom(chatId);
                // An unknown room is created here and registered with the manager. It is linked to
                // the game found by chatId.getPlayerId when a GameManager exists. A null chatId
                // leaves room null, and nothing is reported.
                if (room == null && chatId != null) {
                    ClientGame clientGame = null;
                    GameManager gameManager = clientFacade.getFeature(GameManager.class);
                    if (gameManager != null) {
                        clientGame = gameManager.getGame(chatId.getPlayerId());
                    }
					room = new ChatRoom(chatId, chatId.toString(), currentUser, clientGame);
					((AbstractChatManager) manager).addRoom(room);
				}

				if (room != null && (!room.isMonitored() || currentUser.isMonitor())) {
					List<ChatUserInfo> roomMembers = new ArrayList<ChatUserInfo>();
					// livemembers takes precedence over livememberstatuses when both are sent.
					// Each bare member is marked present, and its head flag is set only when a
					// head was sent; otherwise it is null.
					if (members != null) {
						for (Object memberO : members) {
							User2 memberM = CometdUserParser.parseUser(memberO);
							User2 member = memberM;
							if (currentUser.getUsername().equals(memberM.getUsername())) {
								member = currentUser;
							}
							Boolean isHead = null;
							if (headFinal != null) {
								isHead = member.getUsername().equals(headFinal.getUsername());
							}

							roomMembers.add(new ChatUserInfo(chatId, member, true, null, null, isHead));
						}
					} else if (memberStatuses != null) {
						for (Object statusO : memberStatuses) {
							roomMembers.add(ChatEntityParser.parseChatMember(statusO, clientFacade));
						}
					}

                    ChatUserInfo headInfo = null;
                    if (headFinal != null) {
                        headInfo = new ChatUserInfo(chatId, headFinal, true, false, false, true);
                    }

                    // Falls back to the list size when count is missing; for example, three
                    // livemembers and no count give 3.
                    int totalMembers = count != null ? count.intValue() : roomMembers.size();
                    for (ChatListener listener : manager.getFeatures()) {
                        listener.onRoomSettings(room, totalMembers, roomMembers, headInfo);
                    }
				}
			}
		}
	}

	/**
	 * Applies one member joining or leaving a room, including the current user's own membership.
	 */
	protected static class MemberStatusHandler extends BaseTypedHandler {
		public MemberStatusHandler() {
			super(CommandType.MemberStatus);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handle(String channel, Map message, CometDClientFacade clientFacade) {
			AbstractChatManager manager = (AbstractChatManager) clientFacade.getFeature(ChatManager.class);
			User2 currentUser = clientFacade.getUser();
			if (manager != null) {
				ChatUserInfo userInfo = ChatEntityParser.parseChatMember(message.get("member"), clientFacade);

                ChatId chatId = userInfo.getChatId();
                String username = userInfo.getUsername();

                ChatRoom room = manager.getRoom(chatId);
				// A room built here is not registered unless the member is the current user and is
				// present.
				if (room == null) {
                    ClientGame clientGame = null;
                    GameManager gameManager = clientFacade.getFeature(GameManager.class);
                    if (gameManager != null) {
                        clientGame = gameManager.getGame(chatId.getPlayerId());
                    }
                    room = new ChatRoom(chatId, chatId.toString(), currentUser, clientGame);
				}

                if (userInfo.isPresent()) {
                    // The current user's own status drives registration: present adds the room,
                    // absent removes it by chat id.
                    if (currentUser.getUsername().equals(username)) {
                        manager.addRoom(room);
                    }
                    if (!room.isMonitored() || currentUser.isMonitor()) {
                        for (ChatListener listener : manager.getFeatures()) {
                            listener.onUserStatus(room, userInfo);
                        }
                    }
                } else {
                    if (currentUser.getUsername().equals(username)) {
                        manager.removeRoom(room.getChatId());
                    }
                    if (!room.isMonitored() || currentUser.isMonitor()) {
                        for (ChatListener listener : manager.getFeatures()) {
                            listener.onUserRemoved(room, userInfo);
                        }
                    }
                }
			}
		}
	}

	/**
	 * Parses the "room" field with CHAT_MESSAGE_PARSER and adds the room only if isAvailableTo
	 * accepts this client.
	 */
	protected static class FullRoomHandler extends SingleEntityHandler<ChatRoom> {
		public FullRoomHandler() {
			super(CommandType.FullRoom, "room", MessageParsers.CHAT_MESSAGE_PARSER);
		}

		@Override
		protected void onEntity(String channel, ChatRoom room, CometDClientFacade clientFacade) {
			AbstractChatManager manager = (AbstractChatManager) clientFacade.getFeature(ChatManager.class);
            if (manager != null) {
                if (room.isAvailableTo(clientFacade)) {
                    manager.addRoom(room);
                }
            }
        }
	}

	/**
	 * Publishes the room list, but only when the server advertised public chats or chess groups.
	 */
	protected static class RoomListHandler extends ArrayEntityParser<ChatRoom> {

		public RoomListHandler() {
			super(CommandType.RoomList, "rooms");
		}

        @Override
        public void handle(String channel, Map message, CometDClientFacade clientFacade) {
            Set<ServerFeature> features = clientFacade.getConnectionManager().getAttributeKeys();
            if (!features.contains(ServerFeature.PublicChats) && !features.contains(ServerFeature.ChessGroups)) {
                return;
            }

            ChatManager manager = clientFacade.getFeature(ChatManager.class);
            if (manager != null) {
                List<ChatRoom> rooms = parseEntities(channel, message, clientFacade);
                if (rooms != null) {
                    // Iterator.remove drops monitored rooms for non-monitors during the loop
                    // without a ConcurrentModificationException. Monitors instead join each
                    // monitored room, and the room stays in the list.
                    for (Iterator<ChatRoom> iterator = rooms.iterator(); iterator.hasNext(); ) {
                        ChatRoom room = iterator.next();
                        if (room.isMonitored()) {
                            if (clientFacade.getUser().isMonitor()) {
                                manager.joinRoom(room.getChatId());
                            } else {
                                iterator.remove();
                            }
                        }
                    }
                    for (ChatListener listener : manager.getFeatures()) {
                        listener.onRoomsList(rooms);
                    }
                }
            }
        }

		@Override
		public ChatRoom parse(Object entry, CometDClientFacade clientFacade) {
			// Each array entry is turned into a room by ChatEntityParser.parseChat.
			return ChatEntityParser.parseChat(entry, clientFacade);
		}
	}
}
