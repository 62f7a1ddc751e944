/*
 * Runs an online chess game whose shared state lives in a Firebase Realtime Database challenge
 * node. initGame attaches a listener to the whole challenge. Each snapshot replays the stored
 * moves and then applies the gameState. Once the status is non-zero, that listener is swapped for
 * gameStateCallback on the gameState child, which applies each update and passes the clock times
 * to ClockManager. A local move goes through onMoveMade, which fills gameState (side to move, last
 * move, ply, FEN, ack 0, clocks, result) and writes it together with the move. Ack 1 is written
 * when the opponent's move is played on the board. Draw, resign, timeout and abort paths all end
 * in finishGame, which writes the final state, and endGame, which removes the active entries and
 * reports the match.
 */
package com.selmetec.chessmove;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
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
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.BaseBoardController;
import com.dorvinex.chessapp.helper.ChallengeUtils;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalGameState;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.MoveVO;
import com.dorvinex.chessapp.pojo.OnlineGamePlay;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.boardscreen.ClockManager;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.ui.boardscreen.GameEventListener;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.CrashLogger;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.chess.R;
import com.selmetec.chessmove.endpoint.DrawOfferTask;
import com.selmetec.chessmove.endpoint.GameStateUpdateTask;
import com.selmetec.chessmove.endpoint.MatchOverTask;
import com.selmetec.chessmove.pojo.CMChallenge;
import com.selmetec.chessmove.pojo.CMGameState;
import com.selmetec.util.FirebaseDatabaseProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the last known gameState in one field, shared by the listeners and the write paths. Each
 * write sends that object back to the database.
 */
public class OnlineGameController extends BaseBoardController {
    public LocalChallenge challenge;
    public String challengeId;
    public Player player;
    /**
     * Reused for every database path built in writeMove and emptied after each path is read, so
     * every path starts from an empty builder.
     */
    StringBuilder pathBuilder = new StringBuilder();
    /**
     * Points first at the challenge node, then at its gameState child once the game has started;
     * writeAck handles both cases.
     */
    DatabaseReference gameStateRef;
    ValueEventListener gameStateListener;
    /**
     * Set by applyGameState from isUserToMove on each non-final update.
     */
    public boolean myTurn;
    /**
     * Makes a finished game sync the board only on the first finished update it receives.
     */
    private boolean firstUpdate = true;
    /**
     * Last state received or built locally. finishGame, writeMove, offerDraw and respondToDraw
     * write this object back.
     */
    private CMGameState gameState;
    private GameBoardFragment2 fragment;
    private String pgn;
    private boolean started;
    /**
     * Listens on the gameState child after the challenge has started. It applies the new state,
     * then updates the clocks from the stored times.
     */
    private ValueEventListener gameStateCallback = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError databaseError) {

        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            CMGameState gameState = dataSnapshot.getValue(CMGameState.class);

            // A deleted or empty gameState node deserializes to null and is ignored.
            if (gameState == null) return;

            // A missing ack counts as 0, so syncBoardState can still apply the opponent's move and
            // ClockManager receives a number.
            if(gameState.getAck() == null) {
                gameState.setAck(0);
            }
            applyGameState(gameState, mContext);
            if (gameState.getP1MoveTimeLeft() == null || gameState.getP1MoveTimeLeft() == null) {
                return;
            }

            // The list is ordered P1 then P2 when P1 plays white (isWhite 1), otherwise P2 then
            // P1, matching the order onMoveMade reads back. For example, with isWhite 0, P1 at
            // 300000 and P2 at 290000, the list is [290000, 300000]. If P2's time is missing, P1's
            // time fills both slots.
            List<Long> listClockTimes = new ArrayList<>();
            if(challenge.isWhite == 1) {
                if(gameState.getP2MoveTimeLeft() == null) {
                    listClockTimes.add(gameState.getP1MoveTimeLeft());
                    listClockTimes.add(gameState.getP1MoveTimeLeft());
                } else {
                    listClockTimes.add(gameState.getP1MoveTimeLeft());
                    listClockTimes.add(gameState.getP2MoveTimeLeft());
                }
            } else {
                if(gameState.getP2MoveTimeLeft() == null) {
                    listClockTimes.add(gameState.getP1MoveTimeLeft());
                    listClockTimes.add(gameState.getP1MoveTimeLeft());
                } else {
                    listClockTimes.add(gameState.getP2MoveTimeLeft());
                    listClockTimes.add(gameState.getP1MoveTimeLeft());
                }
            }
            // Passes the side to move, the ack, the ordered times, whether the user is to move and
            // the last ply, so ClockManager can decide which clock runs.
            ClockManager.getInstance().takeAction(mGame.getCurrentPosition().getToPlay(), gameState.getAck(), listClockTimes, isUserTurn(), getLastPly());
        }
    };

    public OnlineGameController(GameEventListener listener) {
        super(listener);
    }

    /**
     * Returns true when the game is finished or aborted, and also when an opponent's draw offer is
     * pending. In that last case the board is not synced. The early returns on a null challenge or
     * state leave the cached gameState unchanged.
     */
    private boolean applyGameState(CMGameState gameState, Context context) {
        boolean isGameFinished = false;
        if (challenge == null) {
            return false;
        }

        if (gameState == null) return false;

        this.gameState = gameState;


        // Status 4 marks a finished game and -1 an aborted one. Status 0 means not yet started
        // (see the challenge listener), and status 2 is the one checked here for draw
        // sub-statuses.
        isGameFinished = isFinished(gameState);
        boolean gameAborted = isAborted(gameState);

        // Falls back to sub-result 126 when the state carries none.
        int subResult = getSubResultCode(gameState);

        // Player names are only worked out once the second player has joined.
        if (challenge.p2 != null && challenge.p2.playerId != null) {
            //compute the names of the players
            applyPlayerNames(gameState, context);
        }

        //Game State - Moves and clocks
        if (isGameFinished) {
            if (firstUpdate) {
                syncBoardState(gameState);
                firstUpdate = false;
            }

            // A finished game needs no further updates, so the current listener is detached.
            if (gameStateRef != null && gameStateListener != null) {
                gameStateRef.removeEventListener(gameStateListener);
            }
        } else if (gameAborted) {
            // An aborted game is written back and closed through finishGame before the UI is told.
            // Without a listener, only the flag is set.
            if (mListener != null) {
                finishGame(getResult(), subResult, this.gameState.getStatus());
                mListener.onGameOver(getResult(), subResult);
            }
            isGameFinished = true;
        } else {
            // subStatus 100 is set by offerDraw for a pending offer, and 106 by respondToDraw for
            // a rejected one.
            if (gameState.getStatus() == 2 && gameState.getSubStatus() != null) {

                boolean drawOfferedByOpponent = false;
                Integer drawOfferedBy = gameState.getDrawOfferedBy();
                // Uses the same encoding as drawOfferedBy in offerDraw: 1 if this player is the
                // challenger, else 0. A different stored value means the opponent made the offer.
                int drawOfferedByUser = ChallengeUtils.isPlayerChallenger(challenge, player) ? 1 : 0;

                if (drawOfferedBy != null) {
                    if (drawOfferedBy != drawOfferedByUser) {
                        drawOfferedByOpponent = true;
                    }
                }

                // Returning true here makes the challenge listener return before it switches to
                // the gameState listener, and the board is not synced for this update.
                if (gameState.getSubStatus() == 100 && drawOfferedByOpponent) {
                    //propose draw
                    mListener.onGameStarted();

                    return true;
                } else if (gameState.getSubStatus() == 106) {
                    //check if the draw offered was by you
                    if (drawOfferedBy != null && drawOfferedBy == drawOfferedByUser) {
                        //inform draw is rejected
                        mListener.onDrawRejected();
                        //reset the substatus as draw offer has finished
                        gameState.setSubStatus(null);
                    }
                }
            }

            // isUserToMove compares the stored side to move with the player's seat.
            this.myTurn = isUserToMove(challenge, gameState);


                // Applies any newer opponent move and checks for a game-ending sub-result.
                syncBoardState(gameState);

        }

        return isGameFinished;
    }

    /**
     * Handles a full challenge snapshot. It rebuilds the move list from the moves child, replays
     * the moves not yet in mGame, and then applies the embedded gameState. The return value tells
     * the challenge listener whether to stop.
     */
    private boolean applyChallengeSnapshot(DataSnapshot dataSnapshot, Context context) {
        boolean isGameFinished;
        String SO_GAME = "SO game ";
        CMChallenge intGame = dataSnapshot.getValue(CMChallenge.class);
        ChallengeMapper.toChallenge(intGame);

        // Moves are stored as children indexed from 0, the same layout writeMove uses.
        DataSnapshot movesSnapshot = dataSnapshot.child("moves");

        ArrayList<MoveVO> list = new ArrayList<MoveVO>();

        Iterable<DataSnapshot> iterator = movesSnapshot.getChildren();
        String resumeString = "not resumed";
        MoveVO moveVO;
        // Two move formats are read. A child with a "move" field is read as a full MoveVO, which
        // may carry a clock. A plain string is taken as the move alone. resumeString records which
        // format the last child used.
        for (DataSnapshot data : iterator) {
            moveVO = new MoveVO();
            if (data.hasChild("move")) {
                moveVO = data.getValue(MoveVO.class);
                resumeString = "new resume";
            } else {
                moveVO.setMove((String) data.getValue());
                resumeString = "old resume";
            }
            list.add(moveVO);
        }

        // Sends, for example, "SO game new resume" over BLE.
        ChessAppUtils.sendBleMessage(SO_GAME + resumeString);

        // With no moves, onGameLoaded(null, false) still runs so the clock can start.
        if (list.size() > 0) {
            replayMoves(list);
        } else {  //for clock start
            mListener.onGameLoaded(null, false);
        }

        if (list.size() > 0) {
            // Caches the PGN of the replayed game.
            pgn = GameHelper.gameToPgn(mGame);
        }

        if (list.size() > 0) {
            pgn = GameHelper.gameToPgn(mGame);
        }


        //compute all other fields inside the firebase object
        isGameFinished = applyGameState(intGame.getGameState(), context);
        // For a game still running, the UI receives the current FEN when at least one main-line
        // ply exists, and null otherwise. A missing listener is recorded as an exception instead.
        if(!isGameFinished){
            //---update ui as move has not been made
            if (mListener != null && mGame != null && mGame.getMainLinePlyCount() > 0) {
                mListener.onErrorReceived(this.mGame.getCurrentPosition().toFen());
            } else if (mListener != null){
                mListener.onErrorReceived(null);
            }else {
                CrashLogger.getInstance().recordException(new Exception("SO online game handle ondataChange listener null"));
            }
        }

        return isGameFinished;
    }

    /**
     * Same test as isGameFinished, applied to the given state rather than the cached one.
     */
    private boolean isFinished(CMGameState gameState) {
        return gameState.getStatus() == 4;
    }

    /**
     * Fills the player headers only while mGame still has "?" for white or black, so it runs once
     * per game. applyResult runs on every call.
     */
    private void applyPlayerNames(CMGameState gameState, Context context) {
        if ("?".equals(mGame.getWhite()) || "?".equals(mGame.getBlack())) {
            //we dont know the players of the game
            mGamePlay.white = new LocalPlayer();
            mGamePlay.black = new LocalPlayer();

            LocalPlayer challengee = challenge.p2;
            String p1Name;
            String p2Name;
            // isWhite 1 means P1 plays white, so P1's name goes to white and P2's to black;
            // otherwise they swap. A missing display name becomes the anonymous string.
            if (challenge.isWhite == 1) {
                p1Name = challenge.p1.displayName == null ? context.getString(R.string.anonymous) : challenge.p1.displayName;
                p2Name = challengee.displayName == null ? context.getString(R.string.anonymous) : challengee.displayName;

            } else {
                p1Name = challengee.displayName == null ? context.getString(R.string.anonymous) : challengee.displayName;
                p2Name = challenge.p1.displayName == null ? context.getString(R.string.anonymous) : challenge.p1.displayName;
            }

            mGamePlay.white.displayName = p1Name;
            mGamePlay.black.displayName = p2Name;
            setGameHeaders();
        }

        applyResult(gameState);
    }

    /**
     * Copies the stored result code into mGame only when the status is 4 and a result exists.
     */
    private void applyResult(CMGameState gameState) {
        //set game result if game is finished

        if (isFinished(gameState)) {
            Integer result = gameState.getResult();
            if (result != null) {
                this.mGame.setResultCode(result);
            }
        }
    }

    /**
     * isMoveOfP1 is 1 when P1 is to move and 0 when P2 is. For example, a player sitting as P2
     * with isMoveOfP1 0 gets true. A player in neither seat always gets false.
     */
    private boolean isUserToMove(LocalChallenge challenge, CMGameState intGameState) {
        boolean isMe_P1 = challenge.p1.playerId.equals(player.getPlayerId());
        // A missing P2 or P2 id counts as not P2.
        boolean isMe_P2 = challenge.p2 != null && challenge.p2.playerId != null ? challenge.p2.playerId.equals(player.getPlayerId()) : false;

        if ((isMe_P1 && intGameState.getIsMoveOfP1() == 1)
                || (isMe_P2 && intGameState.getIsMoveOfP1() == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Reads lp and lm from the cached field and ack and subResult from the argument.
     * applyGameState stores the argument in the field first, so both refer to the same state.
     */
    private void syncBoardState(CMGameState gameState) {
        if (mListener != null) {

                Integer lastPly = this.gameState.getLp();
                // The opponent's move is applied only when the stored last ply is ahead of
                // mGame.getCurrentPly(), and only while ack is 0/null. This keeps the same move from being
                // added twice when the gameState node fires again.
                if (lastPly != null && mGame != null && (lastPly > mGame.getCurrentPly())) {
                    String lm = this.gameState.getLm();
                    MoveVO LM = new MoveVO();
                    LM.setMove(lm);
                    if (gameState.getAck() == null || gameState.getAck() == 0) {
                        addOpponentMove(LM, false);
                        // With no GATT connection there is no board to confirm the move, so it
                        // counts as played at once and ack 1 is written.
                        if (BleConnectionManager.getInstance() == null || !BleConnectionManager.getInstance().isGattConnected()) {
                            onMovePlayedOnBoard();
                        }

                        // When the user is now to move and the board has already answered OK, the
                        // ack is written as well.
                        if (isUserTurn() && mIsOKReceived) {
                            setAck(1);
                        }
                    }

                }

                // checkStatus returns the result and sub-result pair when the game has ended, or
                // null while it continues.
                int[] result = checkStatus(gameState.getSubResult());
                if (result != null) {
                    finishGame(result[0], result[1], gameState.getStatus());
                    mListener.onGameOver(result[0], result[1]);
                }
        }
    }

    /**
     * Resumes from index mGame.getCurrentPly(), so moves already in the game are not applied again. Any
     * non-empty list is replayed.
     */
    private void replayMoves(ArrayList<MoveVO> moves) {
        //to resume game
        int totalMoves = moves.size();

        // Example: with 5 stored moves and 3 already in mGame, only indices 3 and 4 are applied.
        // If mGame already holds every move, the loop is skipped but onGameLoaded still runs.
        int alreadyPlayed = mGame.getCurrentPly();

        if (moves.size() > 0) {

            for (int i = alreadyPlayed; i < totalMoves; i++) {
                MoveVO moveVO = moves.get(i);
                GameHelper.applyLastMove(moveVO.getMove(), mGame);

                // The stored clock becomes the move's post comment, which writeMove later reads
                // back through getPostComment.
                if (!TextUtils.isEmpty(moveVO.getClock())) {
                    mGame.setPostComment(moveVO.getClock());
                }
                int moveNumber = mGame.getCurrentMoveNumber();
                galtetix.move.Move move = mGame.getLastMove();
                // Each replayed move is reported to the UI with its move number.
                mListener.onMovePlayed(move, moveNumber);
            }

                    // Gives the UI the full PGN after the replay, with the flag true.
                    mListener.onGameLoaded(GameHelper.gameToPgn(mGame), true);
        }


    }

    /**
     * Ratings are not changed by this controller.
     */
    @Override
    public void updateRatings(int points) {
    }

    /**
     * Deletes players/<playerId>/active/<challengeId> through the default Firebase instance. It
     * does not wait for the result.
     */
    public static void removeActiveChallenge(String challengeId, String playerId) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference activeChallengeRef = database.getReference()
                .child(AppConstants.playersPath).child(playerId).child("active").child(challengeId);
        activeChallengeRef.removeValue();
    }

    /**
     * An aborted state with no sub-result, for example, is reported with 126.
     */
    private int getSubResultCode(CMGameState gameState) {
        int subResult = 126; //FIXME - hardcoding the sub result

        if (gameState.getSubResult() != null)
            subResult = gameState.getSubResult();

        return subResult;
    }


    /**
     * Also returns false for a null state.
     */
    public boolean isAborted(CMGameState gameState) {
        return gameState != null && gameState.getStatus() == -1;
    }

    /**
     * Returns P2's id when the player is P1, otherwise P1's id. Requires a non-null P2.
     */
    private String getOpponentId() {
        String p1PlayerId = challenge.p1.playerId;
        String p2PlayerId = challenge.p2.playerId;
        return player.getPlayerId().equals(p1PlayerId) ? p2PlayerId : p1PlayerId;
    }

    public boolean isGameFinished() {
        return gameState != null && gameState.getStatus() == 4;
    }

    /**
     * Returns without doing anything if no state has been received. Otherwise it clears the
     * sub-status, stores the status and result, and calls ClockManager with false. A sub-result of
     * -1 leaves the stored one unchanged. It then replaces challenges/<id>/gameState with the
     * whole object and calls endGame, whether or not a database was available.
     */
    public void finishGame(int result, int subResult, int status) {
        if (this.gameState == null) return;

        this.gameState.setSubStatus(null);//reset the sub status

        this.gameState.setStatus(status);
        this.gameState.setResult(result);
        ClockManager.getInstance().getClocksWithIncrement(false, isUserWhite(), getLastPly());

        if (subResult != -1) {
            this.gameState.setSubResult(subResult);
        }

        //update game status in db
        FirebaseDatabase database = FirebaseDatabaseProvider.getInstance().getDatabase(mContext);
        if (database != null) {
            DatabaseReference challengeRef = database.getReference()
                    .child(AppConstants.challengesPath).child(challengeId).child("gameState");

            //write game state
            challengeRef.setValue(this.gameState);
        }

        endGame();
    }

    /**
     * Saves the PGN and the mapped game state on the challenge, hands the challenge to onMatchOver
     * with the fragment, and removes both players' active entries. MatchOverTask then runs on the
     * thread pool. Requires both P1 and P2.
     */
    public LocalChallenge endGame() {
        String pgn = GameHelper.gameToPgn(this.mGame);

        challenge.pgn = pgn;
        challenge.gameState = ChallengeMapper.toLocalGameState(gameState);

        super.onMatchOver(challenge, 1, fragment);

        //remove from active challenge
        removeActiveChallenge(challengeId, challenge.p1.playerId);
        removeActiveChallenge(challengeId, challenge.p2.playerId);

        new MatchOverTask(challenge).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return challenge;
    }

    /**
     * Accepting a draw finishes the game through respondToDraw.
     */
    @Override
    public void acceptDraw() {
        //respond to draw challenge
        respondToDraw(true, mContext);
    }

    /**
     * The listener is detached before finishGame writes status -1. Otherwise that write could
     * reach applyGameState's aborted branch and call finishGame a second time. The UI receives 99
     * as the result.
     */
    @Override
    public boolean abortGame() {
        mGame.setResultCode(-1);
        if (gameStateRef != null && gameStateListener != null) {
            gameStateRef.removeEventListener(gameStateListener);
        }
        finishGame(-1, -1, -1);
        if (mListener != null) {
            mListener.onGameOver(99, -1);
        }
        return true;
    }

    /**
     * Also detaches whichever database listener is current, challenge or gameState.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (gameStateRef != null && gameStateListener != null) {
            gameStateRef.removeEventListener(gameStateListener);
        }
    }

    @Override
    public void gameCreated() {

    }

    /**
     * The version is parsed from MainActivity.currentDeepLink. Above 401 the board's OK flag
     * decides, so 402 returns mIsOKReceived; 401 and below always return true.
     */
    @Override
    public boolean getIsOkReceived() {
        if(CommandBase.parseVersionNumber(MainActivity.currentDeepLink) > 401)
            return mIsOKReceived;
        else
            return true;


    }

    /**
     * Sets the context, game play and fragment before attaching the listener, because its
     * callbacks use them. The game play must be an OnlineGamePlay with a non-null challenge, since
     * challenge is used below without a null check.
     */
    @Override
    public void initGame(GamePlay gamePlay, GameBoardFragment2 gameBoardFragment2) {
        mContext = gameBoardFragment2.getContext();
        mGamePlay = gamePlay;
        fragment = gameBoardFragment2;

        if (gamePlay instanceof OnlineGamePlay) {
            challengeId = ((OnlineGamePlay) gamePlay).challengeId;
            challenge = ((OnlineGamePlay) gamePlay).challenge;
        }

        player = ChessAppUtils.loadPlayer(gameBoardFragment2.getContext());
        //attach listener will attach to the challenge and get the game state
        if (!TextUtils.isEmpty(this.challengeId)) {
            initChallengeListener(gameBoardFragment2.getContext());
        }

        // Restores the clocks from the white and black times stored with the challenge, if both a
        // clock config and a local state exist.
        if (challenge.clockConfig != null && challenge.gameState != null) {
            ClockManager.getInstance().init(challenge.clockConfig);
            LocalGameState gameState1 = challenge.gameState;
            long blackTime = gameState1.bclock;
            long whiteTime = gameState1.wclock;
            ClockManager.getInstance().setClockTimes(whiteTime, blackTime);
        }
    }

    /**
     * Attaches the challenge-level listener. gameStateListener keeps the registration so it can be
     * removed later. Nothing is attached when the provider returns no database.
     */
    private void initChallengeListener(Context context) {
        FirebaseDatabase database = FirebaseDatabaseProvider.getInstance().getDatabase(mContext);
        if (database != null) {
            DatabaseReference rootReference = database.getReference();
            gameStateRef = rootReference
                    .child(AppConstants.challengesPath).child(this.challengeId);
            // This local listener is the challenge-level one. The gameStateCallback field is
            // attached only after the game starts.
            ValueEventListener gameStateCallback = createChallengeListener(context, rootReference); //retain a reference of the callback
            gameStateListener = gameStateRef.addValueEventListener(gameStateCallback);
        }
    }

    /**
     * The move and the gameState go in one updateChildren call so both paths change together. The
     * moves list is zero-based: after the 5th ply, mGame.getCurrentPly() gives 5 and the path ends in moves/4.
     * A null move writes only the gameState.
     */
    private void writeMove(DatabaseReference rootRef, String move) {
        String clock = mGame.getPostComment();

        MoveVO moveVO = new MoveVO();
        moveVO.setMove(move);
        moveVO.setClock(clock);

        Map<String, Object> valueMap = new HashMap<>();
        int lastPly = mGame.getCurrentPly();
        int movesIndex = lastPly - 1;

        // Builds a path such as /<challengesPath>/<challengeId>/moves/<movesIndex>.
        pathBuilder.append('/')
                .append(AppConstants.challengesPath)
                .append('/')
                .append(this.challengeId)
                .append('/')
                .append("moves")
                .append('/')
                .append(movesIndex);

        String movePath = pathBuilder.toString();
        if (move != null) {
            // Only the move string is written at the move path.
            valueMap.put(movePath, move);
        }


        // Emptied here so the gameState path does not follow on from the move path.
        pathBuilder.delete(0, pathBuilder.length());
        pathBuilder.append('/')
                .append(AppConstants.challengesPath)
                .append('/')
                .append(challengeId)
                .append('/')
                .append("gameState")
        ;
        // The whole cached gameState object is written at this path.
        valueMap.put(pathBuilder.toString(), this.gameState);
        pathBuilder.delete(0, pathBuilder.length());
        // The completion callback only reports the outcome: both cases go out over BLE, and
        // failures also go to CrashLogger.
        rootRef.updateChildren(valueMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                String message = "";
                if (task.isSuccessful()) {
                    message = "move write success = " + move + " ack = " + gameState.getAck();
                } else {
                    message = "move write fail = " + move + " ack = " + gameState.getAck();
                    CrashLogger.getInstance().log(message);
                }
                ChessAppUtils.sendBleMessage(message);

            }
        });
        // Logs the update map right away, before the write completes.
        ChessAppUtils.sendBleMessage("update chal = " + valueMap);
    }

    @Override
    public boolean isManualParking() {
        return isManualParking;
    }

    @Override
    public boolean isOverBoardGame() {
        // A game counts as over-the-board when its challenge sub-type equals
        // AppConstants.maxChallengeCount.
        return challenge.challengeSubType == AppConstants.maxChallengeCount;
    }

    /**
     * Only the player to move may offer a draw; anyone else gets a toast and false. The offer sets
     * subStatus 100 and drawOfferedBy, writes the gameState and starts a DrawOfferTask for the
     * opponent. Without a database it returns false, with the local state already changed.
     */
    @Override
    public boolean offerDraw() {
        boolean userTurn = isUserToMove(challenge, gameState);
        if (!userTurn) {
            Toast.makeText(mContext, R.string.error_offer_draw, Toast.LENGTH_LONG).show();
            return false;
        }
        gameState.setSubStatus(100);
        int drawOfferedBy = ChallengeUtils.isPlayerChallenger(challenge, player) ? 1 : 0;
        gameState.setDrawOfferedBy(drawOfferedBy);

        FirebaseDatabase database = FirebaseDatabaseProvider.getInstance().getDatabase(mContext);
        if (database != null) {
            DatabaseReference challengeRef = database.getReference()
                    .child(AppConstants.challengesPath).child(challengeId).child("gameState");
            challengeRef.setValue(this.gameState);

            String p1PlayerName = player.getDisplayName();
            String opponentPlayerId = getOpponentId();
            //run in background
            DrawOfferTask drawOfferTask = new DrawOfferTask(
                    challenge.challengeId,
                    this.gameState.getIsMoveOfP1(),
                    opponentPlayerId,
                    this.gameState.getSubStatus(),
                    mContext);
            drawOfferTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Toast.makeText(mContext, R.string.title_draw_offered_sent, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * Only true leads to a forfeit. onResign always passes true.
     */
    @Override
    public void onGameOver(boolean isWhiteLost) {
        if (isWhiteLost)          //resign
            forfeitGame();
    }

    /**
     * Writes the local player's move. While the user is still to move, the move has not yet passed
     * the turn, so nothing is sent; over-the-board games skip that check. Finished games and a
     * missing challenge are also skipped.
     */
    @Override
    public void onMoveMade() {
        boolean isUserTurn = isUserTurn();


        if (isUserTurn && !isOverBoardGame()) {
            return;
        }

        boolean isGameFinished = isGameFinished();
        if (this.challenge == null || isGameFinished) {
            return;
        }
        FirebaseDatabase database = FirebaseDatabaseProvider.getInstance().getDatabase(mContext);
        if (database != null) {

            DatabaseReference rootRef = database.getReference();

            int[] result = null;
            // Passing null asks checkStatus about the current position rather than a stored
            // sub-result.
            result = checkStatus(null);

            boolean isMeP1 = challenge.p1.playerId.equals(player.getPlayerId());

            //Game State - Moves and clocks
            int userType = ChessAppUtils.booleanToInt(!isMeP1);
            // Hands the move to the other seat. If this player is P1, isMoveOfP1 becomes 0.
            this.gameState.setIsMoveOfP1(userType);

            String move = getLastMoveToSend();

            this.gameState.setLm(move);
            this.gameState.setLp(getLastPly());
            this.gameState.setFen(getFEN());

            // Ack 0 marks the move as not yet confirmed by the opponent's board. syncBoardState on
            // the other side applies the move only while the ack is 0.
            this.gameState.setAck(0);

            // The list is white's time then black's. The isWhite test maps it onto P1 and P2, in
            // the reverse of the gameStateCallback mapping.
            List<Long> listClockTimes = ClockManager.getInstance().getClocksWithIncrement(true, isUserWhite(), getLastPly());
            if (listClockTimes != null) {
                if (challenge.isWhite == 1) {
                    this.gameState.setP1MoveTimeLeft(listClockTimes.get(0));
                    this.gameState.setP2MoveTimeLeft(listClockTimes.get(1));
                } else {
                    this.gameState.setP2MoveTimeLeft(listClockTimes.get(0));
                    this.gameState.setP1MoveTimeLeft(listClockTimes.get(1));
                }
            }
            if (listClockTimes != null) {
                ClockManager.getInstance().takeAction(mGame.getCurrentPosition().getToPlay(), gameState.getAck(), listClockTimes, isUserTurn(), getLastPly());
            }

            boolean gameFinished = result != null;
            // A game-ending position stores status 4 and the result. A sub-result other than -1
            // goes into both subStatus and subResult.
            if (gameFinished) {
                this.gameState.setStatus(4);
                int resultCode = result[0];
                int subResultCode = result[1];
                this.gameState.setResult(resultCode);
                if (subResultCode != -1) {
                    this.gameState.setSubStatus(subResultCode);
                    this.gameState.setSubResult(subResultCode);
                }

            } else {
                boolean drawOfferedByOpponent = false;
                Integer drawOfferedBy = this.gameState.getDrawOfferedBy();
                int drawOfferedByUser = ChallengeUtils.isPlayerChallenger(challenge, player) ? 1 : 0;
                if (drawOfferedBy != null) {
                    if (drawOfferedBy != drawOfferedByUser) {
                        drawOfferedByOpponent = true;
                    }
                }

                //reset the draw status if user has made a move but opponent's draw offer is still pending or rejected
                if(drawOfferedByOpponent) {
                    if(this.gameState.getSubStatus() != null && (
                            (this.gameState.getSubStatus() == 100) ||
                                    (this.gameState.getSubStatus() == 106))) {
                        this.gameState.setSubStatus(null);
                    }
                }

            }
            // Writes the move and the gameState in one update.
            writeMove(rootRef, move);

            //update match result
            if (gameFinished) {
                // A finished game is reported with MatchOverTask. Otherwise GameStateUpdateTask
                // runs on the serial executor, so the state updates run in the order they were
                // made.
                this.challenge.gameState = ChallengeMapper.toLocalGameState(this.gameState);
                new MatchOverTask(this.challenge).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                //update online game state
                new GameStateUpdateTask(this.challenge.challengeId, this.gameState, mContext)
                        .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

    /**
     * Called when the board confirms the move, or directly when no board is connected. Marks OK as
     * received and writes ack 1.
     */
    @Override
    public void onMovePlayedOnBoard() {
        ErrorLog2.getInstance().logEntry("A", "__", "set ack = 1 in firebase");
        mIsOKReceived = true;
        writeAck(1);
    }

    @Override
    public void onResign() {
        // A white user's resignation stores result 2 and a black user's stores 0.
        int result = isUserWhite() ? 2 : 0;
        mGame.setResultCode(result);
        onGameOver(true);
    }

    /**
     * Marks this challenge as active in preferences and re-applies any cached state, so the UI
     * catches up after returning to the screen.
     */
    @Override
    public void onStart(Fragment activity) {
        initPreferences(activity.getContext());
        saveActiveChallengeId(true, activity.getContext());
        if (this.gameState != null) {
            applyGameState(gameState, activity.getContext());
            started = true;
        }
    }

    @Override
    public void onStop() {
        saveActiveChallengeId(false, mContext);
    }

    /**
     * result uses the isUserWhite parameter, while the ClockManager call uses the isUserWhite()
     * method. The last move and the final state are written through the default Firebase instance,
     * then finishGame writes the state again and ends the game.
     */
    @Override
    public void onTimeOver(boolean isUserWhite, int subStatus) {
        if (this.gameState != null) {
            String timeOverLog = "oTo ";
            ChessAppUtils.sendBleMessage(timeOverLog + gameState);

            ClockManager.getInstance().getClocksWithIncrement(false, isUserWhite(), getLastPly());
            int result = isUserWhite ? 2 : 0;
            this.gameState.setStatus(4);
            this.gameState.setResult(result);
            mGame.setResultCode(result);
            this.gameState.setSubResult(subStatus);
            String move = getLastMoveToSend();
            DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
            writeMove(rootRef, move);
            finishGame(result, subStatus, 4);
            if (mListener != null) {
                mListener.onGameOver(result, subStatus);
            }
        }
    }

    //----------------------------drawing
    @Override
    public void rejectDraw() {
        respondToDraw(false, mContext);
    }

    /**
     * Logs whether the user is to move before writing the ack.
     */
    @Override
    public void setAck(int ack) {
        ChessAppUtils.sendBleMessage("update ack on resume = " + isUserTurn());
        writeAck(ack);
    }

    @Override
    public boolean shouldSendGameResultToBoard() {
        return true;
    }

    public void writeAck(int ack) {
        // gameStateRef points at the challenge node until the challenge listener swaps it for the
        // gameState child. The ack is always written inside the gameState child. It must be
        // non-null, so this is used only after initChallengeListener has found a database.
        DatabaseReference ackParentRef = "gameState".equals(gameStateRef.getKey()) ? gameStateRef : gameStateRef.child("gameState");
        ackParentRef.child("ack").setValue(ack).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                String message = "";
                if (task.isSuccessful())
                    message = "success reference = " + gameStateRef.toString() + " set ack = 1";
                else
                    message = "fail reference = " + gameStateRef.toString() + " set ack = 1";

                ChessAppUtils.sendBleMessage(message);
            }
        });
    }

    /**
     * On each challenge snapshot: empty values are ignored, and if applyChallengeSnapshot reports
     * a finished game or a pending draw offer the handler stops. Otherwise it caches the gameState
     * and, once the status is no longer 0, replaces itself with gameStateCallback on the gameState
     * child.
     */
    private ValueEventListener createChallengeListener(Context context, DatabaseReference rootRef) {
        return new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ChessAppUtils.logError("SO game ondataChange = " + mGamePlay.challengeId);
                if (dataSnapshot.getValue() == null) return;

                if (applyChallengeSnapshot(dataSnapshot, context)) return;

                // Logs an "Exception" analytics event with the class name of the raw value when it
                // is not a Challenge.
                if (!(dataSnapshot.getValue() instanceof Challenge)) {
                    Bundle b = new Bundle();
                    b.putString("onDatachange", dataSnapshot.getValue().getClass().getName());
                    FirebaseAnalytics.getInstance(context).logEvent("Exception", b);
                }
                CMChallenge intChallenge = dataSnapshot.getValue(CMChallenge.class);

                OnlineGameController.this.gameState = intChallenge.getGameState();

                //start game, when challenge has been accepted and future game state changes
                if (OnlineGameController.this.gameState.getStatus() != 0) {
                    // At this point gameStateListener holds the challenge listener itself, so
                    // removing it stops further challenge snapshots.
                    if (gameStateListener != null) {
                        gameStateRef.removeEventListener(gameStateListener);  // terminate old game state listener
                    }
                    //new game state listener
                    OnlineGameController.this.gameStateRef = rootRef
                            .child(AppConstants.challengesPath).child(challengeId)
                            .child("gameState");
                    gameStateListener = OnlineGameController.this.gameStateRef.addValueEventListener(gameStateCallback);
                }
            }
        };
    }

    /**
     * Forfeits with result 2 for a white user and 0 for a black one, sub-result 99 and status 4.
     * The UI receives mGame's result code.
     */
    public void forfeitGame() {
        int result = isUserWhite() ? 2 : 0;
        finishGame(result, 99, 4);
        mListener.onGameOver(mGame.getResultCode(), 99);
    }

    /**
     * Accepting ends the game as a draw through finishGame, with result 1 and sub-result 110.
     * Rejecting stores subStatus 106 and writes the gameState, where the offering side's
     * applyGameState sees it and calls onDrawRejected. A DrawOfferTask then notifies the opponent.
     */
    public void respondToDraw(boolean accepted, Context context) {
        if (accepted) {
            //finish the game
            this.gameState.setStatus(4); //end the game
            this.gameState.setSubStatus(105);
            finishGame(1, 110, 4);
        } else { //not accepted
            this.gameState.setSubStatus(106);
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference challengeRef = database.getReference()
                    .child(AppConstants.challengesPath).child(challengeId).child("gameState");
            challengeRef.setValue(this.gameState);

            String p1PlayerName = player.getDisplayName();
            String opponentPlayer = getOpponentId();
            //run in background
            DrawOfferTask drawOfferTask = new DrawOfferTask(
                    challenge.challengeId,
                    gameState.getIsMoveOfP1(),
                    opponentPlayer,
                    this.gameState.getSubStatus(),
                    context);
            drawOfferTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Unboxes the stored result, so a gameState and its result must be present.
     */
    public int getResult() {
        return this.gameState.getResult();
    }

    /**
     * The "a_c" preference holds the open challenge id while the screen is started and is removed
     * on stop. apply() saves it in the background.
     */
    private void saveActiveChallengeId(boolean active, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (active) {
            editor.putString("a_c", challengeId).apply();
        } else {
            editor.remove("a_c").apply();
        }
    }
}
