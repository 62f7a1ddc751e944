/*
 * Callback contract for competition events, parameterised by competition type C and game type CG
 * so listeners receive the concrete classes. Some events deliver full competition objects, others
 * only flat ids and text fields. No method has a default body, so an implementer must supply each
 * one.
 */
package com.dorvolio.live.client.competition;

import com.dorvolio.live.client.ClientListener;
import com.dorvolio.live.client.game.ClientGame;

import java.util.Collection;
import java.util.Date;

/**
 * Listener for competition related events.
 *
 */
public interface CompetitionListener<C extends CompetitionBase, CG extends CompetitionGameId> extends ClientListener {

	void onCompetitionCreated(C competition);

	void onCompetitionInfo(Long id, String number, String className, boolean titled, String description, String errorId, String styleUrl,
	                       String countryUrl);

	void onCompetitionJoined(Long competitionId, String competitionTitle, boolean titled, String departmentName, String groupName,
	                         String countryUrl, String styleUrl);

	void onCompetitionLeft(Long competitionId, String competitionTitle, boolean titled, String departmentName, String groupName);

	void onCompetitionListUpdated(Collection<C> competitions);

	/**
	 * Unlike the other callbacks it returns a boolean to its caller, and its collection type
	 * accepts subclasses of C.
	 */
	boolean onCompetitionsLoaded(Collection<? extends C> competitions);

	/**
	 * round is a primitive int, so it always carries a value, unlike the boxed ids.
	 */
	void onCompetitionRoundChanged(Long competitionId, int round);

	void onCompetitionCancelled(Long competitionId, String competitionTitle, boolean titled, String departmentName, String groupName);

	void onCompetitionChanged(Long id, String number, String className, boolean titled, String description, String errorId);

	void onCompetitionStatusChanged(C competition, String status);

	void onCompetitionGamesUpdated(Long competitionId, Collection<? extends ClientGame> games);

	void onCompetitionScheduled(Long id, String title, boolean titled, Date scheduledTime, Date registrationTime, String departmentName,
	                            String groupName);

	/**
	 * @param gameEntry the competition game.
	 */
	void onCompetitionGameUpdated(CG gameEntry);

	void onCompetitionUpdated(C competition);

	void onCompetitionFinished(C competition);
}
