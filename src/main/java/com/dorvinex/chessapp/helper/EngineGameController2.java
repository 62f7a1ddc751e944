/*
 * Drives a game in which a local chess engine supplies moves that are written to a Firebase
 * challenge node, while incoming moves arrive through syncWithState. gameCreated starts the
 * engine, and onReady builds engineParams, which sendEngineCommand and sendPositionToEngine both
 * read, so onReady must run before any search; after that each onMoveMade asks for another search
 * when isUserTurn2 holds. A search request either posts a delayed random-move message to the
 * static EngineHandler or sends the current FEN to the engine. Both routes end in
 * onBestMove(String), which writes the move and the new gameState in one multi-path update.
 * Acknowledgements and clocks go back under gameRef through writeAck.
 */
package com.dorvinex.chessapp.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.calvazo.enginelib.EngineUtil;
import com.dorvinex.analysis.EngineMove;
import com.dorvinex.chessapp.engine.ChessEngine;
import com.dorvinex.chessapp.engine.EngineParams;
import com.dorvinex.chessapp.engine.EngineUtils;
import com.dorvinex.chessapp.engine.SkillLevelEngine;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.MoveVO;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.boardscreen.ClockManager;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.ui.boardscreen.GameEventListener;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.GameState;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.CrashLogger;
import com.dorvinex.common.util.PgnUtils;
import com.dorvinex.common.util.PrefsCompat;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.play.EngineAnalysisService;
import com.selmetec.play.EngineLevelController;
import com.selmetec.play.EngineServiceConnector;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EngineGameController2 extends OnlineGameController implements SkillLevelEngine.EngineListener, EngineLevelController.LevelChangeListener, EngineAnalysisService.EngineAnalysisListener {

    /**
     * Static, so every instance shares one handler and each new controller replaces it; the
     * handler holds its controller only through a weak reference.
     */
    private static EngineHandler uiHandler;

    private ChessEngine engine;

    /**
     * Reused scratch buffer for the engine's position command; sendPositionToEngine clears it
     * after each use so commands never accumulate.
     */
    StringBuilder positionBuilder = new StringBuilder();
    private EngineParams engineParams;
    private StringBuilder moveBuilder;
    private EngineServiceConnector engineManager;
    private EngineLevelController analysisManager;

    /**
     * Skill level fed to EngineParams and to the random-move test in requestEngineMove; initGame
     * and setLevel both set it to 3.
     */
    public int engineLevel = 3;
    /**
     * Chooses in onMoveMade between a clock-based search delay and the fixed delay of 300.
     */
    private boolean isWaitingForEngine;

    private GameBoardFragment2 boardFragment;

    public EngineGameController2(GameEventListener listener) {
        super(listener);
        uiHandler = new EngineHandler(this);
    }

    /**
     * Maps message codes to engine actions on the handler's thread: 1 and 2 request a search with
     * no delay, and 0 plays a random legal move.
     */
    static class EngineHandler extends Handler {

        private final WeakReference<EngineGameController2> ownerRef;

        public EngineHandler(EngineGameController2 owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the controller has been garbage-collected are dropped.
            EngineGameController2 gameController = ownerRef.get();
            if (gameController != null) {
                if (msg.what == 1 ) {
                    gameController.requestEngineMove(0);
                } else if (msg.what == 0) {
                    gameController.playRandomMove();
                } else if (msg.what == 2) {
                    gameController.requestEngineMove(0);
                }
            }
        }
    }

    /**
     * Writes the current clock list, when ClockManager has one, and the given ack value under
     * gameRef in a single updateChildren call; the outcome is only logged.
     */
    private void writeAck(int ack){

        List<Long> lst = null;

        if(ack == 2){
            lst = ClockManager.getInstance().getClockList();
        }else{
            lst = ClockManager.getInstance().getClockList();
        }

        Map<String, Object> chalUpdateMap = new HashMap<>();

        StringBuilder stringBuilder = new StringBuilder();
        if(lst != null) {
            stringBuilder.append("clocks").append('/');
            chalUpdateMap.put(stringBuilder.toString(), lst);
            stringBuilder.delete(0, stringBuilder.length());
        }

        stringBuilder.append("ack");
        stringBuilder.append('/');
        chalUpdateMap.put(stringBuilder.toString(), ack);
        stringBuilder.delete(0, stringBuilder.length());

        gameRef.updateChildren(chalUpdateMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            ChessAppUtils.logError("success reference = " + gameRef.toString()+"");
                        }else{
                            ChessAppUtils.logError("fail reference = " + gameRef.toString());
                        }
                    }
                });
    }

    /**
     * Applies moveAlpha to a fresh game rebuilt from the current FEN to get the resulting
     * position. It then fills gameState with the move, the next ply, the new FEN, clocks with
     * increment and an ack of 0, and hands it to writeMoveAndState. Any exception, including a
     * move the rebuilt game rejects, is printed and nothing is written.
     */
    private void writeMove2(String moveAlpha) {

        MoveVO moveVO1 = new MoveVO();
        moveVO1.setMove(moveAlpha);

        try {

            galtetix.game.Game game = GameHelper.loadGameFromPgn(PgnUtils.buildFenHeaders(mGame.getCurrentPosition().toFen()));
            game.goToEndOfLine();
            GameHelper.engineMove(moveAlpha, game);

            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

            // Null while checkStatus finds the game still running; otherwise index 0 is the
            // result, and index 1 is used only when it is not -1.
            int[] status = checkStatus(null);

            // 1 when challenge.p1 is not the local player, so the flag depends on which
            // participant writes the move.
            int isMoveOfPlayer1 = ChessAppUtils.booleanToInt(!challenge.p1.playerId.equals(player.getPlayerId()));
            // update game state in challenge node
            gameState.setIsMoveOfP1(isMoveOfPlayer1);
            gameState.setLm(moveAlpha);
            // The written ply is one past the last one; writeMoveAndState stores the move under
            // index newPlyValue-1.
            int newPlyValue = getLastPly()+1;
            gameState.setLp(newPlyValue);
            gameState.setFen(game.getCurrentPosition().toFen());
            gameState.setAck(0);
            List<Long> clocks = ClockManager.getInstance().getClocksWithIncrement(true, !isUserWhite(), getLastPly());

            if (clocks != null)
                gameState.setClocks(clocks);

            if (status != null) {
                gameState.setStatus(4);
                gameState.setResult(status[0]);
                if (status[1] != -1) {
                    gameState.setSubStatus(status[1]);
                    gameState.setSubResult(status[1]);
                }
            }

            writeMoveAndState(databaseReference, gameState, moveVO1.getMove(), newPlyValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Elo of the side the user is not playing, used as the engine's rating target in onReady.
     */
    private int getOpponentElo(GamePlay gamePlay){
        if(gamePlay.isUserWhite){
            return gamePlay.black.elo;
        }else {
            return gamePlay.white.elo;
        }
    }

    /**
     * True when the side to play equals the value mGamePlay.isUserWhite maps to (1 if true, 0 if
     * false); false while mGame is null.
     */
    private boolean isUserTurn2() {
        if( mGame != null && mGame.getCurrentPosition().getToPlay() == (mGamePlay.isUserWhite ? 1 : 0)) {
            return true;
        }

        return false;
    }

    /**
     * Does nothing unless the listener allows a move after the last one for colorToMove; otherwise
     * it either schedules a random move or starts an engine search.
     */
    private void requestEngineMove(int delay){

        int colorToMove = mGame.getCurrentPosition().getToPlay() == 0 ? 1 : 0;

        if (mListener.isMoveAllowed(mGame.getLastMove(), colorToMove)) {

            // Draws a number from 1 to engineLevel times the remote random-move factor. A draw of
            // exactly 2, together with engineLevel 3 or less, plays a random move instead of a
            // search, so a larger factor makes that rarer.
            int chance = AppHelpers.randomInRange( 1, engineLevel*RemoteConfigHelper.getEngineRandomMoveFactor());
            boolean playRandomMove = false;
            if(chance == 2){
                playRandomMove = true;
            }
            if(engineLevel <= 3 && playRandomMove){
                // Message 0 reaches playRandomMove through EngineHandler after 500 ms.
                uiHandler.sendEmptyMessageDelayed(0, 500);
            }
            else {
                String fen = mGame.getCurrentPosition().toFen();

                if (fen != null && fen.length() > 0) {
                    // Search time is the delay times 1000 divided by a random 1 to 4. A delay of
                    // 300 gives 300000, 150000, 100000 or 75000, and a delay of 0 gives 0.
                    int moveTime = delay*1000 / randomBetween(1, 5);
                    sendPositionToEngine(fen, moveTime);

                }
            }
        }
    }

    /**
     * Builds a from-square plus to-square string for a random legal move, adds 'q' for any
     * promotion, and passes it to onBestMove(String) exactly as an engine answer would be passed;
     * with no legal moves nothing happens.
     */
    private void playRandomMove(){
        char[] validMoves = mGame.getCurrentPosition().getLegalMoves();
        if ( validMoves.length > 0) {
            char move = validMoves[AppHelpers.randomInRange( 0, validMoves.length -1)];
            moveBuilder = new StringBuilder();
            moveBuilder.append(galtetix.Chess.sqiToStr( galtetix.move.Move.fromSqi(move)));
            moveBuilder.append(galtetix.Chess.sqiToStr( galtetix.move.Move.toSqi(move)));
            if ( galtetix.move.Move.isPromotion(move)) moveBuilder.append('q');
            onBestMove(moveBuilder.toString());
            moveBuilder.delete(0, moveBuilder.length());
        }
    }

    private void saveEngineLevel(Context context, int level) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("", level);
        PrefsCompat.apply(editor);
    }

    /**
     * Sends a "position fen" command with engineParams.depth and the given time, so engineParams
     * must already be set by onReady or setLevel. The builder is cleared even when engine is null
     * and no search starts.
     */
    private void sendPositionToEngine(String fen, int timeToReplay) {
        positionBuilder.append("position fen ");
        positionBuilder.append(fen);

        String fenText = "fen to engine " + positionBuilder.toString() + " muciEngine " + engine + " mEngineParmas " + engineParams;
        ChessAppUtils.logError("" + fenText);
        ChessAppUtils.logError("" + fenText);

        if (engine != null) {
            engine.startSearch(positionBuilder.toString(), engineParams.depth, timeToReplay);
        }

        positionBuilder.delete(0, positionBuilder.length());
    }

    private void sendEngineCommand(int engineCommand ){
        // Pushes engineParams.estRating to the engine as its Elo limit, so engineParams must be
        // non-null here.
        engine.setEloLimit( engineParams.estRating);
    }

    /**
     * Reads the ply and the move from the gameState field but the ack from the incoming state.
     */
    @Override
    void syncWithState(GameState state) {
        if (mListener != null) {
            Integer newPlyValue = gameState.getLp();
            // A stored ply higher than the board's means a move not yet shown; it is added and
            // acknowledged only while the ack is null or 0.
            if ( newPlyValue!= null && mGame != null && (newPlyValue > mGame.getCurrentPly())) {
                String moveAlpha =gameState.getLm();
                MoveVO mMoveVO = new MoveVO();
                mMoveVO.setMove(moveAlpha);
                if(!TextUtils.isEmpty(gameState.getLc()))
                    mMoveVO.setClock(gameState.getLc());


                if (state.getAck() == null || state.getAck() == 0) {
                    addOpponentMove(mMoveVO, false);
                    onMovePlayedOnBoard();
                }

            }else{
                // With no new move but an ack still at 0, the acknowledgement is sent again.
                if (state.getAck() != null && state.getAck() == 0) {
                    onMovePlayedOnBoard();
                }
            }

            // see game completed status here

            int[] status = checkStatus(state.getSubResult());
            // A finished status both updates the stored game state and ends the game on the
            // listener.
            if (status != null) {
                updateGameState(status[0], status[1], state.getStatus());
                mListener.onGameOver(status[0], status[1]);
            }
        }
    }

    @Override
    public void onBestMove(EngineMove move) {
        // analysisManager is created in initGame only in auto-AI mode, so this guard keeps the
        // call from reaching a null manager.
        if (isAutoAiMode()) {
            analysisManager.evaluateMove(mGame.getCurrentPly(), move, engineLevel, EngineParams.DEPTH_BY_SKILL_LEVEL.length);
        }
    }

    @Override
    public void onStreamResponse(EngineMove move) {

    }

    @Override
    public void gameCreated() {
        startEngine(mContext);
    }

    void startEngine(Context context){
        // Creates engine type 1 with this controller as its listener. If start2 throws, the
        // exception is printed and the unstarted engine stays assigned.
        engine = EngineUtils.createEngine(1, context, this);
        try {
            engine.start2();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isAutoAiMode() {
        return mGamePlay.isAutoAi;
    }

    @Override
    public boolean getIsOkReceived() {
        // Only versions parsed from the current deep link above 401 depend on the OK flag; all
        // others count as received.
        if(CommandBase.parseVersionNumber(MainActivity.currentDeepLink) > 401){
            return mIsOKReceived;
        }

        return true;
    }

    /**
     * Writes the move entry and the gameState in one updateChildren map, which Firebase applies
     * atomically. For example, moveNumber 5 goes to /challengesPath/challengeId/moves/4, so move
     * entries are zero-based. A null moveAlpha writes only the state.
     */
    public void writeMoveAndState(DatabaseReference databaseReference, GameState state, String moveAlpha, int moveNumber) {

        // The game's post comment serves as the clock text for the move entry and, when non-empty,
        // for the state's lc field.
        String allClocks = mGame.getPostComment();

        MoveVO moveVO = new MoveVO();
        moveVO.setMove(moveAlpha);
        moveVO.setClock(allClocks);

        Map<String, Object> chalUpdateMap = new HashMap<>();
        // pathBuilder is shared, so it must be empty here; it is cleared after each path is read.
        pathBuilder.append('/');
        pathBuilder.append(AppConstants.challengesPath)
                .append('/')
                .append(challengeId)
                .append('/')
                .append("moves")
                .append('/')
                .append(moveNumber-1);

        String movekey = pathBuilder.toString();

        if(moveAlpha != null) {
            chalUpdateMap.put(movekey, moveVO);
        }

        pathBuilder.delete(0, pathBuilder.length());

        pathBuilder.append('/')
                .append(AppConstants.challengesPath)
                .append('/')
                .append(challengeId)
                .append('/')
                .append("gameState");

        String gameVal = pathBuilder.toString();

        if( !TextUtils.isEmpty(allClocks)) {
            state.setLc(allClocks);
        }
        chalUpdateMap.put(gameVal, state);
        pathBuilder.delete(0, pathBuilder.length());

        databaseReference.updateChildren(chalUpdateMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg;
                        if (task.isSuccessful()) {
                            msg = "move write success = " + moveAlpha+""+gameState.getAck();
                        } else {
                            msg = "move write fail = " + moveAlpha+""+gameState.getAck();
                            // Only failures go to the crash log; both outcomes are logged locally.
                            CrashLogger.getInstance().log(msg);
                        }

                        ChessAppUtils.logError(msg);
                    }
                });

        ChessAppUtils.logError("update chal = " + chalUpdateMap);
    }

    @Override
    public void initGame(GamePlay mGamePlay, GameBoardFragment2 boardFragment) {
        super.initGame(mGamePlay, boardFragment);

        // init game
        this.mContext = boardFragment.getContext();
        this.boardFragment = boardFragment;
        this.mGamePlay = mGamePlay;

        // The service connector and level controller exist only in auto-AI mode, and
        // onBestMove(EngineMove) relies on that.
        if( isAutoAiMode() ) {
            engineManager = new EngineServiceConnector( mContext, this, EngineUtil.getEngineLibName() );
            analysisManager = new EngineLevelController( getUserColor(), this );
        }

        boolean userWhite = (mGamePlay.isUserWhite);

        // The level starts at 3 and is saved to default preferences.
        engineLevel = 3;
        saveEngineLevel(boardFragment.getContext(), engineLevel);
        ClockManager.getInstance();
    }

    @Override
    public boolean isManualParking() {
        return isManualParking;
    }

    @Override
    public boolean isOverBoardGame() {
        return false;
    }

    @Override
    public void onReady() {
        // The rating target is the opponent side's Elo from getOpponentElo.
        engineParams = EngineParams.ofSkillLevelAndRating(engineLevel, getOpponentElo(mGamePlay));
        sendEngineCommand(engineParams.skillLevel);
        // When isUserTurn2 already holds at start, a search begins with a delay of 300.
        if ( isUserTurn2() ) {
            requestEngineMove(300);
        }
    }

    @Override
    public void onBestMove(String moveAlpha) {
        if(isUserTurn2())
            writeMove2(moveAlpha);
    }

    /**
     * Reports the turn to the listener. When isUserTurn2 holds, it then reapplies the Elo limit
     * and requests a search.
     */
    @Override
     public void onMoveMade() {
        super.onMoveMade();
        if ( mListener != null ) {
            boolean userMove = isUserTurn2();
            mListener.onTurnChanged( userMove, isWaitingForEngine);
            if ( userMove ) {
                sendEngineCommand(0);

                if ( isWaitingForEngine ) {
                    // Index into the clock list for the side that isUserTurn2 checks.
                    int side = mGamePlay.isUserWhite ? 1 : 0;

                    if ((mGamePlay instanceof EngineGamePlay ))
                    {
                        int timeToReplay = 0;

                        // Within the first two plies the delay stays 0, so requestEngineMove
                        // computes a search time of 0. Later the delay is the clock value; for
                        // example, 60 gives 60000 divided by 1 to 4. A gameplay that is not an
                        // EngineGamePlay gets no request on this path.
                        if(mGame.getCurrentPly()>2)
                        {
                            if (((EngineGamePlay) mGamePlay).clockConfig.clockType == 1)
                            {
                                timeToReplay = (int) (long) ClockManager.getInstance().getClockList().get(side);

                            }
                            else
                            {
                                timeToReplay = (int) (long) ClockManager.getInstance().getClockList().get(side);
                            }
                        }

                        requestEngineMove(timeToReplay);
                    }
                }else {
                    requestEngineMove(300);
                }
            }
        }
    }

    @Override
    public void onMovePlayedOnBoard() {
        // Acknowledges with ack 1 and stops the running clock timer.
        writeAck(1);
        ClockManager.getInstance().cancelTimer();
    }

    @Override
    public void onStop() {

    }


    @Override
    public void onTimeOver(boolean isUserWhite, int skillValue) {
        super.onTimeOver(isUserWhite, skillValue);
    }

    @Override
    void replayMoves(ArrayList<MoveVO> moves) {
        super.replayMoves(moves);
        // After the moves are restored, a search starts if isUserTurn2 already holds.
        if ( isUserTurn2() ) {
            requestEngineMove(300);
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();

        // Pending message-1 searches are removed only when an analysis manager exists. engine must
        // have been created by gameCreated before quit is called.
        if(uiHandler != null && analysisManager != null){
            uiHandler.removeMessages(1);
        }

        engine.quit();
    }

    @Override
    public void setLevel(int level) {
        // Rebuilds the parameters from engineLevel and reapplies the Elo limit, then sets the
        // level to 3 and records it in the game's post comment.
        engineParams = EngineParams.ofSkillLevel( engineLevel );
        sendEngineCommand(engineParams.skillLevel);

        engineLevel = 3;
        mGame.setPostComment(engineLevel +"");
    }

    @Override
    public void setAck(int newAck) {

    }

    /**
     * Truncates a value in [min, max), so it returns min to max-1: (1, 5) yields 1, 2, 3 or 4.
     */
    public int randomBetween(int min, int max) {
        return (int) (Math.random() * (max - min) + min);
    }

}
