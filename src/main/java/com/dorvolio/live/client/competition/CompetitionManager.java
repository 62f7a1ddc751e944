package com.dorvolio.live.client.competition;

import com.dorvolio.live.client.AbstractClientFeature;
import com.dorvolio.live.client.Client;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Manager for monitoring and retrieving information about competitions.
 *
 */
public abstract class CompetitionManager<C extends CompetitionBase, CG extends CompetitionGameId, CL extends CompetitionListener<C, CG>> extends AbstractClientFeature<CL> implements CompetitionLookup<C, CG, CL> {
	/**
	 * Keyed by competition id. ConcurrentHashMap rejects null keys, so a competition without an id
	 * cannot be added.
	 */
	private final ConcurrentMap<Long, C> competitions;

	/**
	 * Creates new Competition Manager for given <code>Client</code>.
	 *
	 * @param client the owner of the competition manager.
	 */
	protected CompetitionManager(Client client) {
		super(client);
		competitions = new ConcurrentHashMap<Long, C>();
	}

	/**
	 * Leaves the competition by unsubscribing from it.
	 *
	 * @param competitionId the id of the competition to leave.
	 */
	public void leaveCompetition(Long competitionId) {
		unsubscribeCompetition(competitionId);
	}

	public abstract void unsubscribeCompetition(Long competitionId);

	public abstract void deleteCompetition(Long competitionId);

	/**
	 * Adds given competition into the collection of managed competitions.
	 *
	 * @param competition the competition to manage.
	 */
	public void addCompetition(C competition) {
		// Replaces any competition already stored under the same id.
		competitions.put(competition.getId(), competition);
	}

	public void onCompetitionAdded(C competition) {
	}

	@Override
	public C getCompetition(Long competitionId) {
		// Checking for null first keeps the lookup from reaching the map, which would throw on a
		// null key.
		return competitionId != null ? competitions.get(competitionId) : null;
	}


	/**
	 * Removes given competition from the collection of managed competitions.
	 *
	 * @param competition the competition to delete.
	 */
	public void removeCompetition(C competition) {
		deleteCompetition(competition.getId());
	}

	public void leaveCompetitionWithReason(Long competitionId, String reason) {
		unsubscribeCompetition(competitionId);
	}
}
