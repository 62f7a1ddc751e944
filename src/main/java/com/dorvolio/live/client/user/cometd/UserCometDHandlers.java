/*
 * Routes the server's user-related messages to small handlers, each built for one CommandType,
 * which read fields from the message map and pass the results either to the client facade or to
 * the listeners of a client feature. RoutingHandler receives the full handler list from the
 * constructor. Most handlers look up a feature by class through client.getFeature and drop the
 * message when it is absent. Otherwise they convert raw entries with CometdUserParser or
 * CometDChessGroupMapper and give the same result to every listener in feature.getFeatures(). The
 * relation failure handlers share RelationResultHandler, which decodes one message code and lets
 * each subclass choose the listener callback.
 */
package com.dorvolio.live.client.user.cometd;

import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.admin.cometd.AdminEventParser;
import com.dorvolio.live.client.admin.cometd.AdminHandlers;
import com.dorvolio.live.client.chessgroup.ChessGroup;
import com.dorvolio.live.client.chessgroup.ChessGroupListener;
import com.dorvolio.live.client.chessgroup.ChessGroupSubscriber;
import com.dorvolio.live.client.chessgroup.cometd.CometDChessGroupMapper;
import com.dorvolio.live.client.cometd.ChannelType;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.BaseTypedHandler;
import com.dorvolio.live.client.cometd.handlers.RoutingHandler;
import com.dorvolio.live.client.connection.cometd.CometDConnectionSettings;
import com.dorvolio.live.client.connection.ConnectionMessage;
import com.dorvolio.live.client.connection.SubscriptionManager;
import com.dorvolio.live.client.connection.cometd.ChannelDefinition;
import com.dorvolio.live.client.connection.cometd.CometDConnectionManager;
import com.dorvolio.live.client.connection.cometd.CometDConnectionSettings;
import com.dorvolio.live.client.follow.FollowListener;
import com.dorvolio.live.client.follow.FollowManager;
import com.dorvolio.live.client.relation.RelationContainer;
import com.dorvolio.live.client.relation.RelationListener;
import com.dorvolio.live.client.server.ServerCountsListenable;
import com.dorvolio.live.client.server.ServerCountsListener;
import com.dorvolio.live.client.server.ServerStats;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.UserBatchListener;
import com.dorvolio.live.client.user.UserManager;
import com.dorvolio.live.client.user.UserProfile;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.common.ServerMessageCode;
import com.dorvolio.live.tools.StringSets;
import com.dorvolio.live.tools.log.Log2;
import com.dorvolio.live.tools.log.Logger2;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UserCometDHandlers extends RoutingHandler {

    /**
     * Every handler instance is created once here and then shared by this router for all messages
     * it dispatches. A new command therefore needs both a handler class and an entry in this list.
     */
    public UserCometDHandlers() {
        super(
                new UserHandler(),
                new LagInfoHandler(),
                new UserListHandler(),
                new RecentOpponentsHandler(),
                new ComputerPlayersHandler(),
                new ReenterHandler(),
                new AdminHandlers.WarnHandler(),
                new AdminHandlers.MuteHandler(),

                new NestedAdminForwardHandler(),
                new AdminForwardHandler(),
		        new AdminHandlers.SuspectHandler(),

                new FriendStatusHandler(),
				new FriendListHandler(),
                new RequestFriendHandler(),
                new FriendRequestFailHandler(),
                new DeleteFriendHandler(),
                new DeleteFriendFailHandler(),
                new AcceptFriendRequestHandler(),
                new AcceptFriendRequestFailHandler(),
                new DeclineFriendRequestHandler(),
                new DeclineFriendRequestFailHandler(),
                new CancelFriendRequestHandler(),
                new CancelFriendRequestFailHandler(),
				new FollowHandler(),
				new UnfollowHandler(),
				new FollowedUserListHandler(),
		        new SubscribeHandler(),

		        new ChessGroupListHandler(),
				new ServerInfoHandler(),
		        new OfflineFriendListHandler()
        );
    }

    /**
     * Parses the whole message map into an admin event with AdminEventParser and hands it to the
     * client. Both forwarding handlers below use it, so a change here affects ban-typed and
     * kick-typed messages alike.
     */
    protected static void applyAdminInfo(Map data, CometDClientFacade client) {
        client.notifyAdminMessage(AdminEventParser.parse(data));
    }

    /**
     * Keeps whatever BanHandler's construction sets up, but replaces its handle method. Messages
     * reaching this handler are only forwarded through applyAdminInfo, and BanHandler's own handle
     * body never runs.
     */
    protected static class AdminForwardHandler extends AdminHandlers.BanHandler {
        @Override
        public void handle(String channel, Map data, CometDClientFacade client) {
            applyAdminInfo(data, client);
        }
    }

    /**
     * Same pattern as AdminForwardHandler, built on KickHandler: construction is inherited,
     * handling is replaced by forwarding the parsed admin event.
     */
    protected static class NestedAdminForwardHandler extends AdminHandlers.KickHandler {
        @Override
        public void handle(String channel, Map data, CometDClientFacade client) {
            applyAdminInfo(data, client);
        }
    }

    /**
     * Ignores the channel and payload entirely; receiving the command is itself the signal for the
     * client to re-enter.
     */
    protected static class ReenterHandler extends BaseTypedHandler {
        public ReenterHandler() {
            super(CommandType.Reenter);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade client) {
            client.reenter();
        }
    }

    /**
     * Converts the "computers" array into users, keeping the array's order, and reports them as
     * added users. The payload must contain the array, because a missing key yields null and the
     * loop then throws NullPointerException.
     */
    protected static class ComputerPlayersHandler extends BaseTypedHandler {
        public ComputerPlayersHandler() {
            super(CommandType.ComputerPlayers);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade client) {
            // With no UserManager feature registered, nothing is parsed and the message has no
            // effect.
            ClientFeature feature = client.getFeature(UserManager.class);
            if (feature != null) {
                Object[] computers = (Object[]) data.get("computers");
                List<User2> computersList = new LinkedList<User2>();
                for (Object computer : computers) {
                    computersList.add(CometdUserParser.parseUser(computer));
                }
                // The unchecked cast assumes every element of getFeatures() is a
                // UserBatchListener; any other element type fails with ClassCastException inside
                // the loop. All listeners receive the same list instance, so a listener that
                // changes the list also changes what later listeners see.
                for (UserBatchListener listener : (Collection<UserBatchListener>) feature.getFeatures()) {
                    listener.onUsersAdded(computersList);
                }
            }
        }
    }

    /**
     * Works exactly like ComputerPlayersHandler but reads the "opponents" array. Listeners
     * therefore get onUsersAdded and cannot tell recent opponents from computer players by the
     * callback alone.
     */
    protected static class RecentOpponentsHandler extends BaseTypedHandler {
        public RecentOpponentsHandler() {
            super(CommandType.RecentOpponents);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade client) {
            ClientFeature feature = client.getFeature(UserManager.class);
            if (feature != null) {
                Object[] opponents = (Object[]) data.get("opponents");
                List<User2> opponentsList = new LinkedList<User2>();
                for (Object opponent : opponents) {
                    opponentsList.add(CometdUserParser.parseUser(opponent));
                }
                for (UserBatchListener listener : (Collection<UserBatchListener>) feature.getFeatures()) {
                    listener.onUsersAdded(opponentsList);
                }
            }
        }
    }

    /**
     * Builds ChessGroup objects from the "chessgroups" array and passes them on together with the
     * "pattern" value. The pattern is passed through unchecked and is null when the key is
     * missing.
     */
    protected static class ChessGroupListHandler extends BaseTypedHandler {
        public ChessGroupListHandler() {
            super(CommandType.ChessGroupList);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade client) {
            ClientFeature feature = client.getFeature(ChessGroupSubscriber.class);
            if (feature != null) {
                String pattern = (String) data.get("pattern");
                Object[] groups = (Object[]) data.get("chessgroups");
                List<ChessGroup> groupsList = new LinkedList<ChessGroup>();
                for (Object group : groups) {
                    groupsList.add(CometDChessGroupMapper.fromMap(group));
                }
                for (ChessGroupListener listener : (Collection<ChessGroupListener>) feature.getFeatures()) {
                    listener.onGroupList(pattern, groupsList);
                }
            }
        }
    }

    /**
     * Unlike the added-users handlers, this one reports through onUsersByGroup together with the
     * "pattern" string. Listeners can use that pattern to match the list to the query that
     * produced it.
     */
    protected static class UserListHandler extends BaseTypedHandler {
        public UserListHandler() {
            super(CommandType.UserList);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade client) {
            ClientFeature feature = client.getFeature(UserManager.class);
            if (feature != null) {
                String pattern = (String) data.get("pattern");
                Object[] users = (Object[]) data.get("users");
                List<User2> usersList = new LinkedList<User2>();
                for (Object u : users) {
                    usersList.add(CometdUserParser.parseUser(u));
                }
                for (UserBatchListener listener : (Collection<UserBatchListener>) feature.getFeatures()) {
                    listener.onUsersByGroup(pattern, usersList);
                }
            }
        }
    }

	/**
	 * Reports one user's lag, reading the user from "user" and the milliseconds from "lagms". The
	 * cast to Long means the value must arrive as a Long or be absent, in which case listeners get
	 * null. ServerInfoHandler instead reads through Number.
	 */
	protected static class LagInfoHandler extends BaseTypedHandler {
		public LagInfoHandler() {
			super(CommandType.LagInfo);
		}

		@Override
		public void handle(String channel, Map data, CometDClientFacade client) {
			ClientFeature feature = client.getFeature(UserManager.class);
			if (feature != null) {
				Object userMap = data.get("user");
				Object lagInfoMs = data.get("lagms");
				User2 user = CometdUserParser.parseUser(userMap);
				Long lag = (Long) lagInfoMs;
				for (UserBatchListener listener : (Collection<UserBatchListener>) feature.getFeatures()) {
					listener.onUserChanged(user, lag);
				}
			}
		}

    }

    /**
     * Handles the user's own record. Profile settings and server stats are parsed from the same
     * map as the user, and all three are ready before the client is notified.
     */
    protected static class UserHandler extends BaseTypedHandler {
        public UserHandler() {
            super(CommandType.User);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade client) {
            Object userMap = data.get("user");
            // The parsed user is copied into the client's existing user object rather than
            // replacing it. This happens before notifyUserUpdated, so the user is already current
            // when that callback runs.
            client.getUser().copyFrom(CometdUserParser.parseUser(userMap));
            UserProfile userProfile = CometdUserParser.parseUserSettings(data, client);
            ServerStats serverStats = com.dorvolio.live.client.server.cometd.ServerStatsParser.parse(data, client);

            Logger2 logger = ClientConstants.logger;
            // The check skips the map lookup and string building when info logging is off. When it
            // is on, the build is logged only if the payload includes it.
            if (logger.isInfoEnabled()) {
                Object build = data.get("build");
                if (build != null) {
                    logger.info("Server build: " + build);
                }
            }

            client.notifyUserUpdated(userProfile, serverStats);
        }
    }

	/**
	 * Parses the "users" array into the list of followed users and passes the same list to every
	 * FollowListener. Nothing happens when no FollowManager feature is registered.
	 */
	protected static class FollowedUserListHandler extends BaseTypedHandler {
		public FollowedUserListHandler() {
			super(CommandType.FollowedUserList);
		}

		@Override
		public void handle(String channel, Map data, CometDClientFacade client) {
			ClientFeature feature = client.getFeature(FollowManager.class);
			if (feature != null) {
				Object[] users = (Object[]) data.get("users");
				List<User2> usersList = new LinkedList<User2>();
				for (Object u : users) {
					usersList.add(CometdUserParser.parseUser(u));
				}
				for (FollowListener listener : (Collection<FollowListener>) feature.getFeatures()) {
					listener.onFollowedUsersReceived(usersList);
				}
			}
		}
	}

	/**
	 * Handles server-side subscription notices. Each reported channel is registered with the
	 * connection manager and, if settings are available, is turned into a ChannelDefinition event.
	 */
	protected static class SubscribeHandler extends BaseTypedHandler {
		public SubscribeHandler() {
			super(CommandType.Subscribe);
		}

		/**
		 * Splits a full channel path into its ChannelType and an optional trailing part. For a
		 * type whose path is /x: "/x/~12" gives id 12 and no name, "/x/lobby" gives name "lobby",
		 * "/x" and "/x/" give neither, and "/x/~" gives name "~". A "~" followed by non-digits,
		 * such as "/x/~ab", makes Integer.valueOf throw NumberFormatException. A path that
		 * resolves to AllChannels is logged and yields null.
		 */
		private ConnectionMessage parseSubscription(String channel) {
			ChannelType channelType = ChannelType.forPath(channel);
			if (channelType == ChannelType.AllChannels) {
				Log2.error(getClass().getSimpleName() + ": Failed to parse channel to subscription: " + channel);
				return null;
			}

			// The +1 skips the separator after the type path. The length test also makes a bare
			// type path, with or without a trailing separator, give null rather than an empty
			// string.
			String channelLongPart = channel.length() > channelType.getPath().length() + 1 ?
					channel.substring(channelType.getPath().length() + 1) :
					null;

			// A "~" prefix marks a numeric id; anything else is passed on as a name
			Integer chessGroupId =
					(channelLongPart != null && channelLongPart.startsWith("~") && channelLongPart.length() > 1) ?
							Integer.valueOf(channelLongPart.substring(1)) :
							null;

			// Only the type, the group id and the name are filled in; the id and the name are
			// never both set. The other constructor arguments are left null.
			ChannelDefinition channelDef = new ChannelDefinition(
					channelType,
					null,
					chessGroupId,
					(chessGroupId == null) ? channelLongPart : null,
					null,
					null);

			return channelDef;
		}

		/**
		 * StringSets.asStringSet turns the "channel" value into a set, so one message can report
		 * several channels. Each channel is processed independently.
		 */
		@Override
		public void handle(String channel, Map data, CometDClientFacade client) {
			// The casts require the CometD implementations: a different connection manager, or a
			// different SubscriptionManager feature type, fails here with ClassCastException
			// before any channel is handled.
			CometDConnectionManager connectionManager = (CometDConnectionManager) client.getConnectionManager();
			CometDConnectionSettings connectionSettings = (CometDConnectionSettings) client.getFeature(SubscriptionManager.class);

			for (String actualChannel : StringSets.asStringSet(data.get("channel"))) {
				// Channels for which registerServerSubscription returns false are skipped
				// completely. Registration happens before parsing, so a channel that cannot be
				// parsed is still registered; it just produces no event.
				if (connectionManager.registerServerSubscription(actualChannel)) {
					// When no SubscriptionManager feature exists, registration still happens but
					// no event is sent.
					if (connectionSettings != null) {
						ConnectionMessage msg = parseSubscription(actualChannel);
						if (msg != null) {
							connectionSettings.notifyEventReceived(msg);
						}
					}
				}
			}
		}
	}

	/**
	 * Passes the "to" value and the "success" flag to onFollowStatusChanged. Success is a boxed
	 * Boolean and is null when the key is absent, so listeners must not unbox it blindly.
	 */
	protected static class FollowHandler extends BaseTypedHandler {
		public FollowHandler() {
			super(CommandType.Follow);
		}

		@Override
		public void handle(String channel, Map data, CometDClientFacade client) {
			ClientFeature feature = client.getFeature(FollowManager.class);
			if (feature != null) {
				String to = (String) data.get("to");
				Boolean success = (Boolean) data.get("success");
				for (FollowListener listener : (Collection<FollowListener>) feature.getFeatures()) {
					listener.onFollowStatusChanged(to, success);
				}
			}
		}
	}

	/**
	 * Same payload shape as FollowHandler, but reports through onFollowStatusReceived.
	 */
	protected static class UnfollowHandler extends BaseTypedHandler {
		public UnfollowHandler() {
			super(CommandType.Unfollow);
		}

		@Override
		public void handle(String channel, Map data, CometDClientFacade client) {
			ClientFeature feature = client.getFeature(FollowManager.class);
			if (feature != null) {
				String to = (String)data.get("to");
				Boolean success = (Boolean)data.get("success");
				for (FollowListener listener : (Collection<FollowListener>) feature.getFeatures()) {
					listener.onFollowStatusReceived(to, success);
				}
			}
		}
	}

	/**
	 * Template for failure replies: the "codemessage" key is decoded into a ServerMessageCode
	 * once, and then applyResult runs once per RelationListener with that same code. Subclasses
	 * only choose which callback receives it.
	 */
	protected abstract static class RelationResultHandler extends BaseTypedHandler {
		public RelationResultHandler(CommandType type) {
			super(type);
		}

		@Override
		public void handle(String channel, Map data, CometDClientFacade client) {
			ClientFeature feature = client.getFeature(RelationContainer.class);
			if (feature != null) {
				ServerMessageCode code = ServerMessageCode.fromKey((String) data.get("codemessage"));
				for (RelationListener listener : (Collection<RelationListener>) feature.getFeatures()) {
					applyResult(listener, code);
				}
			}
		}

		/**
		 * Called once for each listener, in the order that getFeatures() returns them.
		 */
		public abstract void applyResult(RelationListener listener, ServerMessageCode code);
	}

	/**
	 * Delivers a failed friend request's code through onRelationRefresh.
	 */
	protected static class FriendRequestFailHandler extends RelationResultHandler {
		public FriendRequestFailHandler() {
			super(CommandType.FriendRequestFail);
		}

		@Override
		public void applyResult(RelationListener listener, ServerMessageCode code) {
			listener.onRelationRefresh(code);
		}

	}

	/**
	 * Parses both the "from" and "to" users before notifying anyone, then passes the pair to
	 * onFriendStatusChanged.
	 */
	protected static class RequestFriendHandler extends BaseTypedHandler {
		public RequestFriendHandler() {
			super(CommandType.RequestFriend);
		}

		@Override
		public void handle(String channel, Map data, CometDClientFacade client) {
			ClientFeature feature = client.getFeature(RelationContainer.class);
			if (feature != null) {
				User2 from = CometdUserParser.parseUser(data.get("from"));
				User2 to = CometdUserParser.parseUser(data.get("to"));
				for (RelationListener listener : (Collection<RelationListener>) feature.getFeatures()) {
					listener.onFriendStatusChanged(from, to);
				}
			}
		}

	}

	/**
	 * Parses the single "friend" user and passes it to onUserIgnored.
	 */
	protected static class FriendStatusHandler extends BaseTypedHandler {
		public FriendStatusHandler() {
			super(CommandType.FriendStatus);
		}

		@Override
		public void handle(String channel, Map data, CometDClientFacade client) {
			ClientFeature feature = client.getFeature(RelationContainer.class);
			if (feature != null) {
				User2 friend = CometdUserParser.parseUser(data.get("friend"));
				for (RelationListener listener : (Collection<RelationListener>) feature.getFeatures()) {
					listener.onUserIgnored(friend);
				}
			}
		}
	}

	/**
	 * Reads "friends" and reports through onUsersLoaded, the same callback FriendListHandler uses.
	 * Listeners cannot tell offline and full friend lists apart by the callback.
	 */
	protected static class OfflineFriendListHandler extends BaseTypedHandler {
		public OfflineFriendListHandler() {
			super(CommandType.OfflineFriendList);
		}

		@Override
		public void handle(String channel, Map data, CometDClientFacade client) {
			ClientFeature feature = client.getFeature(RelationContainer.class);
			if (feature != null) {
				Object[] friends = (Object[]) data.get("friends");
				List<User2> friendList = new LinkedList<User2>();
				for (Object u : friends) {
					friendList.add(CometdUserParser.parseUser(u));
				}
				for (RelationListener listener : (Collection<RelationListener>) feature.getFeatures()) {
					listener.onUsersLoaded(friendList);
				}
			}
		}

	}

	/**
	 * Same parsing and callback as OfflineFriendListHandler, bound to the FriendList command.
	 */
	protected static class FriendListHandler extends BaseTypedHandler {
		public FriendListHandler() {
			super(CommandType.FriendList);
		}

		@Override
		public void handle(String channel, Map data, CometDClientFacade client) {
			ClientFeature feature = client.getFeature(RelationContainer.class);
			if (feature != null) {
				Object[] friends = (Object[]) data.get("friends");
				List<User2> friendList = new LinkedList<User2>();
				for (Object u : friends) {
					friendList.add(CometdUserParser.parseUser(u));
				}
				for (RelationListener listener : (Collection<RelationListener>) feature.getFeatures()) {
					listener.onUsersLoaded(friendList);
				}
			}
		}
	}

	/**
	 * Passes the parsed "from" and "to" users to onUserMuted.
	 */
	protected static class DeleteFriendHandler extends BaseTypedHandler {
		public DeleteFriendHandler() {
			super(CommandType.DeleteFriend);
		}

		@Override
		public void handle(String channel, Map data, CometDClientFacade client) {
			ClientFeature feature = client.getFeature(RelationContainer.class);
			if (feature != null) {
				User2 from = CometdUserParser.parseUser(data.get("from"));
				User2 to = CometdUserParser.parseUser(data.get("to"));
				for (RelationListener listener : (Collection<RelationListener>) feature.getFeatures()) {
					listener.onUserMuted(from, to);
				}
			}
		}
	}

	/**
	 * Delivers the failure code for a delete through onFriendAdded.
	 */
	protected static class DeleteFriendFailHandler extends RelationResultHandler {
		public DeleteFriendFailHandler() {
			super(CommandType.DeleteFriendFail);
		}

		@Override
		public void applyResult(RelationListener listener, ServerMessageCode code) {
			listener.onFriendAdded(code);
		}
	}

	/**
	 * Passes the parsed "from" and "to" users to onIgnoreChanged.
	 */
	protected static class AcceptFriendRequestHandler extends BaseTypedHandler {
		public AcceptFriendRequestHandler() {
			super(CommandType.AcceptFriendRequest);
		}

		@Override
		public void handle(String channel, Map data, CometDClientFacade client) {
			ClientFeature feature = client.getFeature(RelationContainer.class);
			if (feature != null) {
				User2 from = CometdUserParser.parseUser(data.get("from"));
				User2 to = CometdUserParser.parseUser(data.get("to"));
				for (RelationListener listener : (Collection<RelationListener>) feature.getFeatures()) {
					listener.onIgnoreChanged(from, to);
				}
			}
		}
	}

	/**
	 * Delivers the failure code for an accept through onFriendRemoved.
	 */
	protected static class AcceptFriendRequestFailHandler extends RelationResultHandler {
		public AcceptFriendRequestFailHandler() {
			super(CommandType.AcceptFriendRequestFail);
		}

		@Override
		public void applyResult(RelationListener listener, ServerMessageCode code) {
			listener.onFriendRemoved(code);
		}
	}

	/**
	 * Passes the parsed "from" and "to" users to onIgnoreSet.
	 */
	protected static class DeclineFriendRequestHandler extends BaseTypedHandler {
		public DeclineFriendRequestHandler() {
			super(CommandType.DeclineFriendRequest);
		}
		@Override
		public void handle(String channel, Map data, CometDClientFacade client) {
			ClientFeature feature = client.getFeature(RelationContainer.class);
			if (feature != null) {
				User2 from = CometdUserParser.parseUser(data.get("from"));
				User2 to = CometdUserParser.parseUser(data.get("to"));
				for (RelationListener listener : (Collection<RelationListener>) feature.getFeatures()) {
					listener.onIgnoreSet(from, to);
				}
			}
		}

	}

	/**
	 * Delivers the failure code for a decline through onRelationRemoved.
	 */
	protected static class DeclineFriendRequestFailHandler extends RelationResultHandler {
		public DeclineFriendRequestFailHandler() {
			super(CommandType.DeclineFriendRequestFail);
		}

		@Override
		public void applyResult(RelationListener listener, ServerMessageCode code) {
			listener.onRelationRemoved(code);
		}
	}

	/**
	 * Passes the parsed "from" and "to" users to onRelationUpdated.
	 */
	protected static class CancelFriendRequestHandler extends BaseTypedHandler {
		public CancelFriendRequestHandler() {
			super(CommandType.CancelFriendRequest);
		}

		@Override
		public void handle(String channel, Map data, CometDClientFacade client) {
			ClientFeature feature = client.getFeature(RelationContainer.class);
			if (feature != null) {
				User2 from = CometdUserParser.parseUser(data.get("from"));
				User2 to = CometdUserParser.parseUser(data.get("to"));
				for (RelationListener listener : (Collection<RelationListener>) feature.getFeatures()) {
					listener.onRelationUpdated(from, to);
				}
			}
		}
	}

	/**
	 * Delivers the failure code for a cancel through onFriendUpdated.
	 */
	protected static class CancelFriendRequestFailHandler extends RelationResultHandler {
		public CancelFriendRequestFailHandler() {
			super(CommandType.CancelFriendRequestFail);
		}

		@Override
		public void applyResult(RelationListener listener, ServerMessageCode code) {
			listener.onFriendUpdated(code);
		}

	}

	/**
	 * Reports the user and game counts. Reading through Number accepts any boxed numeric type, and
	 * a missing count becomes 0. For example, a payload with users = 1500L and no "games" key
	 * gives onCountsChanged(1500, 0). Values beyond int range are narrowed by intValue.
	 */
	protected static class ServerInfoHandler extends BaseTypedHandler {
		ServerInfoHandler() {
			super(CommandType.ServerInfo);
		}

		@Override
		public void handle(String channel, Map data, CometDClientFacade client) {
			ClientFeature feature = client.getFeature(ServerCountsListenable.class);
			if (feature != null) {
				Number usersCount = (Number) data.get("users");
				Number gamesCount = (Number) data.get("games");
				int users = usersCount != null ? usersCount.intValue() : 0;
				int games = gamesCount != null ? gamesCount.intValue() : 0;
				for (ServerCountsListener listener : (Collection<ServerCountsListener>) feature.getFeatures()) {
					listener.onCountsChanged(users, games);
				}
			}
		}
	}
}
