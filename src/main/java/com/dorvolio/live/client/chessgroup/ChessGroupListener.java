/*
 * Callback that gives a client listener a collection of chess groups together with an owner name.
 */
package com.dorvolio.live.client.chessgroup;

import com.dorvolio.live.client.ClientListener;

import java.util.Collection;

/**
 * Client chess group listener.
 */
public interface ChessGroupListener extends ClientListener {
    
    void onGroupList(String owner, Collection<ChessGroup> chessGroups);
}
