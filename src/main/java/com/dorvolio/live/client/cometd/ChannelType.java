/*
 * Binds each CometD channel path prefix to one message handler. Each constant's handler is built
 * once, when the enum loads, and is returned by getHandler. forPath walks the constants in
 * declaration order and stops at the first prefix that matches, so the order of constants decides
 * which handler wins when prefixes overlap.
 */
package com.dorvolio.live.client.cometd;

import com.dorvolio.live.client.admin.cometd.AdminHandlerGroup;
import com.dorvolio.live.client.admin.cometd.AdminHandlers;
import com.dorvolio.live.client.announce.cometd.AnnounceHandlers;
import com.dorvolio.live.client.chat.cometd.ChatHandlerRegistry;
import com.dorvolio.live.client.chat.cometd.CometDChatHandlers;
import com.dorvolio.live.client.cometd.handlers.ChannelHandler;
import com.dorvolio.live.client.cometd.handlers.UnhandledMessageHandler;
import com.dorvolio.live.client.competition.arena.cometd.ArenaCometDRegistry;
import com.dorvolio.live.client.competition.arena.cometd.ArenaHandlers;
import com.dorvolio.live.client.competition.teammatch.cometd.TeamMatchHandlers;
import com.dorvolio.live.client.competition.teammatch.cometd.TeamMatchStateHandlers;
import com.dorvolio.live.client.competition.tournament.cometd.TournamentEventHandlers;
import com.dorvolio.live.client.competition.tournament.cometd.TournamentSubscriptions;
import com.dorvolio.live.client.event.cometd.CometDEventHandlers;
import com.dorvolio.live.client.examine.cometd.ExamineListHandlers;
import com.dorvolio.live.client.examine.cometd.ExamineMessageHandlers;
import com.dorvolio.live.client.game.cometd.ChallengeHandler;
import com.dorvolio.live.client.game.cometd.GameCometdHandlers;
import com.dorvolio.live.client.game.cometd.GameHandlers;
import com.dorvolio.live.client.ping.cometd.PingMessageHandler;
import com.dorvolio.live.client.user.cometd.UserCometDHandlers;
import com.dorvolio.live.client.user.cometd.UserCometdHandler;

/**
 * Channel types with the handler for the messages received on them.
 * <p/>
 * A channel is found by the prefix of its path; paths that match no other channel
 * fall back to {@link #AllChannels}.
 */
public enum ChannelType {

    Users("/user", new UserCometdHandler()),
    Chats("/chat", new CometDChatHandlers()),
    /**
     * Seeks and FastSeeks must stay above Games. /game is a prefix of both /game/seek and
     * /game/fastseek, so moving Games first would route seek messages to GameHandlers.
     */
    Seeks("/game/seek", new ChallengeHandler()),
    FastSeeks("/game/fastseek", new ChallengeHandler()),
    Games("/game", new GameHandlers()),
    Admins("/admin", new AdminHandlers()),
    Announces("/announce", new AnnounceHandlers()),
    ExamineBoards("/examine", new ExamineMessageHandlers()),
    Tournaments("/tournament", new TournamentSubscriptions()),
    TeamMatches("/teammatch", new TeamMatchStateHandlers()),
    Arenas("/arena", new ArenaCometDRegistry()),
    Events("/event", new CometDEventHandlers()),
    /* channels - services  */
    UserServices("/service/user", new UserCometDHandlers()),
    /**
     * None of the plain prefixes above begins with /service, so they never shadow these entries.
     * For example, /service/game/x passes every earlier constant and stops here.
     */
    GameServices("/service/game", new GameCometdHandlers()),
    ChatServices("/service/chat", new ChatHandlerRegistry()),
    AdminServices("/service/admin", new AdminHandlerGroup()),
    ExamineServices("/service/examine", new ExamineListHandlers()),
    TournamentServices("/service/tournament", new TournamentEventHandlers()),
    TeamMatchServices("/service/teammatch", new TeamMatchHandlers()),
    ArenaServices("/service/arena", new ArenaHandlers()),
    /* Pings */
    Pings("/service/ping", new PingMessageHandler()),
    /* channel - others */
    AllChannels("/**", new UnhandledMessageHandler());

    private final String path;
    private final ChannelHandler handler;

    ChannelType(String path, ChannelHandler handler) {
        this.path = path;
        this.handler = handler;
    }

    /**
     * Compares raw string prefixes, not path segments: /users/x also resolves to Users. A null
     * path throws NullPointerException. For example, /game/fastseek/9 does not start with
     * /game/seek, so it skips Seeks and matches FastSeeks.
     */
    public static ChannelType forPath(String path) {
        for (ChannelType channelType : values()) {
            if (path.startsWith(channelType.path)) {
                return channelType;
            }
        }
        return AllChannels;
    }

    public ChannelHandler getHandler() {
        return handler;
    }

    public String getPath() {
        return path;
    }

}
