/*
 * Common state of a competition as received from the server: identity, owner, timing, entry
 * limits, rating bounds, group details and game variant. Every field is nullable. copyCommonFrom
 * merges non-null fields from another instance, and appendFields writes them for toString.
 * Equality and hash code depend on the id alone. The self-type parameter CSCopy lets
 * copyCommonFrom take the concrete subclass.
 */
package com.dorvolio.live.client.competition;

import com.dorvolio.live.client.user.AuthenticatedUser;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.game.GameTimeConfig;
import com.dorvolio.live.common.game.Variant2;
import com.dorvolio.live.util.DateTimeUtils;

import java.util.Date;

public abstract class CompetitionData<CSCopy extends CompetitionData<CSCopy>> {
	private Long id;
	private String title;
	private User2 owner;
	private Date serverTime;
	/**
	 * Set to the local clock whenever setServerTime runs, pairing the server's timestamp with the
	 * moment it was stored.
	 */
	private Date receivedTime;
	private Date startTime;
	private Date finishTime;

	private GameTimeConfig timeConfig;
	private Integer requiredMembershipLevel;
	private Integer minPlayers;
	private Integer maxPlayers;
	private Integer minRating;
	private Integer maxRating;
	private Integer minGames;
	/**
	 * Boxed like every field here, so null stays distinct from false and is skipped by
	 * copyCommonFrom instead of overwriting a value.
	 */
	private Boolean titled;
	private Boolean rated;

	private Long chessGroupId;
	private String chessGroupName;
	private String chessGroupUrl;
	private String chessGroupAvatarUrl;

	private Variant2 gameType;

	public void setMaxPlayers(Integer maxPlayers) {
		this.maxPlayers = maxPlayers;
	}

	public void setMaxRating(Integer maxRating) {
		this.maxRating = maxRating;
	}

	public void setMinGames(Integer minGames) {
		this.minGames = minGames;
	}

	public void setMinPlayers(Integer minPlayers) {
		this.minPlayers = minPlayers;
	}

	public void setMinRating(Integer minRating) {
		this.minRating = minRating;
	}

	public void setOwner(User2 owner) {
		this.owner = owner;
	}

	public void setRated(Boolean rated) {
		this.rated = rated;
	}

	public void setRequiredMembershipLevel(Integer requiredMembershipLevel) {
		this.requiredMembershipLevel = requiredMembershipLevel;
	}

	/**
	 * Also stamps receivedTime with the current local time, even when serverTime is null.
	 * copyCommonFrom goes through here, so merging a non-null server time refreshes receivedTime
	 * too.
	 */
	public void setServerTime(Date serverTime) {
		this.serverTime = serverTime;
		receivedTime = new Date();
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setTimeConfig(GameTimeConfig timeConfig) {
		this.timeConfig = timeConfig;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitled(Boolean titled) {
		this.titled = titled;
	}

	/**
	 * Subclasses override this and call it first. startDelim precedes the first field (id) and
	 * delim each later one; toString passes "{" and ", ", giving CompetitionX{id=5, title="Blitz",
	 * ...}.
	 */
	protected void appendFields(StringBuilder sb, String startDelim, String delim) {
		// Local copy so the null check and the later reads see the same value.
		User2 owner = this.owner;

		sb.append(startDelim).append("id=").append(id);

		sb.append(delim).append("title=");
		// Quotes only a non-null title, so a missing title prints as null rather than as a quoted
		// "null".
		if (title != null) {
			sb.append('"').append(title).append('"');
		} else {
			sb.append(title);
		}

		sb.append(delim).append("owner=");
		if (owner != null) {
			// An AuthenticatedUser owner also shows its auth key in parentheses after the
			// username. Other owners show the username alone.
			String authKey = owner instanceof AuthenticatedUser ? "(" + ((AuthenticatedUser) owner).getAuthKey() + ")" : "";
			sb.append(owner.getUsername()).append(authKey);
		} else {
			sb.append(owner);
		}

		// Dates are formatted by DateTimeUtils.fromDateTime, and null dates print as null.
		sb.append(delim).append("serverTime=").append(serverTime != null ? DateTimeUtils.fromDateTime(serverTime) : null);
		sb.append(delim).append("startTime=").append(startTime != null ? DateTimeUtils.fromDateTime(startTime) : null);
		sb.append(delim).append("finishTime=").append(finishTime != null ? DateTimeUtils.fromDateTime(finishTime) : null);

		sb.append(delim).append("timeConfig=").append(timeConfig);
		sb.append(delim).append("titled=").append(titled);
		sb.append(delim).append("rated=").append(rated);

		sb.append(delim).append("requiredMembershipLevel=").append(requiredMembershipLevel);

		sb.append(delim).append("minPlayers=").append(minPlayers);
		sb.append(delim).append("maxPlayers=").append(maxPlayers);

		sb.append(delim).append("minRating=").append(minRating);
		sb.append(delim).append("maxRating=").append(maxRating);

		sb.append(delim).append("minGames=").append(minGames);

		sb.append(delim).append("chessGroupId=").append(chessGroupId);
		sb.append(delim).append("chessGroupName=").append(chessGroupName);
		sb.append(delim).append("chessGroupUrl=").append(chessGroupUrl);
		sb.append(delim).append("chessGroupAvatarUrl=").append(chessGroupAvatarUrl);

		sb.append(delim).append("gameType=").append(gameType);
	}

	/**
	 * Only non-null values in other overwrite this instance, so null never clears a field. The
	 * time config is rebuilt from its base time and increment rather than shared. Owner, dates and
	 * game type are stored by reference.
	 */
	public void copyCommonFrom(CSCopy other) {
		if (other.getId() != null) {
			setId(other.getId());
		}
		if (other.getTitle() != null) {
			setTitle(other.getTitle());
		}
		if (other.getOwner() != null) {
			setOwner(other.getOwner());
		}
		if (other.getServerTime() != null) {
			setServerTime(other.getServerTime());
		}
		if (other.getStartTime() != null) {
			setStartTime(other.getStartTime());
		}
		if (other.getFinishTime() != null) {
			setFinishTime(other.getFinishTime());
		}
		if (other.getTimeConfig() != null) {
			setTimeConfig(new GameTimeConfig(other.getTimeConfig().getBaseTime(), other.getTimeConfig().getTimeIncrement()));
		}
		if (other.getRequiredMembershipLevel() != null) {
			setRequiredMembershipLevel(other.getRequiredMembershipLevel());
		}
		if (other.getMinPlayers() != null) {
			setMinPlayers(other.getMinPlayers());
		}
		if (other.getMaxPlayers() != null) {
			setMaxPlayers(other.getMaxPlayers());
		}
		if (other.getMinRating() != null) {
			setMinRating(other.getMinRating());
		}
		if (other.getMaxRating() != null) {
			setMaxRating(other.getMaxRating());
		}
		if (other.getMinGames() != null) {
			setMinGames(other.getMinGames());
		}
		if (other.getTitled() != null) {
			setTitled(other.getTitled());
		}
		if (other.getRated() != null) {
			setRated(other.getRated());
		}
		if (other.getChessGroupId() != null) {
			setChessGroupId(other.getChessGroupId());
		}
		if (other.getChessGroupName() != null) {
			setChessGroupName(other.getChessGroupName());
		}
		if (other.getChessGroupUrl() != null) {
			setChessGroupUrl(other.getChessGroupUrl());
		}
		if (other.getChessGroupAvatarUrl() != null) {
			setChessGroupAvatarUrl(other.getChessGroupAvatarUrl());
		}
		if (other.getGameType() != null) {
			setGameType(other.getGameType());
		}
	}

	public String getChessGroupAvatarUrl() {
		return chessGroupAvatarUrl;
	}

	public Long getChessGroupId() {
		return chessGroupId;
	}

	public String getChessGroupName() {
		return chessGroupName;
	}

	public String getChessGroupUrl() {
		return chessGroupUrl;
	}

	public Date getFinishTime() {
		return finishTime;
	}

	public Variant2 getGameType() {
		return gameType;
	}

	/**
	 * Instances are equal when they have the same concrete class and equal ids, or both ids are
	 * null. No other field counts, so two snapshots of one competition with different details are
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CompetitionData that = (CompetitionData) o;

		// The double negation reads as: ids equal, or both null.
		return !(id != null ? !id.equals(that.id) : that.id != null);
	}

	public Long getId() {
		return id;
	}

	public Integer getMaxPlayers() {
		return maxPlayers;
	}

	public Integer getMaxRating() {
		return maxRating;
	}

	public Integer getMinGames() {
		return minGames;
	}

	public Integer getMinPlayers() {
		return minPlayers;
	}

	public Integer getMinRating() {
		return minRating;
	}

	public User2 getOwner() {
		return owner;
	}

	public Boolean getRated() {
		return rated;
	}

	public Integer getRequiredMembershipLevel() {
		return requiredMembershipLevel;
	}

	public Date getServerTime() {
		return serverTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public GameTimeConfig getTimeConfig() {
		return timeConfig;
	}

	public String getTitle() {
		return title;
	}

	public Boolean getTitled() {
		return titled;
	}

	public void setChessGroupAvatarUrl(String chessGroupAvatarUrl) {
		this.chessGroupAvatarUrl = chessGroupAvatarUrl;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: hashed by id alone, with 0 for a null id. Changing the id after
		// putting an instance in a hash set or map makes it unreachable there.
		return id != null ? id.hashCode() : 0;
	}

	public void setChessGroupId(Long chessGroupId) {
		this.chessGroupId = chessGroupId;
	}

	@Override
	public String toString() {
		// Starts with the simple class name so subclasses print under their own names.
		StringBuilder sb = new StringBuilder(getClass().getSimpleName());
		appendFields(sb, "{", ", ");
		return sb.append('}').toString();
	}

	public void setChessGroupName(String chessGroupName) {
		this.chessGroupName = chessGroupName;
	}

	public void setChessGroupUrl(String chessGroupUrl) {
		this.chessGroupUrl = chessGroupUrl;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}

	public void setGameType(Variant2 gameType) {
		this.gameType = gameType;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
