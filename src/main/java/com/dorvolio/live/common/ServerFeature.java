/*
 * Lists the features a server can announce, each tagged with the Java type of its value. The first
 * four carry String values and the rest carry Boolean flags. The lower-case form from toString is
 * the text used wherever a constant is turned into a string.
 */
package com.dorvolio.live.common;

public enum ServerFeature {
    ProtocolVersion (String.class),
    ClientId (String.class),
    ClientName (String.class),
    ClientEnvironment (String.class),
    UserService (Boolean.class),
    GenericChatSupport (Boolean.class),
    PublicChats (Boolean.class),
    ChessGroups (Boolean.class),
    PrivateChats (Boolean.class),
    GenericGameSupport (Boolean.class),
    MultipleGames (Boolean.class),
    GameObserve (Boolean.class),
    MultipleGamesObserve (Boolean.class),
    GuessTheMove (Boolean.class),
    Tournaments (Boolean.class),
    TeamMatches (Boolean.class),
    Arenas (Boolean.class),
    ExamineBoards (Boolean.class),
    Events (Boolean.class),
    AdminService (Boolean.class),
    AnnounceService (Boolean.class),
    PingService (Boolean.class),
    PlayChess (Boolean.class),
    PlayOddsChess (Boolean.class),
    PlayChess960 (Boolean.class),
    PlayKingOfTheHill (Boolean.class),
    PlayThreeCheck (Boolean.class),
    PlayCrazyhouse (Boolean.class),
    PlayBughouse (Boolean.class),
    StillThere (Boolean.class),
    OfflineChallenges (Boolean.class);

    private final Class<?> valueType;
    private final String lowerName;

    /**
     * The name is lower-cased once, with Locale.ROOT, so the result does not depend on the
     * machine's default locale. For example, PlayChess960 becomes "playchess960".
     */
    private ServerFeature(Class v) {
        valueType = v;
        lowerName = name().toLowerCase(java.util.Locale.ROOT);
    }

    public Class<?> getValueType() {
        return valueType;
    }

    @Override
    public String toString() {
        return lowerName;
    }
}
