/*
 * Holds a team match: the shared competition fields plus the challenged group's id, name, links
 * and the summary scores of the two groups, with Lombok generating the accessors. appendFields
 * adds these fields to the base class's text form, and copyFrom merges an incoming update into
 * this object field by field.
 */
package com.dorvolio.live.client.competition.teammatch;

import com.dorvolio.live.client.competition.CompetitionBase;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TeamMatch extends CompetitionBase<TeamMatch, TeamMatchDetails> {
	private Long challengedGroupId;
	private String challengedGroupName;
	private String challengedGroupUrl;
	private String challengedGroupAvatarUrl;
	private Float chessGroupSummaryScore;
	private Float challengedGroupSummaryScore;

	@Override
	protected void appendFields(StringBuilder builder, String indent, String separator) {
		// The base fields are written first, so these follow them in the output.
		super.appendFields(builder, indent, separator);

		builder.append(separator).append("challengedGroupId=").append(challengedGroupId);
		builder.append(separator).append("challengedGroupName=").append(challengedGroupName);
		builder.append(separator).append("challengedGroupUrl=").append(challengedGroupUrl);
		builder.append(separator).append("challengedGroupAvatarUrl=").append(challengedGroupAvatarUrl);
		builder.append(separator).append("chessGroupSummaryScore=").append(chessGroupSummaryScore);
		builder.append(separator).append("challengedGroupSummaryScore=").append(challengedGroupSummaryScore);
	}

	@Override
	public TeamMatchPlayerStanding getUserStanding() {
		// Relies on the base class holding a TeamMatchPlayerStanding here; any other standing type
		// makes this cast throw ClassCastException.
		return (TeamMatchPlayerStanding) super.getUserStanding();
	}

	@Override
	public void copyFrom(TeamMatch otherComp) {
		// A null field in the incoming match is taken to mean "not sent" and leaves the current
		// value in place. For example, an update carrying only chessGroupSummaryScore 2.5 changes
		// that score and keeps the group id and name.
		super.copyFrom(otherComp);

		if (otherComp.getChallengedGroupId() != null) {
			setChallengedGroupId(otherComp.getChallengedGroupId());
		}
		if (otherComp.getChallengedGroupName() != null) {
			setChallengedGroupName(otherComp.getChallengedGroupName());
		}
		if (otherComp.getChallengedGroupUrl() != null) {
			setChallengedGroupUrl(otherComp.getChallengedGroupUrl());
		}
		if (otherComp.getChallengedGroupAvatarUrl() != null) {
			setChallengedGroupAvatarUrl(otherComp.getChallengedGroupAvatarUrl());
		}
		if (otherComp.getChessGroupSummaryScore() != null) {
			setChessGroupSummaryScore(otherComp.getChessGroupSummaryScore());
		}
		if (otherComp.getChallengedGroupSummaryScore() != null) {
			setChallengedGroupSummaryScore(otherComp.getChallengedGroupSummaryScore());
		}
	}
}
