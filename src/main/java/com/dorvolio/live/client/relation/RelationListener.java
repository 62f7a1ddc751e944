/*
 * Callbacks a relation feature sends to its listeners. Some report the users involved as User2
 * objects, others only a ServerMessageCode reason. Every method must be implemented, since the
 * interface gives no defaults.
 */
package com.dorvolio.live.client.relation;

import com.dorvolio.live.client.ClientListener;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.ServerMessageCode;

import java.util.Collection;

public interface RelationListener extends ClientListener {
    /**
     * Takes a collection of any User2 subtype, so lists of subclasses can be passed directly.
     */
    void onUsersLoaded(Collection<? extends User2> userList);

    void onRelationRefresh(ServerMessageCode reason);

    void onFriendStatusChanged(User2 added, User2 removed);

    void onRelationUpdated(User2 makeeUser, User2 stalee);

    void onRelationRemoved(ServerMessageCode reason);

    void onUserMuted(User2 ignored, User2 userMarkedIgnore);

    void onUserIgnored(User2 user);

    void onIgnoreChanged(User2 usernameToIgnore, User2 ignore);

    void onIgnoreSet(User2 user, User2 ignoreUser);

    void onFriendUpdated(ServerMessageCode reason);

    void onFriendAdded(ServerMessageCode reason);

    void onFriendRemoved(ServerMessageCode reason);
}
