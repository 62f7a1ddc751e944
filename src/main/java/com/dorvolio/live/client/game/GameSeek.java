/*
 * Describes one game request: who sends it, an optional named opponent, variant, start position,
 * colour, rating and membership limits, time control and a rematch link. A request with no named
 * opponent counts as an open seek. Every constructor chains down to the full one, which routes
 * initiator, variant and colour through their setters so the null rules apply on every path.
 * Equality is decided by the game id first, then by the uuid, and only then by comparing the
 * fields.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.common.game.GameTimeConfig;
import com.dorvolio.live.common.game.GameType;
import com.dorvolio.live.common.game.Variant2;
import com.dorvolio.live.client.user.User2;

import java.util.UUID;

/**
 * Game seek unit.
 *
 */

public class GameSeek {
	
	/**
	 * Defaults used by the shorter constructors; the null ones leave their field unset.
	 */
	public static final Long DEFAULT_ID = null;
	public static final String DEFAULT_TO = null;
	public static final Variant2 DEFAULT_GAME_TYPE = Variant2.Chess;
	public static final PlayerColor DEFAULT_COLOR = PlayerColor.UNDEFINED;
	public static final Boolean DEFAULT_RATED = Boolean.TRUE;
	public static final Integer DEFAULT_TIME_BASE = 50;
	public static final Integer DEFAULT_TIME_INCREMENT = 3;
	/**
	 * Built from the two defaults above, a base of 50 and an increment of 3.
	 */
	public static final GameTimeConfig DEFAULT_TIME_CONFIG = new GameTimeConfig(DEFAULT_TIME_BASE,
			DEFAULT_TIME_INCREMENT);
	public static final Integer DEFAULT_MIN_MEMBERSHIP = null;
	public static final Integer DEFAULT_MIN_RATING = null;
	public static final Integer DEFAULT_MAX_RATING = null;
	public static final Long DEFAULT_REMATCH_GAME_ID = null;
	public static final String DEFAULT_INITIAL_POSITION = null;
	
	private User2 initiator;
	private String to;
	private Variant2 gameType;
	private String initialPosition;
	private PlayerColor color;
	private Boolean rated;
	private GameTimeConfig timeConfig;
	private Integer minMembershipLevel;
	private Integer minRating;
	private Integer maxRating;
	private Long rematchGameId;
	private Boolean seekFlag;
	private String by;
	private Long gameId;
	/**
	 * Fixed at construction; the first constructor fills it with a random UUID string, while the
	 * others take it from the caller, who may pass null.
	 */
	private final String uuid;
	
	public GameSeek(User2 initiator, String to, Variant2 gameType, String initialPosition,
			PlayerColor color, Boolean rated, GameTimeConfig timeConfig, Integer minMembershipLevel,
			Integer minRating, Integer maxRating, Long rematchGameId) {
		// A request built this way has no game id, so its random uuid is what equals uses to tell
		// it apart until both sides being compared carry a game id.
		this(DEFAULT_ID, UUID.randomUUID().toString(), initiator, to, gameType, initialPosition, color, rated, timeConfig, minMembershipLevel,
				minRating, maxRating, rematchGameId);
	}
	
	public GameSeek(Long gameId, String uuid, User2 initiator, String to, Variant2 gameType,
			PlayerColor color, Boolean rated, GameTimeConfig timeConfig, Integer minMembershipLevel,
			Integer minRating, Integer maxRating, Long rematchGameId) {
		// Same as the full constructor with the initial position left null.
		this(gameId, uuid, initiator, to, gameType, DEFAULT_INITIAL_POSITION, color, rated, timeConfig,
			minMembershipLevel, minRating, maxRating, rematchGameId);
	}
	
	public GameSeek(Long gameId, String uuid, User2 initiator, String to, Variant2 gameType, String initialPosition,
			PlayerColor color, Boolean rated, GameTimeConfig timeConfig, Integer minMembershipLevel,
			Integer minRating, Integer maxRating, Long rematchGameId) {
		this.gameId = gameId;
		this.uuid = uuid;
		// The setters apply the null rules here: a null initiator throws, a missing variant
		// becomes Chess and a missing colour becomes UNDEFINED; the remaining fields are stored as
		// given.
		setInitiator(initiator);
		this.to = to;
		setGameType(gameType);
		this.initialPosition = initialPosition;
		setColor(color);
		this.rated = rated;
		this.timeConfig = timeConfig;
		this.minMembershipLevel = minMembershipLevel;
		this.minRating = minRating;
		this.maxRating = maxRating;
		this.rematchGameId = rematchGameId;
	}
	
	public GameSeek(Long gameId, String uuid, User2 initiator) {
		// Open seek with every default: no opponent, Chess, undefined colour, rated, default time
		// config, no rating or membership limits and no rematch game.
		this(gameId, uuid, initiator, DEFAULT_TO, DEFAULT_GAME_TYPE, DEFAULT_COLOR, DEFAULT_RATED,
				DEFAULT_TIME_CONFIG, DEFAULT_MIN_MEMBERSHIP, DEFAULT_MIN_RATING, DEFAULT_MAX_RATING, DEFAULT_REMATCH_GAME_ID);
	}
	
	public void setRematchGameId(Long rematchGameId) {
		this.rematchGameId = rematchGameId;
	}
	
	public void setTo(String to) {
		// An empty name is stored as null, so setTo("") turns the request into an open seek and
		// isSeek() then returns true; any non-empty string, even one of spaces, is kept as it is.
		this.to = (to != null) && to.length() == 0 ? null : to;
	}
	
	public Boolean getRated() {
		return rated;
	}
	
	public GameTimeConfig getTimeConfig() {
		return timeConfig;
	}

    public String getUuid() {
        return uuid;
    }

    public String getBy() {
		return by;
	}
	
	public PlayerColor getColor() {
		return color;
	}
	
	public Variant2 getGameType() {
		return gameType;
	}
	
	public User2 getInitiator() {
		return initiator;
	}

	public Long getGameId() {
		return gameId;
	}
	
	public com.dorvolio.live.common.game.GameType getGameTimeControl() {
		// With no time config, a null time class is passed to GameType.of, and the result then
		// depends on how GameType handles it.
		return GameType.of(gameType, timeConfig != null ? timeConfig.getGameTimeClass() : null);
	}

	public Integer getMaxRating() {
		return maxRating;
	}
	
	public String getInitialPosition() {
		return initialPosition;
	}
	
	public Integer getMinMembershipLevel() {
		return minMembershipLevel;
	}
	
	public Integer getMinRating() {
		return minRating;
	}
	
	public Long getRematchGameId() {
		return rematchGameId;
	}
	
	public String getTo() {
		return to;
	}
	
	/**
	 * Open seek exactly when no opponent name is stored; setTo maps an empty name to null, so it
	 * counts too.
	 */
	public boolean isSeek() {
		return to == null;
	}
	
	public void setColor(PlayerColor color) {
		this.color = (color == null) ? PlayerColor.UNDEFINED : color;
	}
	
	public void setInitiator(User2 initiator) {
		if (initiator == null) {
			// Every constructor passes through this check, which is why equals and hashCode can
			// call methods on initiator without a null test.
			throw new NullPointerException("The user-initiator (the from property) must not be null");
		}
		this.initiator = initiator;
	}
	
	public void setTimeConfig(GameTimeConfig timeConfig) {
		this.timeConfig = timeConfig;
	}
	
	public void setGameType(Variant2 gameType) {
		this.gameType = (gameType == null) ? Variant2.Chess : gameType;
	}

	public void setInitialPosition(String initialPosition) {
		this.initialPosition = initialPosition;
	}

	public void setMaxRating(Integer maxRating) {
		this.maxRating = maxRating;
	}

	public void setMinMembershipLevel(Integer minMembershipLevel) {
		this.minMembershipLevel = minMembershipLevel;
	}

	public void setMinRating(Integer minRating) {
		this.minRating = minRating;
	}

	public void setSeekFlag(Boolean flag) {
		this.seekFlag = flag;
	}

	public void setRated(Boolean rated) {
		this.rated = rated;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		GameSeek gameSeek = (GameSeek) o;

		if (gameId != null && gameSeek.gameId != null)
			return gameId.equals(gameSeek.gameId);
		if (uuid != null && gameSeek.uuid != null)
			return uuid.equals(gameSeek.uuid);
		// The variant is an enum, so it is compared by reference.
		if (gameType != null? gameType != gameSeek.gameType : gameSeek.gameType != null) return false;
		if (initialPosition != null? !initialPosition.equals(gameSeek.initialPosition) : gameSeek.initialPosition != null)
			return false;
		if (color != null ? !color.equals(gameSeek.color) : gameSeek.color != null) return false;
		if (!initiator.equals(gameSeek.initiator)) return false;
		if (timeConfig != null ? !timeConfig.equals(gameSeek.timeConfig) : gameSeek.timeConfig != null) return false;
		if (minMembershipLevel != null ? !minMembershipLevel.equals(gameSeek.minMembershipLevel) : gameSeek.minMembershipLevel != null) return false;
		if (minRating != null ? !minRating.equals(gameSeek.minRating) : gameSeek.minRating != null) return false;
		if (maxRating != null ? !maxRating.equals(gameSeek.maxRating) : gameSeek.maxRating != null) return false;
		if (rated != null ? !rated.equals(gameSeek.rated) : gameSeek.rated != null) return false;
		if (to != null ? !to.equals(gameSeek.to) : gameSeek.to != null) return false;
		return !(rematchGameId != null ? !rematchGameId.equals(gameSeek.rematchGameId) : gameSeek.rematchGameId != null);

	}

	@Override
	public int hashCode() {
		// Folds gameId, uuid and the fields that equals compares, in order, multiplying the
		// running value by 31 before each one and using 0 for a null part.
		int result = gameId != null ? gameId.hashCode() : 0;
		result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
		result = 31 * result + initiator.hashCode();
		result = 31 * result + (to != null ? to.hashCode() : 0);
		result = 31 * result + (gameType != null ? gameType.hashCode() : 0);
		result = 31 * result + (initialPosition != null? initialPosition.hashCode() : 0);
		result = 31 * result + (color != null ? color.hashCode() : 0);
		result = 31 * result + (rated != null ? rated.hashCode() : 0);
		result = 31 * result + (timeConfig != null ? timeConfig.hashCode() : 0);
		result = 31 * result + (minMembershipLevel != null ? minMembershipLevel.hashCode() : 0);
		result = 31 * result + (minRating != null ? minRating.hashCode() : 0);
		result = 31 * result + (maxRating != null ? maxRating.hashCode() : 0);
		result = 31 * result + (rematchGameId != null ? rematchGameId.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// String values are wrapped in quotes and nulls are printed bare; the derived isSeek flag
		// is shown alongside the stored fields.
		return getClass().getSimpleName() + '{' + "id=" + gameId + ", uuid=" + uuid + ", from=" +
				(initiator != null && initiator.getUsername() != null ? '"' + initiator.getUsername() + '"' : null) +
				", to=" + (to != null ? '"' + to + '"' : null) + ", gameType=" + gameType + ", initialPosition=" + initialPosition +
				", color=" + color + ", rated=" + rated + ", gameTimeConfig=" + timeConfig +
				", minMembershipLevel=" + minMembershipLevel + ", minRating=" + minRating + ", maxRating=" + maxRating +
				", isSeek=" + isSeek() + ", by=" + (by != null ? '"' + by + '"' : null) + ", rematchGameId=" + rematchGameId + '}';
	}
}
