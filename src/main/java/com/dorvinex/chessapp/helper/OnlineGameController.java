/*
 * Runs an online chess game whose challenge and game state live in a Firebase Realtime Database
 * node, and keeps the local game, the clocks and the board listener in step with that node. When a
 * challenge id is present, initGame attaches a listener on the whole challenge node. That listener
 * replays the stored moves and, once the status leaves 0, replaces itself with a listener on the
 * gameState child. From then on, each update passes through handleGameState and syncWithState.
 * Local moves, acks, draw replies, resignations, timeouts and aborts are written back into the
 * cached gameState, and updateGameState with finishGame closes the game out. The fields gameRef,
 * gameListener, gameState and pathBuilder are shared by these paths, and cleanup detaches the
 * listeners.
 */
package com.dorvinex.chessapp.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorvinex.chessapp.async.ChallengeUploadTask;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.MoveVO;
import com.dorvinex.chessapp.pojo.OnlineGamePlay;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.boardscreen.ClockManager;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.ui.boardscreen.GameEventListener;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.CrashLogger;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.GameState;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.chess.R;
import com.selmetec.chessmove.ChallengeMapper;
import com.selmetec.chessmove.endpoint.GameStateUpdateTask;
import com.selmetec.chessmove.endpoint.MatchOverTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields such as mGame, mGamePlay, mListener and mContext, and helpers such as checkStatus,
 * getLastPly and isUserTurn, are not declared here and come from BaseBoardController.
 */
public class OnlineGameController extends BaseBoardController {
    private static final String TAG = "a0";
    /**
     * Key of the challenge under AppConstants.challengesPath. initGame sets it from an
     * OnlineGamePlay, and every database path in this class is built from it.
     */
    public String challengeId;
    /**
     * Local copy of the challenge. handleChallengeSnapshot rebuilds it on every full snapshot, and
     * its p1 and p2 ids decide which side is the user.
     */
    public LocalChallenge challenge;
    /**
     * Loaded in initGame and compared by id with challenge.p1 and challenge.p2.
     */
    public Player player;
    /**
     * Refreshed from isUsersTurn each time handleGameState processes a state that is neither
     * finished nor aborted.
     */
    public boolean userTurn;
    /**
     * Whichever listener is currently attached to gameRef: the challenge-node listener at first,
     * then gameStateListener.
     */
    ValueEventListener gameListener;
    /**
     * Points first at the challenge node and then at its gameState child, so the relative keys in
     * writeAck land in a different place depending on when it is called.
     */
    DatabaseReference gameRef;
    /**
     * Reused by writeMove for absolute paths. It is cleared after each path is read, so it must be
     * empty when writeMove starts.
     */
    StringBuilder pathBuilder = new StringBuilder();
    /**
     * The state most recently received or built locally. It is mutated in place before each write,
     * and handleGameState stores the same object it is given.
     */
    GameState gameState;
    /**
     * Set to the PGN of the game once the server moves have been replayed.
     */
    private String pgn;
    /**
     * Set by onStart after the cached state has been applied again.
     */
    private boolean resumed;
    private GameBoardFragment2 fragment;
    /**
     * Reference and listener for the opponent's isWithSqf value, kept so that publishSqfStatus and
     * cleanup can detach the previous listener.
     */
    private DatabaseReference sqfRef;
    private ValueEventListener sqfListener;
    /**
     * Listener on .info/connected, removed in cleanup.
     */
    private ValueEventListener connectionListener;
    /**
     * Starts true so that the first finished state is synced into the board once; later finished
     * states skip that sync.
     */
    private boolean gameOverPending = true;
    /**
     * Attached once the game has started. Each snapshot is deserialized and passed to
     * handleGameState through onGameStateChanged, and a null value is ignored there.
     */
    private ValueEventListener gameStateListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            GameState opponentState = snapshot.getValue(GameState.class);
            onGameStateChanged(opponentState);
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public OnlineGameController(GameEventListener listener) {
        super(listener);
    }

    private String getOpponentId() {
        // If the user is p1 this returns p2's id; in every other case it returns p1's id.
        String challengerId = challenge.p1.playerId;
        String opponentId = challenge.p2.playerId;

        if (player.getPlayerId().equals(challengerId))
            return opponentId;
        else
            return challengerId;
    }

    private int getSubResultOrDefault(GameState gameState) {
        // Used when the server state carries no sub result.
        int subResult = 126;

        if (gameState.getSubResult() != null)
            subResult = gameState.getSubResult();

        return subResult;
    }

    //Applies a game state received from the server and returns whether the game is over.
    private boolean handleGameState(GameState gameState, Context context) {
        // aborted is assigned only when both challenge and gameState are non-null, and it is read
        // only inside that branch.
        boolean gameOver = false, aborted;
        boolean drawOfferedByOpponent = false;

        // With a null challenge or state, nothing changes and the method returns false.
        if (challenge != null && gameState != null) {
            // Cached first so that getResult, updateGameState and the later draw calls all act on
            // this same state object.
            this.gameState = gameState;
            gameOver = isGameOver(gameState);
            aborted = isGameAborted(gameState);
            int subResult = getSubResultOrDefault(gameState);

            // Names are filled only after an opponent has been stored as p2.
            if (challenge.p2 != null && challenge.p2.playerId != null) {
                fillPlayerNames(gameState, context);
            }

            // Clocks are driven only when clocks exist and at least one ply has been recorded (lp
            // above 0). ClockManager receives the side to move, the ack, the clock list, the turn
            // and the last ply.
            if (gameState.getClocks() != null && gameState.getLp() != null && gameState.getLp() > 0) {
                ClockManager.getInstance().takeAction(mGame.getCurrentPosition().getToPlay(), gameState.getAck(), gameState.getClocks(), isUserTurn(), getLastPly());

                //Set ack on user's board as soon as it is received.
                if (gameState.getAck() == 2 && isUserTurn())
                    setAck(1);
            }

            if (gameOver) {
                // The final move is pushed into the board once. Any repeat of a finished state
                // then only detaches the listener.
                if (gameOverPending) {
                    syncWithState(gameState);
                    gameOverPending = false;
                }
                // Detached so that a finished game receives no further updates.
                if (gameRef != null && gameListener != null)
                    gameRef.removeEventListener(gameListener);
            } else {
                // An abort (status -1) writes the result back, reports game over and returns true,
                // even though gameOver itself is still false.
                if (aborted) {
                    if (mListener != null) {
                        // updateGameState also overwrites the server gameState and runs
                        // finishGame.
                        updateGameState(getResult(), subResult, this.gameState.getStatus());
                        mListener.onGameOver(getResult(), subResult);
                    }
                    return true;
                }

                //Listen for Draw offer from opponent
                if (gameState.getStatus() == 2 && gameState.getSubStatus() != null) {
                    Integer drawOfferedBy = gameState.getDrawOfferedBy();
                    // 1 when the user is the challenger and 0 otherwise. offerDraw stores the same
                    // flag in drawOfferedBy, so a stored value that differs from this one means
                    // the opponent offered.
                    int isPlayerOneChallenger = ChallengeUtils.isPlayerChallenger(challenge, player) ? 1 : 0;

                    //A draw offered by the user himself is not shown to him.
                    if (drawOfferedBy != null && drawOfferedBy != isPlayerOneChallenger)
                        drawOfferedByOpponent = true;

                    // A pending offer from the opponent returns true right away, before the turn
                    // is computed and before the board is synced.
                    if (gameState.getSubStatus() == 100 && drawOfferedByOpponent) {
                        mListener.onGameStarted();
                        return true;
                    }

                    //Draw rejected by opponent.
                    if (gameState.getSubStatus() == 106 && drawOfferedBy != null && drawOfferedBy == isPlayerOneChallenger) {
                        // The rejection of the user's own offer is reported once. Clearing the sub
                        // status on the cached object stops it from firing again when onStart
                        // applies the cached state again.
                        mListener.onDrawRejected();
                        gameState.setSubStatus(null);
                    }
                }

                // Stored before the sync so that code run from syncWithState sees the new turn.
                userTurn = isUsersTurn(challenge, gameState);

                syncWithState(gameState);
            }
        }
        // True only for status 4. The abort and draw-offer branches above return true earlier.
        return gameOver;
    }

    private boolean handleChallengeSnapshot(DataSnapshot dataSnapshot, Context context) {

        boolean gameOver = false;

        // Each change to the challenge node replaces the local challenge with a fresh copy.
        Challenge challengeObject = dataSnapshot.getValue(Challenge.class);
        challenge = ChallengeHelper.createLocalChallenge(challengeObject);

        GameState gameState = challengeObject.getGameState();

        isUsersTurn(challenge, gameState);

        // Clocks are driven here only while the server ack is 0.
        if (gameState.getClocks() != null && gameState.getAck() != null && gameState.getAck() == 0) {
            galtetix.position.Position position = mGame.getCurrentPosition();
            ClockManager.getInstance().takeAction(position.getToPlay(), gameState.getAck(),
                    gameState.getClocks(), isUserTurn(), getLastPly());
        }

        DataSnapshot moves = dataSnapshot.child("moves");

        //Collect all the moves stored on the server
        ArrayList<MoveVO> serverMoves = new ArrayList<>();
        DataSnapshot latestMove;
        String resumeType = "not resumed";

        // Each stored entry is either an object with a move child or a bare string. Both forms
        // become a MoveVO, and resumeType records the form of the last entry.
        for (DataSnapshot dataSnapshot1 : moves.getChildren()) {
            MoveVO lastMove = new MoveVO();

            if (dataSnapshot1.hasChild("move")) {
                latestMove = dataSnapshot1;
                lastMove = latestMove.getValue(MoveVO.class);
                resumeType = "new resume";
            } else {
                String move = (String) dataSnapshot1.getValue();
                lastMove.setMove(move);
                resumeType = "old resume";
            }

            serverMoves.add(lastMove);
        }

        ChessAppUtils.sendBleMessage("SO game " + resumeType);

        // Stored moves are replayed, and replayMoves itself calls onGameLoaded. With no stored
        // moves, the listener gets onGameLoaded(null, false).
        if (serverMoves.size() > 0) {
            replayMoves(serverMoves);
        } else {
            mListener.onGameLoaded(null, false);
        }

        if (serverMoves.size() > 0) {
            pgn = GameHelper.gameToPgn(mGame);
        }

        // The result decides whether the board refresh below runs and whether the caller switches
        // to the gameState listener.
        gameOver = handleGameState(gameState, context);

        if (!gameOver) {
            //Even when game is not over update the board with the current position.
            if (mListener != null) {
                // Passes the current FEN when at least one main-line ply exists, and null
                // otherwise.
                if (mGame != null && mGame.getMainLinePlyCount() > 0)
                    mListener.onErrorReceived(mGame.getCurrentPosition().toFen());
                else
                    mListener.onErrorReceived(null);
            } else {
                // With no listener, the refresh is skipped and the event is recorded with
                // CrashLogger.
                CrashLogger.getInstance().recordException(new Exception("SO online game handle ondataChange listener null"));
            }
        }

        return gameOver;
    }

    private boolean isUsersTurn(LocalChallenge challenge, GameState tempGameState) {
        // True when there is no state yet. Once a state exists, a user who is neither p1 nor p2
        // gets false, and a p2 user gets true when isMoveOfP1 is 0.
        boolean isUsersTurn = true;

        if (tempGameState != null) {
            boolean isOnePlayerUser = challenge.p1.playerId.equals(player.getPlayerId());
            boolean isTwoPlayerUser = false;
            if (challenge.p2 != null && challenge.p2.playerId != null)
                isTwoPlayerUser = challenge.p2.playerId.equals(player.getPlayerId());

            //The users move indicator should be 1 when p1 and 0 when p2
            isUsersTurn = (isOnePlayerUser && tempGameState.getIsMoveOfP1() == 1) || (isTwoPlayerUser && tempGameState.getIsMoveOfP1() == 0);
        }

        return isUsersTurn;
    }

    private void onGameStateChanged(GameState tempGameState) {
        // The listener carries no context of its own, so the one saved in initGame is used.
        handleGameState(tempGameState, mContext);
    }

    public static void clearActiveGame(String challengeId, String playerId) {
        // Deletes this challenge from the player's active list under playersPath. finishGame calls
        // it once for each player.
        DatabaseReference challengesReference = FirebaseDatabase.getInstance().getReference();
        challengesReference.child(AppConstants.playersPath).child(playerId).child("active").child(challengeId).removeValue();
    }

    private void saveActiveGameId(boolean shouldSave, Context context) {
        // Saves challengeId under the key a_c in the default shared preferences, or removes that
        // key. onStart saves it and onStop removes it.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (shouldSave)
            e.putString("a_c", challengeId).apply();
        else
            e.remove("a_c").apply();
    }

    private void attachListeners(Context context) {
        // Listens on the whole challenge node first; createGameListener narrows this to gameState
        // once play begins.
        DatabaseReference challengesReference = FirebaseDatabase.getInstance().getReference();
        gameRef = challengesReference.child(AppConstants.challengesPath).child(challengeId);
        ValueEventListener eventListener = createGameListener(context, challengesReference);
        // addValueEventListener returns the listener, which is kept so that it can be removed
        // later.
        gameListener = gameRef.addValueEventListener(eventListener);
    }

    private void fillPlayerNames(GameState gameState, Context context) {
        // Runs only while the white or black header is still "?".
        if ("?".equals(mGame.getWhite()) || "?".equals(mGame.getBlack())) {
            mGamePlay.white = new LocalPlayer();
            mGamePlay.black = new LocalPlayer();

            String challengerName = null;
            String opponentName = null;

            LocalPlayer challengeReceiver = challenge.p2;

            // When isWhite is 1, p1 is white and p2 is black; otherwise p2 takes white and p1
            // takes black. Any missing display name falls back to the anonymous string.
            if (challenge.isWhite == 1)//Challenge was sent as white
            {
                challengerName = challenge.p1.displayName;

                if (challengerName == null) {
                    challengerName = context.getString(R.string.anonymous);
                }

                opponentName = challengeReceiver.displayName;
                if (opponentName == null) {
                    opponentName = context.getString(R.string.anonymous);
                }
            } else {
                challengerName = challengeReceiver.displayName;

                if (challengerName == null) {
                    challengerName = context.getString(R.string.anonymous);
                }

                opponentName = challenge.p1.displayName;
                if (opponentName == null) {
                    opponentName = context.getString(R.string.anonymous);
                }
            }

            mGamePlay.white.displayName = challengerName;
            mGamePlay.black.displayName = opponentName;

            //Set the headers on the pgn.
            setGameHeaders();
        }

        // Applied whether or not the names were filled.
        applyResultIfGameOver(gameState);
    }

    private void applyResultIfGameOver(GameState gameState) {
        // The local result code is copied only for status 4 with a non-null result.
        if (isGameOver(gameState)) {
            Integer result = gameState.getResult();
            if (result != null)
                mGame.setResultCode(result);
        }
    }

    private void writeAck(int ack) {
        List<Long> clocks = null;

        // Ack 0 takes the clocks with the increment added; any other ack takes the plain clock
        // list.
        if (ack == 0) {
            clocks = ClockManager.getInstance().getClocksWithIncrement(true, isUserWhite(), getLastPly());
        } else {
            clocks = ClockManager.getInstance().getClockList();
        }

        Map<String, Object> moveMap = new HashMap<>();

        StringBuilder keyBuilder = new StringBuilder();

        // Clocks are written only for non-zero acks, so an ack of 0 writes just the ack key.
        if (clocks != null && ack != 0) {
            keyBuilder.append("clocks").append('/');
            moveMap.put(keyBuilder.toString(), clocks);
            keyBuilder.delete(0, keyBuilder.length());
        }

        // Keys are relative to gameRef, so they update the gameState child once gameRef points
        // there, and the challenge node before that.
        keyBuilder.append("ack").append('/');
        moveMap.put(keyBuilder.toString(), ack);
        keyBuilder.delete(0, keyBuilder.length());

        // The outcome is only reported as a BLE message; a failed write is not retried.
        gameRef.updateChildren(moveMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    ChessAppUtils.sendBleMessage("success reference = " + gameRef.toString() + " set ack = 1");
                } else {
                    ChessAppUtils.sendBleMessage("fail reference = " + gameRef.toString());
                }
            }
        });
    }

    /**
     * The result is 2 when the flag is set (the clock reports white's time run out) and 0 otherwise,
     * with status 4. The last move and the state are written together. updateGameState then writes
     * the gameState again and finishes the game.
     */
    private void endGameOnTimeout(boolean isDraw, int subResult) {
        // The result is 2 when isDraw is true and 0 otherwise. Status becomes 4 and the sub result
        // is stored on both the cached state and the local game before anything is written.
        ChessAppUtils.sendBleMessage("oTo " + gameState);

        // Clocks are taken without the increment.
        List<Long> clockList = ClockManager.getInstance().getClocksWithIncrement(false,
                isUserWhite(), getLastPly());

        if (clockList != null) {
            gameState.setClocks(clockList);
        }

        gameState.setStatus(4);

        int result = 0;
        if (isDraw)
            result = 2;

        gameState.setResult(result);
        mGame.setResultCode(result);
        gameState.setSubResult(subResult);

        //To use if the new move has not been explicitly sent to galtetix
        String lastMove = getLastMoveToSend();

        // Root reference, because writeMove builds absolute paths.
        DatabaseReference databse = FirebaseDatabase.getInstance().getReference();
        writeMove(databse, gameState, lastMove);
        updateGameState(result, subResult, 4);

        // The listener hears the same result and sub result that were written.
        if (mListener != null)
            mListener.onGameOver(result, subResult);
    }

    private boolean isGameOver(GameState gameState) {
        // Status 4 is the finished state that every end path in this class writes.
        return gameState != null && gameState.getStatus() == 4;
    }

    private void notifyEndpoint() {
        //For over board game update the status on endpoint.
        if (challenge.challengeSubType == 3) {
            // Only challenges with sub type 3 post a MatchOverTask on the shared thread pool.
            MatchOverTask overTask = new MatchOverTask(challenge);
            overTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private ValueEventListener createGameListener(Context context, DatabaseReference challengesReference) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ChessAppUtils.logError("SO game ondataChange = " + mGamePlay.challengeId);

                // A deleted or empty challenge node is ignored.
                if (dataSnapshot.getValue() == null) {
                    return;
                }

                boolean gameOver = handleChallengeSnapshot(dataSnapshot, context);

                // A finished game keeps the whole-node listener, which handleGameState has already
                // detached.
                if (gameOver)
                    return;

                // When the raw value is not a Challenge instance, its class name is logged as an
                // analytics event; processing then continues.
                if (!(dataSnapshot.getValue() instanceof Challenge)) {
                    Bundle bundle = new Bundle();

                    bundle.putString("onDatachange", dataSnapshot.getValue().getClass().getName());
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    firebaseAnalytics.logEvent("Exception", bundle);
                }

                Challenge c = dataSnapshot.getValue(Challenge.class);

                //Once the game has started, listen only to the game state.
                if (c.getGameState().getStatus() != 0) {
                    // Once status is no longer 0, the challenge-node listener removes itself.
                    // gameRef then points at the gameState child, where gameStateListener takes
                    // over and where later acks are written.
                    if (gameListener != null)
                        gameRef.removeEventListener(gameListener);

                    gameRef = challengesReference.child(AppConstants.challengesPath).child(challengeId).child("gameState");

                    gameListener = gameRef.addValueEventListener(gameStateListener);

                    // Writes ack 1 to the new gameRef.
                    setAck(1);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
    }

    public boolean isGameAborted(GameState tempGameStatus) {
        // Status -1 is what abortGame writes.
        return tempGameStatus != null && tempGameStatus.getStatus() == -1;
    }

    public boolean isGameFinished() {
        // Reads the cached state, not the server.
        return gameState != null && gameState.getStatus() == 4;
    }

    public boolean isUserWhite2() {
        // True when the user is p1; publishSqfStatus uses it to pick the p1 or p2 slot.
        return challenge.p1.playerId.equals(player.getPlayerId());
    }

    public void updateGameState(int result, int subResult, int status) {
        // The sub status is cleared, status and result are stamped, and the clocks are taken
        // without the increment. A subResult of -1 keeps the earlier sub result.
        gameState.setSubStatus(null);
        gameState.setStatus(status);
        gameState.setResult(result);
        List<Long> list = ClockManager.getInstance().getClocksWithIncrement(false,
                isUserWhite(), getLastPly());
        if (list != null)
            gameState.setClocks(list);

        if (subResult != -1)
            gameState.setSubResult(subResult);

        FirebaseDatabase globalInstance = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = globalInstance.getReference();
        // The whole gameState node is overwritten with the cached state.
        databaseReference.child(AppConstants.challengesPath).child(challengeId).child("gameState").setValue(gameState);

        // Every caller of updateGameState therefore also ends the match locally.
        finishGame();
    }

    //Common clean up code when a match ends
    public LocalChallenge finishGame() {
        // The challenge receives the final PGN and state before onMatchOver, then both players'
        // active entries are cleared and the endpoint is notified.
        challenge.pgn = GameHelper.gameToPgn(mGame);
        challenge.gameState = com.dorvinex.chessapp.util.ChallengeUtils.toLocalGameState(gameState);
        super.onMatchOver(challenge, 1, fragment);
        clearActiveGame(challengeId, challenge.p1.playerId);
        clearActiveGame(challengeId, challenge.p2.playerId);
        notifyEndpoint();
        return challenge;
    }

    //Updates board status in the game node of the user in question
    public void publishSqfStatus() {
        // 1 when a BLE GATT connection exists, otherwise 2. Each call replaces the listener on the
        // opponent's isWithSqf.
        int hasSelmeTecDarbord = 1;

        // 1 is written when a BLE GATT connection exists, and 2 otherwise.
        if (!BleConnectionManager.getInstance().isGattConnected())
            hasSelmeTecDarbord = 2;

        // The user's slot is p1 when isUserWhite2 is true and p2 otherwise; the opponent takes the
        // other slot.
        String currentPlayer = "p1";
        String opponentPlayer = "p2";

        boolean isUserWhite = isUserWhite2();

        if (!isUserWhite) {
            currentPlayer = "p2";
            opponentPlayer = "p1";
        }

        //Update DB
        FirebaseDatabase globalInstance = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = globalInstance.getReference();
        databaseReference.child(AppConstants.challengesPath).child(challengeId).child(currentPlayer).child("isWithSqf").setValue(hasSelmeTecDarbord);

        globalInstance = FirebaseDatabase.getInstance();
        databaseReference = globalInstance.getReference();

        //Set Listener for opponent player
        DatabaseReference gameRef = databaseReference.child(AppConstants.challengesPath).child(challengeId);
        // This local gameRef is a separate variable from the field of the same name, so the field
        // is left unchanged here.
        gameRef = gameRef.child(opponentPlayer).child("isWithSqf");
        if (sqfRef != null && sqfListener != null)
            sqfRef.removeEventListener(sqfListener);
        sqfRef = gameRef;
        sqfListener = gameRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // Non-null values are forwarded to the board listener as the opponent's board
                    // status.
                    Integer hasSelmeTecDarbord = dataSnapshot.getValue(Integer.class);

                    if (hasSelmeTecDarbord != null) {
                        if (mListener != null)
                            mListener.onOpponentBoardStatusChanged(hasSelmeTecDarbord);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * The move and the gameState go out in one multi-path update. Both keys are absolute paths, so
     * databaseReference must be the root reference. If mGame.getCurrentPly() returns 5, the move is stored
     * under moves/4.
     */
    public void writeMove(DatabaseReference databaseReference, GameState gameState, String lastMoveToSend) {
        // The clock text comes from the game's post comment. It travels with the move and, when it
        // is not empty, is also stored as the last clock.
        String clock = mGame.getPostComment();

        MoveVO newMove = new MoveVO();
        newMove.setMove(lastMoveToSend);
        newMove.setClock(clock);

        Map<String, Object> moveMap = new HashMap<>();

        int plyCount = mGame.getCurrentPly() - 1;

        pathBuilder.append('/').append(AppConstants.challengesPath).append('/').append(challengeId)
                .append('/').append("moves").append('/').append(plyCount);

        String child = pathBuilder.toString();

        //Don't add a null move.
        if (lastMoveToSend != null) {
            // With a null move, only the gameState path goes into the update.
            moveMap.put(child, newMove);
        }

        // Cleared so that the next path starts from an empty builder.
        pathBuilder.delete(0, pathBuilder.length());

        pathBuilder.append('/').append(AppConstants.challengesPath).append('/').append(challengeId)
                .append('/').append("gameState");

        child = pathBuilder.toString();

        if (!TextUtils.isEmpty(clock))
            gameState.setLc(clock); //Set last clock.

        moveMap.put(child, gameState);

        pathBuilder.delete(0, pathBuilder.length());

        // Firebase applies a multi-path update atomically, so a listener sees the new move and the
        // new state together.
        databaseReference.updateChildren(moveMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                String message;

                if (task.isSuccessful()) {
                    // The message reads the ack from the cached field, which is the object passed
                    // in when callers pass gameState.
                    message = "move write success = " + lastMoveToSend + " ack = " + OnlineGameController.this.gameState.getAck();
                } else {
                    message = "move write fail = " + lastMoveToSend + " ack = " + OnlineGameController.this.gameState.getAck();
                    CrashLogger.getInstance().log(message);
                }

                ChessAppUtils.sendBleMessage(message);
            }
        });

        // Logs the map as soon as the write is queued, before it completes.
        ChessAppUtils.sendBleMessage("update chal = " + moveMap);
    }

    void syncWithState(GameState tempGameStatus) {
        if (mListener != null) {
            // lp on the server is compared with the local current ply to decide which side is
            // behind.
            Integer plyFromGameState = tempGameStatus.getLp();

            // When the server is ahead, one opponent move is built from lm, plus lc when present,
            // and added to the game.
            if (plyFromGameState != null && mGame != null && plyFromGameState > mGame.getCurrentPly()) {

                String uciLastMove = tempGameStatus.getLm();
                MoveVO opponentMove = new MoveVO();
                opponentMove.setMove(uciLastMove);

                if (!TextUtils.isEmpty(tempGameStatus.getLc()))
                    opponentMove.setClock(tempGameStatus.getLc());

                addOpponentMove(opponentMove, false);

                // After that move, ack 1 is written through onMovePlayedOnBoard when the server
                // ack is missing or 0 and there is no connected board, or the board is a pro
                // board.
                if ((tempGameStatus.getAck() == null || tempGameStatus.getAck() == 0) &&
                        (BleConnectionManager.getInstance() == null || !BleConnectionManager.getInstance().isGattConnected()
                                || BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)))
                    onMovePlayedOnBoard();
            }else if(plyFromGameState != null && mGame != null && plyFromGameState < mGame.getCurrentPly()){
                // When the server is behind, the local move is written again through onMoveMade.
                onMoveMade();
            }

            // A non-null array from checkStatus holds the result and sub result. It ends the game
            // with the status the server sent.
            int[] status = checkStatus(tempGameStatus.getSubResult());
            if (status != null) {
                updateGameState(status[0], status[1], tempGameStatus.getStatus());
                mListener.onGameOver(status[0], status[1]);
            }
        }
    }

    @Override
    public void setAck(int ack) {
        // Logs the current turn and then writes the ack through writeAck.
        ChessAppUtils.sendBleMessage("update ack on resume = " + isUserTurn());
        writeAck(ack);
    }

    public int getResult() {
        // Reads the cached state, which must already hold a result.
        return gameState.getResult();
    }

    @Override
    public void updateRatings(int salt) {
    }

    @Override
    public void onGameOver(boolean methodCalledByChessMoveLib) {
        // Only calls that come from the move library forfeit; any other call does nothing.
        if (methodCalledByChessMoveLib) {
            forfeitGame();
        }
    }

    @Override
    public void onResign() {
        // A white user gets result 2 and a black user gets 0. forfeitGame then computes the same
        // value and writes it with sub result 99.
        int result = 0;

        if (isUserWhite())
            result = 2;
        else
            result = 0;

        mGame.setResultCode(result);
        onGameOver(true);
    }

    @Override
    public void onTimeOver(boolean isDraw, int subResult) {
        // All timeout handling lives in endGameOnTimeout.
        endGameOnTimeout(isDraw, subResult);
    }

    public void respondToDraw(boolean isDrawAccepted, Context context) {
        // Accepting finishes the game through updateGameState with result 1, sub result 110 and
        // status 4.
        if (isDrawAccepted) {

            gameState.setStatus(4);
            gameState.setSubStatus(105);
            updateGameState(1, 110, 4);
        } else {
            // Rejecting writes the state with sub status 106 and sends a ChallengeUploadTask
            // naming the user and the opponent. handleGameState on the offering side turns this
            // into onDrawRejected.
            gameState.setSubStatus(106);// 106. Draw Rejected
            FirebaseDatabase globalInstance = FirebaseDatabase.getInstance();
            DatabaseReference databaseReference = globalInstance.getReference();
            databaseReference.child(AppConstants.challengesPath).child(challengeId).child("gameState").setValue(gameState);
            String displayName = player.getDisplayName();
            String oppId = getOpponentId();
            ChallengeUploadTask gameOver = new ChallengeUploadTask(challenge, 106,
                    displayName, oppId, context);
            gameOver.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean abortGame() {
        // The listener is detached before the write, so the aborted state written here does not
        // come back through handleGameState. The board listener is then told result 99.
        mGame.setResultCode(-1);
        if (gameRef != null && gameListener != null)
            gameRef.removeEventListener(gameListener);
        updateGameState(-1, -1, -1);
        if (mListener != null)
            mListener.onGameOver(99, -1);

        return true;
    }

    @Override
    public boolean offerDraw() {
        boolean isOfferingDraw = true;
        // An offer is allowed only on the user's turn; otherwise a toast is shown and false is
        // returned.
        if (!isUsersTurn(challenge, gameState)) {
            isOfferingDraw = false;
            Toast.makeText(mContext, R.string.error_offer_draw, Toast.LENGTH_LONG).show();
        } else {
            // Sub status 100 and the user's challenger flag are written to gameState, then a
            // ChallengeUploadTask is sent with 100.
            gameState.setSubStatus(100);
            int isPlayerOneChallenger = ChallengeUtils.isPlayerChallenger(challenge, player) ? 1 : 0;
            gameState.setDrawOfferedBy(isPlayerOneChallenger);
            FirebaseDatabase globalInstance = FirebaseDatabase.getInstance();
            DatabaseReference databaseReference = globalInstance.getReference();
            databaseReference.child(AppConstants.challengesPath).child(challengeId).child("gameState").setValue(gameState);
            String displayName = player.getDisplayName();
            String oppId = getOpponentId();
            ChallengeUploadTask gameOver = new ChallengeUploadTask(challenge, 100,
                    displayName, oppId, mContext);
            gameOver.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Toast.makeText(mContext, R.string.title_draw_offered_sent, Toast.LENGTH_LONG).show();
        }

        return isOfferingDraw;
    }

    @Override
    public boolean isOverBoardGame() {
        // Compared against CHALLENGE_OVER_THE_BOARD, whereas other checks in this class test sub
        // type 3 directly.
        return challenge.challengeSubType == AppConstants.CHALLENGE_OVER_THE_BOARD.intValue();
    }

    @Override
    public void gameCreated() {
    }

    @Override
    public void onMoveMade() {
        // The state is written only when the inherited isUserTurn() is false or the game is over
        // the board, and only while the game is unfinished.
        if (!isUserTurn() || isOverBoardGame()) {
            boolean gameOver = isGameFinished();

            if (challenge != null && !gameOver && gameState != null) {
                FirebaseDatabase globalInstance = FirebaseDatabase.getInstance();
                DatabaseReference databaseReference = globalInstance.getReference();

                // A non-null result from checkStatus(null) means the move just made ended the
                // game.
                int[] status = checkStatus(null);
                // isMoveOfP1 is set from the negation of whether the user is p1, which hands the
                // turn to the other player.
                boolean flowInt = challenge.p1.playerId.equals(player.getPlayerId());
                int turnInt = ChessAppUtils.booleanToInt(!flowInt);
                gameState.setIsMoveOfP1(turnInt);
                String lastMoveToSend = getLastMoveToSend();
                gameState.setLm(lastMoveToSend);
                gameState.setLp(getLastPly());
                gameState.setFen(getFEN());
                // Ack goes back to 0; the receiving side writes 1 through writeAck once the move
                // reaches its board.
                gameState.setAck(0);

                // Clocks include the increment for the move just played.
                List<Long> clocks = ClockManager.getInstance().getClocksWithIncrement(true, isUserWhite(), getLastPly());

                if (clocks != null)
                    gameState.setClocks(clocks);

                boolean isGameOver = status != null;

                if (isGameOver) {
                    gameState.setStatus(4);

                    int winner = status[0];
                    int subResult = status[1];
                    gameState.setResult(winner);

                    // A sub result of -1 leaves both the sub status and the sub result untouched.
                    if (subResult != -1) {
                        gameState.setSubStatus(subResult);
                        gameState.setSubResult(subResult);
                    }
                } else {
                    Integer drawOfferedBy = gameState.getDrawOfferedBy();
                    int isPlayerOneChallenger = ChallengeUtils.isPlayerChallenger(challenge, player) ? 1 : 0;
                    boolean offeredByOpponent = drawOfferedBy != null && drawOfferedBy != isPlayerOneChallenger;

                    if (offeredByOpponent && gameState.getSubStatus() != null && (gameState.getSubStatus() == 100 || gameState.getSubStatus() == 106)) {
                        //Reset a pending or rejected draw offer made by the opponent.
                        gameState.setSubStatus(null);
                    }
                }

                // gameState is the cached field, so the write and the local state stay the same
                // object.
                writeMove(databaseReference, gameState, lastMoveToSend);
            }
        }

        // For sub type 3, the state also goes to the endpoint whenever the inherited turn flag is
        // false, even if the block above did not run.
        if (challenge.challengeSubType == 3 && !isUserTurn()) {
            GameStateUpdateTask gameStateUpdateTask = new GameStateUpdateTask(challenge.challengeId, ChallengeMapper.toCMGameState(gameState, ChessAppUtils.isDrawCode(challenge.isWhite)), mContext);
            gameStateUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean isManualParking() {
        return isManualParking;
    }

    @Override
    public void onMovePlayedOnBoard() {
        // Marks the board OK as received, then writes ack 1.
        mIsOKReceived = true;
        writeAck(1);
    }

    @Override
    public boolean getIsOkReceived() {
        // The real flag is used when the version parsed from MainActivity.currentDeepLink is above
        // 401; lower versions always get true.
        if (CommandBase.parseVersionNumber(MainActivity.currentDeepLink) > 401)
            return mIsOKReceived;
        else
            return true;
    }

    @Override
    public void initGame(GamePlay gamePlay, GameBoardFragment2 boardFragment) {
        // The context comes from the fragment and is kept for toasts and later listeners.
        mContext = boardFragment.getContext();
        mGamePlay = gamePlay;
        fragment = boardFragment;

        // Only an OnlineGamePlay supplies challengeId and challenge.
        if (gamePlay instanceof OnlineGamePlay) {
            OnlineGamePlay ondata = (OnlineGamePlay) gamePlay;
            challengeId = ondata.challengeId;
            challenge = ondata.challenge;
        }

        player = ChessAppUtils.loadPlayer(boardFragment.getContext());


        // Without a challenge id, no database listener is attached.
        if (!TextUtils.isEmpty(challengeId))
            attachListeners(boardFragment.getContext());

        ClockManager clockManager = ClockManager.getInstance();
        // Expects challenge to be set, because clockConfig is read from it.
        clockManager.init(challenge.clockConfig);

        observeConnection();
    }

    void observeConnection() {
        // .info/connected is updated when the connection state of the client changes
        FirebaseDatabase global = FirebaseDatabase.getInstance();
        connectionListener = global.getReference(".info/connected").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // true means connected, which notifies the listener. false reports the lost
                // connection and ends the clock.
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    Log.d(TAG, "connected");
                    if (mListener != null) {
                        mListener.onConnected();
                    }
                } else {
                    if (mListener != null) {
                        Log.d(TAG, "not connected");
                        mListener.onConnectionLost();
                    }
                    ClockManager.getInstance().endClock();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.w(TAG, "Listener was cancelled");
            }
        });
    }

    /**
     * Replay starts at the index mGame.getCurrentPly() returns, so entries already on the local game are
     * skipped. With getCurrentPly() at 3 and 7 server entries, indices 3 to 6 are applied.
     */
    void replayMoves(ArrayList<MoveVO> serverMoves) {
        // The loop starts at the local ply, so entries the game already holds are skipped.
        int i = mGame.getCurrentPly(), len = serverMoves.size();

        for (; i < len; i++) {
            MoveVO lastMove = serverMoves.get(i);
            String uciLastMove = lastMove.getMove();
            // Each UCI move is applied, its clock becomes the post comment, and the listener gets
            // the move with the current move number.
            GameHelper.applyLastMove(uciLastMove, mGame);

            if (!TextUtils.isEmpty(lastMove.getClock())) {
                mGame.setPostComment(lastMove.getClock());
            }

            int lastPly = mGame.getCurrentMoveNumber();
            galtetix.move.Move lastMoveObject = mGame.getLastMove();
            mListener.onMovePlayed(lastMoveObject, lastPly);
        }

        // Called even when no entry was applied, so the listener always receives the full PGN with
        // true here.
        mListener.onGameLoaded(GameHelper.gameToPgn(mGame), true);
    }

    /**
     * Removes the listener currently held in gameListener, the board status listener and the
     * connection listener.
     */
    @Override
    public void cleanup() {
        // Base cleanup runs first, then each of the three listeners is removed if it was attached.
        super.cleanup();
        if (gameRef != null && gameListener != null)
            gameRef.removeEventListener(gameListener);
        if (sqfRef != null && sqfListener != null)
            sqfRef.removeEventListener(sqfListener);
        if (connectionListener != null)
            FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(connectionListener);
    }

    @Override
    public boolean shouldSendGameResultToBoard() {
        return true;
    }

    @Override
    public void acceptDraw() {
        respondToDraw(true, mContext);
    }

    @Override
    public void rejectDraw() {
        respondToDraw(false, mContext);
    }

    public void forfeitGame() {
        // 2 for a white user and 0 for a black one, written as status 4 with sub result 99.
        int result = 0;

        if (isUserWhite())
            result = 2;

        updateGameState(result, 99, 4);
        // Reports the result code already set on the local game, which onResign sets to the same
        // value.
        mListener.onGameOver(mGame.getResultCode(), 99);
    }

    @Override
    public void onStart(Fragment fragment) {
        // Saves the active challenge so it can be opened again, and resets automation and the
        // board player type to 0.
        initPreferences(fragment.getContext());
        //For home screen button to open latest game.
        saveActiveGameId(true,fragment.getContext());
        mAutoMationType = 0;
        if(mListener != null) {
            mListener.setBoardPlayerType(0);
        }
        // On a restart, the cached state is applied again so that the board catches up.
        if (gameState != null) {
            handleGameState(gameState,fragment.getContext());
            resumed = true;
        }
    }

    @Override
    public void onStop() {
        // Removes the saved challenge id that onStart wrote.
        saveActiveGameId(false,mContext);
    }
}
