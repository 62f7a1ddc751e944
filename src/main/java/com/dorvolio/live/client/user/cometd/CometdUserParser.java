/*
 * Turns loosely typed server payloads, which arrive as string-keyed maps holding Long, Boolean,
 * String and Object[] values, into typed user objects. parseUser reads one user map into a User2,
 * and parseRoles turns its role array into an EnumSet. parseUserSettings builds a UserProfile for
 * the connected client's username from a settings payload. It copies the nested "settings" map
 * field by field and then reuses parseUser for each friend and pending-friend entry. Nothing is
 * kept between calls, so the static methods can be called in any order.
 */
package com.dorvolio.live.client.user.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.MessageParsers;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.UserProfile;
import com.dorvolio.live.common.game.GameType;
import com.dorvolio.live.common.user.MembershipLevel;
import com.dorvolio.live.common.user.TimeControl2;
import com.dorvolio.live.common.user.UserRole;
import com.dorvolio.live.common.user.UserTitle;
import com.dorvolio.live.tools.log.Log2;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares only static methods and no fields, so callers use it without creating an instance.
 */
public class CometdUserParser extends MessageParsers {
    /**
     * The username is used only in the log message, so an unknown role can be traced back to the
     * user who carried it.
     */
    protected static EnumSet<UserRole> parseRoles(String username, Object roleValues) {
        // Starts empty so that a null or unrecognised value gives an empty set rather than null,
        // and callers need no null check.
        EnumSet<UserRole> roles = EnumSet.noneOf(UserRole.class);
        if (roleValues == null) {
            return roles;
        }
        // Any value that is not an Object[] (a List, a single String) is ignored without logging
        // and yields the empty set.
        if (roleValues instanceof Object[]) {
            Object[] objRoles = (Object[])roleValues;
            for (Object objRole: objRoles) {
                // Lower-casing uses the default locale, and a null array element throws
                // NullPointerException here and aborts the whole user parse.
                String roleName = objRole.toString().toLowerCase();
                UserRole role = UserRole.fromName(roleName);
                // An unknown role is logged and skipped, so one bad entry does not lose the
                // others. A repeated role adds nothing, because EnumSet keeps each constant once.
                if (role == null) {
                    Log2.error("Error while parsing user role: user=" + username +
                            " unknown role:" + roleName);
                    continue;
                }
                roles.add(role);
            }
        }
        return roles;
    }

    /**
     * Each key is read once, and a missing key simply leaves its value null. The ratings map and
     * the membership level are derived before everything is handed to the User2 constructor.
     */
    public static User2 parseUser(final Object userData) {
        // Unchecked cast, so userData must be a Map, or a ClassCastException is thrown here.
        Map<String, Object> map = (Map<String, Object>) userData;
        String username = (String)map.get("uid");
        String title = (String)map.get("title");
        String country = (String)map.get("country");
        // Numbers must arrive boxed as Long. An Integer under any of these keys throws
        // ClassCastException at the cast.
        Long lightning = (Long)map.get("lightning");
        Long blitz = (Long)map.get("blitz");
        Long standard = (Long)map.get("standard");
        Long chess960 = (Long)map.get("chess960");
        Long bughouse = (Long)map.get("bughouse");

        Boolean isNew = (Boolean)map.get("new");
        Boolean isMod = (Boolean)map.get("mod");
        Boolean isMonitor = (Boolean)map.get("monitor");
        Boolean isComputer = (Boolean)map.get("computer");

        Boolean avatarPresent = (Boolean)map.get("av");
        String avatarUrl = (String)map.get("avatar");

        Long membershipPoints = (Long)map.get("ml");

        Long lag = (Long)map.get("lag");
        Long lagMs = (Long)map.get("lagms");
        Long gameId = (Long)map.get("gid");
        Long examineBoardId = (Long)map.get("eid");
        Object statusObj = map.get("status");
        Boolean pending = (Boolean)map.get("pending");

        // The raw value goes to parseRoles untouched, so its array check applies.
        EnumSet<UserRole> roles = parseRoles(username, map.get("roles"));

        // LinkedHashMap keeps insertion order, so ratings iterate Lightning, Blitz, Standard,
        // Chess960, Bughouse, with absent ones left out. For example, lightning=1200, blitz=null,
        // standard=1650 gives {Lightning=1200, Standard=1650}. intValue keeps only the low 32
        // bits, so a value outside int range would wrap.
        Map<GameType, Integer> ratings = new LinkedHashMap<GameType, Integer>();
        if (lightning != null) {
            ratings.put(GameType.Lightning, lightning.intValue());
        }

        if (blitz != null) {
            ratings.put(GameType.Blitz, blitz.intValue());
        }

        if (standard != null) {
            ratings.put(GameType.Standard, standard.intValue());
        }

        if (chess960 != null) {
            ratings.put(GameType.Chess960, chess960.intValue());
        }

        if (bughouse != null) {
            ratings.put(GameType.Bughouse, bughouse.intValue());
        }

        // The status value is cast to String before lookup, so a non-string status throws
        // ClassCastException.
        User2.UserStatus status = User2.UserStatus.fromName((String) statusObj);
        return new User2(username, UserTitle.fromName(title),
                country, ratings, isNew, isMod, isMonitor, isComputer,
                roles, avatarPresent, avatarUrl,
                membershipPoints != null ? MembershipLevel.fromPoints(membershipPoints.intValue()) : null,
                lag, lagMs, gameId, examineBoardId, status, pending);
    }

    /**
     * Use this where the payload may omit the user. A null input gives null instead of the
     * ClassCastException or NullPointerException that parseUser would raise.
     */
    public static User2 parseOptionalUser(Object userData) {
        return userData == null ? null : parseUser(userData);
    }

    /**
     * The profile's owner comes from the client, not from the payload. The client must already
     * hold its username, and settingsData must be a Map.
     */
    public static UserProfile parseUserSettings(Object settingsData, CometDClientFacade client) {
        UserProfile profile = new UserProfile(client.getUsername());
        Map<String, Object> map = (Map<String, Object>) settingsData;

        // These arrays are optional; a missing key yields null, and the matching list is skipped
        // further down.
        Object[] blocked = (Object[]) map.get("blocked");
        Object[] blocking = (Object[]) map.get("blocking");
        Object[] friends = (Object[]) map.get("friends");
        Object[] pendingFriends = (Object[]) map.get("pendingfriends");
        // Must be present, because it is unboxed when the idle timeout is set below.
        Long idleTimeout = (Long) map.get("idletimeout");

        // The nested settings map is required, because every read below goes through it; a missing
        // "settings" key throws NullPointerException at the first get.
        Map<String, Object> settings = (Map<String, Object>) map.get("settings");

        String pieceStyle = (String) settings.get("pieces");
        String boardColor = (String) settings.get("board");
        Long boardSize = (Long) settings.get("size");
        String userType = (String) settings.get("animationtype");
        Boolean showCoords = (Boolean) settings.get("coord");
        Boolean outsideCoords = (Boolean) settings.get("outsidecoord");
        Boolean autoQueen = (Boolean) settings.get("autoqueen");
        Boolean soundsEnabled = (Boolean) settings.get("sounds");
        String windowConfig = (String) settings.get("config");
        Boolean playMultipleGames = (Boolean) settings.get("multi");
        Boolean highlightLastMoves = (Boolean) settings.get("hl");
        Long allowChallengesFrom = (Long) settings.get("challenge");
        Long allowChatRequestFrom = (Long) settings.get("chatrequest");
        Long seekMinTime = (Long) settings.get("gamechat");
        Boolean premoveEnabled = (Boolean) settings.get("pre");
        Boolean neverChat = (Boolean) settings.get("neverchat");
        Boolean flipBoard = (Boolean) settings.get("flip");
        Long seekPresetIndex = (Long) settings.get("seekpresetindex");
        Long seekBaseTime = (Long) settings.get("seekbasetime");
        Long seekIncrement = (Long) settings.get("seekincrement");
        Long seekMaxTime = (Long) settings.get("seekbasetimevariants");
        Long seekPresetMode = (Long) settings.get("seekincrementvariants");
        Long setSeekFilterIncrement = (Long) settings.get("seekbasetimechess");
        Long filterColor = (Long) settings.get("seekincrementchess");
        Long seekMinRating = (Long) settings.get("seekminrating");
        Long seekMaxRating = (Long) settings.get("seekmaxrating");
        Long seekColor = (Long) settings.get("seekcolor");
        Long seekRated = (Long) settings.get("seekrated");
        Long seekFilterMinTime = (Long) settings.get("seekfiltermintime");
        Long seekFilterMaxTime = (Long) settings.get("seekfiltermaxtime");
        Long seekFilterMinRating = (Long) settings.get("seekfilterminrating");
        Long seekFilterMaxRating = (Long) settings.get("seekfiltermaxrating");
        Boolean seekFilterPremiumOnly = (Boolean) settings.get("seekfilterpremiumonly");
        Boolean seekFilterRatedOnly = (Boolean) settings.get("seekfilterratedonly");
        String seekFilterGameType = (String) settings.get("seekfiltergametype");
        Boolean seekFilterHideComputers = (Boolean) settings.get("seekfilterhidecomputers");
        Boolean seekFilterHideVariants = (Boolean) settings.get("seekfilterhidevariants");
        Boolean seekGraph = (Boolean) settings.get("seekgraph");
        Long layout = (Long) settings.get("layout");
        Long challengeMinRating = (Long) settings.get("challengeminrating");
        Long challengeMaxRating = (Long) settings.get("challengemaxrating");
        Long challengeAlert = (Long) settings.get("challengealert");
        Long friendAlert = (Long) settings.get("friendalert");
        Long eventAnnouncement = (Long) settings.get("eventannouncement");
        String layoutConfig = (String) settings.get("layoutconfig");
        String tabsConfig = (String) settings.get("tabsconfig");
        Boolean autoTop = (Boolean) settings.get("autotop");
        Boolean showClock = (Boolean) settings.get("showlegalmoves");
        String soundTheme = (String) settings.get("soundtheme");
        Boolean focusMode = (Boolean) settings.get("focusmode");
        Boolean showMoveHints = (Boolean) settings.get("evallines");
        Boolean darkMode = (Boolean) settings.get("darkmode");
        String seekGameType = (String) settings.get("seekgametype");
        String moveListDisplayType = (String) settings.get("movelistdisplaytype");
        Boolean darkModeFlag = (Boolean) settings.get("simultautoswitch");
        Boolean markings = (Boolean) settings.get("markings");
        Boolean requireMoveSubmit = (Boolean) settings.get("requiremovesubmit");


        // The conditional's type is Integer, so a missing Long becomes a null Integer instead of
        // being unboxed. For example, size=8L gives 8, and an absent size gives null.
        Integer iBoardSize = boardSize != null ? boardSize.intValue() : null;
        Integer iAllowChallengesFrom = allowChallengesFrom != null ? allowChallengesFrom.intValue() : null;
        Integer iAllowChatRequestFrom = allowChatRequestFrom != null ? allowChatRequestFrom.intValue() : null;
        Integer iSeekMinTime = seekMinTime != null ? seekMinTime.intValue() : null;
        Integer iSeekPresetIndex = seekPresetIndex != null ? seekPresetIndex.intValue() : null;
        Integer iSeekBaseTime = seekBaseTime != null ? seekBaseTime.intValue() : null;
        Integer iSeekIncrement = seekIncrement != null ? seekIncrement.intValue() : null;
        Integer iSeekMaxTime = seekMaxTime != null ? seekMaxTime.intValue() : null;
        Integer iSeekPresetMode = seekPresetMode != null ? seekPresetMode.intValue() : null;
        Integer iSetSeekFilterIncrement = setSeekFilterIncrement != null ? setSeekFilterIncrement.intValue() : null;
        Integer iFilterColor = filterColor != null ? filterColor.intValue() : null;
        Integer iSeekMinRating = seekMinRating != null ? seekMinRating.intValue() : null;
        Integer iSeekMaxRating = seekMaxRating != null ? seekMaxRating.intValue() : null;
        Integer iSeekColor = seekColor != null ? seekColor.intValue() : null;
        Integer iSeekRated = seekRated != null ? seekRated.intValue() : null;
        Integer iSeekFilterMinTime = seekFilterMinTime != null ? seekFilterMinTime.intValue() : null;
        Integer iSeekFilterMaxTime = seekFilterMaxTime != null ? seekFilterMaxTime.intValue() : null;
        Integer iSeekFilterMinRating = seekFilterMinRating != null ? seekFilterMinRating.intValue() : null;
        Integer iSeekFilterMaxRating = seekFilterMaxRating != null ? seekFilterMaxRating.intValue() : null;
        Integer iLayout = layout != null ? layout.intValue() : null;
        Integer iChallengeMinRating = challengeMinRating != null ? challengeMinRating.intValue() : null;
        Integer iChallengeMaxRating = challengeMaxRating != null ? challengeMaxRating.intValue() : null;
        Integer iChallengeAlert = challengeAlert != null ? challengeAlert.intValue() : null;
        Integer iFriendAlert = friendAlert != null ? friendAlert.intValue() : null;
        Integer iEventAnnouncement = eventAnnouncement != null ? eventAnnouncement.intValue() : null;

        // The "animationtype" string is converted through TimeControl2's label lookup before it is
        // stored.
        TimeControl2 gameUserType = TimeControl2.fromLabel(userType);

        // The stored timeout is the received value times 100, so idletimeout=3 becomes 300. A
        // missing key throws NullPointerException on unboxing.
        profile.setIdleTimeout(idleTimeout * 100L);
        // All setters run before the user lists are built, so the scalar settings are applied even
        // when there are no lists.
        profile.setPieceStyle(pieceStyle);
        profile.setBoardColor(boardColor);
        profile.setBoardSize(iBoardSize);
        profile.setUserType(gameUserType);
        profile.setShowCoords(showCoords);
        profile.setOutsideCoords(outsideCoords);
        profile.setAutoQueen(autoQueen);
        profile.setSoundsEnabled(soundsEnabled);
        profile.setSoundTheme(soundTheme);
        profile.setWindowConfig(windowConfig);
        profile.setPlayMultipleGames(playMultipleGames);
        profile.setHighlightLastMoves(highlightLastMoves);
        profile.setAllowChallengesFrom(iAllowChallengesFrom);
        profile.setAllowChatRequestFrom(iAllowChatRequestFrom);
        profile.setSeekMinTime(iSeekMinTime);
        profile.setPremoveEnabled(premoveEnabled);
        profile.setNeverChat(neverChat);
        profile.setFlipBoard(flipBoard);
        profile.setSeekPresetIndex(iSeekPresetIndex);
        profile.setSeekBaseTime(iSeekBaseTime);
        profile.setSeekIncrement(iSeekIncrement);
        profile.setSeekMaxTime(iSeekMaxTime);
        profile.setSeekPresetMode(iSeekPresetMode);
        profile.setSeekFilterIncrement(iSetSeekFilterIncrement);
        profile.setFilterColor(iFilterColor);
        profile.setSeekMinRating(iSeekMinRating);
        profile.setSeekMaxRating(iSeekMaxRating);
        profile.setSeekColor(iSeekColor);
        profile.setSeekRated(iSeekRated);
        profile.setSeekFilterMinTime(iSeekFilterMinTime);
        profile.setSeekFilterMaxTime(iSeekFilterMaxTime);
        profile.setSeekFilterMinRating(iSeekFilterMinRating);
        profile.setSeekFilterMaxRating(iSeekFilterMaxRating);
        profile.setSeekFilterPremiumOnly(seekFilterPremiumOnly);
        profile.setSeekFilterRatedOnly(seekFilterRatedOnly);
        profile.setSeekFilterGameType(seekFilterGameType);
        profile.setSeekFilterHideComputers(seekFilterHideComputers);
        profile.setSeekFilterVariant(seekFilterHideVariants);
        profile.setSeekGraph(seekGraph);
        profile.setLayout(iLayout);
        profile.setChallengeMinRating(iChallengeMinRating);
        profile.setChallengeMaxRating(iChallengeMaxRating);
        profile.setChallengeAlert(iChallengeAlert);
        profile.setFriendAlert(iFriendAlert);
        profile.setEventAnnouncement(iEventAnnouncement);
        profile.setLayoutConfig(layoutConfig);
        profile.setTabsConfig(tabsConfig);
        profile.setAutoTop(autoTop);
        profile.setShowClock(showClock);
        profile.setFocusModeEnabled(focusMode);
        profile.setShowMoveHints(showMoveHints);
        profile.setDarkMode(darkMode);
        profile.setSeekGameType(seekGameType);
        profile.setMoveListDisplayType(moveListDisplayType);
        profile.setSimultAutoSwitch(darkModeFlag);
        profile.setMarkings(markings);
        profile.setRequireMoveSubmit(requireMoveSubmit);

        // Blocked users carry only a name: each entry's toString becomes the username. A null or
        // empty array leaves the profile's blocked list untouched rather than setting an empty
        // one.
        if (blocked != null && blocked.length > 0) {
            List<User2> users = new ArrayList<User2>(blocked.length);
            for (Object entry: blocked) {
                users.add(new User2(entry.toString()));
            }
            profile.setBlockedUsers(users);
        }

        // Same name-only handling as the blocked list, applied to users this account is blocking.
        if (blocking != null && blocking.length > 0) {
            List<User2> users = new ArrayList<User2>(blocking.length);
            for (Object entry: blocking) {
                users.add(new User2(entry.toString()));
            }
            profile.setBlockingUsers(users);
        }

        // Unlike the blocked lists, each friend entry must be a full user map, because it goes
        // through parseUser. A bare name string here would throw ClassCastException.
        if (friends != null && friends.length > 0) {
            List<User2> users = new ArrayList<User2>(friends.length);
            for (Object entry: friends) {
                users.add(parseUser(entry));
            }
            profile.setFriends(users);
        }

        // Pending friends are parsed as full user maps in the same way as friends.
        if (pendingFriends != null && pendingFriends.length > 0) {
            List<User2> users = new ArrayList<User2>(pendingFriends.length);
            for (Object entry: pendingFriends) {
                users.add(parseUser(entry));
            }
            profile.setPendingFriends(users);
        }

        return profile;

    }
}
