/*
 * Enumerates the kinds of messages exchanged over the Live API as a plain enum with no fields,
 * constructor or methods, so each kind is identified only by its constant name and its position in
 * the declaration. Constants are grouped by area with a comment above each group, and many
 * requests sit beside a matching Fail, Query or result constant.
 */
package com.dorvolio.live.common;

/**
 * The enum Command describes all messages transferred to and from the backend
 * via Live API.
 */
public enum CommandType {

    // challenge.*  -  user initiated peer-2-peer chess game
    Challenge,
    /**
     * Names ending in Fail pair with the constant just above them: ChallengeFail follows
     * Challenge, and ChallengeAcceptFail follows ChallengeAccept. Keeping any new failure kind
     * next to its request keeps that pairing easy to follow.
     */
    ChallengeFail,
    ChallengeAccept,
    ChallengeAcceptFail,
    ChallengeDecline,
    ChallengeDeclineFail,
    ChallengeCancel,
    ChallengeCancelFail,

    /**
     * ChallengeList, ChallengeRSVP and ChallengeRemove have no Fail counterpart declared in this
     * enum.
     */
    ChallengeList,
    ChallengeRSVP,
    ChallengeRemove,

    // bughouse pairings
    BughousePair,
    /**
     * Because ordinal() follows declaration order, inserting a constant anywhere shifts the
     * ordinal of every constant after it. Renaming a constant changes what name() returns and what
     * valueOf accepts, so any stored or transmitted form built on either would change with it.
     */
    BughousePairCancel,
    BughousePairCreate,
    RequestBughousePair,
    CancelBughousePairRequest,
    AcceptBughousePairRequest,
    DeclineBughousePairRequest,


    // chat.*  -  common room chat
    Chat,
    ChatFail,
    DisableChat,

    // examine.*  -  management of observation boards
    Examine,
    ExamineGame,
    ExamineArchiveGame,
    ExamineAction,
    ExamineBoard,
    FullExamineBoard,
    ExamineBoardState,
    ExamineBoardList,
    ExamineBoardRemove,

    ExamineRole,
    ExamineMemberStatus,
    ExamineMembers,
    ExamineMute,
    ExamineInvite,
    ExamineRsvp,

    /**
     * A name starting with Query sits beside a constant of the same name without the prefix, such
     * as QueryExamineBoardState and ExamineBoardState; QueryExamineFeedList below matches
     * ExamineFeedList in the same way.
     */
    QueryExamineBoardState,
    CancelExamineInvite,

    ExamineFeed,
    ExamineFeedList,
    QueryExamineFeedList,

    // chat_request.*  -  user initiated chat
    ChatRequest,
    CancelChatRequest,
    ChatRsvp,
    ChatRequestCancel,
    ChatRequestAccept,
    ChatRequestDecline,
    ChatRemove,

    // chat_removetext.*  -  delete message from chat
    RemoveText,
    RemoveTextArchive,

    // announce.*
    Announce,
    AnnounceFail,
    AnnounceList,

    Reenter,

    // admin_request.*  -  to become administrator
    AdminRequest,
    AdminRequestFail,

    // admin_warn.*  -  warn given user
    Warn,
    WarnFail,

    // admin_mute.*  -  mute given user
    Mute,
    MuteFail,

    // admin_kick.*  -  kick user
    Kick,
    KickFail,

    // admin_ban.*  -  ban user
    Ban,
    BanFail,

    Suspect,


    // game.*  -  user2user game entities
    Game,
    GameRemove,
    GameList,
    FullGame,
    EndGame,

    // game.move.*  -  game move message
    Abort,
    AbortFail,
    Draw,
    DrawFail,
    Resign,
    ResignFail,
    /**
     * QueryGameState and GameState follow the same Query-and-result naming as the other pairs in
     * this enum.
     */
    QueryGameState,
    GameState,
    Move,
    MoveFail,
    Takeback,
    AdjustClocks,

    Match,
    QueryGameArchive,
    GameArchive,

    RequestComputerAnalysis,

    ProtectGame,
    FeatureGame,

    Observe,
    Follow,
    Unfollow,
    FollowedUserList,

    Top,
    TopGameList,


    // room.*  -  chat rooms
    MemberStatus,
    Members,
    ChatArchive,

    Room,
    FullRoom,
    RoomList,
    QueryPublicRoomInfo,
    PublicRoomInfo,

    Maintenance,
    Shutdown,
    HotConfig,
    Timeout,

    // user.*  -  user information
    User,
    UserList,
    UserStatus,
    FriendStatus,
    QueryFriendList,
    FriendList,
    QueryOfflineFriendList,
    OfflineFriendList,
    SubscribeToFriendStatuses,
    UnsubscribeFromFriendStatuses,
    RequestFriend,
    FriendRequestFail,
    DeleteFriend,
    DeleteFriendFail,
    AcceptFriendRequest,
    AcceptFriendRequestFail,
    DeclineFriendRequest,
    DeclineFriendRequestFail,
    CancelFriendRequest,
    CancelFriendRequestFail,


    QueryUserList,
    QueryChessGroupList,
    ChessGroupList,
    QueryUserTournamentList,
    UserTournamentList,
    QueryUserTeamMatchList,
    UserTeamMatchList,
    QueryUserArenaList,
    UserArenaList,

    StillThereWarning,
    StillThereConfirmation,

    Block,
    Unblock,

    Idle,
    ClientError,

    ClientLog,

    SaveSettings,
    UpdateRoomList,
    QueryLagInfo,
    LagInfo,
    RequestVoiceKey,
    VoiceKey,

    EventList,
    Event,
    EventRemove,
    ScheduleTournament,
    CancelTournament,
    JoinTournament,
    WithdrawFromTournament,
    AddTournamentUser,
    RemoveTournamentUser,
    QueryTournamentState,
    Tournament,
    EndTournament,
    TournamentScheduled,
    TournamentCancelled,
    TournamentJoined,
    TournamentWithdrawn,
    TournamentUserAdded,
    TournamentUserRemoved,
    TournamentList,
    FullTournament,
    TournamentState,
    @Deprecated
    TournamentGame,
    TournamentBye,

    TeamMatchChallenge,
    CancelTeamMatchChallenge,
    TeamMatchChallengeCancelled,
    AcceptTeamMatchChallenge,
    TeamMatchChallengeAccepted,
    DeclineTeamMatchChallenge,
    TeamMatchChallengeDeclined,
    TeamMatchScheduled,
    CancelTeamMatch,
    TeamMatchCancelled,
    JoinTeamMatch,
    TeamMatchJoined,
    WithdrawFromTeamMatch,
    TeamMatchWithdrawn,
    AddTeamMatchUser,
    TeamMatchUserAdded,
    RemoveTeamMatchUser,
    TeamMatchUserRemoved,

    TeamMatch,
    EndTeamMatch,
    TeamMatchList,
    FullTeamMatch,
    QueryTeamMatchState,
    TeamMatchState,
    /**
     * As with TournamentGame, deprecation alone neither removes TeamMatchGame from values() nor
     * changes the ordinal of any later constant.
     */
    @Deprecated
    TeamMatchGame,
    TeamMatchBye,

    ScheduleArena,
    CancelArena,
    RequestArenaGame,
    ArenaGameRequested,
    CancelArenaGameRequest,
    ArenaGameRequestCancelled,
    AddArenaUser,
    ArenaUserAdded,
    RemoveArenaUser,
    ArenaUserRemoved,
    QueryArenaState,
    Arena,
    EndArena,
    ArenaScheduled,
    ArenaCancelled,
    ArenaList,
    FullArena,
    ArenaState,

    QueryTournamentGameArchive,
    TournamentGameArchive,
    QueryTeamMatchGameArchive,
    TeamMatchGameArchive,
    QueryArenaGameArchive,
    ArenaGameArchive,

    QueryServerInfo,
    ServerInfo,
    VulgarFilter,
    QueryRecentOpponents,
    RecentOpponents,
    HandlerError,
    GuessTheMove,
    QueryGuessTheMoveResults,
    GuessTheMoveResults,
    GuessTheMoveUpdate,
    GrudgeMatchUpdate,
    Subscribe,
    Unsubscribe,
    Option,
    GiftInfo,

    QueryComputerPlayers,
    /**
     * The trailing comma after the last constant is legal because the enum has no body after its
     * constants, so new kinds can be added below without editing this line.
     */
    ComputerPlayers,

}
