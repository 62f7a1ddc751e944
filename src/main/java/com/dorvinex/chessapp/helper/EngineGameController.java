/*
 * Plays a game against a local engine, driving engine requests through a handler. initGame reads
 * the engine side's difficulty and starts the clocks when the game has a clock config. gameCreated
 * starts the engine, and onReady derives engine parameters from the difficulty and the user's
 * rating. After each move, onMoveMade requests an engine move when isUserToMove holds: either a
 * search on the position's FEN or, at low levels, sometimes a random legal move. Both paths end in
 * onBestMove, which records the move and checks for game end; finishGame cancels queued requests,
 * updates a Glicko-2 rating kept in preferences and notifies the listener.
 */
package com.dorvinex.chessapp.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.calvazo.enginelib.EngineUtil;
import com.dorvinex.analysis.EngineMove;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.PrefsCompat;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.engine.ChessEngine;
import com.dorvinex.chessapp.engine.EngineParams;
import com.dorvinex.chessapp.engine.EngineUtils;
import com.dorvinex.chessapp.engine.Glicko2;
import com.dorvinex.chessapp.engine.SkillLevelEngine;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalGameState;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.MoveVO;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.boardscreen.ClockManager;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.ui.boardscreen.GameEventListener;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.play.EngineAnalysisService;
import com.selmetec.play.EngineLevelController;
import com.selmetec.play.EngineServiceConnector;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EngineGameController extends BaseBoardController implements SkillLevelEngine.EngineListener, EngineLevelController.LevelChangeListener, EngineAnalysisService.EngineAnalysisListener {

    /**
     * Static, so each new controller replaces it and the latest one receives all engine messages.
     * It holds only a weak reference to that controller.
     */
    private static EngineHandler handler;

    private GameBoardFragment2 boardView;

    /**
     * True only when initGame found a clock config.
     */
    private boolean clockEnabled;
    private ChessEngine engine;
    private EngineServiceConnector moveSender;
    private EngineLevelController engineAnalysis;
    private EngineParams engineParams;
    /**
     * The engine's level, taken from the engine side's player in initGame or from setLevel. It
     * also scales the chance of a random move.
     */
    public int difficulty;
    private StringBuilder moveBuilder;
    /**
     * Emptied after each send, so the next search command starts from scratch.
     */
    StringBuilder fenBuilder = new StringBuilder();

    public EngineGameController(GameEventListener listener) {
        super(listener);
        handler = new EngineHandler(this);
    }

    /**
     * True when mGame.getCurrentPosition().getToPlay() equals 1 for a white user or 0 for a black one. False while no game
     * is set.
     */
    private boolean isUserToMove() {
        return mGame != null && mGame.getCurrentPosition().getToPlay() == (mGamePlay.isUserWhite ? 1:0);
    }

    private void updateClocks(int listener) {
        ClockManager clockMgr = ClockManager.getInstance();
        // takeAction runs only when a clock list is returned for this listener value.
        List<Long> timeList = ClockManager.getInstance().getClocksForPlayer(true,mGame.getCurrentPosition().getToPlay(),listener,getLastPly());
        if(timeList != null)
            clockMgr.takeAction(mGame.getCurrentPosition().getToPlay(),listener,timeList,isUserTurn(),getLastPly());
    }

    public void updateClocksOnUi(int listener) {
        Activity activity = boardView.getActivity();
        if (activity != null) {
            // Clock updates run on the UI thread; if the fragment has no activity, the update is
            // skipped.
            activity.runOnUiThread(() -> updateClocks(listener));
        }
    }


    private void requestEngineMove(int delay) {
        // colorToPlay is the opposite of the position's toPlay value and is passed to
        // isMoveAllowed with the last move.
        int colorToPlay = mGame.getCurrentPosition().getToPlay() == 0 ? 1:0;
        int skill = difficulty;

        if(mListener.isMoveAllowed(mGame.getLastMove(),colorToPlay)){
            // For example, skill 2 with factor 5 gives range 10, and a random move is chosen when
            // randomInRange(1, 10) returns 2. A range below 1, as with skill 0, becomes 4.
            int range = skill * RemoteConfigHelper.getEngineRandomMoveFactor();
            boolean shouldPlayRandomMove = AppHelpers.randomInRange(1,range < 1 ? 4 : range) == 2;

            // Random moves happen only at skill 3 or below and are queued as message 0 after 500
            // ms.
            if(skill <= 3 && shouldPlayRandomMove)
                handler.sendEmptyMessageDelayed(0,500);
            else {
                String fen = mGame.getCurrentPosition().toFen();
                // A null or empty FEN sends nothing, so no engine reply follows.
                if(fen != null) {
                    if(fen.length()>0) {
                        sendFenToEngine(fen, delay);
                    }
                }
            }
        }
    }

    /**
     * Message 0 plays a random move, while 1 and 2 request an engine move with no delay. The weak
     * reference keeps queued messages from holding the controller alive.
     */
    static class EngineHandler extends Handler {
        private final WeakReference<EngineGameController> mActivity;

        public EngineHandler(EngineGameController manager) {
            mActivity = new WeakReference<EngineGameController>(manager);
        }

        @Override
        public void handleMessage(Message msg) {

            EngineGameController theActivity = mActivity.get();
            if (theActivity != null) {
                if(msg.what == 1) {
                    theActivity.requestEngineMove(0);
                }else if(msg.what == 0){
                    theActivity.playRandomMove();
                }else if(msg.what == 2){
                    theActivity.requestEngineMove(0);
                }
            }
        }
    }

    /**
     * Builds from-square plus to-square text and appends 'q' when galtetix.move.Move.isPromotion holds. This
     * gives onBestMove the same text shape as an engine reply. With no moves, nothing is played.
     */
    private void playRandomMove() {
        // Legal moves are packed into chars, and each is decoded with galtetix.move.Move.
        char[]moves = mGame.getCurrentPosition().getLegalMoves();
        if(moves.length > 0) {
            char randomMove = moves[AppHelpers.randomInRange(0, moves.length - 1)];
            moveBuilder = new StringBuilder();
            moveBuilder.append(galtetix.Chess.sqiToStr(galtetix.move.Move.fromSqi(randomMove)));
            moveBuilder.append(galtetix.Chess.sqiToStr(galtetix.move.Move.toSqi(randomMove)));
            if(galtetix.move.Move.isPromotion(randomMove))
                moveBuilder.append('q');

            onBestMove(moveBuilder.toString());

            moveBuilder.delete(0,moveBuilder.length());
        }
    }

    /**
     * The level is stored under "lvl".
     */
    private void saveEngineLevel(Context context, int level) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("lvl", level);
        PrefsCompat.apply(editor);

    }

    private void sendFenToEngine(String fen, int delay){
        fenBuilder.append("position fen ");
        fenBuilder.append(fen);

        // The log text includes the string forms of the engine and its parameters; it is both sent
        // over BLE and logged.
        String fenToEngine = "fen to engine "+fenBuilder+" muciEngine "+engine +" mEngineParmas "+engineParams;
        ChessAppUtils.sendBleMessage("UEH "+fenToEngine);
        ChessAppUtils.logError("UEH = " + fenToEngine);
        if (engine != null) {
            // The search depth comes from engineParams, which onReady or setLevel must set before
            // the first search.
            engine.startSearch(fenBuilder.toString(), engineParams.depth, delay);
        }
        fenBuilder.delete(0,fenBuilder.length());
    }

    private void setEngineStrength(int skillLevel) {
        engine.setSkillLevel(skillLevel);
    }

    void initEngine(Context context) {
        // Engine type 0; this controller is its listener for onReady and onBestMove.
        engine = EngineUtils.createEngine(0, context, this);
        try {
            engine.start2();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void recordEngineMove(String move) {

        final MoveVO engineMove = new MoveVO();
        engineMove.setMove(move);
        // Clock text is attached only for an EngineGamePlay with clocks; it shows the clock of the
        // colour the user does not play.
        if(mGamePlay instanceof EngineGamePlay && ((EngineGamePlay) mGamePlay).clocks !=null) {
            Long clock = ClockManager.getInstance().getClock(!isUserWhite());
            engineMove.setClock(ClockManager.getInstance().formatDisplay(clock));
        }

        addEngineMove(engineMove, false);

        // The clock refresh needs a GATT connection and an automation type other than 2.
        if (BleConnectionManager.getInstance().isGattConnected() && mAutoMationType != 2)
            updateClocksOnUi(0);

    }

    @Override
    public void onBestMove(String move) {
        // The engine answers on its reader thread; the move is played on the main thread, as a
        // random move is.
        if (Looper.myLooper() != handler.getLooper()) {
            handler.post(() -> onBestMove(move));
            return;
        }
        // The move is recorded only when isUserToMove holds at this point.
        if (isUserToMove())
            recordEngineMove(move);

        // A non-null array gives the result code in element 0 and the termination code in element
        // 1, as finishGame expects.
        int[] state = checkStatus(null);
        if (state != null) {
            mGame.setResultCode(state[0]);
            if (mListener != null)
                finishGame(state[0], state[1]);
        }
        // Analysis runs after every engine move, even one that ends the game.
        moveSender.analyzePosition(mGame.getCurrentPosition());
    }

    @Override
    public void onBestMove(EngineMove engineEval) {
        if (engineEval != null) {
            String eval = engineEval.centiPawnText;

            Double evalRating = null;
            if (eval != null && mListener != null) {
                // Text that is not a number makes Double.parseDouble throw.
                evalRating = Double.parseDouble(eval);
                // Values beyond ±4.0 become ±3.8, for example 5.2 gives 3.8 and -4.5 gives -3.8.
                // Values from 3.8 up to 4.0 pass through unchanged.
                if (evalRating > 0) {
                    if (evalRating > 4.0)
                        evalRating = 3.8;
                } else if (evalRating < 0) {
                    if (evalRating < -4.0)
                        evalRating = -3.8;
                }
                mListener.onEvaluationUpdated(evalRating);
            }

            if (isAutoAi()) {
                // The number of skill levels is passed as the length of DEPTH_BY_SKILL_LEVEL.
                engineAnalysis.evaluateMove(mGame.getCurrentPly(), engineEval, difficulty, EngineParams.DEPTH_BY_SKILL_LEVEL.length);
            }
        }
    }

    @Override
    public void setLevel(int level) {
        difficulty = level;
        // Unlike onReady, the parameters here are built from the level alone, without the user's
        // rating.
        engineParams = EngineParams.ofSkillLevel(difficulty);
        setEngineStrength(engineParams.skillLevel);
        // For example, level 5 gives the post comment "L5".
        mGame.setPostComment("L" + difficulty);
    }

    @Override
    public void onStreamResponse(EngineMove engineResponse) {

    }

    @Override
    public boolean offerDraw() {
        return false;
    }

    @Override
    public boolean abortGame() {
        // toGameResult maps 99 to 99, which none of the score branches in updateRatings matches.
        mGame.setResultCode(99);
        finishGame(99, 126);
        return true;
    }

    @Override
    public void acceptDraw() {

    }

    @Override
    public void rejectDraw() {

    }

    @Override
    public void cleanup() {
        super.cleanup();

        // Queued random moves are removed; message 1 is removed only when engineAnalysis exists.
        if (handler != null)
            handler.removeMessages(0);
        if (handler != null && engineAnalysis != null)
            handler.removeMessages(1);

        if (isAutoAi()) {
        }

        // Requires the engine that gameCreated creates.
        engine.quit();
    }

    public boolean isAutoAi() {
        return mGamePlay.isAutoAi;
    }

    @Override
    public boolean isOverBoardGame() {
        return false;
    }

    @Override
    public boolean getIsOkReceived() {
        // The OK acknowledgement counts only when the deep-link version parses above 401;
        // otherwise this reports true.
        if (CommandBase.parseVersionNumber(MainActivity.currentDeepLink) > 401)
            return mIsOKReceived;
        return true;
    }

    @Override
    public void setAck(int ack) {

    }

    @Override
    public void gameCreated(){
        initEngine(mContext);
    }

    @Override
    public boolean isManualParking() {
        return isManualParking;
    }

    @Override
    public boolean shouldSendGameResultToBoard() {
        return true;
    }

    private int getElo(GamePlay game) {
        // Returns the rating of the user's own colour.
        if (game.isUserWhite) {
            return game.white.elo;
        } else {
            return game.black.elo;
        }
    }

    @Override
    public void onReady() {
        engineParams = EngineParams.ofSkillLevelAndRating(difficulty,getElo(mGamePlay));
        setEngineStrength(engineParams.skillLevel);
        // Asks for a move when isUserToMove holds once the engine is ready.
        if(isUserToMove())
            requestEngineMove(0);
    }

    /**
     * The delay is a tenth of the clock list entry for the user's colour, for example 60000 gives
     * 6000. It applies only once mGame.getCurrentPly() exceeds 2. With clocks on but no EngineGamePlay, no
     * engine move is requested.
     */
    @Override
    public void onMoveMade() {
        if (mListener != null) {
            boolean isUserToMove = isUserToMove();
            mListener.onTurnChanged(isUserToMove, clockEnabled);
            if (isUserToMove) {
                moveSender.analyzePosition(mGame.getCurrentPosition());

                if(clockEnabled)
                {
                    int color = mGamePlay.isUserWhite ? 1:0;
                    if(mGamePlay instanceof EngineGamePlay) {
                        int delay = mGame.getCurrentPly() > 2 ? (int) ((((EngineGamePlay) mGamePlay).clockConfig.clockType == 1 ?
                                ClockManager.getInstance().getClockList().get(color)
                                :
                                ClockManager.getInstance().getClockList().get(color)) / 10) : 0;
                        requestEngineMove(delay);
                    }
                }else
                    requestEngineMove(0);
            }else
                handler.removeMessages(1);

            // The end of the game is checked after every move, whichever side is to move.
            int[] state = checkStatus(null);
            if (state != null) {
                mGame.setResultCode(state[0]);
                finishGame(state[0], state[1]);
            }

        }
    }

    @Override
    public void onMovePlayedOnBoard() {
        mIsOKReceived = true;
        // Passes listener value 1, where recordEngineMove passes 0.
        updateClocksOnUi(1);
    }

    @Override
    public void onTimeOver(boolean isWhiteToMove, int terminationCode) {
        // Result 2 when white is to move at time-out and 0 otherwise; onResign uses the same
        // coding, where a white user resigning gives 2.
        int gameResult = isWhiteToMove ?2:0;
        if(mGame != null)
            mGame.setResultCode(gameResult);
        finishGame(gameResult, terminationCode);
    }

    @Override
    public void onResign() {

        int result = isUserWhite() ? 2:0;
        mGame.setResultCode(result);
        onGameOver(true);
    }

    @Override
    public void onGameOver(boolean isDrawGame) {
        // The match record is built from the current game and handed on before finishGame runs
        // with termination 99.
        super.onMatchOver(buildChallenge(mGamePlay, mGame),0, boardView);
        finishGame(mGame.getResultCode(), 99);
    }

    /**
     * Takes a snapshot with copies of both players, the PGN, the challenge id, 1 for a white user,
     * the current time and the result code.
     */
    public static LocalChallenge buildChallenge(GamePlay game, galtetix.game.Game cgGame) {
        LocalChallenge challenge = new LocalChallenge();
        challenge.p1 = copyPlayer(game.white);
        challenge.p2 = copyPlayer(game.black);
        challenge.pgn = GameHelper.gameToPgn(cgGame);
        challenge.challengeId = game.challengeId;
        challenge.isWhite = game.isUserWhite ? 1 : 0;
        challenge.challengeCreateDate = System.currentTimeMillis();

        LocalGameState gameState = new LocalGameState();
        gameState.result = cgGame.getResultCode();
        challenge.gameState = gameState;
        return challenge;
    }

    /**
     * Only four fields are copied; a null source field leaves the new player's default in place.
     */
    private static LocalPlayer copyPlayer(LocalPlayer player) {
        LocalPlayer newPlayer = new LocalPlayer();
        if (player.playerId != null) {
            newPlayer.playerId = player.playerId;
        }
        if (player.displayName != null) {
            newPlayer.displayName = player.displayName;
        }
        if (player.photoUrl != null) {
            newPlayer.photoUrl = player.photoUrl;
        }
        if (player.userName != null) {
            newPlayer.userName = player.userName;
        }
        return newPlayer;
    }

    @Override
    public void initGame(GamePlay game, GameBoardFragment2 boardView) {
        mContext = boardView.getContext();
        this.boardView = boardView;
        this.mGamePlay = game;

        if (isAutoAi()) {
        }

        moveSender = new EngineServiceConnector(mContext, this, EngineUtil.getEngineLibName());
        // The engine plays the colour the user does not.
        LocalPlayer params = game.isUserWhite ? game.black : game.white;
        difficulty = params.difficulty;
        saveEngineLevel(boardView.getContext(), difficulty);

        ClockManager clockMgr = ClockManager.getInstance();

        // The cast needs an EngineGamePlay; any other GamePlay throws ClassCastException.
        EngineGamePlay wGame = (EngineGamePlay)mGamePlay;
        if(wGame.clockConfig !=null) {
            clockEnabled = true;
            // Entries 0 and 1 of clocks become the two clock times.
            clockMgr.setClockTimes(wGame.clocks.get(0), wGame.clocks.get(1));
            clockMgr.init(wGame.clockConfig);
            boolean isWhite = isUserWhite();
            // Index 0 for a white user and 1 for a black one selects the clock to resume.
            int name = isWhite? 0:1;
            List<Long> timeList = clockMgr.getClocksWithIncrement(false,isUserWhite(),getLastPly());
            clockMgr.resumeClock(timeList,name,getLastPly());
            clockMgr.startClock();
        }
    }

    /**
     * A user win gives 1 (white with 0, black with 2) and a loss gives -1. Codes -1, 3 and 99 give
     * 99, and anything else gives 0. For example, a white user with result 2 gives -1.
     */
    private int toGameResult(int gameResult, GamePlay game) {
        if (game.isUserWhite && gameResult == 0 || !game.isUserWhite
                && gameResult == 2) {
            return 1;
        }
        if (game.isUserWhite && gameResult == 2 || !game.isUserWhite
                && gameResult == 0) {
            return -1;
        }
        if (gameResult == -1 || gameResult == 3 || gameResult == 99){
            return 99;
        }

        return 0;
    }

    public static int getEngineElo(Context context){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Glicko2.Rating rating = loadRating(sharedPref,AppConstants.ratingKeyChars);
        int estRating = 1500;
        // The stored rating is used only when its deviation is below 100. For example, deviation
        // 80 with rating 1620 gives 1620, while deviation 150 gives 1500.
        if (Double.compare(rating.getDeviation(), 100.0) < 0) {
            estRating = (int) rating.getRating();
        }
        return estRating;
    }

    @Override
    public void updateRatings(int gameResult) {
        // No update happens before engineParams is set.
        if (engineParams != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            Glicko2.Rating rating = loadRating(sharedPref,AppConstants.ratingKeyChars);
            Glicko2.Rating engineRating = new Glicko2.Rating();
            engineRating.setRating(engineParams.estRating);
            List<Glicko2.Rating> oponents = new ArrayList<Glicko2.Rating>();
            oponents.add(engineRating);
            List<Double> scores = new ArrayList<Double>();
            // A draw scores 0.5, a loss 0.0 and a win 1.0 against the engine's estimated rating.
            if (gameResult == 0) {
                scores.add(0.5);
            } else if (gameResult == -1) {
                scores.add(0.0);
            } else if (gameResult == 1) {
                scores.add(1.0);
            }
            Glicko2.updateRating(rating, oponents, scores);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Stored as rating, deviation and volatility joined by commas, the format loadRating
            // splits.
            String ratings = rating.getRating() + "," + rating.getDeviation()
                    + "," + rating.getVolatility();
            editor.putString(new String(AppConstants.ratingKeyChars), ratings);
            PrefsCompat.apply(editor);
        }

    }

    private static Glicko2.Rating loadRating(SharedPreferences sharedPref, char[] key) {
        Glicko2.Rating rating;
        String ratings = sharedPref.getString(new String(key),
                null);
        // A missing or empty entry yields a default rating.
        if (TextUtils.isEmpty(ratings)) {
            rating = new Glicko2.Rating();
        } else {
            String[] r = ratings.split(",");
            rating = new Glicko2.Rating(r[0], r[1], r[2]);
        }
        return rating;
    }

    @Override
    public void onStart(Fragment fragment) {
        // The level controller exists only in auto mode; cleanup and finishGame check it before
        // removing message 1.
        if (isAutoAi())
            engineAnalysis = new EngineLevelController(getUserColor(), this);
        initPreferences(boardView.getContext());
    }

    @Override
    public void onStop() {

    }

    void finishGame(int gameResult, int terminationCode) {

        if (handler != null)
            handler.removeMessages(0);
        if (handler != null && engineAnalysis != null)
            handler.removeMessages(1);

        // The rating is updated before the listener hears that the game is over.
        updateRatings(toGameResult(gameResult, mGamePlay));
        if(mListener != null)
            mListener.onGameOver(gameResult,terminationCode);
    }

}
