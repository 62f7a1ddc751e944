/*
 * Carries a team match challenge: the shared competition data plus the challenged group's id, name
 * and two links. Lombok generates only setters; within this class the fields are read solely to
 * extend the base class's text form.
 */
package com.dorvolio.live.client.competition.teammatch;

import com.dorvolio.live.client.competition.CompetitionData;
import lombok.Setter;

@Setter
public class TeamMatchChallenge extends CompetitionData<TeamMatchChallenge> {
	private Long challengedGroupId;
	private String challengedGroupName;
	private String challengedGroupUrl;
	private String challengedGroupAvatarUrl;

	@Override
	protected void appendFields(StringBuilder builder, String indent, String separator) {
		super.appendFields(builder, indent, separator);
		builder.append(separator).append("challengedGroupId=").append(challengedGroupId);
		builder.append(separator).append("challengedGroupName=").append(challengedGroupName);
		builder.append(separator).append("challengedGroupUrl=").append(challengedGroupUrl);
		builder.append(separator).append("challengedGroupAvatarUrl=").append(challengedGroupAvatarUrl);
	}
}
