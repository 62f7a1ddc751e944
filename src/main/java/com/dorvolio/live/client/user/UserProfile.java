/*
 * Holds one user's client-side preferences (board look, sounds, seek and seek-filter defaults,
 * challenge and chat limits, alerts, layout strings) together with four lists of related users. An
 * instance can only be created with a non-null username, and every other field stays null until
 * its setter is called. Setters store values without checks or conversion, and nothing else in the
 * class reads them except toString. Identity rests on the username alone: equals and hashCode both
 * use it, so instances can key hash maps or sets by username.
 */
package com.dorvolio.live.client.user;

import com.dorvolio.live.common.user.TimeControl2;

import java.util.Collection;

/**
 * Client-side settings and relationship lists of a user, identified by username.
 */
public class UserProfile {
    /**
     * Stored by reference, like the other three User2 collections, so later changes the caller
     * makes to the passed collection show through here and in toString.
     */
    private Collection<User2> blockedUsers;
    /**
     * Every setting uses a boxed type, so null can mean "never set", kept apart from false or 0;
     * unboxing one of these while still null throws NullPointerException.
     */
    private Integer allowChallengesFrom;
    private Integer allowChatRequestFrom;
    private Boolean premoveEnabled;
    private Boolean neverChat;
    private Boolean flipBoard;
    private Boolean playMultipleGames;
    private Boolean highlightLastMoves;
    /**
     * The seek* fields are kept apart from the seekFilter* fields further down; each group has its
     * own setters, and no code here copies values from one group to the other.
     */
    private String seekGameType;
    private Integer seekPresetIndex;
    private Integer seekBaseTime;
    private Integer seekIncrement;
    private Integer seekMinRating;
    private Integer seekMaxRating;
    private Integer seekMinTime;
    private Integer seekMaxTime;
    private Integer seekColor;
    private Integer seekRated;
    private Integer seekPresetMode;
    private Integer boardSize;
    private String boardColor;
    private String pieceStyle;
    private String soundTheme;
    private Boolean soundsEnabled;
    /**
     * windowConfig, layoutConfig and tabsConfig are kept as opaque strings; nothing here parses or
     * checks their contents.
     */
    private String windowConfig;
    private String username;
    private Boolean showClock;
    private Boolean autoQueen;
    private Boolean showCoords;
    private Boolean outsideCoords;
    private Boolean showMoveHints;
	/**
	 * Held as given through setUserType; the class never reads it, and toString leaves it out.
	 */
	private TimeControl2 userType;
    private Integer layout;
    private Integer challengeMinRating;
    private Integer challengeMaxRating;

    private Integer eventAnnouncement;
    private String layoutConfig;
    private String tabsConfig;
    private Collection<User2> friends;
    private Collection<User2> pendingFriends;

    private Boolean focusModeEnabled;
    /**
     * The only Long field; no unit or range is checked anywhere in this class.
     */
    private Long idleTimeout;

    private Boolean markings;
    private Boolean autoTop;
    private Boolean darkMode;
    /**
     * A separate list from blockedUsers; each has its own setter, and toString prints them one
     * after the other.
     */
    private Collection<User2> blockingUsers;
    private Integer friendAlert;
    private Integer challengeAlert;
    private String moveListDisplayType;
    private Boolean simultAutoSwitch;
    private Boolean requireMoveSubmit;
    private Integer seekFilterColor;
    private String seekFilterGameType;
    private Boolean seekFilterHideComputers;
    private Boolean seekFilterVariant;
    private Boolean seekGraph;
    private Integer seekFilterMinRating;
    private Integer seekFilterMaxRating;
    private Integer seekFilterMinTime;
    private Integer seekFilterMaxTime;
    private Integer seekFilterIncrement;
    private Boolean seekFilterRatedOnly;
    private Boolean seekFilterPremiumOnly;

    /**
     * The username is fixed here and has no setter, which keeps equals and hashCode stable for the
     * object's whole life.
     */
    public UserProfile(String username) {
        // Rejecting null up front is what lets equals, hashCode and toString use username without
        // their own null checks.
        if (username == null) {
            throw new NullPointerException("Username is null");
        }
        this.username = username;
    }

    public void setAllowChallengesFrom(Integer allowChallengesFrom) {
        this.allowChallengesFrom = allowChallengesFrom;
    }

    public void setNeverChat(Boolean neverChat) {
        this.neverChat = neverChat;
    }

    public void setOutsideCoords(Boolean outsideCoords) {
        this.outsideCoords = outsideCoords;
    }

    /**
     * Any collection, including an empty one or null, is accepted; toString prints null for a null
     * list and otherwise passes it to User2.describeAll.
     */
    public void setPendingFriends(Collection<User2> pendingFriends) {
        this.pendingFriends = pendingFriends;
    }

    public void setPieceStyle(String pieceStyle) {
        this.pieceStyle = pieceStyle;
    }

    public void setPlayMultipleGames(Boolean playMultipleGames) {
        this.playMultipleGames = playMultipleGames;
    }

    public void setPremoveEnabled(Boolean premoveEnabled) {
        this.premoveEnabled = premoveEnabled;
    }

    public void setRequireMoveSubmit(Boolean requireMoveSubmit) {
        this.requireMoveSubmit = requireMoveSubmit;
    }

    public void setSeekBaseTime(Integer seekBaseTime) {
        this.seekBaseTime = seekBaseTime;
    }

    public void setSeekFilterIncrement(Integer seekFilterIncrement) {
        this.seekFilterIncrement = seekFilterIncrement;
    }

    public void setSeekMaxTime(Integer seekMaxTime) {
        this.seekMaxTime = seekMaxTime;
    }

    public void setSeekColor(Integer seekColor) {
        this.seekColor = seekColor;
    }

    public void setSeekFilterGameType(String seekFilterGameType) {
        this.seekFilterGameType = seekFilterGameType;
    }

    public void setSeekFilterHideComputers(Boolean seekFilterHideComputers) {
        this.seekFilterHideComputers = seekFilterHideComputers;
    }

    public void setSeekFilterVariant(Boolean seekFilterVariant) {
        this.seekFilterVariant = seekFilterVariant;
    }

    public void setSeekFilterMaxRating(Integer seekFilterMaxRating) {
        this.seekFilterMaxRating = seekFilterMaxRating;
    }

    public void setSeekFilterMaxTime(Integer seekFilterMaxTime) {
        this.seekFilterMaxTime = seekFilterMaxTime;
    }

    public void setSeekFilterMinRating(Integer seekFilterMinRating) {
        this.seekFilterMinRating = seekFilterMinRating;
    }

    public void setSeekFilterMinTime(Integer seekFilterMinTime) {
        this.seekFilterMinTime = seekFilterMinTime;
    }

    public void setSeekFilterPremiumOnly(Boolean seekFilterPremiumOnly) {
        this.seekFilterPremiumOnly = seekFilterPremiumOnly;
    }

    public void setSeekFilterRatedOnly(Boolean seekFilterRatedOnly) {
        this.seekFilterRatedOnly = seekFilterRatedOnly;
    }

    public void setSeekGameType(String seekGameType) {
        this.seekGameType = seekGameType;
    }

    public void setSeekGraph(Boolean seekGraph) {
        this.seekGraph = seekGraph;
    }

    public void setSeekIncrement(Integer seekIncrement) {
        this.seekIncrement = seekIncrement;
    }

    public void setAllowChatRequestFrom(Integer allowChatRequestFrom) {
        this.allowChatRequestFrom = allowChatRequestFrom;
    }

    public void setSeekMinRating(Integer seekMinRating) {
        this.seekMinRating = seekMinRating;
    }

    /**
     * The method name drops the "seek" prefix, but the value goes into seekFilterColor; callers
     * must use this name, as there is no setSeekFilterColor.
     */
    public void setFilterColor(Integer seekFilterColor) {
        this.seekFilterColor = seekFilterColor;
    }

    public void setSeekMaxRating(Integer seekMaxRating) {
        this.seekMaxRating = seekMaxRating;
    }

    public void setSeekMinTime(Integer seekMinTime) {
        this.seekMinTime = seekMinTime;
    }

    public void setSeekPresetIndex(Integer seekPresetIndex) {
        this.seekPresetIndex = seekPresetIndex;
    }

    public void setSeekPresetMode(Integer seekPresetMode) {
        this.seekPresetMode = seekPresetMode;
    }

    public void setSeekRated(Integer seekRated) {
        this.seekRated = seekRated;
    }

	/**
	 * Accepts null like every other setter, which returns userType to the unset state.
	 */
	public void setUserType(TimeControl2 userType) {
        this.userType = userType;
    }

	public void setShowCoords(Boolean showCoords) {
        this.showCoords = showCoords;
    }

    public void setAutoQueen(Boolean autoQueen) {
        this.autoQueen = autoQueen;
    }

    public void setShowClock(Boolean showClock) {
        this.showClock = showClock;
    }

    public void setAutoTop(Boolean autoTop) {
        this.autoTop = autoTop;
    }

    public void setSimultAutoSwitch(Boolean simultAutoSwitch) {
        this.simultAutoSwitch = simultAutoSwitch;
    }

    /**
     * Replaces the whole list rather than merging into it, so passing a one-element collection
     * drops every earlier entry.
     */
    public void setBlockedUsers(Collection<User2> blockedUsers) {
        this.blockedUsers = blockedUsers;
    }

    public void setSoundTheme(String soundTheme) {
        this.soundTheme = soundTheme;
    }

    public void setBlockingUsers(Collection<User2> blockingUsers) {
        this.blockingUsers = blockingUsers;
    }

    public void setSoundsEnabled(Boolean soundsEnabled) {
        this.soundsEnabled = soundsEnabled;
    }

    public void setBoardColor(String boardColor) {
        this.boardColor = boardColor;
    }

    public void setTabsConfig(String tabsConfig) {
        this.tabsConfig = tabsConfig;
    }

    public void setBoardSize(Integer boardSize) {
        this.boardSize = boardSize;
    }

    public void setWindowConfig(String windowConfig) {
        this.windowConfig = windowConfig;
    }

    public void setChallengeAlert(Integer challengeAlert) {
        this.challengeAlert = challengeAlert;
    }

    public void setChallengeMaxRating(Integer challengeMaxRating) {
        this.challengeMaxRating = challengeMaxRating;
    }

    public void setChallengeMinRating(Integer challengeMinRating) {
        this.challengeMinRating = challengeMinRating;
    }

    public void setDarkMode(Boolean darkMode) {
        this.darkMode = darkMode;
    }

    public void setShowMoveHints(Boolean showMoveHints) {
        this.showMoveHints = showMoveHints;
    }

    public void setEventAnnouncement(Integer eventAnnouncement) {
        this.eventAnnouncement = eventAnnouncement;
    }

    public void setFlipBoard(Boolean flipBoard) {
        this.flipBoard = flipBoard;
    }

    public void setFocusModeEnabled(Boolean focusModeEnabled) {
        this.focusModeEnabled = focusModeEnabled;
    }

    public void setFriendAlert(Integer friendAlert) {
        this.friendAlert = friendAlert;
    }

    /**
     * Stored as passed; no duplicate or null-element filtering is done, so whatever the caller's
     * collection holds is what toString later describes.
     */
    public void setFriends(Collection<User2> friends) {
        this.friends = friends;
    }

    public void setHighlightLastMoves(Boolean highlightLastMoves) {
        this.highlightLastMoves = highlightLastMoves;
    }

    /**
     * No lower bound is enforced, so zero or negative values are kept as given.
     */
    public void setIdleTimeout(Long idleTimeout) {
        this.idleTimeout = idleTimeout;
    }

    public void setLayout(Integer layout) {
        this.layout = layout;
    }

    public void setLayoutConfig(String layoutConfig) {
        this.layoutConfig = layoutConfig;
    }

    public void setMarkings(Boolean markings) {
        this.markings = markings;
    }

    public void setMoveListDisplayType(String moveListDisplayType) {
        this.moveListDisplayType = moveListDisplayType;
    }

    @Override
    public boolean equals(Object o) {
        // Reference identity is the fast path; the checks below handle every other case.
        if (this == o) return true;
        // Using getClass rather than instanceof means a subclass instance never equals a plain
        // UserProfile, even with the same username.
        if (o == null || getClass() != o.getClass()) return false;

        UserProfile that = (UserProfile) o;

        // Settings are ignored: new UserProfile("a") with darkMode true equals new
        // UserProfile("a") with darkMode false, because only the usernames are compared.
        if (!username.equals(that.username)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the username, so two equal profiles always land in the
        // same hash bucket.
        return username.hashCode();
    }

    @Override
    public String toString() {
        // Only the fields concatenated here appear; showClock, showMoveHints, userType,
        // seekMinTime, seekMaxTime, seekPresetMode, seekFilterColor, seekFilterVariant and
        // seekFilterIncrement are not printed. username, pieceStyle, boardColor and windowConfig
        // are wrapped in double quotes when non-null, while other strings such as soundTheme print
        // bare, so username "bob" shows as username="bob". The four user lists go through
        // User2.describeAll, and null lists print as null.
        return getClass().getSimpleName() + "{" +
                "username=" + ((username != null) ? ("\"" + username + "\"") : null) +
                ", blockedUsers=" + ((blockedUsers != null) ? User2.describeAll(blockedUsers) : null) +
                ", blockingUsers=" + ((blockingUsers != null) ? User2.describeAll(blockingUsers) : null) +
                ", friends=" + ((friends != null) ? User2.describeAll(friends) : null) +
                ", pendingFriends=" + ((pendingFriends != null) ? User2.describeAll(pendingFriends) : null) +
                ", idleTimeout=" + idleTimeout +
                ", pieceStyle=" + ((pieceStyle != null) ? ("\"" + pieceStyle + "\"") : null) +
                ", boardColor=" + ((boardColor != null) ? ("\"" + boardColor + "\"") : null) +
                ", boardSize=" + boardSize +
                ", showCoords=" + showCoords +
                ", outsideCoords=" + outsideCoords +
                ", autoQueen=" + autoQueen +
                ", soundsEnabled=" + soundsEnabled +
                ", soundTheme=" + soundTheme + 
                ", windowConfig=" + ((windowConfig != null) ? ("\"" + windowConfig + "\"") : null) +
                ", playMultipleGames=" + playMultipleGames + 
                ", highlightLastMoves=" + highlightLastMoves +
                ", allowChallengesFrom=" + allowChallengesFrom +
                ", allowChatRequestFrom=" + allowChatRequestFrom +
                ", premoveEnabled=" + premoveEnabled +
                ", neverChat=" + neverChat +
                ", flipBoard=" + flipBoard +
                ", seekPresetIndex=" + seekPresetIndex +
                ", seekBaseTime=" + seekBaseTime +
                ", seekIncrement=" + seekIncrement +
                ", seekMinRating=" + seekMinRating +
                ", seekMaxRating=" + seekMaxRating +
                ", seekColor=" + seekColor +
                ", seekRated=" + seekRated +
                ", seekFilterMinTime=" + seekFilterMinTime +
                ", seekFilterMaxTime=" + seekFilterMaxTime +
                ", seekFilterMinRating=" + seekFilterMinRating +
                ", seekFilterMaxRating=" + seekFilterMaxRating +
                ", seekFilterPremiumOnly=" + seekFilterPremiumOnly +
                ", seekFilterRatedOnly=" + seekFilterRatedOnly +
                ", seekFilterGameType=" + seekFilterGameType +
                ", seekFilterHideComputers=" + seekFilterHideComputers +
                ", seekGraph=" + seekGraph +
                ", layout=" + layout +
                ", challengeMinRating=" + challengeMinRating +
                ", challengeMaxRating=" + challengeMaxRating +
                ", challengeAlert=" + challengeAlert +
                ", friendAlert=" + friendAlert +
                ", eventAnnouncement=" + eventAnnouncement +
                ", layoutConfig=" + layoutConfig +
                ", tabsConfig=" + tabsConfig + 
                ", autoTop=" + autoTop +
                ", focusModeEnabled=" + focusModeEnabled +
                ", darkMode=" + darkMode +
                ", seekGameType=" + seekGameType +
                ", moveListDisplayType=" + moveListDisplayType +
                ", simultAutoSwitch=" + simultAutoSwitch +
                ", markings=" + markings +
                ", requireMoveSubmit=" + requireMoveSubmit +
                '}';
    }
}
