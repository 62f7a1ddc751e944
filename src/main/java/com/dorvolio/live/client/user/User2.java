package com.dorvolio.live.client.user;

import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.common.game.GameType;
import com.dorvolio.live.common.user.MembershipLevel;
import com.dorvolio.live.common.user.UserRole;
import com.dorvolio.live.common.user.UserTitle;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <code>User</code>
 */
public class User2 implements ClientConstants {
	/**
	 * User Status used along with online status of a user
	 */
	public static enum UserStatus {
		ONLINE, PLAYING, IDLE, OFFLINE, UNKNOWN;

		/**
		 * Matching is case-insensitive, e.g. "playing" gives PLAYING. A null name or an unknown
		 * name both give UNKNOWN, because any RuntimeException is caught.
		 */
		public static UserStatus fromName(String nm) {
			try {
				return UserStatus.valueOf(nm.toUpperCase(java.util.Locale.ROOT));
			} catch (RuntimeException e) {
				return UNKNOWN;
			}
		}
	}

	private String username;
	private UserTitle chessTitle;
	private String countryCode;
	/**
	 * A ConcurrentHashMap rejects nulls, so putRating or addRatings with a null game type or a
	 * null rating throws NullPointerException.
	 */
	private final Map<GameType, Integer> ratings = new ConcurrentHashMap<GameType, Integer>();
	/**
	 * A null Boolean means "not known". The is* getters report null as false, and copyFrom skips
	 * nulls so that a partial update keeps existing values.
	 */
	private Boolean newcomer;
	private Boolean moderator;
	private Boolean monitor;
	private Boolean computer;
	private EnumSet<UserRole> flags;
	private Boolean avatarPresent;
	private String avatarUrl;
	private MembershipLevel membershipLevel;

	private Long lag;
	private Long lagMs;

	private Long gameId;
	private Long examineBoardId;
	private UserStatus status;
	private Boolean pending;


	/**
	 * Constructs a <code>User</code> with the given username. Allowed username length is <code>>0</code>.
	 *
	 * @param username username
	 */
	public User2(String username) {
		this(username, null);
	}

	/**
	 * Constructs a <code>User</code> with the given username and rating. Allowed username length is <code>>0</code>.
	 *
	 * @param username username
	 * @param ratings    user rating
	 */
	public User2(String username, Map<GameType, Integer> ratings) {
		// Every field other than username and ratings starts as null.
		this(username, null, null, ratings, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
	}

	/**
	 * Constructs a <code>User</code> with the given username and rating, chess title and the country.
	 * Allowed username length is <code>>0</code>.
	 *
	 * @param username    username
	 * @param chessTitle player title
	 * @param countryCode country
	 * @param ratings       rating
	 * @param newcomer    is this user newcommer
	 * @param moderator   is this user has moderator rights
	 * @param monitor     is this user a monitor
	 * @param computer    is this user a computer
	 * @param lag             lag
	 * @param lagMs			  lag in ms
	 * @param gameId			the game id a user is playing
	 * @param examineBoardId			the id of the board a user is examining
	 * @param status			the user state (online, offline)
	 * @param pending			the user state is pending 
	 */
	public User2(String username, UserTitle chessTitle, String countryCode, Map<GameType, Integer> ratings,
			Boolean newcomer, Boolean moderator, Boolean monitor, Boolean computer, EnumSet<UserRole> flags,
			Boolean avatarPresent, String avatarUrl, MembershipLevel membershipLevel, Long lag, Long lagMs, Long gameId, Long examineBoardId, UserStatus status, Boolean pending) {

		// This throws on a null or empty name, so every instance has a non-empty username, which
		// equals and hashCode rely on.
		this.setUsername(username);
		this.chessTitle = chessTitle;
		this.countryCode = countryCode;
		addRatings(ratings);
		this.newcomer = newcomer;
		this.moderator = moderator;
		this.monitor = monitor;
		this.computer = computer;
		this.flags = flags;
		this.avatarPresent = avatarPresent;
		this.avatarUrl = avatarUrl;
		this.membershipLevel = membershipLevel;
		this.lag = lag;
		this.lagMs = lagMs;
		this.gameId=gameId;
		this.examineBoardId = examineBoardId;
		this.status = status;
		this.pending = pending;
	}

	/**
	 * Returns the descriptions of the given users as a bracketed, comma separated list.
	 *
	 * @return Informative <code>String</code>
	 */

	public static String describeAll(Collection<? extends User2> users) {
		// An empty collection gives "[]". The prefix switches to ", " after the first element.
		StringBuilder sb = new StringBuilder("[");
		String prefix = "";
		for (User2 user : users) {
			sb.append(prefix).append(user.describe());
			prefix = ", ";
		}
		sb.append("]");

		return sb.toString();
	}

	private boolean hasFlag(UserRole flag) {
		// Null flags count as having no roles.
		return flags != null && flags.contains(flag);
	}

	public void setChessTitle(UserTitle chessTitle) {
		this.chessTitle = chessTitle;
	}

	public void setComputer(Boolean computer) {
		this.computer = computer;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setExamineBoardId(Long examineBoardId) {
		this.examineBoardId = examineBoardId;
	}

	public void setGameId(Long gameId) {
		this.gameId = gameId;
	}

	public void setLag(Long lag) {
		this.lag = lag;
	}

	public void setLagMs(Long lagMs) {
		this.lagMs = lagMs;
	}

	public void setMembershipLevel(MembershipLevel membershipLevel) {
		this.membershipLevel = membershipLevel;
	}

	public void setModerator(Boolean moderator) {
		this.moderator = moderator;
	}

	public void setMonitor(Boolean monitor) {
		this.monitor = monitor;
	}

	public void setNewcomer(Boolean newcomer) {
		this.newcomer = newcomer;
	}
	
	public void setPending(Boolean pending) {
		this.pending = pending;
	}
		
	public void putRating(GameType gameType, Integer rating) {
		ratings.put(gameType, rating);
	}

	public void addRatings(Map<GameType, Integer> ratings) {
		// Merges rather than replaces: ratings for game types missing from the argument are kept.
		// A null or empty map does nothing.
		if (ratings != null && !ratings.isEmpty())
			this.ratings.putAll(ratings);
	}

	public void setFlags(EnumSet<UserRole> flags) {
		this.flags = flags;
	}

	public void setStatus(UserStatus status) {
		this.status = status;
	}

	/**
	 * Sets the username. Allowed username length is <code>>0</code>
	 *
	 * @param username username
	 * @throws NullPointerException     if username is <code>null</code>
	 * @throws IllegalArgumentException if username has length = 0
	 */
	public void setUsername(String username) throws NullPointerException, IllegalArgumentException {
		if (username == null)
			throw new NullPointerException("Username must not be null");
		if (username.length() == 0)
			throw new IllegalArgumentException("Username must not be empty");

		this.username = username;
	}

	public String describe() {
		final StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
		sb.append("username=").append(getUsername()).append(", ");
		sb.append("ratings=").append(getRatings());
		sb.append('}');
		return sb.toString();
	}

	public void copyFrom(User2 user2) {
		// Holds only this object's monitor; user2 is read without locking it.
		synchronized (this) {
			String userName = user2.username;
			if (userName != null)
				this.setUsername(userName);
			UserTitle chessTitle = user2.chessTitle;
			if (chessTitle != null)
				this.setChessTitle(chessTitle);

			String countryCode = user2.countryCode;
			if (countryCode != null)
				this.setCountryCode(countryCode);
			// Never null, because the field is final, so ratings are always merged. Ratings held
			// here but absent in user2 survive.
			Map<GameType, Integer> ratings = user2.ratings;
			if (ratings != null)
				this.addRatings(ratings);
			Boolean newcomer = user2.newcomer;
			if (newcomer != null)
				this.setNewcomer(newcomer);
			Boolean moderator = user2.moderator;
			if (moderator != null)
				this.setModerator(moderator);
			Boolean monitor = user2.monitor;
			if (monitor != null)
				this.setMonitor(monitor);
			Boolean computer = user2.computer;
			if (computer != null)
				this.setComputer(computer);
			// The same EnumSet instance ends up shared by both users.
			if (user2.getFlags() != null) {
				this.setFlags(user2.getFlags());
			}
			Boolean avatarPresent = user2.avatarPresent;
			if (avatarPresent != null)
				this.setAvatarPresent(avatarPresent);
			String avatarUrl = user2.avatarUrl;
			if (avatarUrl != null)
				this.setAvatarUrl(avatarUrl);
			MembershipLevel membershipLevel = user2.membershipLevel;
			if (membershipLevel != null)
				this.setMembershipLevel(membershipLevel);
			Boolean pending = user2.pending;
			if (pending != null)
				this.setPending(pending);
			// Unlike the fields above, these five are copied even when null, so an update without
			// them clears them.
			this.setLag(user2.lag);
			this.setLagMs(user2.lagMs);
			this.setGameId(user2.gameId);
			this.setExamineBoardId(user2.examineBoardId);
			this.setStatus(user2.status);
		}
	}

	protected String describeFields() {
		StringBuilder sb = new StringBuilder();
		final String username = getUsername();
		final UserTitle chessTitle = getChessTitle();
		final String countryCode = getCountryCode();
		final String avatarUrl = getAvatarUrl();
		sb.append("username=").append(username).append(", ");
		sb.append("chessTitle=").append(chessTitle).append(", ");
		sb.append("countryCode=").append(countryCode).append(", ");
		sb.append("ratings=").append(getRatings()).append(", ");
		sb.append("newcomer=").append(isNewcomer()).append(", ");
		sb.append("membershipLevel=").append(getMembershipLevel()).append(", ");
		sb.append("moderator=").append(isModerator()).append(", ");
		sb.append("monitor=").append(isMonitor()).append(", ");
		sb.append("staff=").append(isStaff()).append(", ");
		sb.append("computer=").append(isComputer()).append(", ");
		sb.append("usclPlayer=").append(isUsclPlayer()).append(", ");
		sb.append("usclModerator=").append(isUsclModerator()).append(", ");
		sb.append("avatarPresent=").append(isAvatarPresent());
		// avatarUrl is left out entirely when it is null.
		if (avatarUrl != null)
			sb.append(", avatarUrl=").append(avatarUrl);
		sb.append(", lag=").append(getLag());
		sb.append(", lagMs=").append(getLagMs());
		sb.append(", gameId=").append(getGameId());
		sb.append(", examineBoardId=").append(getExamineBoardId());
		sb.append(", status=").append(getStatus());
		sb.append(", pending=").append(isPending());

		return sb.toString();
	}

	public String getAvatarUrl() {
		return this.avatarUrl;
	}

	public UserTitle getChessTitle() {
		return this.chessTitle;
	}

	public String getCountryCode() {
		return this.countryCode;
	}

	public Long getExamineBoardId() {
		return this.examineBoardId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// An exact class match is required, so an AuthenticatedUser never equals a plain User2
		// with the same username.
		if (o == null || getClass() != o.getClass())
			return false;

		User2 user = (User2) o;

		//noinspection SimplifiableIfStatement
		if (!username.equals(user.username))
			return false;

		return true;
	}

	public Long getGameId() {
		return this.gameId;
	}

	/**
	 * Get the lag
	 *
	 * @return lag
	 */
	public Long getLag() {
		return this.lag;
	}

	/**
	 * Get the lag in milliseconds
	 *
	 * @return lag in milliseconds
	 */
	public Long getLagMs() {
		return this.lagMs;
	}

	@Override
	public int hashCode() {
		// Consistent with equals; username is never null once constructed.
		return username.hashCode();
	}

	public MembershipLevel getMembershipLevel() {
		return this.membershipLevel;
	}

	public Integer getRating(GameType gameType) {
		// A null game type returns null instead of reaching the map, which would throw.
		return gameType != null ? ratings.get(gameType) : null;
	}

	public Map<GameType, Integer> getRatings() {
		// Returns a copy, so changes to the result do not reach this user.
		return new HashMap<GameType, Integer>(ratings);
	}

	public EnumSet<UserRole> getFlags() {
		return this.flags;
	}

	public UserStatus getStatus() {
		return status;
	}

	/**
	 * Returns the username.
	 *
	 * @return username
	 */
	public String getUsername() {
		return username;
	}

	public Boolean isAvatarPresent() {
		return avatarPresent != null && avatarPresent;
	}

	/**
	 * Whether this user is a computer
	 *
	 * @return is this user a computer
	 */
	public Boolean isComputer() {
		return computer != null && computer;
	}

	/**
	 * Whether this user is USCL moderator
	 */
	public Boolean isUsclModerator() {
		// Derived from flags, so null flags give false.
		return hasFlag(UserRole.LIVE_SHOW_MOD);
	}

	/**
	 * Whether this user is USCL player
	 */
	public Boolean isUsclPlayer() {
		return hasFlag(UserRole.LIVE_SHOW_PLAYER);
	}

	/**
	 * Is this user a moderator
	 *
	 * @return is this user a moderator
	 */
	public Boolean isModerator() {
		return moderator != null && moderator;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
		sb.append(describeFields());
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Is this user a monitor
	 *
	 * @return is this user a monitor
	 */
	public Boolean isMonitor() {
		return monitor != null && monitor;
	}

	/**
	 * Is this user a newcomer
	 *
	 * @return is this user a newcomer
	 */
	public Boolean isNewcomer() {
		return newcomer != null && newcomer;
	}

	public Boolean isPending() {
		// Unlike the other is* getters, this returns the raw value, which may be null.
		return pending;
	}

	/**
	 * Whether this user is a staff member
	 */
	public Boolean isStaff() {
		// Decided by membership level alone, not by flags or the moderator field.
		return this.membershipLevel == MembershipLevel.Staff;
	}

	public void setAvatarPresent(Boolean avatarPresent) {
		this.avatarPresent = avatarPresent;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
}
