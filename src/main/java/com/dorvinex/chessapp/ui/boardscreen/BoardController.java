package com.dorvinex.chessapp.ui.boardscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Splitter;
import com.calvazo.enginelib.EngineUtil;
import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.AutoResetHelper;
import com.dorvinex.chessapp.helper.BaseBoardController;
import com.dorvinex.chessapp.helper.BatteryMonitor;
import com.dorvinex.chessapp.helper.EngineGameController;
import com.dorvinex.chessapp.helper.FirebaseDbHelper;
import com.dorvinex.chessapp.helper.FirebaseGameHelper;
import com.dorvinex.chessapp.helper.GameHelperFactory;
import com.dorvinex.chessapp.helper.MoveScoreCalculator;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.helper.ResumableGameHelper;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.MoveVO;
import com.dorvinex.chessapp.service.ResumeJobIntent;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.aftergame.GameTypeMapper;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.controller.GameHelper;
import com.selmetec.analysis.ThreatAndHintService;
import com.selmetec.analytics.AnalyticsEvents;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.ble.commands.DefaultBoardCommands;
import com.selmetec.ble.commands.DfuSender;
import com.selmetec.ble.commands.StatusSender;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.java.MoveTimer;
import com.selmetec.java.autoreset.PathGenerator;
import com.selmetec.java.autoreset.PathPlanner;
import com.selmetec.squareoffpro.BoardLedController;
import com.selmetec.squareoffpro.FenCommandEncoder;
import com.selmetec.squareoffpro.FenDiff;
import com.selmetec.stats.GameAnalytics;
import com.selmetec.util.MoveTracker;
import com.selmetec.wallet.WalletManager;
import com.quatelio.wallet.model.Balance;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import galtetix.Chess;
import galtetix.game.Game;
import galtetix.move.Move;
import galtetix.pgn.PGNSyntaxError;
import galtetix.position.Position;

/**
 * One object receives callbacks from the game session, the clock relay, the battery monitor, the
 * analysis service, the wallet, the move timeout timer and the board encoder, so every handler
 * below works on the same fields. Subclasses supply the saved PGN, title and online flag and may
 * replace hooks such as shouldShowClock, showsMoveClocks, shouldLoadGame, isSessionOver and
 * showGameOver.
 */
public abstract class BoardController implements GameEventListener, GameEventListener.GameEventCallbacks,
        BoardActionListener, BatteryMonitor.BatteryListener, ThreatAndHintService.AnalysisListener,
        WalletManager.WalletListener, TimeoutTimer.TimeoutListener, FenCommandEncoder.Callback {
    private static final String TAG = "e";
    /**
     * Set when the board shows squares that match neither the awaited move nor a hint. While it is
     * set, showMoveText asks for faster status and keeps sending LED guidance, and
     * showOpponentName sends board moves to the hint path unless the session is a
     * FirebaseGameHelper. showMoveText clears it once the board diff is empty.
     */
    private boolean mismatchShown;
    /**
     * Set in onMoveFinished when the user is left in check, and in showOpponentName when a board
     * move is rejected with code 3. showMoveText then sends LED guidance once the changed-square
     * string is longer than two characters, and clears it on its quiet path.
     */
    private boolean kingUnderThreat;
    /**
     * King square from getKingSquare while the user is in check. requestFasterStatus,
     * showOpponentName and showNotice resend it through sendCheck; onMoveFinished and
     * refreshAfterMove clear it once the position is no longer check.
     */
    private String threatMove;
    private GameOverPojo gameOverData;
    private boolean promotionPending;
    /**
     * Diff indices from the previous showMoveText call in placement mode. A new diff is compared
     * with it, so findMatchingMove runs only when the board changed; it is set to null once
     * findMatchingMove has removed every entry.
     */
    private List<Integer> lastSquares;
    private boolean invalidMoveMade;
    /**
     * Move the board is expected to show after a hint. A board move equal to it, to
     * adjustedHintMove or to lastUserMove completes the move in showOpponentName; undo, menu
     * actions and a settled board in showMoveText clear it.
     */
    public String hintMove;
    /**
     * Capture-adjusted form of hintMove written by adjustMove; showOpponentName also accepts a
     * board move equal to it.
     */
    private String adjustedHintMove;
    /**
     * True after sendEngineMove sent a move string through sendMoveToBoard, and after
     * updateMoveState saw a castling last move. While it is true, showOpponentName skips the green
     * LED and the boardstatus request, and it clears the encoder's sent flag on the next status.
     */
    private boolean boardMoveSent;
    /**
     * Squares of a placement hint that named a piece. findMatchingMove accepts only a remaining
     * square string equal to it, and showMoveText clears it after a match.
     */
    private String pendingHint;
    boolean connected;
    public int threatsUsed;
    public int hintsUsed;
    public int takeBacksUsed;
    private long gameStartTime;
    private boolean soundEnabled;
    protected BaseBoardController gameSession;
    private boolean menuOpen;
    Player userPlayer;
    boolean hasSavedGame;
    private com.dorvinex.common.controller.BoardController boardDisplay;
    private int subResult;
    private BoardMessageRelay clockController;
    private ThreatAndHintService threatService;
    protected boolean boardConnected;
    private boolean serviceBound;
    protected GameAnalytics statsTracker;
    protected Context context;
    /**
     * Incremented in acceptUserMove for each addUserMove result other than 2; reported in
     * updateGameState and logGameEnd.
     */
    private int invalidMoveCount;
    boolean useAppOnly;
    protected boolean cleanedUp;
    protected boolean gameAborted;
    int level;
    public boolean paused;
    private boolean moveAccepted;
    /**
     * Holds getToSqi() of the last move timed in startThreatTimer and is passed back as the first
     * argument of MoveTimer.moveTime on the next call; it starts at 0.
     */
    private int lastPly;
    private TimeoutTimer threatTimer;
    private GameBoardFragment2 fragmentHost;
    /**
     * First four characters of the last move received in onMoveMade, which the board is expected
     * to reproduce. While it is non-null, showMoveText skips its free diff path and the status
     * handlers compare board moves against it. Resign, timeouts, undo, menu actions and a matching
     * board clear it.
     */
    String lastUserMove;
    /**
     * Once set, each board event retries onGameOver with the stored result.
     */
    private boolean needsRefresh;
    private int gameResult;
    /**
     * Board kind set by setBoardPlayerType and forced to 2 on pro boards. showMoveText branches on
     * 0, 1 and 2 while a move is awaited; showOpponentName and shouldResetBoard also test it.
     */
    public int boardPlayerType;
    /**
     * Copy of the encoder's placement mode taken in showOpponentName; undoMove clears it and
     * restarts the clock when it was set.
     */
    boolean placementMode;
    /**
     * Engine library name, passed to ThreatAndHintService under the "enfina" extra when binding.
     */
    private String engineToken = EngineUtil.getEngineLibName();
    /**
     * ratings and ratingChanges grow together in addRatings, so equal indices belong to one entry.
     */
    public ArrayList<Integer> ratings = new ArrayList<>();
    public ArrayList<Integer> ratingChanges = new ArrayList<>();
    private boolean firstMove = true;
    /**
     * Arms the one-time warning about starting squares lifted before the first move.
     * checkStartPosition and showMoveText clear it after warning, and showMoveText re-arms it
     * whenever the board diff is empty.
     */
    private boolean startPositionCheck = true;
    /**
     * Lets onBatteryLevelChanged send only the first reading to setHeight.
     */
    private boolean firstBatteryReading = true;
    /**
     * Move list shown by the view, appended by addToHistory and cut by trimHistory.
     */
    List<MoveObj> moveHistory = new ArrayList<>();
    /**
     * The engine is initialised as soon as the binder arrives. Until then threatService is null,
     * so requestHint and startEngineSync do nothing.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ThreatAndHintService.LocalBinder localBinder = (ThreatAndHintService.LocalBinder) iBinder;
            BoardController.this.threatService = localBinder.getService();
            BoardController.this.threatService.initEngine();
            BoardController.this.serviceBound = true;
            Log.d(TAG, "onServiceConnected:");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the bound flag is reset; threatService keeps its reference, and
            // unbindThreatService still calls stopEngine on it.
            BoardController.this.serviceBound = false;
        }
    };
    final BoardViewCallbacks view;
    protected final GamePlay gamePlay;

    /**
     * Stores only the view callbacks and the game data. context, gameSession and the other
     * collaborators stay null until initGame runs.
     */
    public BoardController(BoardViewCallbacks boardViewCallbacks, GamePlay gamePlay2) {
        this.view = boardViewCallbacks;
        this.gamePlay = gamePlay2;
    }

    private void abortCurrentGame() {
        // Clearing lastUserMove first stops later board statuses from being compared with a move
        // received before the abort.
        this.lastUserMove = null;
        CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.endgame);
        // gameAborted holds whatever abortGame reports; the endgame command has already gone to
        // the board either way.
        this.gameAborted = this.gameSession.abortGame();
    }

    /**
     * Called from onMoveSubmitted only when showsMoveClocks is true, and does nothing for a move
     * without a clock. When getToPlay() is 1 the clock goes to the same view calls as
     * onBlackTimeChanged, otherwise to those of onWhiteTimeChanged; the user's colour decides
     * between showError and showDrawRequest.
     */
    private void updateClocks(MoveVO moveVO) {
        Position position = this.gameSession.mGame.getCurrentPosition();
        String clock = moveVO.getClock();
        if (clock != null) {
            if (position.getToPlay() == 1) {
                this.view.showOpponentMove(clock);
                if (isUserWhite()) {
                    this.view.showError(clock);
                } else {
                    this.view.showDrawRequest(clock);
                }
            } else {
                this.view.showStatus(clock);
                if (isUserWhite()) {
                    this.view.showDrawRequest(clock);
                } else {
                    this.view.showError(clock);
                }
            }
        }
    }

    /**
     * Ack state 2 comes from onInactivityTick; onConnected sets 0 and onErrorReceived sets 1.
     */
    private void sendAck() {
        this.gameSession.setAck(2);
    }

    /**
     * Nothing reaches the board here. The text gets a "BRDPRES " prefix and is written to
     * ErrorLog2 and the app error log.
     */
    private void sendBoardCommand(String command) {
        String logLine = "BRDPRES " + command;
        ErrorLog2.getInstance().log(logLine);
        ChessAppUtils.logError(logLine);
    }

    /**
     * A false flag leaves the encoder and board untouched. Otherwise placement ends, highlights
     * clear, the play LED goes off and gameSession.onMoveMade advances the game.
     */
    private void finishBoardMove(boolean placementComplete, FenCommandEncoder fenCommandEncoder) {
        if (placementComplete) {
            fenCommandEncoder.finishPlacement();
            fenCommandEncoder.clearHighlights();
            CommandBase.createCommand(MainActivity.currentDeepLink).setBoardStatus(CommandBase.LedCommand.playledoff);
            this.gameSession.onMoveMade();
        }
    }

    /**
     * Appends marker twice for counts above 1 and once otherwise, so any count adds at most two
     * characters. Negative counts append nothing, such as 1 - 2 = -1 for white queens after a
     * promotion. Exceptions from append are swallowed.
     */
    private void appendMarker(int count, SpannableStringBuilder buffer, char marker) {
        if (count > -1) {
            try {
                buffer.append(marker);
                if (count > 1) {
                    buffer.append(marker);
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * The service is created on bind; the engine token is passed as an extra.
     */
    private void bindThreatService(Context context) {
        Intent intent = new Intent(context, ThreatAndHintService.class);
        intent.putExtra("enfina", this.engineToken);
        context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * menuOpen starts true when startSession found a connected board, so the first tap then shows
     * the board layout instead of the overlay.
     */
    private void toggleMenu() {
        logDebug("toggle");
        if (this.menuOpen) {
            this.menuOpen = false;
            this.view.showBoardLayout(isUserWhite());
        } else {
            this.menuOpen = true;
            this.view.showOverlayScreen();
        }
    }

    /**
     * findHint gets the status, the parsed moves, the side to move and whether it is the user's
     * turn. A non-empty hint lights its squares through sendTurnHint and shows its piece with the
     * placement prompt, and pendingHint is set only when a piece is named. A null or empty hint
     * closes the prompt by passing nulls.
     */
    private void showHint(String status, String[] moves, FenCommandEncoder fenCommandEncoder) {
        FenCommandEncoder.HintResult hint = fenCommandEncoder.findHint(moves, status, this.gameSession.mGame.getCurrentPosition().getToPlay(), isUserTurn());
        if (hint != null && hint.squares.length() != 0) {
            CommandBase.createCommand(MainActivity.currentDeepLink).sendTurnHint(hint.squares, true);
            String piece = hint.piece;
            if (piece != null) {
                this.pendingHint = hint.squares;
            }
            this.view.showPlacePieceDialog(piece, "Please place above piece at highlighted location");
        } else {
            this.view.showPlacePieceDialog(null, null);
        }
    }

    /**
     * The result of offerDraw only decides whether the action is logged.
     */
    private void proposeDraw() {
        if (this.gameSession.offerDraw()) {
            logDebug("proposeadraw");
        }
    }

    /**
     * Resets the engine-move flag. While isBusy() is true it sends the encoder's pending path, or
     * else a freshly encoded en passant last move, each wrapped as "25#" + move + "*". In every
     * other case boardMoveSent becomes false.
     */
    private void sendEngineMove(String boardMove, FenCommandEncoder fenCommandEncoder, String lastMove) {
        Move lastPlayedMove = this.gameSession.mGame.getLastMove();
        this.gameSession.setEngineMoveSet(false, null);
        // boardMove and lastMove are used here only for the log line.
        ChessAppUtils.sendBleMessage("last move equal = " + boardMove.equals(lastMove));
        boolean isBusy = CommandBase.createCommand(MainActivity.currentDeepLink).isBusy();
        String path = fenCommandEncoder.getPendingPath();
        if (path != null && isBusy) {
            this.boardMoveSent = true;
            gameSession.sendMoveToBoard("25#" + path + "*");
        } else if (lastPlayedMove != null && Move.isEnPassant(lastPlayedMove.getCode()) && isBusy) {
            String encodedMove = fenCommandEncoder.encodeMove(lastPlayedMove, gameSession.getLastMoveToSend());
            this.boardMoveSent = true;
            gameSession.sendMoveToBoard("25#" + encodedMove + "*");
        } else {
            this.boardMoveSent = false;
        }
    }

    /**
     * Return codes: 1 when the move is a promotion and waits for the piece picker; the addUserMove
     * result otherwise, where 2 means accepted; 3 when there is no session, no move, or it is not
     * the user's turn in a game that is not over-board. Over-board games accept a move on either
     * side's turn.
     */
    private int processMove(MoveVO moveVO) {
        boolean hasMove = !TextUtils.isEmpty(moveVO.getMove());
        if (this.gameSession != null) {
            if (hasMove && isUserTurn()) {
                if (didPromoteOnBoard(this.gameSession.mGame, moveVO.getMove())) {
                    return 1;
                }
                return acceptUserMove(moveVO, hasMove);
            } else if (hasMove && !isUserTurn() && this.gameSession.isOverBoardGame()) {
                return acceptUserMove(moveVO, hasMove);
            }
        }
        return 3;
    }

    /**
     * Ends the game on the board, sends the fixed "27#po*" notice and leaves the screen without
     * recording a result.
     */
    private void pauseAndQuit() {
        CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.endgame);
        CommandBase.createCommand(MainActivity.currentDeepLink).sendNotice("27#po*");
        this.view.goToHomeScreen();
    }

    /**
     * Resuming asks an EngineGameController to redraw its clocks. Pausing passes the first two
     * entries of getClockList back to setClocks. Either way the new paused flag goes to the board
     * through setDebugMode.
     */
    private void togglePause() {
        if (this.paused) {
            if (ClockManager.getInstance() != null) {
                BaseBoardController baseBoardController = this.gameSession;
                if (baseBoardController instanceof EngineGameController) {
                    ((EngineGameController) baseBoardController).updateClocksOnUi(1);
                }
            }
            this.paused = false;
            this.view.setPauseOverlayVisibility(View.GONE);
        } else {
            if (ClockManager.getInstance() != null) {
                List<Long> clockList = ClockManager.getInstance().getClockList();
                // Only the list and its first entry are null-checked; a second entry must exist
                // here.
                if (!(clockList == null || clockList.get(0) == null)) {
                    ClockManager.getInstance().setClocks(clockList.get(0).longValue(), clockList.get(1).longValue());
                }
            }
            this.paused = true;
            this.view.setPauseOverlayVisibility(View.VISIBLE);
        }
        CommandBase.createCommand(MainActivity.currentDeepLink).setDebugMode(this.paused);
    }

    /**
     * Same codes as processMove but with no turn check. showStatusMessage uses it for
     * FirebaseGameHelper sessions.
     */
    private int processOnlineMove(MoveVO moveVO) {
        boolean hasMove = !TextUtils.isEmpty(moveVO.getMove());
        if (this.gameSession == null || !hasMove) {
            return 3;
        } else if (didPromoteOnBoard(this.gameSession.mGame, moveVO.getMove())) {
            return 1;
        } else {
            return acceptUserMove(moveVO, hasMove);
        }
    }

    /**
     * Returns true when getSavedPgn gives a string, which startSession keeps as hasSavedGame to
     * treat the game as resumed. It returns false when a new empty Game is created. Headers are
     * set in both cases.
     */
    private boolean loadGame() {
        String savedPgn = getSavedPgn();
        boolean loaded;
        if (savedPgn != null) {
            try {
                this.gameSession.mGame = GameHelper.loadGameFromPgn(savedPgn);
                if (shouldLoadGame()) {
                    // goToEndOfLine() runs only when shouldLoadGame() allows it; subclasses can turn it off.
                    this.gameSession.mGame.goToEndOfLine();
                }
            } catch (PGNSyntaxError e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            loaded = true;
        } else {
            this.gameSession.mGame = new Game();
            loaded = false;
        }
        this.gameSession.setGameHeaders();
        return loaded;
    }

    /**
     * getPieceForMove returns '\0' when there is no piece, which counts as no promotion.
     */
    private boolean didPromoteOnBoard(Game game, String move) {
        ChessAppUtils.logError("BF didPromoteOnBoard = " + move);
        char pieceForMove = GameHelper.getPieceForMove(game, move);
        return pieceForMove != '\0' && Move.isPromotion(pieceForMove);
    }

    /**
     * A null move adds nothing but still redraws the list.
     */
    private void addToHistory(int i, Move move) {
        if (move != null) {
            MoveObj moveObj = new MoveObj();
            moveObj.moveNumber = i;
            moveObj.move = move.toString();
            this.moveHistory.add(moveObj);
        }
        this.view.showMoveHistory(this.moveHistory);
    }

    /**
     * Highlights are kept only when isPromotion(), isShortCastle() and isLongCastle() are all true; otherwise they are redrawn from
     * the expected move or the last move.
     */
    private void sendMoveHint(String[] moves, String inputMove) {
        Move lastMove = this.gameSession.mGame.getLastMove();
        FenCommandEncoder encoder = FenCommandEncoder.getInstance();
        if (lastMove != null) {
            if (!lastMove.isPromotion() || !lastMove.isShortCastle() || !lastMove.isLongCastle()) {
                encoder.clearHighlights();
                // A non-null lastUserMove means the board still has to reproduce a received move,
                // so the encoder gets that move with the board input. Otherwise the last move is
                // highlighted for the side to play.
                if (this.lastUserMove != null) {
                    encoder.setOpponentMove(lastMove, inputMove);
                } else {
                    encoder.setLastMove(lastMove, this.gameSession.mGame.getCurrentPosition().getToPlay());
                }
            }
        } else {
            encoder.clearHighlights();
        }
    }

    /**
     * Keeps the first four characters, e.g. "e7e8q" becomes "e7e8"; move must not be null.
     */
    private String truncateMove(String move) {
        return move.length() > 4 ? move.substring(0, 4) : move;
    }

    /**
     * move needs at least four characters: the first two are the source square and the next two the
     * target square.
     */
    private void applyPromotion(String move) {
        int fromSquare = Chess.strToSqi(move.substring(0, 2));
        int toSquare = Chess.strToSqi(move.substring(2, 4));
        // The source and target squares are stored on the shared display controller before the
        // picker opens.
        com.dorvinex.common.controller.BoardController state = this.boardDisplay;
        state.moveFrom = fromSquare;
        state.moveTo = toSquare;
        // While promotionPending is set, showMoveText does not read diffs as moves;
        // acknowledgePromotion clears it.
        this.promotionPending = true;
        this.view.showPromotionPicker(isUserWhite());
        CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.promotion);
    }

    /**
     * previousSquares is changed in place: the squares in changed are removed from it before comparing.
     */
    private String findMatchingMove(List<Integer> changed, List<Integer> previousSquares) {
        String match = null;
        if (pendingHint != null) {
            FenCommandEncoder.getInstance().clearHighlights();
            previousSquares.removeAll(changed);
            String squareString = MoveTracker.getInstance().toSquareString(previousSquares);
            if (squareString.equals(pendingHint)) {
                match = squareString;
            }
        } else if (previousSquares.size() == 1) {
            // With no pending hint, a match needs exactly one square left in previousSquares.
            match = MoveTracker.getInstance().toSquareString(previousSquares);
        }
        return match;
    }

    /**
     * When a hint is set and isCapture() is true for the last move, the hint source square is cut out and
     * the hint target appended.
     */
    private String adjustMove(String move) {
        Move lastMove = this.gameSession.mGame.getLastMove();
        // The value from getLastMove() is dereferenced only when hintMove is set, so a last move must exist
        // then.
        if (this.hintMove != null && lastMove.isCapture()) {
            // Example: with hintMove "d1h5", "h5" (characters 2 to 4) is appended after the hint's
            // source square text is removed from move.
            move = move.replace(FenCommandEncoder.getInstance().getSourceSquare(this.hintMove), "") + this.hintMove.substring(2, 4);
            this.adjustedHintMove = move;
        }
        return move;
    }

    /**
     * Full resume with FEN and side goes to DfuSender boards only, and only when getCurrentPly() is above 0;
     * other boards get the resume command.
     */
    private void resumeGame(String fen) {
        if (CommandBase.createCommand(MainActivity.currentDeepLink) instanceof DfuSender) {
            if (this.gameSession.mGame.getCurrentPly() > 0) {
                // Mode 7 sends "LIVE"; other modes send GAMEWHITE or GAMEBLACK by
                // gamePlay.isUserWhite.
                String playerSide = this.gamePlay.mode != 7 ? this.gamePlay.isUserWhite ? "GAMEWHITE" : "GAMEBLACK" : "LIVE";
                Intent intent = new Intent(this.context, ResumeJobIntent.class);
                intent.putExtra("fenstirng", fen);
                intent.putExtra("playerside", playerSide);
                // The resume job gets the FEN under the "fenstirng" key as spelled. The board also
                // gets a file header with the FEN and the encoded last move, or a fixed move
                // string when there is no last move.
                ResumeJobIntent.enqueueResume(this.context, intent);
                if (this.gameSession.mGame.getLastMove() != null) {
                    FenCommandEncoder encoder = FenCommandEncoder.getInstance();
                    Move lastMove = this.gameSession.mGame.getLastMove();
                    BaseBoardController baseBoardController = this.gameSession;
                    String boardMove = encoder.toBoardMove(lastMove, baseBoardController.getLastMoveToSend(baseBoardController.mGame));
                    CommandBase.createCommand(MainActivity.currentDeepLink).sendFileHeader(fen, boardMove);
                } else {
                    CommandBase.createCommand(MainActivity.currentDeepLink).sendFileHeader(fen, "P2234");
                }
            }
        } else {
            CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.resumegame);
        }
    }

    /**
     * The opponent's board flag is taken from the other colour; mode 7 ends the session only when
     * getCurrentPly() equals getMainLineEndPly().
     */
    private void updateGameStats(int result, int subResult) {
        if (isUserWhite()) {
            this.statsTracker.analytics.setStreak(this.gamePlay.black.isWithSqf == 1 ? 1 : 0);
        } else {
            this.statsTracker.analytics.setStreak(this.gamePlay.white.isWithSqf == 1 ? 1 : 0);
        }
        this.statsTracker.analytics.setLevel(result);
        this.statsTracker.analytics.setScore(subResult);
        this.statsTracker.analytics.setNotes(GameHelper.gameToPgn(this.gameSession.mGame));
        // Runs before endSession, so the title, counts and player fields are on the analytics
        // object when the session ends.
        updateGameState();
        int mode = this.gamePlay.mode;
        if (mode == 7) {
            if (this.gameSession.mGame.getCurrentPly() == this.gameSession.mGame.getMainLineEndPly()) {
                this.statsTracker.endSession(this.context, this.gamePlay.mode);
            }
        } else {
            this.statsTracker.endSession(this.context, mode);
        }
    }

    /**
     * Logged only while the GATT link is up, keyed by the loaded player's id.
     */
    private void reportInvalidMove() {
        if (BleConnectionManager.getInstance().isGattConnected()) {
            Player loadPlayer = ChessAppUtils.loadPlayer(this.context);
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("playerid", loadPlayer.getPlayerId());
            ChessAppUtils.logEventWithParams(this.context, "Invalid", hashMap);
        }
    }

    /**
     * side 0 is white and 1 black. A player with isWithSqf 1 gets the board icon at largeSize for
     * both sizes; any other player gets the mobile icon with the two sizes kept apart, e.g. 11dp
     * and 20dp from updatePlayerIconsAll.
     */
    private void updatePlayerIcons(int largeSize, int smallSize, int side) {
        LocalPlayer buildLocalPlayer = buildLocalPlayer(this.gamePlay, side, this.context);
        int icon;
        if (side == 0) {
            icon = com.selmetec.chess.R.drawable.ic_profile_board_icon;
        } else {
            icon = com.selmetec.chess.R.drawable.ic_board_indicator_for_black_bg;
        }
        int mobileIcon = side == 0 ? com.selmetec.chess.R.drawable.ic_mobile_gray_icon
                : com.selmetec.chess.R.drawable.ic_mobile_white_icon;
        if (buildLocalPlayer.isWithSqf == 1) {
            smallSize = largeSize;
        } else {
            icon = mobileIcon;
        }
        if (side == 0) {
            this.view.setWhiteBoardIndicator(icon);
            this.view.setWhiteBoardIndicatorSize(smallSize, largeSize);
        } else {
            this.view.setBlackBoardIndicator(icon);
            this.view.setBlackBoardIndicatorSize(smallSize, largeSize);
        }
    }

    /**
     * Prints mm:ss and adds hh: only when hours are above 0. 65,000 gives "01:05", and 3,725,000
     * is 1 h, 2 min and 5 s, giving "01:02:05". Hours wrap at 24, and a null Long fails when
     * unboxed.
     */
    public static String formatTime(Long l) {
        StringBuilder sb = new StringBuilder();
        NumberFormat decimalFormat = new DecimalFormat("00");
        int seconds = (int) (l / 1000L) % 60;
        int minutes = (int) (l / 60000L % 60L);
        int hours = (int) (l / 3600000L % 24L);
        if (hours > 0) {
            sb.append(decimalFormat.format(hours));
            sb.append(":");
        }
        return sb.append(decimalFormat.format(minutes)).append(":").append(decimalFormat.format(seconds)).toString();
    }

    /**
     * Always stores the result and sets needsRefresh, so board handlers keep calling
     * onGameOver until this returns true.
     */
    private boolean isGameOverReady(int result, int subResult) {
        this.needsRefresh = true;
        this.gameResult = result;
        this.subResult = subResult;
        // Example: on a supported board with lastUserMove "e7e5" this returns false, and the game
        // over is retried from the next status.
        return !BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult) || this.hintMove == null && this.lastUserMove == null;
    }

    /**
     * For a FirebaseGameHelper session the move is submitted only while MoveTracker is empty;
     * otherwise highlights clear and 0 is returned with nothing submitted. Result 1 opens the
     * promotion picker, 2 refreshes the board and clears the tracker's pending state, and 3
     * redraws move hints. The encoder records the move for 1 and 2.
     */
    private int handleUserMove(String moveLabel, String[] moves, FenCommandEncoder fenCommandEncoder,
                               String inputMove) {
        ChessAppUtils.sendBleMessage("last move not equal = " + moves[0].equals(inputMove));
        MoveVO vo = new MoveVO();
        vo.setMove(moves[0]);
        int flag;
        if (this.gameSession instanceof FirebaseGameHelper) {
            if (!MoveTracker.getInstance().isEmpty()) {
                FenCommandEncoder.getInstance().clearHighlights();
                return 0;
            }
            flag = ((FirebaseGameHelper) this.gameSession).submitMove(vo);
        } else {
            flag = processMove(vo);
        }

        if (1 == flag) {
            moveAccepted = true;
            applyPromotion(vo.getMove());
            fenCommandEncoder.addMove(moves[0]);
            playSoundIfEnabled(7, true);
            fenCommandEncoder.clearHighlights();
        } else if (2 == flag) {
            refreshAfterMove(false);
            fenCommandEncoder.addMove(moves[0]);
            MoveTracker.getInstance().clearPending();
            fenCommandEncoder.clearHighlights();
            moveAccepted = true;
        } else if (3 == flag) {
            sendMoveHint(moves, inputMove);
        }
        return flag;
    }

    /**
     * startSession sets boardConnected just before this runs, so the monitor starts only when a
     * GATT link existed at session start.
     */
    private void startBatteryMonitor() {
        if (this.boardConnected) {
            BatteryMonitor.getInstance().start(this, this.context);
        }
    }

    private boolean isBoardConnected() {
        return BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected();
    }

    /**
     * Runs only for boards whose version number parses below 401 and that are not supported
     * boards. The timer length comes from MoveTimer, using the positions after and before the last
     * move.
     */
    private void startThreatTimer() {
        if (CommandBase.parseVersionNumber(MainActivity.currentDeepLink) < 401
                && !BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            Position position = this.gameSession.mGame.getCurrentPosition();
            Move lastMove = this.gameSession.mGame.getLastMove();
            // goBack() and goForward() bracket the second getCurrentPosition() read; keep them paired so mGame is stepped back
            // again afterwards.
            this.gameSession.mGame.goBack();
            Position position2 = this.gameSession.mGame.getCurrentPosition();
            this.gameSession.mGame.goForward();
            // The value from getLastMove() must be non-null here; lastPly is then moved on for the next
            // timing.
            int duration = MoveTimer.moveTime(this.lastPly, lastMove.getFromSqi(), lastMove.getToSqi(), lastMove.isCapture(), position, position2);
            this.lastPly = lastMove.getToSqi();
            // The timer is built and started on the UI thread. fragmentHost must be attached to an
            // activity here, and expiry calls onTimeout.
            fragmentHost.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BoardController.this.threatTimer = new TimeoutTimer(duration, 1000L, BoardController.this::onTimeout);
                    BoardController.this.threatTimer.start();
                }
            });
        }
    }

    /**
     * Cancels the threat timer if one was created; startThreatTimer replaces the reference each
     * time.
     */
    protected void stopMoveTimer() {
        if (this.threatTimer != null) {
            this.threatTimer.cancel();
        }
    }

    /**
     * Sends the network state, plus the sound and manual parking flags as "0" or "1" strings,
     * under a GameStats event.
     */
    private void reportGameStats() {
        HashMap<String, Object> hashMap = new HashMap<>();
        String gameSound = this.soundEnabled ? "1" : "0";
        String manualParking = !this.gameSession.isManualParking() ? "0" : "1";
        hashMap.put("internet", String.valueOf(ChessAppUtils.isNetworkConnected(this.context)));
        hashMap.put("gamesound", gameSound);
        hashMap.put("manualparking", manualParking);
        ChessAppUtils.logEventBundle(this.context, "GameStats", hashMap);
    }

    /**
     * lastUserMove here is the caller's last-move-to-send string, not the field. When the board's
     * first cleaned move equals it, the board has reproduced the move already in the game, so
     * sendEngineMove confirms it and 0 is returned. Anything else is handled as a new user move.
     */
    private int handleEngineMove(String playerInput, String[] cleanedResults, FenCommandEncoder fenCommandEncoder
            , String lastUserMove) {
        if (cleanedResults[0].equals(lastUserMove)) {
            sendEngineMove(cleanedResults[0], fenCommandEncoder, lastUserMove);
            fenCommandEncoder.clearHighlights();
            return 0;
        }
        return handleUserMove(playerInput, cleanedResults, fenCommandEncoder, lastUserMove);
    }

    /**
     * Only modes 1 and 2 are logged, and only when resumed is true.
     */
    private void logGameStart(boolean resumed) {
        int gameType;
        if (this.gamePlay.mode != 1) {
            gameType = this.gamePlay.mode != 2 ? -1 : 2;
        } else {
            gameType = 1;
        }
        if (gameType != -1 && resumed) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("game_type", gameType);
            hashMap.put("game_id", this.gamePlay.challengeId);
            ChessAppUtils.logEventBundle(this.context, "GameStats", hashMap);
        }
    }

    /**
     * A result of 2 means accepted: the session is acknowledged with "-" and the view updated with
     * userTurn false. Any other code is counted and reported as invalid; the code is returned
     * unchanged.
     */
    private int acceptUserMove(MoveVO moveVO, boolean hasMove) {
        int addUserMove = this.gameSession.addUserMove(moveVO);
        if (addUserMove == 2) {
            this.gameSession.acknowledgeMove("-");
            onMoveSubmitted(moveVO, false, hasMove);
        } else {
            reportInvalidMove();
            this.invalidMoveCount++;
        }
        return addUserMove;
    }

    /**
     * Works on a copy of the game model, so mGame's cursor is untouched. The copy goes to the end
     * and back one ply for the position before the last move, then forward for the one after.
     */
    private void resendBoardPosition() {
        Game game = new Game(this.gameSession.mGame.getModel());
        game.goToEndOfLine();
        game.goBack();
        // before is copied before goForward() runs; after is read afterwards, so swapping these lines
        // swaps the two positions.
        Position before = new Position(game.getCurrentPosition());
        game.goForward();
        Position after = game.getCurrentPosition();
        String lastMoveToSend = this.gameSession.getLastMoveToSend(game);
        // startThreatTimer reads mGame itself, not this copy.
        startThreatTimer();
        this.gameSession.sendMovePathToBoard(after, before, lastMoveToSend, false, false);
    }

    /**
     * Only swap or neo boards react. The square, e.g. "e4", is read as column and row characters
     * and sent as one path that starts and ends on that square, formatted by PathPlanner. square
     * needs at least two characters.
     */
    @Override
    public void sendHighlight(String square) {
        if (BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult)) {
            char[] charArray = square.toCharArray();
            int col = Chess.charToCol(charArray[0]);
            int row = Chess.charToRow(charArray[1]);
            PathGenerator.BoardSquare boardSquare = new PathGenerator.BoardSquare(row, col);
            ArrayList path = new ArrayList<>();
            path.add(boardSquare);
            path.add(boardSquare);
            ArrayList paths = new ArrayList<>();
            paths.add(path);
            String formatPaths = new PathPlanner().formatPaths(paths);
            CommandBase.createCommand(MainActivity.currentDeepLink).sendCommandWithResult(null, formatPaths);
        }
    }

    /**
     * Starts playerIndex's move timer only while connected.
     */
    @Override
    public void onInactivityWarning(int playerIndex, String remainingTime) {
        if (this.connected) {
            ClockManager.getInstance().startMoveTimer(playerIndex, 1);
        }
    }

    /**
     * boardConnected is computed first because startBatteryMonitor and sendGameStatus read it, and
     * loadGame sets mGame before gameCreated runs.
     */
    public void startSession(MyApplication myApplication) {
        this.boardConnected = isBoardConnected();
        this.hasSavedGame = loadGame();
        this.gameSession.gameCreated();
        this.view.refreshBoardAndClocks(false);
        if (this.boardConnected) {
            this.menuOpen = true;
        } else {
            this.menuOpen = false;
        }
        logGameStart(this.hasSavedGame);
        sendGameStatus(this.hasSavedGame);
        startBatteryMonitor();
        this.view.showTitle(getGameTitle());
    }

    /**
     * Code 3 rejects a draw offer. Code 10 turns off the app-only preference and its cached field.
     * Other codes do nothing.
     */
    public void onNegativeChoice(int i) {
        ChessAppUtils.logError("BF onnegClick");
        if (i == 3) {
            logDebug("drawreject");
            this.gameSession.rejectDraw();
        } else if (i == 10) {
            ChessAppUtils.saveBooleanPreference("use_app_only", false, this.context);
            this.useAppOnly = false;
        }
    }

    /**
     * Codes: 1 offers a draw, 2 resigns, 3 accepts a draw, 4 ends the game now with sub-result
     * 126, 5 goes home, and 10 turns the app-only preference on.
     */
    public void onPositiveChoice(int i) {
        ChessAppUtils.logError("BF onPossitiveclk");
        if (i == 1) {
            proposeDraw();
        } else if (i == 2) {
            this.lastUserMove = null;
            this.gameSession.onResign();
        } else if (i == 3) {
            logDebug("drawaccept");
            this.gameSession.acceptDraw();
        } else if (i == 4) {
            // cleanup runs before the result is built, so a later handleGameExit finds cleanedUp
            // set and shows the game-over dialog again.
            cleanup();
            GameOverPojo buildGameOverData = buildGameOverData(this.gameSession.mGame.getResultCode(), 126, 0);
            updateGameStats(this.gameSession.mGame.getResultCode(), 126);
            this.view.showGameOverDialog(buildGameOverData);
        } else if (i == 5) {
            this.view.goToHomeScreen();
        } else if (i == 10) {
            ChessAppUtils.saveBooleanPreference("use_app_only", true, this.context);
            this.useAppOnly = true;
        }
    }

    public void onBackPressed() {
        logDebug("back");
        handleGameExit();
    }

    /**
     * clockbtn toggles the menu overlay. powerbtn leads to the same exit dialogs as back. replybtn
     * broadcasts "clickonreply" and clears the result line.
     */
    public void onButtonClick(View view) {
        int id = view.getId();
        if (id == com.selmetec.chess.R.id.clockbtn) {
            toggleMenu();
        } else if (id == com.selmetec.chess.R.id.powerbtn) {
            logDebug("power");
            handleGameExit();
        } else if (id == com.selmetec.chess.R.id.replybtn) {
            logDebug("ribbonchat");
            broadcastAction("clickonreply", false);
            this.view.showResult(null, -1, null);
        }
    }

    /**
     * Handles a move string like a board move: 1 opens the promotion picker with sound 7, 2 marks
     * it accepted, and 3 reports it to the session as invalid.
     */
    @Override
    public void showStatusMessage(String move) {
        MoveVO moveVO = new MoveVO();
        moveVO.setMove(move);
        int flag;
        if (this.gameSession instanceof FirebaseGameHelper) {
            flag = processOnlineMove(moveVO);
        } else {
            flag = this.processMove(moveVO);
        }

        if (1 == flag) {
            this.moveAccepted = true;
            applyPromotion(move);
            playSoundIfEnabled(7, true);
        } else if (2 == flag) {
            this.moveAccepted = true;
        } else if (3 == flag) {
            this.gameSession.acknowledgeInvalidMove(move);
        }
    }

    /**
     * The relay is also unregistered here because cleanup skips that step once cleanedUp is set or
     * while gameSession is null.
     */
    public void stopSession() {
        BoardMessageRelay session = this.clockController;
        if (session != null) {
            session.unregister();
        }
        cleanup();
        unbindThreatService();
    }

    /**
     * userTurn is the user's turn and userWhite whether the user is white; the active side is drawn
     * at full opacity and the other at half.
     */
    public void updateTurnIndicators(boolean userTurn, boolean userWhite) {
        float userAlpha = userTurn ? 1.0f : 0.5f;
        float opponentAlpha = userTurn ? 0.5f : 1.0f;
        String userText = null;
        String opponentText;
        if (userTurn) {
            userText = getTurnMessage();
            opponentText = null;
        } else {
            opponentText = this.context.getString(com.selmetec.chess.R.string.thinking);
        }
        this.view.setTurnIndicators(userAlpha, opponentAlpha, userText, opponentText);
        // sameSide is true when userTurn and userWhite agree, e.g. the user's turn while white gives
        // 1.0 and 0.5.
        boolean sameSide = userTurn && userWhite || !userTurn && !userWhite;
        float whiteAlpha = sameSide ? 1.0f : 0.5f;
        float blackAlpha = sameSide ? 0.5f : 1.0f;
        this.view.setPlayerAlphas(whiteAlpha, blackAlpha);
    }

    /**
     * Sends the lifted square's path to the view only while isIsEngineMoveMade() is false.
     */
    @Override
    public void onPieceLifted(String square) {
        if (!this.gameSession.isIsEngineMoveMade()) {
            this.view.sendPathForSquare(square);
        }
    }

    /**
     * Both expectations are cleared before any code is handled, so the board is no longer held to
     * a pending move or hint. Codes outside 11 to 15 only clear them.
     */
    public void onMenuAction(int i) {
        this.lastUserMove = null;
        this.hintMove = null;
        if (i == 11) {
            this.gameSession.onResign();
        } else if (i == 12) {
            proposeDraw();
        } else if (i == 13) {
            abortCurrentGame();
        } else if (i == 14) {
            logDebug("pauseandquit");
            pauseAndQuit();
        } else if (i == 15) {
            togglePause();
        }
    }

    // Flags pieces lifted from the player's own back ranks before the first move.
    void checkStartPosition(String move) {
        if (this.gameSession.mGame.getMainLinePlyCount() == 0 && this.startPositionCheck
                && BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult)) {
            // The move is cut into two-character squares: "e7e5" gives "e7" and "e5". Only the
            // first two are checked. For a white user a square on rank 7 or 8 warns, and for a
            // black user rank 1 or 2, so "e2e4" from a white user returns quietly.
            Iterable<String> pairs = Splitter.fixedLength(2).split(move);
            ArrayList<String> squares = new ArrayList<>();
            for (String square : pairs) {
                squares.add(square);
            }
            if (squares.size() > 1) {
                char[] first = squares.get(0).toCharArray();
                char[] second = squares.get(1).toCharArray();
                if (isUserWhite()) {
                    char rank = first[1];
                    if (rank != '7' && rank != '8') {
                        char rank2 = second[1];
                        if (rank2 != '7' && rank2 != '8') {
                            return;
                        }
                    }
                    // The warning fires once; showMoveText re-arms it when the board matches the
                    // FEN again.
                    this.startPositionCheck = false;
                    this.view.showOptions(squares);
                } else {
                    char rank = first[1];
                    if (rank != '2' && rank != '1') {
                        char rank2 = second[1];
                        if (rank2 != '2' && rank2 != '1') {
                            return;
                        }
                    }
                    this.startPositionCheck = false;
                    this.view.showOptions(squares);
                }
            }
        }
    }

    /**
     * Leaves the touch unconsumed.
     */
    public boolean onViewTouch(View view) {
        return false;
    }

    /**
     * The ack goes out only when millisLeft is a multiple of 5.
     */
    @Override
    public void onInactivityTick(String sideName, long millisLeft) {
        String formatTime = formatTime(millisLeft);
        if (millisLeft % 5L == 0L) {
            sendAck();
        }
        // The result line shows the side name and the remaining time from formatTime.
        this.view.showResult(this.context.getString(com.selmetec.chess.R.string.auto_resign_message, sideName, formatTime), -1, null);
    }

    /**
     * With z false this only clears the result line.
     */
    public void onMoveFinished(boolean z) {
        this.view.showResult(null, -1, null);
        if (z) {
            // These are read before onMoveMade() so they reflect the state from before it runs;
            // the value from getLastMove() must be non-null when z is true.
            Move lastMove = this.gameSession.mGame.getLastMove();
            int moveNumber = this.gameSession.mGame.getCurrentMoveNumber();
            boolean isUserTurn = this.gameSession.isUserTurn();
            String lastMoveToSend = this.gameSession.getLastMoveToSend();
            Long clock = ClockManager.getInstance().getClock(isUserWhite());
            // The mover's clock is stored on the game through setPostComment when available.
            if (clock != null) {
                String formatDisplay = ClockManager.getInstance().formatDisplay(clock);
                this.gameSession.mGame.setPostComment(formatDisplay);
            }
            // onMoveMade advances the game, so the position, check and result read below describe
            // the state after the move.
            this.gameSession.onMoveMade();
            Position position = this.gameSession.mGame.getCurrentPosition();
            boolean inCheck = position.isCheck();
            int result = this.gameSession.mGame.getResultCode();
            // A promotion also resends the new FEN with the encoded move as a file header.
            if (lastMove.isPromotion()) {
                String boardMove = FenCommandEncoder.getInstance().toBoardMove(lastMove, lastMoveToSend);
                CommandBase.createCommand(MainActivity.currentDeepLink).sendFileHeader(position.toFen(), boardMove);
            }
            // The king warning needs isCheck() true, the user to move and getResultCode() equal to 3.
            if (inCheck && isUserTurn && result == 3) {
                playSoundIfEnabled(4, this.soundEnabled);
                this.kingUnderThreat = true;
                this.threatMove = FenCommandEncoder.getInstance().getKingSquare(isUserWhite(), position);
                this.view.showResult(this.context.getString(com.selmetec.chess.R.string.your_king_is_under_threat), -1, null);
            } else {
                // A non-null threatMove here means the user was in check and no longer is, so the
                // board LED goes green.
                if (this.threatMove != null) {
                    CommandBase.createCommand(MainActivity.currentDeepLink).setBoardStatus(CommandBase.LedCommand.greenled);
                }
                this.threatMove = null;
                if (Move.isCastle(lastMove.getCode())) {
                    playSoundIfEnabled(5, this.soundEnabled);
                } else {
                    playSoundIfEnabled(6, this.soundEnabled);
                }
                refreshAfterMove(false);
            }
            if (shouldShowClock()) {
                updateTurnIndicators(isUserTurn, this.gameSession.isUserWhite());
            }
            // FirebaseGameHelper sessions also resend the last move path, which starts the threat
            // timer on qualifying boards.
            if (this.gameSession instanceof FirebaseGameHelper) {
                resendBoardPosition();
            }
            addToHistory(moveNumber, lastMove);
        }
    }

    /**
     * Returns the value of getPromotionPiece() for the move, or -1 when move is null or isPromotion() is false.
     */
    public int promotionChoice(Move move) {
        if (move != null && move.isPromotion()) {
            int i = move.getPromotionPiece();
            String piece = Chess.pieceToStr(i);
            // The piece string from Chess.pieceToStr is lowercased when the user is white.
            String shown = isUserWhite() ? piece.toLowerCase() : piece;
            this.view.showPlacePieceDialog(shown, "Place Piece at promoted location");
            return i;
        }
        return -1;
    }

    /**
     * Shows black's time through showOpponentMove, then through showError or showDrawRequest by
     * the user's colour, matching updateClocks.
     */
    @Override
    public void onBlackTimeChanged(long blackMillis) {
        String formatTime = formatTime(blackMillis);
        this.view.showOpponentMove(formatTime);
        if (isUserWhite()) {
            this.view.showError(formatTime);
        } else {
            this.view.showDrawRequest(formatTime);
        }
    }

    /**
     * Clearing promotionPending lets showMoveText read diffs as moves again.
     */
    public void acknowledgePromotion(int i) {
        this.gameSession.acknowledgeMove(Chess.pieceToStr(i));
        this.promotionPending = false;
    }

    /**
     * Sends the fasterstatus command, resets the LED flags, then resends hintMove and threatMove
     * when set, so both markers go out again after the reset.
     */
    @Override
    public void requestFasterStatus(String square) {
        CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.fasterstatus);
        BoardLedController.getInstance().resetFlags();
        if (this.hintMove != null) {
            BoardLedController.getInstance().sendStatus(this.hintMove);
        }
        if (this.threatMove != null) {
            BoardLedController.getInstance().sendCheck(this.threatMove);
        }
    }

    /**
     * Resets the shared clock, encoder, auto-reset and move tracker singletons and sets cleanedUp,
     * so later calls do nothing. With a null gameSession nothing is reset, and a later call tries
     * again.
     */
    protected void cleanup() {
        if (!this.cleanedUp) {
            BaseBoardController controller = this.gameSession;
            if (controller != null) {
                controller.cleanup();
                ClockManager.getInstance().reset();
                FenCommandEncoder.getInstance().reset();
                AutoResetHelper.getInstance().clearPendingPath();
                MoveTracker.getInstance().reset();
                BoardMessageRelay session = this.clockController;
                if (session != null) {
                    session.unregister();
                }
                this.cleanedUp = true;
            }
        }
    }

    public void onStart(Fragment fragment) {
        this.gameSession.onStart(fragment);
        updatePlayerIconsAll();
        updateTurnIndicators(isUserTurn(), isUserWhite());
        // Player status 2 is sent for the loaded user. When the balance arrives, its coins and
        // diamonds go to view.updateClocks.
        FirebaseDbHelper.getInstance().updatePlayerStatus(2, this.userPlayer.getPlayerId());
        WalletManager.getInstance().refreshBalance(this.userPlayer, new WalletManager.WalletListener() {
            @Override
            public void onWallet(Balance balance) {
                BoardController.this.view.updateClocks(balance.getCoins(), balance.getDiamonds());
            }
        }, fragment.getContext());
    }

    /**
     * Parses a board status into candidate moves. Outside placement mode it confirms an awaited
     * move, processes a new one or shows mismatch hints; in placement mode it shows placement
     * hints.
     */
    @Override
    public void showOpponentName(String status) {
        FenCommandEncoder encoder = FenCommandEncoder.getInstance();
        // Placement mode is read before parseStatus, which gets this as its callback.
        this.placementMode = encoder.isPlacementMode();
        Position position = this.gameSession.mGame.getCurrentPosition();
        String[] moves = encoder.parseStatus(status, this);
        // A board move sent during the previous status is acknowledged to the encoder before this
        // status is judged.
        if (this.boardMoveSent) {
            encoder.clearBoardMoveSent();
        }
        if (!this.placementMode) {
            if (moves != null && moves.length > 0) {
                // Moves that isPlacementMove accepts go to the else branch, which sets the
                // encoder's last move and finishes placement when it is complete.
                if (!encoder.isPlacementMove(moves[0], isUserTurn(), this.lastUserMove)) {
                    BaseBoardController controller = this.gameSession;
                    String lastMoveToSend = controller.getLastMoveToSend(controller.mGame);
                    String[] cleanedMoves = encoder.cleanMoves(lastMoveToSend, moves);
                    boolean noMismatch = !this.mismatchShown;
                    // FirebaseGameHelper sessions ignore mismatchShown, so board moves are still
                    // processed there after a mismatch.
                    boolean acceptMove = this.gameSession instanceof FirebaseGameHelper ? true : noMismatch;
                    String expectedMove = this.lastUserMove;
                    // With no awaited move and no hint, handleEngineMove decides whether the board
                    // move echoes the last move or is a new user move.
                    if (expectedMove == null && this.hintMove == null && acceptMove) {
                        MoveTracker.getInstance().isEmpty();
                        int result = handleEngineMove(status, cleanedMoves, encoder, lastMoveToSend);
                        updateMoveState(lastMoveToSend);
                        // Code 3 means the move was rejected; kingUnderThreat lets showMoveText
                        // send LED guidance for the illegal change.
                        if (result == 3) {
                            this.kingUnderThreat = true;
                            this.invalidMoveMade = true;
                        } else {
                            this.threatMove = null;
                            this.kingUnderThreat = false;
                            if (!this.boardMoveSent) {
                                BoardLedController.getInstance().setLed(CommandBase.LedCommand.greenled);
                            }
                        }
                    } else if (!cleanedMoves[0].equals(expectedMove) && !cleanedMoves[0].equals(this.hintMove)
                            && !cleanedMoves[0].equals(this.adjustedHintMove)) {
                        // A move matching none of the awaited move, hint or adjusted hint is drawn
                        // as a hint, recorded in MoveTracker and marked as a mismatch.
                        sendMoveHint(cleanedMoves, lastMoveToSend);
                        MoveTracker.getInstance().applyMove(cleanedMoves[0]);
                        this.mismatchShown = true;
                    } else {
                        // The board matched what was awaited: the move is confirmed, all three
                        // expectations clear, and any check square is lit again.
                        sendEngineMove(cleanedMoves[0], encoder, lastMoveToSend);
                        encoder.clearHighlights();
                        this.lastUserMove = null;
                        this.hintMove = null;
                        this.adjustedHintMove = null;
                        if (!this.boardMoveSent) {
                            BoardLedController.getInstance().setLed(CommandBase.LedCommand.greenled);
                        }
                        if (this.threatMove != null) {
                            BoardLedController.getInstance().resetFlags();
                            BoardLedController.getInstance().sendCheck(this.threatMove);
                        }
                    }
                    // Unless a move was just sent, the board is asked for its status again.
                    if (!this.boardMoveSent) {
                        CommandBase.createCommand(MainActivity.currentDeepLink).setBoardStatus(CommandBase.LedCommand.boardstatus);
                    }
                } else {
                    encoder.setLastMove(position.getLastMove(), position.getToPlay());
                    finishBoardMove(encoder.isPlacementComplete(moves[0]), encoder);
                }
            } else {
                // No parsed move: when isCapture() is true for the last move, auto-reset tracking follows
                // the lifted squares, except for board type 2.
                BaseBoardController controller = this.gameSession;
                String lastMoveToSend = controller.getLastMoveToSend(controller.mGame);
                Move lastMove = this.gameSession.mGame.getLastMove();
                if (lastMove != null && lastMove.isCapture() && this.boardPlayerType != 2) {
                    AutoResetHelper.getInstance().trackMove(status, lastMoveToSend, this.boardPlayerType);
                } else {
                    AutoResetHelper.getInstance().clear();
                }
                finishBoardMove(encoder.isPlacementComplete(status), encoder);
            }
        } else {
            showHint(status, moves, encoder);
        }
        // A game over held back by isGameOverReady is retried after each status.
        if (this.needsRefresh) {
            onGameOver(this.gameResult, this.subResult);
        }
    }

    @Override
    public void onBatteryLevelChanged(int i) {
        sendBoardCommand("onBat =getget " + i);
        // Example with a remote threshold of 20: a reading of 15 warns and plays sound 4 even with
        // sound off, while 20 and 0 do not warn.
        if (RemoteConfigHelper.getLowBatteryPercent() > i && i > 0) {
            String message = ChessAppUtils.formatPercent(i);
            this.view.showLowBatteryWarning(message);
            playSoundIfEnabled(4, true);
        }
        this.view.showBatteryIcon(i, this.gamePlay.isUserWhite);
        if (this.firstBatteryReading) {
            this.firstBatteryReading = false;
            // The first reading goes to setHeight, and every reading goes to setBitrate.
            this.statsTracker.analytics.setHeight(i);
        }
        this.statsTracker.analytics.setBitrate(i);
    }

    @Override
    public void onInactivityTimeout(boolean isWhite) {
        // Sub-result 127 marks the inactivity timeout.
        onTimeOver(isWhite, 127);
    }

    public void onStop() {
        this.gameSession.onStop();
    }

    @Override
    public void sendChatMessage(String status) {
        // MoveTracker cleans the status, which is then handled as a board status by showMoveText.
        showMoveText(MoveTracker.getInstance().cleanMove(status));
    }

    public void bindFragment(GameBoardFragment2 fragment) {
        // initGame must run first, since it sets context and gameSession.
        initGame(this.gamePlay, fragment);
        Context fragmentContext = fragment.getContext();
        LocalPlayer white = buildLocalPlayer(this.gamePlay, 0, fragmentContext);
        LocalPlayer black = buildLocalPlayer(this.gamePlay, 1, fragmentContext);
        this.view.setPlayers(white, black, this.gamePlay.isUserWhite);
        this.view.setBoardFlipped(!this.gamePlay.isUserWhite);
        // level is passed to setBlackBoardIndicator as it is.
        this.view.setBlackBoardIndicator(this.level);
    }

    /**
     * getCurrentNodeIndex() is captured before goToEndOfLine() and restored with
     * goToNode(cursorNode) afterwards, so saving does not change it; -1 is not restored.
     */
    protected String getFenForSave() {
        int cursorNode = this.gameSession.mGame.getCurrentNodeIndex();
        this.gameSession.mGame.goToEndOfLine();
        String fen = this.gameSession.getFEN();
        if (cursorNode != -1) {
            this.gameSession.mGame.goToNode(cursorNode);
        }
        return fen;
    }

    /**
     * Only passes soundCode to the view's playSoundByCode, and only when soundEnabled is true; nothing
     * is sent to the board here.
     */
    void playSoundIfEnabled(int soundCode, boolean soundEnabled) {
        if (soundEnabled) {
            this.view.playSoundByCode(soundCode);
        }
    }

    /**
     * Analyses a copy of the current position for the side to move, with this as listener; it does
     * nothing until the service is bound.
     */
    public void requestHint(MyApplication myApplication) {
        Position position = new Position(this.gameSession.mGame.getCurrentPosition());
        ThreatAndHintService service = this.threatService;
        if (service != null) {
            service.analyze(position.toFen(), position.getToPlay(), this);
        }
    }

    /**
     * Once cleanedUp is set, the finished result is shown again with the stored subResult.
     * Otherwise isSessionOver picks the end dialog, and the resign dialog gets the mode and
     * current ply.
     */
    void handleGameExit() {
        if (this.cleanedUp) {
            GameOverPojo pojo = buildGameOverData(this.gameSession.mGame.getResultCode(), this.subResult, 0);
            this.view.showGameOverDialog(pojo);
        } else if (isSessionOver()) {
            this.view.showEndGameDialog();
        } else {
            this.view.showResignDialog(this.gamePlay.mode, this.gameSession.mGame.getCurrentPly());
        }
    }

    /**
     * Feeds setVolume in updateGameState; subclasses can override it.
     */
    int getHintCount() {
        return 0;
    }

    protected void updateGameState() {
        ChessAppUtils.logError("BF setgmStat");
        this.statsTracker.analytics.setCategory(this.gamePlay.challengeId);
        this.statsTracker.analytics.setSampleRate(this.invalidMoveCount);
        this.statsTracker.analytics.setVolume(getHintCount());
        if (this.gameSession.mGame != null) {
            this.statsTracker.analytics.setDiscCount(this.gameSession.getLastPly());
        } else {
            this.statsTracker.analytics.setDiscCount(0);
        }
        // Jackson serialises both player objects to JSON. If that throws, title and subtitle stay
        // unset and the error is printed.
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            String whiteJson = objectMapper.writeValueAsString(this.gamePlay.white);
            String blackJson = objectMapper.writeValueAsString(this.gamePlay.black);
            this.statsTracker.analytics.setTitle(whiteJson);
            this.statsTracker.analytics.setSubtitle(blackJson);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * threatMove is kept only while isCheck() is true.
     */
    protected void refreshAfterMove(boolean z) {
        Game game = this.gameSession.mGame;
        if (shouldShowClock()) {
            updateTurnIndicators(isUserTurn(), this.gameSession.isUserWhite());
        }
        // Captured-piece markers are rebuilt before refreshBoardAndClocks redraws the view.
        updateBoardDisplay(game);
        this.view.refreshBoardAndClocks(z);
        if (!game.getCurrentPosition().isCheck()) {
            this.threatMove = null;
        }
    }

    /**
     * Works from the set of squares that differ between the board and the game rather than from
     * parsed moves, lighting LEDs and clearing expectations as the board settles.
     */
    @Override
    public void showMoveText(String status) {
        String fen = this.gameSession.getFEN();
        BoardLedController leds = BoardLedController.getInstance();
        leds.setMode(this.gamePlay.mode);
        // The game FEN and the board status are converted to the same board form. changed lists
        // the indices of differing squares and is empty when the board matches the game.
        String fenBoard = FenCommandEncoder.getInstance().fenToBoard(fen);
        String statusBoard = FenCommandEncoder.getInstance().statusToBoard(status);
        List<Integer> changed = new FenDiff().diffSquares(statusBoard, fenBoard);
        if (changed.size() == 0) {
            this.startPositionCheck = true;
        }
        Move lastMove = this.gameSession.mGame.getLastMove();
        if (lastMove != null) {
            lastMove.getMovingPiece();
        }
        int ply = this.gameSession.mGame.getMainLinePlyCount();
        // This check runs only while getMainLinePlyCount() is 0 and only on supported boards; swap and neo boards
        // use checkStartPosition instead.
        if (ply == 0 && this.startPositionCheck
                && BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            ArrayList<String> squares = (ArrayList) MoveTracker.getInstance().toSquareNames(changed);
            if (squares.size() > 1) {
                char[] first = squares.get(0).toCharArray();
                char[] second = squares.get(1).toCharArray();
                if (isUserWhite()) {
                    char rank = first[1];
                    if (rank != '7' && rank != '8') {
                        char rank2 = second[1];
                        if (rank2 == '7' || rank2 == '8') {
                            this.startPositionCheck = false;
                            this.view.showOptions(squares);
                        }
                    } else {
                        this.startPositionCheck = false;
                        this.view.showOptions(squares);
                    }
                } else {
                    char rank = first[1];
                    if (rank != '2' && rank != '1') {
                        char rank2 = second[1];
                        if (rank2 == '2' || rank2 == '1') {
                            this.startPositionCheck = false;
                            this.view.showOptions(squares);
                        }
                    } else {
                        this.startPositionCheck = false;
                        this.view.showOptions(squares);
                    }
                }
            }
        }
        // Three cases follow: a free branch when no move, promotion or auto-reset path is awaited;
        // board-type handling of an awaited move; and placement mode in the last branch.
        if (!FenCommandEncoder.getInstance().isPlacementMode()) {
            if (this.lastUserMove == null && !this.promotionPending && AutoResetHelper.getInstance().pathSteps == null) {
                String squares = MoveTracker.getInstance().toSquareString(changed);
                // While a mismatch is shown, each status asks the board for faster updates.
                if (this.mismatchShown) {
                    CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.fasterstatus);
                }
                // When a hint is active and isCapture() is true for the last move, adjustMove rewrites the
                // squares so a capture still matches the hint.
                String adjusted = adjustMove(squares);
                if (FenCommandEncoder.getInstance().matchesMove(adjusted, this.hintMove)) {
                    // An empty diff that matches the hint means the hint is done, so it is
                    // dropped.
                    if (squares.length() == 0) {
                        this.hintMove = null;
                    } else {
                        // The value from getLastMove() is dereferenced here, so a last move must exist
                        // whenever hintMove is set.
                        leds.sendStatus(FenCommandEncoder.getInstance().encodeHighlight(this.hintMove, lastMove.getMovingPiece() == Chess.KNIGHT));
                        if (lastMove.isLongCastle() || lastMove.isShortCastle()) {
                            this.mismatchShown = true;
                        }
                    }
                } else if (squares.length() > 2 && this.kingUnderThreat) {
                    // While the king is threatened and the changed-square string is longer than
                    // two characters, sendMoves gives LED guidance.
                    leds.sendMoves(adjusted, changed, fen, statusBoard, lastMove, this.gameSession.getLastMoveToSend());
                    this.mismatchShown = true;
                } else if (!this.kingUnderThreat && !this.mismatchShown || squares.length() <= 0) {
                    // Reached when neither a threat nor a mismatch is active, or when the board
                    // matches the game whatever the flags. A shown mismatch with an empty diff is
                    // resolved here: the flag, hint and tracker state clear and the LED turns
                    // green.
                    if (this.mismatchShown) {
                        this.mismatchShown = false;
                        this.hintMove = null;
                        leds.setLed(CommandBase.LedCommand.greenled);
                        MoveTracker.getInstance().clearPending();
                    } else {
                        if (this.threatMove != null) {
                            leds.setLed(CommandBase.LedCommand.yellowled);
                            leds.sendCheck(this.threatMove);
                        }
                        this.kingUnderThreat = false;
                        // More than one differing square while it is not the user's turn counts as
                        // a mismatch, unless isLongCastle() or isShortCastle() is true for the last move.
                        if (changed.size() > 1 && !isUserTurn() && lastMove != null && !lastMove.isLongCastle() && !lastMove.isShortCastle()) {
                            leds.sendMoves(adjusted, changed, fen, statusBoard, lastMove, this.gameSession.getLastMoveToSend());
                            this.mismatchShown = true;
                        }
                        // An empty diff with a hint drops the hint; an empty diff with no hint and
                        // no check lights green.
                        if (this.hintMove != null && changed.size() == 0) {
                            FenCommandEncoder.getInstance().clearHighlights();
                            this.hintMove = null;
                        } else if (this.hintMove == null && changed.size() == 0 && this.threatMove == null) {
                            leds.setLed(CommandBase.LedCommand.greenled);
                        }
                    }
                } else {
                    // A mismatch or threat with a short diff keeps the LED guidance going.
                    leds.sendMoves(adjusted, changed, fen, statusBoard, lastMove, this.gameSession.getLastMoveToSend());
                    this.mismatchShown = true;
                }
            } else {
                int playerType = this.boardPlayerType;
                // Type 0 and 1 boards clear highlights and drop the awaited move once exactly one
                // square differs.
                if (playerType == 0) {
                    FenCommandEncoder.getInstance().clearHighlights();
                    if (changed.size() == 1) {
                        this.lastUserMove = null;
                    }
                } else if (playerType == 1) {
                    FenCommandEncoder.getInstance().clearHighlights();
                    if (changed.size() == 1) {
                        if (AutoResetHelper.getInstance().pathSteps == null) {
                            this.lastUserMove = null;
                        } else if (AutoResetHelper.getInstance().pathSteps != null) {
                            // On type 1 boards with an auto-reset path, each single-square diff
                            // sends the next path step instead.
                            String path = AutoResetHelper.getInstance().nextPath();
                            if (path != null) {
                                leds.sendStatus(path);
                            }
                        }
                    }
                } else if (playerType == 2) {
                    // Type 2 boards copy the awaited move into hintMove and, after a capture, let
                    // the encoder update from the diff.
                    String squares = MoveTracker.getInstance().toSquareString(changed);
                    if (lastMove != null) {
                        boolean capture = lastMove.isCapture();
                        String expectedMove = this.lastUserMove;
                        if (expectedMove != null) {
                            this.hintMove = expectedMove;
                        }
                        if (capture) {
                            FenCommandEncoder.getInstance().updatePromotion(squares, this.hintMove);
                        }
                        // An empty diff with both set clears both; an awaited move that remains
                        // asks for faster status.
                        if (this.hintMove != null && changed.size() == 0 && this.lastUserMove != null) {
                            this.hintMove = null;
                            this.lastUserMove = null;
                        } else if (this.lastUserMove != null) {
                            CommandBase.createCommand(MainActivity.currentDeepLink)
                                    .sendSystemCommand(CommandBase.SystemCommand.fasterstatus);
                        }
                        // A non-empty diff that does not match the awaited move drops it; a
                        // matching one is highlighted, then dropped.
                        if (changed.size() > 0 && !FenCommandEncoder.getInstance().matchesMove(squares, this.lastUserMove)) {
                            this.lastUserMove = null;
                        } else if (this.lastUserMove != null && changed.size() > 0) {
                            leds.sendStatus(FenCommandEncoder.getInstance().encodeHighlight(this.lastUserMove, lastMove.getMovingPiece() == Chess.KNIGHT));
                            this.lastUserMove = null;
                        }
                    }
                }
            }
        } else {
            // Placement mode: each status is compared with the previous diff in lastSquares.
            String squares = MoveTracker.getInstance().toSquareString(changed);
            List squareNames = new ArrayList<>();
            for (int i1 = 0; i1 < changed.size(); i1++) {
                squareNames.add(MoveTracker.getInstance().toSquareName(changed.get(i1)));
            }
            List<Integer> previous = this.lastSquares;
            if (previous != null && squares != null) {
                if (!changed.equals(previous)) {
                    String found = findMatchingMove(changed, this.lastSquares);
                    // A result of exactly two characters is one square name; it is fed back
                    // through showOpponentName with "d" appended as a board status.
                    if (found != null && found.length() == 2) {
                        leds.turnOffLedOnce();
                        showOpponentName(found + "d");
                        this.pendingHint = null;
                    } else if (this.lastSquares.size() == 0) {
                        // When findMatchingMove has emptied lastSquares in place, highlights
                        // clear, the fixed notice is sent and the LEDs go off once.
                        this.lastSquares = null;
                        FenCommandEncoder.getInstance().clearHighlights();
                        CommandBase.createCommand(MainActivity.currentDeepLink).sendNotice("27#po*");
                        leds.turnOffLedOnce();
                    }
                }
            } else if (squares == null || squares.length() < 1) {
                // With no previous diff and no changed squares, highlights clear and the fixed
                // notice is sent.
                FenCommandEncoder.getInstance().clearHighlights();
                CommandBase.createCommand(MainActivity.currentDeepLink).sendNotice("27#po*");
            }
            this.lastSquares = changed;
            // An empty diff ends placement mode and turns the LED green.
            if (changed.size() == 0) {
                FenCommandEncoder.getInstance().setPlacementMode(false);
                BoardLedController.getInstance().setLed(CommandBase.LedCommand.greenled);
            }
        }
    }

    /**
     * Logs the event and resumes the board from the current FEN.
     */
    @Override
    public void onStartGame() {
        sendBoardCommand("onReconnect");
        resumeGame(this.gameSession.mGame.getCurrentPosition().toFen());
    }

    /**
     * Also stores subResult in the field that handleGameExit and the needsRefresh retry read.
     * mGame must exist; getFenForSave leaves its cursor where it was.
     */
    protected GameOverPojo buildGameOverData(int result, int subResult, int coinCount) {
        this.subResult = subResult;
        GameOverPojo gameOverPojo = new GameOverPojo();
        gameOverPojo.challengeId = this.gamePlay.challengeId;
        gameOverPojo.result = result;
        gameOverPojo.subResult = this.subResult;
        gameOverPojo.userResult = computeUserResult(result, this.gamePlay);
        gameOverPojo.mode = this.gamePlay.mode;
        gameOverPojo.isReadyToreset = this.gameSession.getIsOkReceived();
        gameOverPojo.lastPly = this.gameSession.getLastPly();
        gameOverPojo.fen = getFenForSave();
        gameOverPojo.pgn = GameHelper.gameToPgn(this.gameSession.mGame);
        gameOverPojo.isFromP1 = this.gamePlay.isUserP1;
        gameOverPojo.isUserWhite = this.gamePlay.isUserWhite;
        gameOverPojo.whitePlayer = this.gamePlay.white;
        gameOverPojo.blackPlayer = this.gamePlay.black;
        gameOverPojo.gametype = this.gamePlay.gametype;
        gameOverPojo.coinCount = coinCount;
        gameOverPojo.isCompleted = true;
        gameOverPojo.gamesubType = this.gamePlay.challengesubtype;
        gameOverPojo.shouldResetBoard = shouldResetBoard();
        return gameOverPojo;
    }

    /**
     * Keeps the first i entries, so 10 entries with i 6 keep indexes 0 to 5. subList makes
     * moveHistory a view of the old list, and later adds write through to it.
     */
    void trimHistory(int i) {
        if (this.moveHistory.size() > i) {
            this.moveHistory = this.moveHistory.subList(0, i);
        }
        this.view.showMoveHistory(this.moveHistory);
    }

    /**
     * Expiry of the threat timer advances the game through onMoveMade.
     */
    @Override
    public void onTimeout() {
        this.gameSession.onMoveMade();
    }

    /**
     * Copies id, names, board flag and photo from white for side 0 and from black otherwise. The
     * display name becomes the localized "you" text only for the user's own id on the user's
     * colour.
     */
    public LocalPlayer buildLocalPlayer(GamePlay play, int side, Context context) {
        LocalPlayer player = new LocalPlayer();
        LocalPlayer source;
        if (side == 0) {
            source = play.white;
        } else {
            source = play.black;
        }
        player.playerId = source.playerId;
        player.displayName = source.displayName;
        player.userName = source.userName;
        player.isWithSqf = source.isWithSqf;
        player.photoUrl = source.photoUrl;
        if (isUserPlayer(source.playerId) && (side == 0 && play.isUserWhite || side == 1 && !play.isUserWhite)) {
            player.displayName = context.getString(com.selmetec.chess.R.string.you);
        }
        return player;
    }

    /**
     * Sends a local broadcast with a boolean "data" extra; nothing is sent before initGame sets
     * context.
     */
    protected void broadcastAction(String action, boolean data) {
        if (this.context != null) {
            Intent intent = new Intent(action);
            intent.putExtra("data", data);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
    }

    @Override
    public void onGameStarted() {
        this.view.showDrawOfferDialog();
    }

    public String getOpponentId() {
        if (isUserWhite()) {
            return this.gamePlay.white.playerId;
        }
        return this.gamePlay.black.playerId;
    }

    /**
     * Sent only for a connected board and a new game.
     */
    void sendGameStatus(boolean resumed) {
        if (this.boardConnected && !resumed) {
            String playerSide = this.gameSession.isUserWhite() ? "GAMEWHITE" : "GAMEBLACK";
            CommandBase.createCommand(MainActivity.currentDeepLink).sendHint(playerSide);
        }
    }

    /**
     * Handles a move reported by the game session. On supported, connected boards a promotion
     * prompt may show and the encoder gets the move. lastUserMove then holds its first four
     * characters, so the next statuses wait for the board to reproduce it. getMove() must not be
     * null, since truncateMove reads its length.
     */
    @Override
    public void onMoveMade(MoveVO moveVO, boolean fromServer) {
        boolean hasMove = !TextUtils.isEmpty(moveVO.getMove());
        if (hasMove) {
            broadcastAction("com.msgrsvd", false);
            if (BleConnectionManager.getInstance() != null
                    && BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)
                    && BleConnectionManager.getInstance().isGattConnected()) {
                Move lastMove = this.gameSession.mGame.getLastMove();
                promotionChoice(lastMove);
                FenCommandEncoder.getInstance().setOpponentMove(lastMove, moveVO.getMove());
            }
        }
        this.lastUserMove = truncateMove(moveVO.getMove());
        onMoveSubmitted(moveVO, fromServer, hasMove);
    }

    /**
     * Clears highlights, stops the clocks, records stats, builds the result with coins from
     * awardCoins, and only then runs cleanup, so the game state is read before the shared encoders
     * are reset. The result goes to the board only when the session asks, and only online games
     * play a result sound.
     */
    @Override
    public void onGameOver(int result, int subResult) {
        if (isGameOverReady(result, subResult)) {
            FenCommandEncoder.getInstance().clearHighlights();
            sendBoardCommand("game over = " + result);
            ClockManager.getInstance().endClock();
            updateGameStats(result, subResult);
            reportGameStats();
            this.gameOverData = buildGameOverData(result, subResult, awardCoins(computeUserResult(result, this.gamePlay)));
            cleanup();
            StatusSender.GameEvent fromGameResult = ChessAppUtils.toGameResult(this.gameOverData.result);
            if (this.gameSession.shouldSendGameResultToBoard()) {
                CommandBase.createCommand(MainActivity.currentDeepLink).showGameResult(fromGameResult, null);
            }
            if (isOnlineGame()) {
                int userResult = this.gameOverData.userResult;
                // Sound codes: user result 0 plays 1, 1 plays 2, -1 plays 3, and any other plays
                // 0.
                playSoundIfEnabled(userResult != 0 ? userResult == 1 ? 2 : userResult == -1 ? 3 : 0 : 1, this.soundEnabled);
            }
            logGameEnd(this.gameOverData);
            showGameOver(result, subResult, this.gameOverData);
        }
    }

    /**
     * Modes 6, 7 and 8 show the thinking text even on the user's turn.
     */
    public String getTurnMessage() {
        int mode = this.gamePlay.mode;
        if (mode != 7 && mode != 8 && mode != 6) {
            return this.context.getString(com.selmetec.chess.R.string.your_move);
        }
        return this.context.getString(com.selmetec.chess.R.string.thinking);
    }

    @Override
    public void onGameFinished() {
        this.view.setUndoButtonVisibility(View.GONE);
    }

    /**
     * Analyses a copy with the getToPlay() value flipped between 0 and 1 through setToPlay(i); the live game is
     * not touched.
     */
    public void startEngineSync(MyApplication myApplication) {
        Position position = new Position(this.gameSession.mGame.getCurrentPosition());
        int side;
        if (position.getToPlay() == 0) {
            side = 1;
        } else {
            side = 0;
        }
        position.setToPlay(side);
        ThreatAndHintService threatAndHintService = this.threatService;
        if (threatAndHintService != null) {
            threatAndHintService.analyze(position.toFen(), side, this);
        }
    }

    @Override
    public void onMovePlayed(Move move, int i) {
        addToHistory(i, move);
    }

    /**
     * Both sides use 20dp for the large size and 11dp for the small one, converted to pixels.
     */
    protected void updatePlayerIconsAll() {
        int largeSize = (int) ChessAppUtils.dpToPixels(20, this.context);
        int smallSize = (int) ChessAppUtils.dpToPixels(11, this.context);
        updatePlayerIcons(largeSize, smallSize, 0);
        updatePlayerIcons(largeSize, smallSize, 1);
    }

    /**
     * Dropping lastUserMove stops the board from being held to a received move once time runs out.
     */
    @Override
    public void onTimeOver(boolean isWhite, int terminationCode) {
        this.lastUserMove = null;
        this.gameSession.onTimeOver(isWhite, terminationCode);
    }

    /**
     * Marks only the user's side with the board icon, and only while the GATT link is up.
     */
    void showBoardIndicator() {
        if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected()) {
            if (this.gamePlay.isUserWhite) {
                this.view.setWhiteBoardIndicator(com.selmetec.chess.R.drawable.ic_profile_board_icon);
            } else {
                this.view.setBlackBoardIndicator(com.selmetec.chess.R.drawable.ic_board_indicator_for_black_bg);
            }
        }
    }

    @Override
    public void onChatReceived(String message) {
        this.view.showResult(message, -1, null);
    }

    /**
     * Codes 0, 2 and 1 give the white-win, black-win and draw texts; 3 gives the stream text only
     * in mode 8; anything else gives null.
     */
    protected String getResultText(int i) {
        return i == 0 ? this.context.getString(com.selmetec.chess.R.string.white_win)
                : i == 2 ? this.context.getString(com.selmetec.chess.R.string.black_win)
                : i == 1 ? this.context.getString(com.selmetec.chess.R.string.live_draw)
                : i == 3 && 8 == this.gamePlay.mode ? this.context.getString(com.selmetec.chess.R.string.stream_game) : null;
    }

    protected boolean shouldShowClock() {
        return true;
    }

    /**
     * Only value 1 changes anything: the board icon is drawn on the opponent's side at 20dp for
     * both sizes.
     */
    @Override
    public void onOpponentBoardStatusChanged(Integer num) {
        if (num != null && num.intValue() == 1) {
            int dpToPixels = (int) ChessAppUtils.dpToPixels(20, this.context);
            int i;
            if (isUserWhite()) {
                i = com.selmetec.chess.R.drawable.ic_profile_board_icon;
            } else {
                i = com.selmetec.chess.R.drawable.ic_board_indicator_for_black_bg;
            }
            if (isUserWhite()) {
                this.view.setBlackBoardIndicator(i);
                this.view.setBlackBoardIndicatorSize(dpToPixels, dpToPixels);
            } else {
                this.view.setWhiteBoardIndicator(i);
                this.view.setWhiteBoardIndicatorSize(dpToPixels, dpToPixels);
            }
        }
    }

    /**
     * The score depends on engine difficulty (0 for non-engine sessions), user result, mode and
     * last ply. Positive scores are added to the wallet, and negative ones are deducted as their
     * absolute value, so -15 deducts 15; 0 leaves the wallet alone.
     */
    public int awardCoins(int i) {
        BaseBoardController baseBoardController = this.gameSession;
        int engineLevel = baseBoardController instanceof EngineGameController ? ((EngineGameController) baseBoardController).difficulty : 0;
        int coins = new MoveScoreCalculator().computeScore(engineLevel, i, this.gamePlay.mode, this.gameSession.getLastPly());
        sendBoardCommand("coins = " + coins);
        if (coins > 0) {
            WalletManager.getInstance().addBalance(coins, 1, this.userPlayer, this.context, "won", null, this.gamePlay.challengeId);
        } else if (coins < 0) {
            WalletManager.getInstance().deductBalance(coins * -1, 1, this.userPlayer, this.context, "lost", null, this.gamePlay.challengeId);
        }
        return coins;
    }

    /**
     * Parking type 2 or board type 1 gives false. Otherwise swap and neo boards give true, and
     * other boards give true only when the boardtype preference is "GKS" and the GATT link is up.
     */
    public boolean shouldResetBoard() {
        int parkingType = this.gamePlay.boardparkingtype;
        boolean reset = false;
        if (parkingType != 2 && this.boardPlayerType != 1) {
            String boardType = PreferenceManager.getDefaultSharedPreferences(this.context).getString("boardtype", null);
            if (BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult)) {
                return true;
            }
            if ("GKS".equals(boardType) && BleConnectionManager.getInstance() != null
                    && BleConnectionManager.getInstance().isGattConnected()) {
                reset = true;
            }
        }
        return reset;
    }

    /**
     * newChanges must be at least as long as newRatings; the two are paired by index.
     */
    @Override
    public void addRatings(List<Integer> newRatings, List<Integer> newChanges) {
        for (int i = 0; i < newRatings.size(); i++) {
            this.ratings.add(newRatings.get(i));
            this.ratingChanges.add(newChanges.get(i));
        }
    }

    /**
     * Maps the game result to the user: a win gives 1, a loss -1, 99 stays 99, 1 becomes 0, and
     * anything else becomes 3. A black user with result 0 gets -1; a white user with result 0 gets
     * 1.
     */
    int computeUserResult(int result, GamePlay play) {
        boolean isUserWhite = play.isUserWhite;
        int userResult = 1;
        if ((!isUserWhite || result != 0) && (isUserWhite || result != 2)) {
            if (isUserWhite && result == 2 || !isUserWhite && result == 0) {
                userResult = -1;
            } else if (result == 99) {
                userResult = 99;
            } else if (result == 1) {
                userResult = 0;
            } else {
                userResult = 3;
            }
        }
        sendBoardCommand("user result = " + userResult);
        return userResult;
    }

    /**
     * A pro board gets type 2 whatever i is.
     */
    @Override
    public void setBoardPlayerType(int i) {
        this.boardPlayerType = BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult) ? 2 : i;
    }

    protected boolean shouldLoadGame() {
        return true;
    }

    /**
     * boardMoveSent follows isLongCastle() or isShortCastle() of the last move, and the encoder gets that move as both
     * the opponent move and the last move.
     */
    void updateMoveState(String move) {
        Game game = this.gameSession.mGame;
        if (game != null) {
            Move lastMove = game.getLastMove();
            if (lastMove != null) {
                this.boardMoveSent = lastMove.isLongCastle() || lastMove.isShortCastle();
                FenCommandEncoder.getInstance().setOpponentMove(lastMove, move);
                FenCommandEncoder.getInstance().setLastMove(lastMove, this.gameSession.mGame.getCurrentPosition().getToPlay());
            }
        }
    }

    /**
     * Marks the link up and sets ack state 0; onInactivityWarning starts timers only while this
     * flag is set.
     */
    @Override
    public void onConnected() {
        this.connected = true;
        this.view.onConnected();
        this.gameSession.setAck(0);
    }

    /**
     * Marks the link down, so onInactivityWarning stops starting move timers.
     */
    @Override
    public void onConnectionLost() {
        this.connected = false;
        this.view.showNoInternetDialog();
    }

    @Override
    public void onDrawRejected() {
        this.view.showDrawRejectedDialog();
    }

    @Override
    public void onMoveTimerStopped() {
        this.view.showResult(null, -1, null);
    }

    /**
     * Only logs and shows the disconnected state; no board command is sent.
     */
    @Override
    public void resetBoard() {
        sendBoardCommand("disconnected");
        this.view.showBoardDisconnected();
    }

    /**
     * context is set first because the display controller, player, preferences and relay all read
     * it. The session's initGame is skipped when GameHelperFactory returns null. boardPlayerType
     * is whatever setBoardPlayerType has set so far, 0 by default.
     */
    protected void initGame(GamePlay gamePlay2, GameBoardFragment2 gameBoardFragment) {
        this.context = gameBoardFragment.getContext();
        this.fragmentHost = gameBoardFragment;
        this.boardDisplay = com.dorvinex.common.controller.BoardController.getInstance2(this.context, false);
        this.boardDisplay.dirty = true;
        this.gameSession = GameHelperFactory.createHelper(gamePlay2.mode, this);
        this.statsTracker = GameAnalytics.getInstance();
        this.userPlayer = ChessAppUtils.loadPlayer(this.context);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.soundEnabled = defaultSharedPreferences.getBoolean("issoundenable", true);
        this.useAppOnly = defaultSharedPreferences.getBoolean("use_app_only", false);
        ClockManager.getInstance().setCallback(this);
        if (this.gameSession != null) {
            this.gameSession.initGame(gamePlay2, gameBoardFragment);
        }
        this.clockController = new BoardMessageRelay(this.context, this);
        this.clockController.register(gamePlay2.mode);
        this.gameStartTime = System.currentTimeMillis();
        this.statsTracker.analytics.setStartTime(this.gameStartTime);
        this.statsTracker.setBoardAnalytics(gamePlay2, this.context);
        bindThreatService(gameBoardFragment.getContext());
        AutoResetHelper.getInstance().setBoardDims(this.boardPlayerType, gamePlay2.boardparkingtype);
    }

    /**
     * Needs userPlayer, which is loaded in initGame.
     */
    boolean isUserPlayer(String playerId) {
        return this.userPlayer.getPlayerId().equals(playerId);
    }

    /**
     * When movesReplayed is true the FEN and the last move are resent; without a last move a fixed
     * placeholder move is sent.
     */
    @Override
    public void onGameLoaded(String pgn, boolean movesReplayed) {
        if (movesReplayed) {
            if (this.gameSession.mGame.getLastMove() != null) {
                String boardMove = FenCommandEncoder.getInstance().toBoardMove(this.gameSession.mGame.getLastMove(), this.gameSession.getLastMoveToSend());
                CommandBase.createCommand(MainActivity.currentDeepLink).sendFileHeader(this.gameSession.getFEN(), boardMove);
            } else if (this.gameSession.getFEN() != null) {
                CommandBase.createCommand(MainActivity.currentDeepLink).sendFileHeader(this.gameSession.getFEN(), "P5234");
            }
        }
        // Only DefaultBoardCommands boards get a start LED pattern. Mode 11 selects face-to-face;
        // otherwise the pattern follows the user's colour.
        if (CommandBase.createCommand(MainActivity.currentDeepLink) instanceof DefaultBoardCommands) {
            if (this.gamePlay.mode == 11) {
                CommandBase.createCommand(MainActivity.currentDeepLink).setBoardStatus(CommandBase.LedCommand.facetofacegame);
            } else if (this.gamePlay.isUserWhite) {
                CommandBase.createCommand(MainActivity.currentDeepLink).setBoardStatus(CommandBase.LedCommand.startgame);
            } else {
                CommandBase.createCommand(MainActivity.currentDeepLink).setBoardStatus(CommandBase.LedCommand.startgameasblack);
            }
        }
    }

    /**
     * Hook that lets onMoveSubmitted call updateClocks; false here.
     */
    protected boolean showsMoveClocks() {
        return false;
    }

    /**
     * Same flow as showOpponentName for this status source, plus the start-position check, and
     * with no gating on a shown mismatch.
     */
    @Override
    public void showNotice(String status) {
        FenCommandEncoder encoder = FenCommandEncoder.getInstance();
        boolean placement = encoder.isPlacementMode();
        Position position = this.gameSession.mGame.getCurrentPosition();
        String[] moves = encoder.parseStatus(status, this);
        if (!placement) {
            if (moves != null && moves.length > 0) {
                checkStartPosition(moves[0]);
                if (!encoder.isPlacementMove(moves[0], isUserTurn(), this.lastUserMove)) {
                    BaseBoardController baseBoardController = this.gameSession;
                    String lastMoveToSend = baseBoardController.getLastMoveToSend(baseBoardController.mGame);
                    String expectedMove = this.lastUserMove;
                    if (expectedMove == null && this.hintMove == null) {
                        // An empty tracker means no earlier board change is pending, so the move
                        // is processed; otherwise hints are redrawn.
                        if (MoveTracker.getInstance().isEmpty()) {
                            handleEngineMove(status, moves, encoder, lastMoveToSend);
                            updateMoveState(lastMoveToSend);
                        } else {
                            sendMoveHint(moves, lastMoveToSend);
                        }
                    } else if (!moves[0].equals(expectedMove) && !moves[0].equals(this.hintMove)) {
                        sendMoveHint(moves, lastMoveToSend);
                    } else {
                        sendEngineMove(moves[0], encoder, lastMoveToSend);
                        this.lastUserMove = null;
                        this.hintMove = null;
                        encoder.clearHighlights();
                        updateMoveState(lastMoveToSend);
                        if (this.threatMove != null) {
                            BoardLedController.getInstance().sendCheck(this.threatMove);
                        }
                    }
                } else {
                    encoder.setLastMove(position.getLastMove(), position.getToPlay());
                    finishBoardMove(encoder.isPlacementComplete(moves[0]), encoder);
                }
            } else {
                finishBoardMove(encoder.isPlacementComplete(status), encoder);
            }
        } else if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            // Here placement hints go only to supported boards.
            showHint(status, moves, encoder);
        }
        if (this.needsRefresh) {
            onGameOver(this.gameResult, this.subResult);
        }
    }

    /**
     * Mirrors onBlackTimeChanged for white's time, starting with showStatus.
     */
    @Override
    public void onWhiteTimeChanged(long whiteMillis) {
        String formatTime = formatTime(whiteMillis);
        this.view.showStatus(formatTime);
        if (isUserWhite()) {
            this.view.showDrawRequest(formatTime);
        } else {
            this.view.showError(formatTime);
        }
    }

    public boolean isUserTurn() {
        return this.gameSession.isUserTurn();
    }

    /**
     * Hook for handleGameExit; false leads to the resign dialog.
     */
    protected boolean isSessionOver() {
        return false;
    }

    @Override
    public void offerDraw() {
    }

    /**
     * Clears auto-reset state and the play LED. A placement in progress is dropped and the clock
     * restarted. If a received move was awaited, the encoder restores the board from the last move
     * to send, the ply count and the last move. Then expectations clear, and any held game over is
     * retried.
     */
    @Override
    public void undoMove() {
        CommandBase.createCommand(MainActivity.currentDeepLink).setBoardStatus(CommandBase.LedCommand.playledoff);
        AutoResetHelper.getInstance().clear();
        AutoResetHelper.getInstance().pathSteps = null;
        if (this.placementMode) {
            this.placementMode = false;
            ClockManager.getInstance().startClock();
        }
        if (this.lastUserMove != null) {
            String lastMoveToSend = this.gameSession.getLastMoveToSend();
            int ply = this.gameSession.mGame.getMainLinePlyCount();
            Move lastMove = this.gameSession.mGame.getLastMove();
            FenCommandEncoder.getInstance().restorePosition(lastMoveToSend, ply, lastMove, this);
        }
        this.lastUserMove = null;
        this.hintMove = null;
        FenCommandEncoder.getInstance().clearHighlights();
        if (this.needsRefresh) {
            onGameOver(this.gameResult, this.subResult);
        }
    }

    boolean isUserWhite() {
        return this.gameSession.isUserWhite();
    }

    /**
     * Hook that shows the game-over dialog; subclasses can replace it.
     */
    protected void showGameOver(int result, int subResult, GameOverPojo gameOverPojo) {
        this.view.showGameOverDialog(gameOverPojo);
    }

    /**
     * A non-null FEN resumes the board and logs a resumed start. The board is then redrawn and ack
     * state 1 set either way.
     */
    @Override
    public void onErrorReceived(String fen) {
        if (fen != null) {
            resumeGame(fen);
            logGameStart(true);
        }
        refreshAfterMove(false);
        this.gameSession.setAck(1);
        sendBoardCommand("handleResumeGame");
    }

    /**
     * total_time counts from gameStartTime, which initGame sets. The board type name, firmware and
     * connection state come from BleConnectionManager.
     */
    void logGameEnd(GameOverPojo pojo) {
        String boardType = BoardUtils.getDisplayName(BleConnectionManager.getInstance().deviceName);
        AnalyticsEvents.helper analytics = AnalyticsEvents.helper;
        String endStatus = analytics.resultName(pojo.result);
        String firmware = BleConnectionManager.getInstance().firmwareVersion;
        String subResultName = analytics.endReasonName(pojo.subResult);
        GameTypeMapper.GameTypeMode gameType = GameTypeMapper.fromGameType(pojo.gametype,
                BleConnectionManager.getInstance().isGattConnected());
        long totalTime = System.currentTimeMillis() - this.gameStartTime;
        Bundle bundle = new Bundle();
        bundle.putString("total_time", String.valueOf(totalTime));
        bundle.putString("board_type", boardType);
        bundle.putString("game_end_status", endStatus);
        bundle.putString("move_count", String.valueOf(this.gameSession.getLastPly()));
        bundle.putString("hints_used", String.valueOf(this.hintsUsed));
        bundle.putString("user_os", "Android");
        bundle.putString("board_fw", firmware);
        bundle.putString("game_sub_result", subResultName);
        bundle.putString("game_type", gameType.name());
        bundle.putString("player_id", this.userPlayer.getPlayerId());
        bundle.putString("threats_used", String.valueOf(this.threatsUsed));
        bundle.putString("game_id", pojo.challengeId);
        bundle.putString("take_back_used", String.valueOf(this.takeBacksUsed));
        bundle.putString("invalid_moves", String.valueOf(this.invalidMoveCount));
        bundle.putString("is_board_game", BleConnectionManager.getInstance().isGattConnected() ? "yes" : "no");
        analytics.logEvent("game_complete", bundle, this.context);
    }

    /**
     * When no encoder move is in progress, the move's path is added. If that leaves a pending
     * path, it goes to the board and false is returned; otherwise true.
     */
    @Override
    public boolean isMoveAllowed(Move move, int i) {
        FenCommandEncoder encoder = FenCommandEncoder.getInstance();
        if (!encoder.isMoveInProgress()) {
            encoder.addPath(move, i);
            String path = encoder.getPendingPath();
            if (path != null) {
                CommandBase.createCommand(MainActivity.currentDeepLink).sendPath(path);
                return false;
            }
        }
        return true;
    }

    /**
     * Stops the engine even when not bound, unbinds only while bound, then clears the flag so a
     * second call does not unbind again.
     */
    public void unbindThreatService() {
        ThreatAndHintService threatAndHintService = this.threatService;
        if (threatAndHintService != null) {
            threatAndHintService.stopEngine();
        }
        if (this.serviceBound) {
            this.context.unbindService(this.serviceConnection);
        }
        this.serviceBound = false;
    }

    @Override
    public void onEvaluationUpdated(Double evaluation) {
        this.view.updateEvaluationBar(evaluation);
    }

    void log(String message) {
        ChessAppUtils.logError(message);
    }

    /**
     * Logs, animates the last move, rebuilds captured pieces, and shows the move's clock only when
     * showsMoveClocks allows.
     */
    @Override
    public void onMoveSubmitted(MoveVO moveVO, boolean userTurn, boolean hasMove) {
        sendBoardCommand("UpdateUI = " + moveVO + " isuserTurn = " + userTurn);
        this.view.animateLastMove(hasMove, this.gameSession.mGame);
        updateBoardDisplay(this.gameSession.mGame);
        if (showsMoveClocks()) {
            updateClocks(moveVO);
        }
    }

    /**
     * Only shows the invalid FEN toast, and only once context is set.
     */
    @Override
    public void clearSelection() {
        Context ctx = this.context;
        if (ctx != null) {
            Toast.makeText(ctx, com.selmetec.chess.R.string.invalid_fen, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Records the action as a UI event under "board" and in the log.
     */
    public void logDebug(String action) {
        ChessAppUtils.logUiAction(this.context, "board", action);
        sendBoardCommand(action);
    }

    // Builds the captured-piece markers from the counts missing from the starting set.
    protected void updateBoardDisplay(Game game) {
        // Each count is the starting number minus countPieces for that index and side: 8 for index 5, 2 for
        // indices 1 to 3, 1 for index 4.
        Position position = game.getCurrentPosition();
        int missingWhitePawns = 8 - position.countPieces(5, 0);
        int missingWhiteRooks = 2 - position.countPieces(3, 0);
        int missingWhiteKnights = 2 - position.countPieces(1, 0);
        int missingWhiteBishops = 2 - position.countPieces(2, 0);
        int missingWhiteQueens = 1 - position.countPieces(4, 0);
        int missingBlackPawns = 8 - position.countPieces(5, 1);
        int missingBlackRooks = 2 - position.countPieces(3, 1);
        int missingBlackKnights = 2 - position.countPieces(1, 1);
        int missingBlackBishops = 2 - position.countPieces(2, 1);
        int missingBlackQueens = 1 - position.countPieces(4, 1);
        // White's counts fill textBuffer and black's fill notationBuffer in queen, rook, bishop,
        // knight, pawn order. The arrays passed to setCaptured use pawn, knight, bishop, rook,
        // queen order instead.
        appendMarker(missingWhiteQueens, this.boardDisplay.textBuffer, 'w');
        appendMarker(missingWhiteRooks, this.boardDisplay.textBuffer, 't');
        appendMarker(missingWhiteBishops, this.boardDisplay.textBuffer, 'v');
        appendMarker(missingWhiteKnights, this.boardDisplay.textBuffer, 'm');
        appendMarker(missingWhitePawns, this.boardDisplay.textBuffer, 'o');
        appendMarker(missingBlackQueens, this.boardDisplay.notationBuffer, 'w');
        appendMarker(missingBlackRooks, this.boardDisplay.notationBuffer, 't');
        appendMarker(missingBlackBishops, this.boardDisplay.notationBuffer, 'v');
        appendMarker(missingBlackKnights, this.boardDisplay.notationBuffer, 'm');
        appendMarker(missingBlackPawns, this.boardDisplay.notationBuffer, 'o');
        this.view.setCaptured(new int[]{missingWhitePawns, missingWhiteKnights, missingWhiteBishops, missingWhiteRooks, missingWhiteQueens},
                new int[]{missingBlackPawns, missingBlackKnights, missingBlackBishops, missingBlackRooks, missingBlackQueens});
        // Both buffers are emptied at the end, so each call starts from empty buffers.
        SpannableStringBuilder textBuffer = this.boardDisplay.textBuffer;
        textBuffer.delete(0, textBuffer.length());
        SpannableStringBuilder notationBuffer = this.boardDisplay.notationBuffer;
        notationBuffer.delete(0, notationBuffer.length());
    }

    /**
     * Moves the game to its start and lets a ResumableGameHelper reset its position.
     */
    @Override
    public void flipBoard() {
        this.gameSession.mGame.goToStart();
        BaseBoardController controller = this.gameSession;
        if (controller instanceof ResumableGameHelper) {
            ((ResumableGameHelper) controller).onPositionReset();
        }
    }

    /**
     * Only ResumableGameHelper sessions are told the board is ready to resume.
     */
    @Override
    public void onGameEnd() {
        if (this.gameSession instanceof ResumableGameHelper) {
            sendBoardCommand("onBoardReadyToResume");
            ((ResumableGameHelper) this.gameSession).onBoardReadyToResume();
        }
    }

    /**
     * null means no saved game, so loadGame creates a new one and startSession treats the game as
     * new.
     */
    abstract String getSavedPgn();

    /**
     * Shown by startSession.
     */
    public abstract String getGameTitle();

    /**
     * Decides in onGameOver whether a result sound plays.
     */
    abstract boolean isOnlineGame();
}
