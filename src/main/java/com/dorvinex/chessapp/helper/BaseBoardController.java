package com.dorvinex.chessapp.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.database.DatabaseProvider;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.MoveVO;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.ui.boardscreen.GameEventListener;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.java.PathPlanner;

import galtetix.Chess;
import galtetix.game.Game;
import galtetix.move.IllegalMoveException;
import galtetix.move.Move;
import galtetix.position.Position;

/**
 * One game session: holds the game, adds the user's, the opponent's and the engine's moves to it,
 * tells the listener and talks to the board. Each kind of game (engine, online, replay, ...)
 * extends it.
 */
public abstract class BaseBoardController {

    public Game mGame;
    public GameEventListener mListener;
    public GamePlay mGamePlay;
    protected Context mContext;
    protected int mAutoMationType;
    public int mLastPly;
    public boolean mIsOKReceived = true;
    protected boolean isManualParking;
    protected boolean mIsStreamOnBoard;
    private boolean isFlipped;
    private boolean isEngineMoveMade;

    public BaseBoardController(GameEventListener listener) {
        mListener = listener;
        mGame = new Game();
    }

    public abstract void gameCreated();

    public abstract void onMoveMade();

    public abstract void onMovePlayedOnBoard();

    public abstract boolean offerDraw();

    public abstract boolean abortGame();

    public abstract void acceptDraw();

    public abstract void rejectDraw();

    public abstract boolean isManualParking();

    public abstract boolean getIsOkReceived();

    public abstract void setAck(int ack);

    public abstract void onTimeOver(boolean isWhiteToMove, int terminationCode);

    public abstract boolean shouldSendGameResultToBoard();

    public abstract void onResign();

    public abstract void onGameOver(boolean isDrawGame);

    public abstract boolean isOverBoardGame();

    public abstract void initGame(GamePlay game, GameBoardFragment2 boardView);

    public abstract void onStart(Fragment fragment);

    public abstract void onStop();

    public void updateRatings(int gameResult) {
    }

    /**
     * Manual parking and the automation setting, as the board settings stored them.
     */
    protected void initPreferences(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        isManualParking = pref.getBoolean("ismanualparking", false);
        mAutoMationType = pref.getInt("automationsetting", 0);
    }

    public boolean isUserWhite() {
        return mGamePlay != null && mGamePlay.isUserWhite;
    }

    /**
     * Colour of the user's side: Chess.WHITE (0) or Chess.BLACK (1).
     */
    public int getUserColor() {
        return isUserWhite() ? Chess.WHITE : Chess.BLACK;
    }

    public boolean isUserTurn() {
        return isUserTurn(mGame, isUserWhite());
    }

    /**
     * True when the side to move in the game's position is white for a white user, or black for
     * a black one.
     */
    public static boolean isUserTurn(Game game, boolean isUserWhite) {
        return game != null && game.getCurrentPosition().getToPlay() == (isUserWhite ? Chess.WHITE : Chess.BLACK);
    }

    public int getLastPly() {
        return mGame == null ? 0 : mGame.getCurrentPly();
    }

    public String getFEN() {
        return mGame == null ? null : mGame.getCurrentPosition().toFen();
    }

    public String getLastMoveToSend() {
        return getLastMoveToSend(mGame);
    }

    /**
     * The move that led to the game's current position as UCI text ("e2e4", "e7e8q"), or null at
     * the start.
     */
    public String getLastMoveToSend(Game game) {
        if (game == null || game.getLastMove() == null)
            return null;
        return Move.toUci(game.getLastMove());
    }

    /**
     * Players, date and event of the game, from mGamePlay.
     */
    public void setGameHeaders() {
        if (mGamePlay == null)
            return;
        if (mGamePlay.white != null)
            mGame.setTag("White", ChessAppUtils.formatName(mGamePlay.white.displayName, false));
        if (mGamePlay.black != null)
            mGame.setTag("Black", ChessAppUtils.formatName(mGamePlay.black.displayName, false));
        if (mGamePlay.date != null)
            mGame.setTag("Date", mGamePlay.date);
    }

    /**
     * Plays a UCI move on the game. Returns 2 when played, 1 when a promotion still needs its piece
     * and 3 when the move is not legal here.
     */
    private int playMove(String uci) {
        if (TextUtils.isEmpty(uci) || uci.length() < 4)
            return 3;
        int from = Chess.strToSqi(uci.substring(0, 2));
        int to = Chess.strToSqi(uci.substring(2, 4));
        Position position = mGame.getCurrentPosition();
        char code = Move.ILLEGAL_MOVE;
        for (char move : position.getLegalMoves()) {
            if (Move.fromSqi(move) == from && Move.toSqi(move) == to) {
                code = move;
                break;
            }
        }
        if (!Move.isValid(code))
            return 3;
        if (Move.isPromotion(code)) {
            if (uci.length() < 5)
                return 1;
            code = position.getMove(from, to, Chess.charToPiece(Character.toUpperCase(uci.charAt(4))));
            if (!Move.isValid(code))
                return 3;
        }
        try {
            position.doMove(code);
        } catch (IllegalMoveException e) {
            return 3;
        }
        mLastPly = mGame.getCurrentPly();
        return 2;
    }

    /**
     * The user's move, from the screen or the board. Returns 2 when it was played.
     */
    public int addUserMove(MoveVO moveVO) {
        int status = playMove(moveVO.getMove());
        if (status == 2 && moveVO.getClock() != null)
            mGame.setPostComment(moveVO.getClock());
        return status;
    }

    public void addOpponentMove(MoveVO moveVO, boolean fromServer) {
        addMove(moveVO, fromServer);
    }

    public void addEngineMove(MoveVO moveVO, boolean fromServer) {
        isEngineMoveMade = true;
        addMove(moveVO, fromServer);
    }

    /**
     * Plays the other side's move and tells the listener; a move the position refuses is reported
     * as an error.
     */
    private void addMove(MoveVO moveVO, boolean fromServer) {
        if (playMove(moveVO.getMove()) == 2) {
            if (moveVO.getClock() != null)
                mGame.setPostComment(moveVO.getClock());
            setEngineMoveSet(true, moveVO.getMove());
            if (mListener != null)
                mListener.onMoveMade(moveVO, fromServer);
        } else if (mListener != null) {
            mListener.onErrorReceived(moveVO.getMove());
        }
    }

    /**
     * Tells the board that the move it reported was taken; the text is the promotion piece, or "-".
     */
    public void acknowledgeMove(String piece) {
        mIsOKReceived = false;
        CommandBase.createCommand(MainActivity.currentDeepLink).sendNotice("8#" + piece + "*");
    }

    /**
     * Tells the board and the listener that the move the board reported is not legal.
     */
    public void acknowledgeInvalidMove(String move) {
        CommandBase.createCommand(MainActivity.currentDeepLink).sendErrorMessage(move);
        if (mListener != null)
            mListener.onErrorReceived(move);
    }

    public void sendMoveToBoard(String move) {
        CommandBase.createCommand(MainActivity.currentDeepLink).sendRawCommand(move);
    }

    /**
     * Sends the path the board's arm takes from position before to position after.
     */
    public void sendMovePathToBoard(Position after, Position before, String lastMove, boolean isCapture, boolean isHint) {
        Move move = after.getLastMove();
        if (move == null)
            return;
        PathPlanner planner = PathPlanner.getInstance();
        planner.setFlipped(isFlipped);
        sendMoveToBoard("25#" + planner.formatPath(planner.movePath(before, after, move, isCapture || move.isCapture())) + "*");
    }

    public void setIsFlipped(boolean flipped) {
        isFlipped = flipped;
    }

    public void setEngineMoveSet(boolean made, String move) {
        isEngineMoveMade = made;
    }

    public boolean isIsEngineMoveMade() {
        return isEngineMoveMade;
    }

    /**
     * The game's end as {result, termination}, or null while it goes on. Result: 0 white wins,
     * 1 draw, 2 black wins; termination: the given sub-result, else 1 for mate, 2 for stalemate.
     */
    public int[] checkStatus(Integer subResult) {
        Position position = mGame.getCurrentPosition();
        if (position.isMate())
            return new int[]{position.getToPlay() == Chess.WHITE ? 2 : 0, subResult != null ? subResult : 1};
        if (position.isStalemate())
            return new int[]{1, subResult != null ? subResult : 2};
        return null;
    }

    /**
     * Keeps the finished game among the user's games.
     */
    public void onMatchOver(LocalChallenge challenge, int type, GameBoardFragment2 fragment) {
        challenge.lastModified = System.currentTimeMillis();
        Context context = fragment != null && fragment.getContext() != null ? fragment.getContext() : mContext;
        if (context != null && challenge.pgn != null) {
            ContentValues values = new ContentValues();
            values.put("pgn", challenge.pgn);
            context.getContentResolver().insert(DatabaseProvider.MY_GAMES_URI, values);
        }
    }

    public void cleanup() {
        mIsOKReceived = true;
        setEngineMoveSet(false, null);
    }
}
