package com.dorvolio.live.client.competition;

import com.dorvolio.live.client.ClientFeature;

/**
 * Lookup by id only. CompetitionManager returns null for a null id instead of querying its map.
 */
public interface CompetitionLookup<C extends CompetitionBase, CG extends CompetitionGameId, CL extends CompetitionListener<C, CG>> extends ClientFeature<CL> {
	/**
	 * Returns <code>Competition</code> instance matching given competition id, null if none found.
	 *
	 * @param competitionId the id of the competition to look up.
	 * @return the matching competition, or null.
	 */
	C getCompetition(Long competitionId);
}
