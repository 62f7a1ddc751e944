/*
 * Lists the server's services, each with a short id, a root path prefix, a service channel path, a
 * usesRoot flag and the client features it provides. Only the id has a getter; the other values
 * are read only by toString.
 */
package com.dorvolio.live.common.service;

import com.dorvolio.live.common.ServerFeature;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum Service2 {
    User("userv", "/user", "/service/user", false, ServerFeature.UserService),
    Tournament("tserv", "/tournament", "/service/tournament", false, ServerFeature.Tournaments),
    TeamMatch("tmserv", "/teammatch", "/service/teammatch", false, ServerFeature.TeamMatches),
    Arena("arserv", "/arena", "/service/arena", false, ServerFeature.Arenas),
    Game("gserv", "/game", "/service/game", false, ServerFeature.GenericGameSupport, ServerFeature.MultipleGames, ServerFeature.GameObserve, ServerFeature.MultipleGamesObserve),
    Examine("eserv", "/examine", "/service/examine", false, ServerFeature.ExamineBoards),
    Chat("cserv", "/chat", "/service/chat", true, ServerFeature.GenericChatSupport, ServerFeature.PublicChats, ServerFeature.ChessGroups, ServerFeature.PrivateChats),
    Event("vserv", "/event", "/service/event", false, ServerFeature.Events),
    Announce("aserv", "/announce", "/service/announce", true, ServerFeature.AnnounceService),
    Admin("mserv", "/admin", "/service/admin", true, ServerFeature.AdminService),
    Ping("pserv", "/cometd-ping", "/service/ping", false, ServerFeature.PingService);

    private final String serviceId;

    private final String rootPrefix;

    private final String serviceChannel;

    /**
     * True only for Chat, Announce and Admin.
     */
    private final boolean usesRoot;

    private final Set<ServerFeature> clientFeatures;

    Service2(String serviceId, String rootPrefix, String serviceChannel, boolean usesRoot, ServerFeature... clientFeatures) {
        this.serviceId = serviceId;
        this.rootPrefix = rootPrefix;
        this.serviceChannel = serviceChannel;
        this.usesRoot = usesRoot;
        // EnumSet.copyOf throws on an empty plain collection, so a constant with no features gets
        // an immutable empty set instead; every current constant passes at least one feature.
        this.clientFeatures = clientFeatures.length > 0 ? EnumSet.copyOf(Arrays.asList(clientFeatures)) : Collections.<ServerFeature>emptySet();
    }

    public String getServiceId() {
        return serviceId;
    }
    
    /**
     * Replaces the enum's default toString, so it no longer returns the constant name; use name()
     * for that. For User this gives "Service2{serviceId=userv, rootPrefix=/user,
     * serviceChannel=/service/user, usesRoot=false, clientFeatures=[UserService]}".
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append("{serviceId=").append(serviceId);
        sb.append(", rootPrefix=").append(rootPrefix);
        sb.append(", serviceChannel=").append(serviceChannel);
        sb.append(", usesRoot=").append(usesRoot);
        sb.append(", clientFeatures=").append(clientFeatures);
        sb.append('}');
        return sb.toString();
    }
}
