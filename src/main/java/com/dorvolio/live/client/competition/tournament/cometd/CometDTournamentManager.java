/*
 * Manages tournaments over the CometD connection. It takes the storage and listener handling from
 * CompetitionBaseHandler and adds two channel operations, both addressed by the Tournaments
 * channel type with the competition id as text.
 */
package com.dorvolio.live.client.competition.tournament.cometd;

import com.dorvolio.live.client.cometd.ChannelType;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.competition.cometd.CompetitionBaseHandler;
import com.dorvolio.live.client.competition.tournament.Tournament;
import com.dorvolio.live.client.competition.tournament.TournamentDetails;
import com.dorvolio.live.client.competition.tournament.TournamentListener;
import com.dorvolio.live.client.competition.tournament.TournamentManager;
import com.dorvolio.live.client.connection.cometd.CometDConnectionManager;

public class CometDTournamentManager
        extends CompetitionBaseHandler<Tournament, TournamentDetails, TournamentListener>
        implements TournamentManager {

    public CometDTournamentManager(CometDClientFacade client) {
        super(client);
    }

    /**
     * Subscribes the connection to the Tournaments channel for this id. The id must be non-null,
     * and the connection manager must be a CometDConnectionManager or the cast throws.
     */
    @Override
    public void deleteCompetition(Long competitionId) {
        CometDConnectionManager connectionManager =
                ((CometDConnectionManager) getClient().getConnectionManager());
        connectionManager.subscribeChannel(ChannelType.Tournaments, null, competitionId.toString());
    }

    @Override
    public void unsubscribeCompetition(Long competitionId) {
        CometDConnectionManager connectionManager =
                ((CometDConnectionManager) getClient().getConnectionManager());
        // Builds the same subscription as in deleteCompetition, for id 42 the Tournaments channel
        // with the text 42, and hands it to unsubscribe.
        connectionManager.unsubscribe(connectionManager.createSubscription(ChannelType.Tournaments, null, competitionId.toString()));
    }
}
