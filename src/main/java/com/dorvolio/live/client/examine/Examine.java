/*
 * Mutable client-side state of one examine board. The constructor sets the identity and header
 * fields, and setters fill the rest. updateFrom merges a newer snapshot with the same id, copying
 * only its non-null fields except limited. Students and observers are ordered sets created on
 * first use and handed out only as copies. Equality and hash code depend on id alone.
 */
package com.dorvolio.live.client.examine;

import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.examine.ExamineInfo;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents <code>Examine</code>.
 */
public class Examine {
	/**
	 * Identity of the board; equals, hashCode and updateFrom dereference it, so a null id makes
	 * them throw NullPointerException.
	 */
	private Long id;
	/**
	 * Set only by the constructor; updateFrom does not merge it, and it is otherwise read only by
	 * toString.
	 */
	private Long version;
	private String title;
	private User2 owner;
	private Boolean privateGame;
	private Boolean presented;
	/**
	 * May stay null; getInvited reports null as false.
	 */
	private Boolean invited;
	private Integer requiredMembershipLevel;
	private String initPos;
	private String moves;
	private Integer currentPly;
	private String colorSquares;
	private String arrows;
	private String pgn;
	private Boolean rulesEnabled;
	private Boolean resetAllowedForStudents;
	private Boolean flipped;
	private Long totalMembersCount;
	/**
	 * The one field updateFrom overwrites unconditionally.
	 */
	private Boolean limited;
	private List<String> results;
	/**
	 * Null until the first addStudent or a merge that carries students; LinkedHashSet keeps join
	 * order.
	 */
	private LinkedHashSet<String> students;
	private LinkedHashSet<String> observers;
	private User2 whiteUser;
	private User2 blackUser;
	private Boolean pgnFeedBoard;
	private List<Long> clocks;
	private String whiteName;
	private String blackName;
	private ExamineInfo whitePlayer;
	private ExamineInfo blackPlayer;

	/**
	 * Fields not passed here start as null until a setter or updateFrom fills them.
	 */
	public Examine(Long id, Long version, String title, User2 owner, Boolean privateGame, Boolean presented,
				   Integer requiredMembershipLevel, String whiteName, String blackName) {
		this.id = id;
		this.version = version;
		this.title = title;
		this.owner = owner;
		this.privateGame = privateGame;
		this.presented = presented;
		this.requiredMembershipLevel = requiredMembershipLevel;
		this.whiteName = whiteName;
		this.blackName = blackName;
	}

	public Boolean getPgnFeedBoard() {
		return pgnFeedBoard;
	}

	public Boolean getPresented() {
		return presented;
	}

	public Boolean getPrivateGame() {
		return privateGame;
	}

	public Boolean getResetAllowedForStudents() {
		return resetAllowedForStudents;
	}

	public Boolean getRulesEnabled() {
		return rulesEnabled;
	}

	public void removeObserver(String observer) {
		// Removing from a board whose set was never created does nothing.
		if (this.observers != null) {
			this.observers.remove(observer);
		}
	}

	public void removeStudent(String student) {
		if (this.students != null) {
			this.students.remove(student);
		}
	}

	public void setArrows(String arrows) {
		this.arrows = arrows;
	}

	public void setBlackPlayer(ExamineInfo blackPlayer) {
		this.blackPlayer = blackPlayer;
	}

	public void setBlackUser(User2 blackUser) {
		this.blackUser = blackUser;
	}

	public void setClocks(List<Long> clocks) {
		this.clocks = clocks;
	}

	public void setColorSquares(String colorSquares) {
		this.colorSquares = colorSquares;
	}

	public void setCurrentPly(Integer currentPly) {
		this.currentPly = currentPly;
	}

	public void setFlipped(Boolean flipped) {
		this.flipped = flipped;
	}

	public void setInitPos(String initPos) {
		this.initPos = initPos;
	}

	public void setInvited(Boolean invited) {
		this.invited = invited;
	}

	public void setLimited(Boolean limited) {
		this.limited = limited;
	}

	public void setMoves(String moves) {
		this.moves = moves;
	}

	public void setOwner(User2 owner) {
		this.owner = owner;
	}

	public void setPgn(String pgn) {
		this.pgn = pgn;
	}

	public void setPgnFeedBoard(Boolean pgnFeedBoard) {
		this.pgnFeedBoard = pgnFeedBoard;
	}

	public void setResetAllowedForStudents(Boolean resetAllowedForStudents) {
		this.resetAllowedForStudents = resetAllowedForStudents;
	}

	public void setResults(List<String> results) {
		this.results = results;
	}

	public void setRulesEnabled(Boolean rulesEnabled) {
		this.rulesEnabled = rulesEnabled;
	}

	public void setTotalMembersCount(Long totalMembersCount) {
		this.totalMembersCount = totalMembersCount;
	}

	public void setWhitePlayer(ExamineInfo whitePlayer) {
		this.whitePlayer = whitePlayer;
	}

	public void addObserver(String observer) {
		// The set is created lazily on first add; adding a name already present leaves the set
		// unchanged.
		if (this.observers == null) {
			this.observers = new LinkedHashSet<String>();
		}
		this.observers.add(observer);
	}

	public void setWhiteUser(User2 whiteUser) {
		this.whiteUser = whiteUser;
	}

	public void addStudent(String student) {
		if (this.students == null) {
			this.students = new LinkedHashSet<String>();
		}
		this.students.add(student);
	}

	public void updateFrom(Examine newState) {
		// Snapshots for a different id are ignored without notice. Within the same id, null means
		// "unchanged": a snapshot with title "X" and null moves sets the title to "X" and keeps
		// the current moves.
		if (this.id.equals(newState.getId())) {
			if (newState.getTitle() != null) {
				this.title = newState.getTitle();
			}
			if (newState.getOwner() != null) {
				this.owner = newState.getOwner();
			}
			if (newState.getPrivateGame() != null) {
				this.privateGame = newState.getPrivateGame();
			}
			if (newState.getPresented() != null) {
				this.presented = newState.getPresented();
			}
			if (newState.getInvited() != null) {
				this.invited = newState.getInvited();
			}
			if (newState.getRequiredMembershipLevel() != null) {
				this.requiredMembershipLevel = newState.getRequiredMembershipLevel();
			}
			if (newState.getInitPos() != null) {
				this.initPos = newState.getInitPos();
			}
			if (newState.getMoves() != null) {
				this.moves = newState.getMoves();
			}
			if (newState.getCurrentPly() != null) {
				this.currentPly = newState.getCurrentPly();
			}
			if (newState.getColorSquares() != null) {
				this.colorSquares = newState.getColorSquares();
			}
			if (newState.getArrows() != null) {
				this.arrows = newState.getArrows();
			}
			if (newState.getPgn() != null) {
				this.pgn = newState.getPgn();
			}
			if (newState.getRulesEnabled() != null) {
				this.rulesEnabled = newState.getRulesEnabled();
			}
			if (newState.getResetAllowedForStudents() != null) {
				this.resetAllowedForStudents = newState.getResetAllowedForStudents();
			}
			if (newState.getFlipped() != null) {
				this.flipped = newState.getFlipped();
			}
			if (newState.getClocks() != null) {
				// clocks and results are assigned by reference, so this board and newState share
				// the same list objects.
				this.clocks = newState.getClocks();
			}
			if (newState.getResults() != null) {
				this.results = newState.getResults();
			}
			if (newState.getStudents() != null) {
				// Students and observers replace the current sets wholesale and are copied, so
				// later changes on newState do not leak in.
				this.students = new LinkedHashSet<String>(newState.getStudents());
			}
			if (newState.getObservers() != null) {
				this.observers = new LinkedHashSet<String>(newState.getObservers());
			}
			if (newState.getTotalMembersCount() != null) {
				this.totalMembersCount = newState.getTotalMembersCount();
			}
			if (newState.getPgnFeedBoard() != null) {
				this.pgnFeedBoard = newState.getPgnFeedBoard();
			}

			// Unlike the other fields, null and false both set limited to false. A snapshot with
			// limited null clears an earlier true.
			this.limited = newState.getLimited() != null && newState.getLimited();

			if (newState.getWhiteName() != null) {
				this.whiteName = newState.getWhiteName();
			}
			if (newState.getWhiteUser() != null) {
				this.whiteUser = newState.getWhiteUser();
			}
			if (newState.getWhitePlayer() != null) {
				this.whitePlayer = newState.getWhitePlayer();
			}

			if (newState.getBlackName() != null) {
				this.blackName = newState.getBlackName();
			}
			if (newState.getBlackUser() != null) {
				this.blackUser = newState.getBlackUser();
			}
			if (newState.getBlackPlayer() != null) {
				this.blackPlayer = newState.getBlackPlayer();
			}
		}
	}

	public String getArrows() {
		return arrows;
	}

	public String getBlackName() {
		return blackName;
	}

	public ExamineInfo getBlackPlayer() {
		return blackPlayer;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Examine examine = (Examine) o;
		// Only ids are compared, so two snapshots of the same board at different moves are equal.
		return this.id.equals(examine.id);
	}

	public User2 getBlackUser() {
		return blackUser;
	}

	public List<Long> getClocks() {
		return clocks;
	}

	public String getColorSquares() {
		return colorSquares;
	}

	@Override
	public int hashCode() {
		// Hashes the same field equals compares, so Examine behaves consistently as a map or set
		// key.
		return id.hashCode();
	}

	public Integer getCurrentPly() {
		return currentPly;
	}

	public Long getId() {
		return id;
	}

	public String getInitPos() {
		return initPos;
	}

	public String getMoves() {
		return moves;
	}

	public Set<String> getObservers() {
		// Returns a fresh copy so callers cannot change membership through it, or null if no
		// observer was ever added.
		return observers != null ? new LinkedHashSet<String>(observers) : null;
	}

	public User2 getOwner() {
		return owner;
	}

	public String getPgn() {
		return pgn;
	}

	public Integer getRequiredMembershipLevel() {
		return requiredMembershipLevel;
	}

	/**
	 * A board with results is over.
	 */
	public boolean isClosed() {
		// An empty results list still counts as open; only a non-empty one closes the board.
		return results != null && !results.isEmpty();
	}

	public List<String> getResults() {
		return results;
	}

	public Set<String> getStudents() {
		return students != null ? new LinkedHashSet<String>(students) : null;
	}

	public String getTitle() {
		return title;
	}

	public Long getTotalMembersCount() {
		return totalMembersCount;
	}

	public String getWhiteName() {
		return whiteName;
	}

	public ExamineInfo getWhitePlayer() {
		return whitePlayer;
	}

	public User2 getWhiteUser() {
		return whiteUser;
	}

	public Boolean getFlipped() {
		return flipped;
	}

	public Boolean getInvited() {
		// Maps null to false, so this getter never returns null, unlike the other Boolean getters.
		return invited != null && invited;
	}

	public Boolean getLimited() {
		// Stays null until setLimited or the first updateFrom runs.
		return limited;
	}

	@Override
	public String toString() {
		// The owner is shown by username only, while whiteUser and blackUser rely on their own
		// toString.
		return new StringBuilder(this.getClass().getSimpleName())
				.append("{")
				.append("id=").append(id).append(", ")
				.append("version=").append(version).append(", ")
				.append("title=").append(title).append(", ")
				.append("owner=").append(owner != null ? owner.getUsername() : null).append(", ")
				.append("private=").append(privateGame).append(", ")
				.append("presented=").append(presented).append(", ")
				.append("invited=").append(invited).append(", ")
				.append("requiredMembershipLevel=").append(requiredMembershipLevel).append(", ")
				.append("initPos=").append(initPos).append(", ")
				.append("moves=").append(moves).append(", ")
				.append("currentPly=").append(currentPly).append(", ")
				.append("colorSquares=").append(colorSquares).append(", ")
				.append("arrows=").append(arrows).append(", ")
				.append("pgn=").append(pgn).append(", ")
				.append("rulesEnabled=").append(rulesEnabled).append(", ")
				.append("resetAllowedForStudents=").append(resetAllowedForStudents).append(", ")
				.append("flipped=").append(flipped).append(", ")
				.append("totalMembersCount=").append(totalMembersCount).append(", ")
				.append("limited=").append(limited).append(", ")
				.append("results=").append(results).append(", ")
				.append("students=").append(students).append(", ")
				.append("observers=").append(observers).append(", ")
				.append("whiteName=").append(whiteName).append(", ")
				.append("blackName=").append(blackName).append(", ")
				.append("whiteUser=").append(whiteUser).append(", ")
				.append("blackUser=").append(blackUser).append(", ")
				.append("whitePlayer=").append(whitePlayer).append(", ")
				.append("blackPlayer=").append(blackPlayer).append(", ")
				.append("isPgnFeedBoard=").append(pgnFeedBoard).append(", ")
				.append("clocks=").append(clocks)
				.append('}')
				.toString();
	}
}
