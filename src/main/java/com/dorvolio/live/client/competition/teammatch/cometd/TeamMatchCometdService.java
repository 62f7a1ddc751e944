/*
 * Team match service over CometD, in which each match has its own subscription on the TeamMatches
 * channel, keyed by the string form of the match id. Every method reaches the connection manager
 * through the client and casts it to CometDConnectionManager, so that cast must hold for the
 * client in use.
 */
package com.dorvolio.live.client.competition.teammatch.cometd;

import com.dorvolio.live.client.cometd.ChannelType;
import com.dorvolio.live.client.competition.cometd.CompetitionBaseHandler;
import com.dorvolio.live.client.competition.teammatch.TeamMatch;
import com.dorvolio.live.client.competition.teammatch.TeamMatchEventListener;
import com.dorvolio.live.client.competition.teammatch.TeamMatchListener;
import com.dorvolio.live.client.competition.teammatch.TeamMatchSettings;
import com.dorvolio.live.client.connection.cometd.CometDConnectionManager;
import com.dorvolio.live.common.ServerMessageCode;

public class TeamMatchCometdService
		extends CompetitionBaseHandler<TeamMatch, TeamMatchSettings, TeamMatchEventListener>
		implements TeamMatchListener {

	/**
	 * Subscribes to the channel of the given team match.
	 */
	@Override
	public void deleteCompetition(Long id) {
		((CometDConnectionManager) getClient().getConnectionManager()).
				subscribeChannel(ChannelType.TeamMatches, null, id.toString());
	}

	@Override
	public void unsubscribeCompetition(Long id) {
		CometDConnectionManager conn = (CometDConnectionManager) getClient().getConnectionManager();
		// The subscription is rebuilt from the same channel type and id string to name the one to
		// drop.
		conn.unsubscribe(conn.createSubscription(ChannelType.TeamMatches, null, id.toString()));
	}

	@Override
	public void leaveCompetitionWithReason(Long id, String reason) {
		// A withdrawal whose reason is the TeamMatchWithdrawnUnpaired key keeps the subscription;
		// any other reason, including null, unsubscribes.
		if (!ServerMessageCode.TeamMatchWithdrawnUnpaired.getKey().equals(reason)) {
			unsubscribeCompetition(id);
		}
	}

	protected TeamMatchCometdService() {
		super(null);
	}
}
