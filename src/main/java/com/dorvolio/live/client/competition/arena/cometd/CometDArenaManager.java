/*
 * Arena manager on top of the CometD connection: storing competitions and handling listeners come
 * from CompetitionBaseHandler, while both overrides act on the Arenas channel, keyed by the
 * competition id as a string.
 */
package com.dorvolio.live.client.competition.arena.cometd;

import com.dorvolio.live.client.cometd.ChannelType;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.competition.arena.Arena;
import com.dorvolio.live.client.competition.arena.ArenaGame;
import com.dorvolio.live.client.competition.arena.ArenaListener;
import com.dorvolio.live.client.competition.arena.ArenaManager;
import com.dorvolio.live.client.competition.cometd.CompetitionBaseHandler;
import com.dorvolio.live.client.connection.cometd.CometDConnectionManager;

/**
 * Default Arena manager implementation based upon the CometD framework.
 */
public class CometDArenaManager extends CompetitionBaseHandler<Arena, ArenaGame,ArenaListener> implements ArenaManager {

    public CometDArenaManager(CometDClientFacade client) {
        super(client);
    }

    @Override
    public void deleteCompetition(Long competitionId) {
        // The client's connection manager must be a CometDConnectionManager for this cast, and
        // competitionId must be non-null because toString is called on it.
        CometDConnectionManager connectionManager = (CometDConnectionManager) getClient().getConnectionManager();
        connectionManager.subscribeChannel(ChannelType.Arenas, null, competitionId.toString());
    }

    @Override
    public void unsubscribeCompetition(Long competitionId) {
        CometDConnectionManager connectionManager = (CometDConnectionManager) getClient().getConnectionManager();
        // Builds a subscription from the Arenas channel, a null second argument and the id string,
        // then passes it to unsubscribe.
        connectionManager.unsubscribe(connectionManager.createSubscription(ChannelType.Arenas, null, competitionId.toString()));
    }
}
