/*
 * Holds the client-side state of one two-player game: fixed setup (id, variant, time control,
 * players), per-player lists pushed by the server, clocks, and the move history as one string of
 * two-character encoded moves. Moves grow through appendMove for local play and are replaced by
 * update when server details arrive. Board checking is lazy: initMoveValidation builds a rules
 * board from the initial position, and replayMoves plays onto it every encoded move not yet
 * applied, recording formatted notation along the way. isMoveLegal and getSanMoves run this sync
 * under lock before they read the board. Per-player values are two-element lists in player order,
 * looked up through getUserIndex, and equality depends on the id alone.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.BaseClient;
import com.dorvolio.live.client.Client;
import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.game.cometd.CometDGameManager;
import com.dorvolio.live.client.game.cometd.GameMessages;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.chat.ChatId;
import com.dorvolio.live.common.chat.ChatPrefix;
import com.dorvolio.live.common.game.GameState2;
import com.dorvolio.live.common.game.GameTimeConfig;
import com.dorvolio.live.common.game.GameType;
import com.dorvolio.live.common.game.Variant2;
import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.GameResult;
import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.MoveFormatter;
import com.dorvolio.live.common.game.rules.GameRules;
import com.dorvolio.live.common.game.rules.bughouse.BughouseNotation;
import com.dorvolio.live.common.game.rules.chess.SanNotationWriter;
import com.dorvolio.live.common.game.rules.chess960.Chess960NotationFormatter;
import com.dorvolio.live.common.game.rules.crazyhouse.CrazyhouseNotation2;
import com.dorvolio.live.tools.Assert;
import com.dorvolio.live.tools.log.Log2;
import com.dorvolio.live.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Most fields are volatile or atomic so that other threads see the latest value or list reference.
 * The rules, board and notation writer are used only inside blocks synchronized on lock.
 */
@SuppressWarnings({ "UnusedDeclaration" })
public class ClientGame implements ClientConstants {

    // Init is neither Finished nor Inactivated, so a new game is not over unless a game age is
    // set.
    public static final GameState2 INITIAL_STATUS = GameState2.Init;

    private final Client client;

    // Asserted non-null in the constructor; it is the only field used by equals and hashCode.
    private final Long id;
    private final Long tournamentId;
    private final Long teamMatchId;
    private final Long arenaId;
    // Never null: the constructor falls back to Chess. It picks the rule set, the parser and the
    // notation writer.
    private final Variant2 gameType;
    private final GameTimeConfig gameTimeConfig;
    // Decides which of each player's ratings is read into ratings. When none is given, it is
    // derived from the variant and the time class.
    private final GameType gameRatingClass;
    private final boolean rated;
    private final boolean pcl;

    // Player order matters: index 0 is white, index 1 is black
    private final List<User2> players;
    // Starts as each player's rating for gameRatingClass in player order, and is later replaced as
    // a whole by setRatings.
    private volatile List<Integer> ratings;

    private volatile boolean topObserved;
    private volatile User2 observer;

    // Built with this game and the local username; appendMove refreshes it and update may
    // overwrite its values from server details.
    private final GameClocks clocks;

    // Both chat ids are keyed by the game id and differ only in prefix.
    private final ChatId playerChat;
    private final ChatId observerChat;

    // Read only when initMoveValidation builds the board, where null selects the rules' default
    // board; a later change does not rebuild a board that already exists.
    private volatile String initialPosition;
    // When false, isMoveLegal reports every move as legal without touching the board.
    private volatile boolean moveValidationEnabled = true;

    private volatile boolean protectedGame;
    // Any non-null value makes isOver return true, whatever the status.
    private volatile Long gameAge;
    private volatile int guessersCount;
    private volatile String aborterUsername;

    private final AtomicReference<GameState2> gameStatus;

    // Its parity gives the side to move: even means index 0, odd means index 1.
    private final AtomicInteger moveCount = new AtomicInteger();
    // Last move count the server reported; it is stored even when the server's move string is not
    // taken.
    private final AtomicInteger serverMoveCount = new AtomicInteger();
    // Concatenation of two-character encoded moves, so n moves take 2n characters; empty at start.
    private final AtomicReference<String> encodedMoves = new AtomicReference<String>("");

    // rules, position, acceptedMoves and sanMoves stay null until initMoveValidation runs;
    // isMoveValidationReady checks the first three.
    private GameRules rules;
    private Board position;
    // The prefix of encodedMoves already played onto position; its length marks where the next
    // replay resumes.
    private volatile StringBuilder acceptedMoves;
    // Formatted moves, each followed by one space.
    private volatile StringBuilder sanMoves;

    // Null for any variant not matched in initMoveValidation, in which case replay still advances
    // the board but sanMoves stays empty.
    private MoveFormatter moveNotation;
    private volatile boolean liveShowGame;

    private volatile String gameOverMessage;
    private volatile String codeMessage;
    private final Object lock = new Object();

    // Each per-player list holds two entries in player order and starts with false, NONE, 0 or
    // 0.0. The setters replace whole lists rather than changing single entries.
    private volatile List<Boolean> abortables = Utils.<Boolean>unmodifiableListFilledBy(Boolean.FALSE, 2);
    private volatile List<Boolean> drawOffers = Utils.<Boolean>unmodifiableListFilledBy(Boolean.FALSE, 2);
    private volatile List<GameResult> results = Utils.<GameResult>unmodifiableListFilledBy(GameResult.NONE, 2);
    private volatile List<Integer> ratingChanges = Utils.<Integer>unmodifiableListFilledBy(0, 2);
    private volatile List<Integer> possibleRatingChanges = Utils.<Integer>unmodifiableListFilledBy(0, 2);
    private volatile List<Double> grudgeMatchScores = Utils.<Double>unmodifiableListFilledBy(0.0, 2);
    private volatile List<Double> tournamentScores = Utils.<Double>unmodifiableListFilledBy(0.0, 2);
    private volatile List<Integer> toggleRates = Utils.<Integer>unmodifiableListFilledBy(0, 2);
    private volatile List<Integer> gameRatingDeltas = Utils.<Integer>unmodifiableListFilledBy(0, 2);
    private volatile List<Integer> clockSettings = Utils.<Integer>unmodifiableListFilledBy(0, 2);
    private volatile List<Integer> ratingDeltas = Utils.<Integer>unmodifiableListFilledBy(0, 2);

    // *** Constr ***

    public ClientGame(Client client, Long gameId, Long tournamentId,
                      Long teamMatchId, Long arenaId, Variant2 gameType,
                      GameType gameRatingClass,
                      GameTimeConfig gameTimeConfig, boolean rated, boolean pcl,
                      Collection<User2> players, String initialPosition) {
        // Uses the client's own username for the clocks.
        this(client, client.getUsername(), gameId, tournamentId,
                teamMatchId, arenaId, gameType, gameRatingClass, gameTimeConfig,
                rated, pcl, players, initialPosition);
    }

    protected ClientGame(Client client, String username, Long id,
                         Long tournamentId, Long teamMatchId, Long arenaId,
                         Variant2 gameType, GameType gameRatingClass,
                         GameTimeConfig gameTimeConfig, boolean rated,
                         boolean pcl, Collection<User2> players,
                         String initialPosition) {
        Assert.assertNotNull(username);
        Assert.assertNotNull(id);
        Assert.assertNotNull(gameTimeConfig);
        Assert.assertNotNull(players);
        // Exactly two players are required, since every per-player lookup assumes indexes 0 and 1.
        Assert.assertTrue(players.size() == 2);

        this.client = client;

        this.id = id;
        this.tournamentId = tournamentId;
        this.teamMatchId = teamMatchId;
        this.arenaId = arenaId;
        this.gameType = gameType != null ? gameType : Variant2.Chess;
        this.gameTimeConfig = gameTimeConfig;
        // defaultRatingClass reads gameType and gameTimeConfig, so both must be assigned before
        // this line.
        this.gameRatingClass = gameRatingClass != null ? gameRatingClass
                : defaultRatingClass();
        this.rated = rated;
        this.pcl = pcl;
        this.players = Utils.unmodifiableList(players, 2);
        // playerRatings reads players and gameRatingClass, so it has to come after both are set.
        this.ratings = Utils.unmodifiableList(playerRatings());

        this.gameStatus = new AtomicReference<GameState2>(INITIAL_STATUS);
        setGameStatus(INITIAL_STATUS);
        this.clocks = new GameClocks(this, username);

        this.playerChat = new ChatId(ChatPrefix.Player, getId());
        this.observerChat = new ChatId(ChatPrefix.Observer, getId());
        this.initialPosition = initialPosition;
    }

    // Passes a null time class when no config exists, although the constructor has already
    // asserted the config is non-null.
    private GameType defaultRatingClass() {
        // default rating
        return GameType.forVariant(gameType, gameTimeConfig != null ? gameTimeConfig.getGameTimeClass()
                : null);
    }

    // One entry per player in list order, so index 0 is white's rating and index 1 black's.
    private List<Integer> playerRatings() {
        ArrayList<Integer> ratings = new ArrayList<Integer>(2);
        for (User2 player : players) {
            ratings.add(player.getRating(gameRatingClass));
        }
        return ratings;
    }

    // Rethrows a lookup failure with the game id appended, keeping the original as the cause.
    // isPlayer also treats a negative return as not a player.
    protected int getUserIndex(final String username) {
        try {
            return GameMessages.indexOfPlayer(players, username);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(e.getMessage()
                    + ", gameId=" + id, e);
        }
    }

    public ChatId getPlayerChat() {
        return playerChat;
    }

    public List<User2> getPlayers() {
        return players;
    }

    public List<Integer> getPossibleRatingChanges() {
        return possibleRatingChanges;
    }

    public List<Integer> getRatingChanges() {
        return ratingChanges;
    }

    public List<Integer> getRatings() {
        return ratings;
    }

    // The username is turned into a player index and used to read the matching entry in results.
    public GameResult getResult(final String username) {
        return results.get(getUserIndex(username));
    }

    public List<GameResult> getResults() {
        return results;
    }

    public Integer getServerMoveCount() {
        return serverMoveCount.get();
    }

    public List<Integer> getToggleRates() {
        return toggleRates;
    }

    public List<Double> getTournamentScores() {
        return tournamentScores;
    }

    public User2 getWhitePlayer() {
        return players.get(0);
    }

    // Rebuilds the whole validation state. Because acceptedMoves starts empty, the replay at the
    // end plays every stored move from the initial position, and an illegal stored move makes it
    // throw IllegalStateException.
    protected void initMoveValidation() {
        synchronized (lock) {
            this.rules = gameType.getRules();
            Log2.debug("initMoveValidation: user=" + client.getLoginInfo() +
                    ", gameId=" + getId() +
                    ", gameType=" + getGameType() +
                    ", whitePlayer=" + getWhitePlayer().getUsername() +
                    ", blackPlayer=" + getBlackPlayer().getUsername() +
                    ", gameTimeConfig=" + getGameTimeConfig() +
                    ", initialPosition=" + initialPosition);
            // A null initial position selects the rules' default starting board.
            this.position = (initialPosition != null) ?
                    rules.getBoardByName(initialPosition) : rules.getBoard();
            this.acceptedMoves = new StringBuilder();
            this.sanMoves = new StringBuilder();
            // The writer is handed position, the same board replayMoves advances. Chess and
            // OddsChess share the plain SAN writer; any other variant gets null.
            this.moveNotation =
                    gameType == Variant2.Chess ?
                            new SanNotationWriter(position, rules) :
                            gameType == Variant2.OddsChess ?
                                    new SanNotationWriter(position, rules) :
                                    gameType == Variant2.Chess960 ?
                                            new Chess960NotationFormatter(position, rules) :
                                            gameType == Variant2.KingOfTheHill ?
                                                    new com.dorvolio.live.common.game.rules.kingofthehill.SanNotation(position, rules) :
                                                    gameType == Variant2.ThreeCheck ?
                                                            new com.dorvolio.live.common.game.rules.threecheck.NotationWriter(position, rules) :
                                                            gameType == Variant2.Crazyhouse ?
                                                                    new CrazyhouseNotation2(position, rules) :
                                                                    gameType == Variant2.Bughouse ?
                                                                            new BughouseNotation(position, rules) : null;
            replayMoves();
        }
    }

    public boolean isDrawOffered(String username) {
        return drawOffers.get(getUserIndex(username));
    }

    // Over when the status is Finished or Inactivated, or once any game age has been set.
    public boolean isOver() {
        return gameStatus.get() == GameState2.Finished || gameStatus.get() == GameState2.Inactivated || gameAge != null;
    }

    // For example, with 3 moves played 3 % 2 = 1, so black (index 1) is to move.
    public boolean isUserToMove(String username) {
        return (getUserIndex(username) == moveCount.get() % 2);
    }

    // Input longer than two characters is encoded first, while two-character input is taken as
    // already encoded. The board is then synced to every known move, so the check is against the
    // current position. Parse and rule errors yield false, but a failure while syncing is thrown
    // to the caller.
    public boolean isMoveLegal(String move) {
        boolean legal = true;

        if (isMoveValidationEnabled()) {
            if (move.length() > 2) {
                move = MoveNotation.encodeMove(move);
            }

            synchronized (lock) {
                if (!isMoveValidationReady()) {
                    initMoveValidation();
                } else {
                    replayMoves();
                }

                try {
                    final Move moveObject = gameType.getRuleSet().parse(move, position);
                    legal = rules.isLegal(moveObject, position);
                } catch (Exception e) {
                    legal = false;
                }
            }
        }

        return legal;
    }

    public boolean isMoveValidationEnabled() {
        return moveValidationEnabled;
    }

    // All three fields are set together by initMoveValidation.
    protected boolean isMoveValidationReady() {
        synchronized (lock) {
            return rules != null && position != null && acceptedMoves != null;
        }
    }

    // Any failure of the lookup counts as not a player rather than being thrown.
    public boolean isPlayer(String username) {
        boolean player;
        try {
            player = getUserIndex(username) >= 0;
        } catch (Exception e) {
            player = false;
        }
        return player;
    }

    public boolean isTopObserved() {
        return topObserved;
    }

    // Replay reads the string in steps of two, so each appended move must be exactly two encoded
    // characters. If another thread changes the string between the read and the compare-and-set,
    // this throws instead of retrying. The board is not advanced here; it catches up on the next
    // isMoveLegal or getSanMoves call.
    public void appendMove(String move) {
        String prev = encodedMoves.get();
        if (!encodedMoves.compareAndSet(prev, prev + move)) {
            throw new ConcurrentModificationException(
                    "Game moves updated concurrently");
        }

        moveCount.incrementAndGet();
        clocks.refreshClocks();
    }

    // Does nothing until validation is initialized. Only lengths are compared, so a stored string
    // that is the same length or shorter than acceptedMoves triggers no replay. For example, 6
    // encoded characters with 2 accepted leave 4 new characters, replayed as two moves at offsets
    // 0 and 2.
    protected void replayMoves() {
        synchronized (lock) {
            // moves validation initialized?
            if (isMoveValidationReady()) {
                // moves encoded
                String moves = encodedMoves.get();
                // moves not synced?
                if (moves.length() > acceptedMoves.length()) {
                    // rest moves to resync
                    String newMoves = moves
                            .substring(acceptedMoves.length());
                    // replay moves
                    for (int mi = 0; mi < newMoves.length(); mi += 2) {
                        // Reset on each pass so that the error message names the move that failed.
                        boolean legal = false;
                        Exception e = null;
                        String m = null;

                        try {
                            // move notation
                            m = newMoves.substring(mi, mi + 2);
                            // parse
                            final Move moveObject = gameType.getRuleSet()
                                    .parse(m, position);
                            // validate
                            legal = rules.isLegal(moveObject, position);

                            // do
                            if (legal) {
                                // The move is formatted before makeMove applies it, so the writer
                                // sees the position the move was played from.
                                if (moveNotation != null && sanMoves != null) {
                                    String sanMove = moveNotation
                                            .format(moveObject);
                                    sanMoves.append(sanMove).append(" ");
                                }

                                rules.makeMove(moveObject, position);
                                // Recorded only after makeMove succeeds, so a move that throws is
                                // not counted as accepted.
                                acceptedMoves.append(m);
                            }
                        } catch (Exception ex) {
                            legal = false;
                            e = ex;
                        }

                        // illegal
                        if (!legal || e != null) {
                            // On the first bad move the loop stops. Moves before it stay applied
                            // and accepted, so the next replay resumes at the failing move.
                            String message = "Illegal move: gameId=" + id + ", moveCount=" +
                                    moveCount + ", move=" + m + ", moves=" + moves;
                            if (e != null) {
                                throw new IllegalStateException(message, e);
                            }
                            throw new IllegalStateException(message);
                        }
                    }
                }
            }
        }
    }

    public void setClockSettings(List<Integer> timeouts) {
        this.clockSettings = Utils.unmodifiableList(timeouts, 2);
    }

    public void setAbortables(Collection<Boolean> abortables) {
        this.abortables = Utils.unmodifiableList(abortables, 2);
    }

    public void addTime(String username, long seconds) {
        clocks.setTime(username, seconds);
    }

    public void setAborterUsername(String aborterUsername) {
        this.aborterUsername = aborterUsername;
    }

    public List<Boolean> getAbortables() {
        return abortables;
    }

    public void setCodeMessage(String codeMessage) {
        this.codeMessage = codeMessage;
    }

    /**
     * Returns <b>!actual!</b> clock in <b>seconds</b> for specified username.
     *
     * @param username user name
     * @return actual value of clock in seconds
     */
    public Long getActualClock(String username) {
        // Player position picks the entry from the remaining-seconds list.
        return getActualClocks().get(getUserIndex(username));
    }

    public void setRatingDeltas(List<Integer> ratingDeltas) {
        this.ratingDeltas = Utils.unmodifiableList(ratingDeltas, 2);
    }

    /**
     * Returns actual clock in <b>milliseconds</b>.
     *
     * @param username user name
     * @return actual value of clock in milliseconds
     */
    public Long getActualClockMs(String username) {
        // Same lookup as getActualClock, but from the millisecond list.
        return getActualClocksMs().get(getUserIndex(username));
    }

    public void setDrawOffers(Collection<Boolean> drawOffers) {
        this.drawOffers = Utils.unmodifiableList(drawOffers, 2);
    }

    public List<Long> getActualClocks() {
        return clocks.getRemainingSeconds();
    }

    public void setGameAge(Long gameAge) {
        this.gameAge = gameAge;
    }

    public List<Long> getActualClocksMs() {
        return clocks.getRemainingMillis();
    }

    public void setGameOverMessage(String gameOverMessage) {
        this.gameOverMessage = gameOverMessage;
    }

    public User2 getBlackPlayer() {
        return players.get(1);
    }

    public void setGameStatus(GameState2 gameStatus) {
        this.gameStatus.set(gameStatus);
    }

    public List<Long> getClocks() {
        return clocks.getClockValues();
    }

    public void setGrudgeMatchScores(Collection<Double> grudgeMatchScores) {
        this.grudgeMatchScores = Utils.unmodifiableList(grudgeMatchScores, 2);
    }

    public GameType getGameRatingClass() {
        return gameRatingClass;
    }

    public List<Boolean> getDrawOffers() {
        return drawOffers;
    }

    public void setGuessersCount(int guessersCount) {
        this.guessersCount = guessersCount;
    }

    public String getEncodedMoves() {
        return encodedMoves.get();
    }

    public void setInitialPosition(String initialPosition) {
        this.initialPosition = initialPosition;
    }

    public void setLiveShowGame(boolean liveShowGame) {
        this.liveShowGame = liveShowGame;
    }

    public GameState2 getGameStatus() {
        return gameStatus.get();
    }

    public void setReserved(String rated) {
    }

    public GameTimeConfig getGameTimeConfig() {
        return gameTimeConfig;
    }

    public void setObserver(User2 observer) {
        this.observer = observer;
    }

    public Variant2 getGameType() {
        return gameType;
    }

    public void setPossibleRatingChanges(Collection<Integer> possibleRatingChanges) {
        this.possibleRatingChanges = Utils.unmodifiableList(possibleRatingChanges, 2);
    }

    public List<Double> getGrudgeMatchScores() {
        return grudgeMatchScores;
    }

    public void setProtected(boolean isProtected) {
        this.protectedGame = isProtected;
    }

    public int getGuessersCount() {
        return guessersCount;
    }

    public void setRatingChanges(Collection<Integer> ratingChanges) {
        this.ratingChanges = Utils.unmodifiableList(ratingChanges, 2);
    }

    public Long getId() {
        return id;
    }

    public void setRatings(Collection<Integer> ratings) {
        this.ratings = Utils.unmodifiableList(ratings, 2);
    }

    public void setResults(Collection<GameResult> results) {
        this.results = Utils.unmodifiableList(results, 2);
    }

    // Decodes the last two characters, or returns null while no move is stored.
    public String getLastMove() {
        String moves = encodedMoves.get();

        String m = null;
        // moves length must be equal or greater than 2
        if (moves.length() >= 2) {
            m = moves.substring(moves.length() - 2, moves.length());
            // decode
            m = MoveNotation.decodeMove(m);
        }
        return m;
    }

    public void setGameRatingDeltas(List<Integer> gameRatingDeltas) {
        this.gameRatingDeltas = Utils.unmodifiableList(gameRatingDeltas, 2);
    }

    public Integer getMoveCount() {
        return moveCount.get();
    }

    public void setToggleRates(Collection<Integer> toggleRates) {
        this.toggleRates = Utils.unmodifiableList(toggleRates, 2);
    }

    /**
     * Gets decoded moves list
     *
     * @return list of decoded moves
     */
    public List<String> getMoveList() {
        return MoveNotation.decodeMoveList(encodedMoves.get());
    }

    public void setTopObserved(boolean topObserved) {
        this.topObserved = topObserved;
    }

    /**
     * Gets decoded moves as string joined by specified separator
     *
     * @param separator moves separator
     * @return joined decoded moves as string
     */
    public String getMovesAsString(String separator) {
        return MoveNotation.joinDecodedMoves(encodedMoves.get(), separator);
    }

    public void setTournamentScores(Collection<Double> tournamentScores) {
        this.tournamentScores = Utils.unmodifiableList(tournamentScores, 2);
    }

    // Sync failures are not thrown. They go to the client's error listeners (the client is cast to
    // BaseClient) or to the logger, and the builder is still returned. It may be partial, or null
    // if validation never got as far as creating it.
    public String getSanMoves() {
        try {
            synchronized (lock) {
                if (!isMoveValidationReady()) {
                    initMoveValidation();
                } else {
                    replayMoves();
                }
            }
        } catch (Exception e) {
            String message = getClass().getSimpleName() + ": sanMoves initialization or update error: gameId=" + id;
            if (client != null) {
                ((BaseClient) client).notifyErrorListeners(message, e);
            } else {
                logger.errorWithCause(message, e);
            }
        }

        // The field is read once into a local, so the null check and toString see the same
        // builder. Both happen under lock, so a replay cannot change the builder while it is copied.
        synchronized (lock) {
            StringBuilder builder = sanMoves;
            return builder != null ? builder.toString() : null;
        }
    }

    // Reads the clocks and the time config, which the constructor asserted to be non-null.
    public String toSummaryString() {
        return getClass().getSimpleName() + "{" +
                "id=" + id +
                ", gameType=" + gameType +
                ", gameTimeClass=" + gameTimeConfig.getGameTimeClass() +
                ", gameRatingClass=" + (gameRatingClass != null ? gameRatingClass.getName() : null) +
                ", rated=" + rated +
                ", pcl=" + pcl +
                ", protected=" + protectedGame +
                ", gameStatus=" + gameStatus +
                ", isGameOver=" + isOver() +
                ", guessersCount=" + getGuessersCount() +
                ", players=" + User2.describeAll(getPlayers()) +
                ", clocks=" + getClocks() +
                ", actualClocks=" + getActualClocks() +
                ", drawOffers=" + getDrawOffers() +
                ", results=" + getResults() +
                ", ratings=" + getRatings() +
                ", ratingChanges=" + getRatingChanges() +
                ", grudgeMatchScores=" + getGrudgeMatchScores() +
                ", initialPosition=" + initialPosition +
                ", moveCount=" + moveCount +
                ", encodedMoves=" + encodedMoves +
                '}';
    }

    public User2 getObserver() {
        return observer;
    }

    // The game id must match. Move resending stops once the server's count reaches the local one.
    // For example, local 5 and server 4, or no server count at all, reruns the move task. The
    // timeout task runs until results arrive. Every other field is applied only when present, so
    // partial details leave the rest as they were.
    public void update(final CometDClientFacade facade, final GameDetails gameDetails, boolean updateClocks) {
        Assert.assertTrue(id.equals(gameDetails.gameId));
        // cancel query and move resending
        if (facade != null) {
            CometDGameManager manager = ((CometDGameManager) facade.getFeature(GameManager.class));

            manager.cancelQueryResending(id);
            // A server count at or above the local count means the server holds every locally
            // appended move.
            if (gameDetails.moveCount != null && gameDetails.moveCount >= moveCount.get()) {
                manager.cancelMoveResending(id);
            } else {
                manager.runMoveTask(id);
            }

            if (gameDetails.results == null || gameDetails.results.isEmpty()) {
                manager.runTimeoutTask(id);
            } else {
                manager.cancelTimeoutTask(id);
            }
        }

        if (gameDetails.initialPosition != null) {
            setInitialPosition(gameDetails.initialPosition);
        }

        if (gameDetails.gameStatus != null) {
            setGameStatus(gameDetails.gameStatus);
        }

        if (gameDetails.gameAge != null) {
            setGameAge(gameDetails.gameAge);
        }

        if (gameDetails.guessersCount != null) {
            setGuessersCount(gameDetails.guessersCount);
        }

        if (gameDetails.aborterUsername != null) {
            setAborterUsername(gameDetails.aborterUsername);
        }

        if (gameDetails.players != null) {
            // Server players must arrive in the same order and with the same usernames. Data is
            // copied into the existing User2 objects rather than replacing them.
            Assert.assertTrue(players.size() == gameDetails.players.size());
            // copy player data in accordance with number and username
            for (int i = 0; i < players.size(); i++) {
                User2 user = players.get(i);
                User2 playerDetails = gameDetails.players.get(i);
                // A username mismatch at the same position fails the assertion before anything is
                // copied for that player.
                Assert.assertTrue(user.getUsername().equals(playerDetails.getUsername()));

                user.copyFrom(playerDetails);
            }
        }

        if (gameDetails.abortables != null) {
            setAbortables(gameDetails.abortables);
        }

        if (gameDetails.draws != null) {
            setDrawOffers(gameDetails.draws);
        }

        if (gameDetails.results != null) {
            setResults(gameDetails.results);
        }

        if (gameDetails.grudgeMatchScores != null) {
            setGrudgeMatchScores(gameDetails.grudgeMatchScores);
        }

        if (gameDetails.tournamentScores != null) {
            setTournamentScores(gameDetails.tournamentScores);
        }

        if (gameDetails.toggleRates != null) {
            setToggleRates(gameDetails.toggleRates);
        }

        if (gameDetails.stallTimeouts != null) {
            setGameRatingDeltas(gameDetails.stallTimeouts);
        }

        if (gameDetails.abandonTimeouts != null) {
            setClockSettings(gameDetails.abandonTimeouts);
        }

        if (gameDetails.disconnectTimeouts != null) {
            setRatingDeltas(gameDetails.disconnectTimeouts);
        }

        // With a missing or negative count, any move string in the details is ignored.
        if (gameDetails.moveCount != null && gameDetails.moveCount >= 0) {
            serverMoveCount.set(gameDetails.moveCount);
            String oldMoves = encodedMoves.get();
            if (gameDetails.moves != null
                    && !gameDetails.moves.equals(oldMoves)) {
                String newMoves = gameDetails.moves;

                // If appendMove changed the string since it was read, the server's moves are
                // dropped and moveCount keeps its local value. A successful swap does not replay
                // the board; that waits for the next sync.
                if (encodedMoves.compareAndSet(oldMoves, newMoves)) {
                    moveCount.set(gameDetails.moveCount);
                }
            }
        }

        // clocks
        if (gameDetails.clocks != null) {
            clocks.updateFromGame(gameDetails, updateClocks);
        }

        if (gameDetails.protectedGame != null) {
            setProtected(gameDetails.protectedGame);
        }
    }

    public ChatId getObserverChat() {
        return observerChat;
    }

    // Any index other than 0 yields white.
    public User2 getOpponent(String username) {
        List<User2> users;
        if (getUserIndex(username) == 0) {
            users = players;
            // capture second
            return users.get(1);
        }

        users = players;
        // capture first
        return users.get(0);
    }

    // Instances of different classes are unequal even with the same id.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClientGame that = (ClientGame) o;

        if (!id.equals(that.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    // Calls getSanMoves, which can initialize validation and replay moves, and so can notify error
    // listeners while printing.
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "id=" + id +
                ", tournamentId=" + tournamentId +
                ", teamMatchId=" + teamMatchId +
                ", arenaId=" + arenaId +
                ", gameType=" + gameType +
                ", gameTimeConfig=" + gameTimeConfig +
                ", gameRatingClass=" + (gameRatingClass != null ? gameRatingClass.getName() : null) +
                ", rated=" + rated +
                ", pcl=" + pcl +
                ", liveShowGame=" + liveShowGame +
                ", protected=" + protectedGame +
                ", gameStatus=" + gameStatus +
                ", isGameOver=" + isOver() +
                ", gameAge=" + gameAge +
                ", guessersCount=" + getGuessersCount() +
                ", aborterUsername=" + aborterUsername +
                ", gameOverMessage=" + gameOverMessage +
                ", codeMessage=" + codeMessage +
                ", players=" + User2.describeAll(getPlayers()) +
                ", abortables=" + getAbortables() +
                ", clocks=" + getClocks() +
                ", actualClocks=" + getActualClocks() +
                ", actualClocksMs=" + getActualClocksMs() +
                ", drawOffers=" + getDrawOffers() +
                ", results=" + getResults() +
                ", ratings=" + getRatings() +
                ", ratingChanges=" + getRatingChanges() +
                ", possibleRatingChanges=" + getPossibleRatingChanges() +
                ", grudgeMatchScores=" + getGrudgeMatchScores() +
                ", tournamentScores=" + getTournamentScores() +
                ", toggleRates=" + getToggleRates() +
                ", initialPosition=" + initialPosition +
                ", moveValidationEnabled=" + moveValidationEnabled +
                ", moveCount=" + moveCount +
                ", encodedMoves=" + encodedMoves +
                ", movesAsString=" + getMovesAsString(" ") +
                ", sanMoves=" + getSanMoves() +
                ", acceptedMoves=" + acceptedMoves +
                ", observer=" + (observer != null ? observer.getUsername() : null) +
                ", topObserved=" + topObserved +
                '}';
    }

}
