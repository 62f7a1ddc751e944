/*
 * Runs one checkers game against the engine, with the on-screen board and, when one is connected,
 * a Bluetooth board feeding moves in. The lifecycle callbacks build the game in order. onCreate
 * reads the CheckersGamePlay from the arguments and creates the helper, onCreateView binds the
 * views and registers the message relay, and onActivityCreated creates the controller, draws the
 * grid and starts the game. User moves from touch or from board messages go through tryMove into
 * the controller, and after a completed move a delayed handler message asks the controller for the
 * engine's turn, whose reply comes back through onMoveChosen. A null engine move ends the game in
 * onPieceMoved, which settles coins and opens the game-over screen.
 */
package com.mimetec;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.ui.aftergame.GameOverFragment;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.ui.GameMenuDialog;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.boardscreen.BoardActionListener;
import com.dorvinex.chessapp.ui.boardscreen.BoardMessageRelay;
import com.dorvinex.chessapp.ui.boardscreen.BoardViewCallbacks;
import com.dorvinex.chessapp.ui.boardscreen.MoveObj;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.ui.DialogClickListener;
import com.selmetec.ble.commands.BoardCommands;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.chess.R;
import com.selmetec.setting.ThemePrefs;
import com.selmetec.squareoffpro.FenCommandEncoder;
import com.selmetec.wallet.WalletManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CheckersFragment extends Fragment implements View.OnClickListener,
        CheckersBoardView.BoardListener,
        Engine.MoveListener,
        CheckersMoveListener,
        BoardActionListener,
        DialogClickListener, FenCommandEncoder.ChatListener,
        BoardViewCallbacks{

    /**
     * Created in onActivityCreated, so it is null before that point; the WeakHandler and the move
     * callbacks dereference it.
     */
    public CheckersGameController gameController;
    private static final String TAG = "e";
    private CheckersBoardView boardView;
    /**
     * True while the clock overlay is shown in place of the board; toggleClock flips it.
     */
    private boolean clockShown;
    private CheckersGameManager helper;
    private CheckersGamePlay gamePlay;
    private boolean gameOver;
    private Player player;
    private BoardMessageRelay boardScreen;

    /**
     * Message 0 on this handler, posted with a one-second delay, triggers the engine's turn; the
     * weak reference lets the fragment be collected while a message is still queued.
     */
    WeakHandler handler = new WeakHandler(this);
    /**
     * Set from the outcome of the last board-sent move in showOpponentName and read by
     * sendChatMessage, which submits the position only while this is true and no engine move is
     * recorded.
     */
    private boolean moveInvalid;
    private CheckersViewHolder views;
    private int[] pieceIcons;
    /**
     * Set when the engine owes a further capture while a board is connected; instead of a timed
     * engine turn, the next undoMove call triggers it and clears this flag.
     */
    private boolean pendingMove;
    /**
     * The engine's most recent move; undoMove clears it, and sendChatMessage acts only while it is
     * null.
     */
    private Move lastMove;

    /**
     * Alternates between the two layouts, e.g. a first click with clockShown false shows the
     * overlay and sets the flag, and the next click restores the board.
     */
    private void toggleClock() {
        if (clockShown) {
            clockShown = false;
            showBoardLayout(gamePlay.isUserWhite);
        } else {
            clockShown = true;
            showOverlayScreen();
        }
    }

    /**
     * Returns true only when the default preferences hold a "boardtype" value containing "GKS"; a
     * missing value gives false.
     */
    private boolean isGksBoard(Context context){
        String boardName = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString("boardtype", null);
        if(boardName!=null)
            return boardName.contains("GKS");
        return false;
    }

    /**
     * The game setup travels in the arguments Bundle under "gameplay" so it survives fragment
     * recreation; onCreate reads it back under the same key.
     */
    public static CheckersFragment newInstance(CheckersGamePlay gamePlay) {
        CheckersFragment checkersGame = new CheckersFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("gameplay",gamePlay);
        checkersGame.setArguments(bundle);
        return checkersGame;
    }


    private void showResignDialog() {
        DialogFragment dialogFragment = GameMenuDialog.newInstance(21, 4, false);
        dialogFragment.show(getChildFragmentManager(), "resign_game_dialog");
    }

    /**
     * Positive amounts are credited and negative ones are debited by their absolute value, e.g.
     * -50 deducts 50; zero makes no wallet call.
     */
    private void updateWallet(int amount){
        if(amount>0){
            WalletManager.getInstance().addBalance(amount,1,player,getContext(),"won",null,"123");
        }else if(amount<0) {
            WalletManager.getInstance().deductBalance(amount*-1,1,player,getContext(),"lost",null,"123");
        }
    }
    @Override
    public void setPlayers(LocalPlayer blackPlayer, LocalPlayer whitePlayer, boolean userWhite) {

    }

    @Override
    public void showBoardDisconnected() {

    }

    @Override
    public void showEndGameDialog() {

    }

    @Override
    public void setBoardFlipped(boolean flipped) {

    }

    @Override
    public void refreshBoardAndClocks(boolean unused) {

    }

    @Override
    public void requestHint() {

    }

    @Override
    public void onNewGame() {
        moveInvalid = false;
    }

    @Override
    public void showDrawOfferDialog() {

    }

    @Override
    public void showOverlayScreen() {
        views.boardLayout2.setVisibility(View.GONE);
        views.overlayScreen.setVisibility(View.VISIBLE);
        views.titleBar.setVisibility(View.VISIBLE);
        views.clockButton.setImageResource(R.drawable.ic_bottom_bar_board_icon);
    }

    @Override
    public void setClockEnabled(boolean enabled) {

    }

    @Override
    public void showDrawRejectedDialog() {

    }

    @Override
    public void setBlackBoardIndicator(int iconResId) {

    }

    @Override
    public void playSoundByCode(int soundCode) {

    }

    @Override
    public void setWhiteBoardIndicator(int iconResId) {

    }

    @Override
    public void showBatteryIcon(int level, boolean isWhite) {

    }

    @Override
    public void showLowBatteryWarning(String percent) {

    }

    @Override
    public void offerDraw() {

    }

    @Override
    public void showPromotionPicker(boolean isUserWhite) {

    }

    /**
     * If an engine follow-up capture was held back for the connected board, this runs it now and
     * clears the flag. It then forgets the last engine move, resets the board message encoder and
     * turns the board LEDs off.
     */
    @Override
    public void undoMove() {
        if (pendingMove) {
            gameController.triggerEngineTurn();
            pendingMove = false;
        }
        lastMove = null;
        FenCommandEncoder.getInstance().reset();
        BoardCommands cmd = CommandBase.createCommand(MainActivity.currentDeepLink);
        cmd.sendLedCommand(CommandBase.LedCommand.playledoff);
    }

    @Override
    public void showOriginalPgnLine() {

    }

    @Override
    public void loadPgnLine(String pgn) {

    }

    @Override
    public void flipBoard() {

    }

    @Override
    public void showHintMove(String move, boolean isThreat) {

    }

    @Override
    public void sendPathForSquare(String square) {

    }

    @Override
    public void setUndoButtonVisibility(int visibility) {

    }

    @Override
    public void showPlacePieceDialog(String piece, String message) {

    }

    @Override
    public void setMoveCount(int count) {

    }

    @Override
    public void requestThreat() {

    }

    /**
     * Treats the message as a move from the board: it is parsed into start and end coordinates and
     * tried as the user's move. A null result while a connection manager exists sends the invalid
     * system command, and any other outcome turns the LEDs off.
     */
    @Override
    public void showStatusMessage(String message) {
        Log.d(TAG, "moveFromBoard:  = "+message );
        // parseMove runs here only for the log and runs again below to get the move.
        Log.d(TAG, "moveFromBoard: coor for algorithm = "+BoardConverter.parseMove(message).toString() );

        Move move = BoardConverter.parseMove(message);
        BoardRules.MoveResult result = tryMove(move.getStart(),move.getEnd());
        if(BleConnectionManager.getInstance()!=null && result == null){
            BoardCommands cmd = CommandBase.createCommand(MainActivity.currentDeepLink);
            cmd.sendSystemCommand(CommandBase.SystemCommand.invalid);
        }else{
            BoardCommands cmd = CommandBase.createCommand(MainActivity.currentDeepLink);
            cmd.sendLedCommand(CommandBase.LedCommand.playledoff);
        }
    }

    @Override
    public void showNotice(String message) {

    }

    @Override
    public void setMoveNumber(int moveNumber) {

    }

    @Override
    public void onMoveReceived(String s) {

    }

    @Override
    public void showUndoTurnError() {

    }

    @Override
    public void showBoardLayout(boolean isUserWhite) {

        views.overlayScreen.setVisibility(View.GONE);
        views.boardLayout2.setVisibility(View.VISIBLE);
        views.clockButton.setImageResource(R.drawable.ic_new_clock_icon);
        views.titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateEvaluationBar(Double evaluation) {

    }

    @Override
    public void showToastMessage(int messageId) {

    }

    @Override
    public void showStatus(String message) {

    }

    /**
     * Can be called off the main thread, so the text updates are posted to the UI thread and
     * skipped when the fragment is detached. The white value goes to both gold counters and the
     * black value to both diamond counters, in the board view and the video view.
     */
    @Override
    public void updateClocks(long whiteClock, long blackClock) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    views.goldCount.setText(String.valueOf(whiteClock));
                    views.diamondCount.setText(String.valueOf(blackClock));

                    views.videoGoldCount.setText(String.valueOf(whiteClock));
                    views.videoDiamondCount.setText(String.valueOf(blackClock));
                }
            });
        }
    }

    @Override
    public void goToHomeScreen() {

    }

    @Override
    public void showMoveHistory(List<MoveObj> moves) {

    }

    @Override
    public void setPauseOverlayVisibility(int visibility) {

    }

    @Override
    public void setPlayerAlphas(float whiteAlpha, float blackAlpha) {

    }

    @Override
    public void setTurnIndicators(float userAlpha, float opponentAlpha, String userText, String opponentText) {

    }

    @Override
    public void clearSelection() {

    }

    @Override
    public void resetBoard() {

    }

    @Override
    public void showGameOverDialog(GameOverPojo gameOverPojo) {

    }

    /**
     * Handles the engine's reply. A completed move or promotion hands the turn back to the user. A
     * move that needs a further capture either waits for the connected board through pendingMove
     * or schedules the next engine turn one second later. Every non-null move is drawn and then
     * passed to calculateResult.
     */
    @Override
    public void onMoveChosen(Move move) {
        if (move != null) {
            lastMove = move;
            BoardRules.MoveResult result = gameController.makeEngineMove(getContext(),move, boardView);
            if (result == BoardRules.MoveResult.COMPLETED || result == BoardRules.MoveResult.COMPLETED_CAPTURE) {
                gameController.userTurn = true;
                Log.d(TAG, "onEngineResponce: = "+gameController.userTurn);
            } else if (result == BoardRules.MoveResult.ADDITIONAL_MOVE) {
                if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isConnected() ){
                    pendingMove = true;
                }else {
                    handler.sendEmptyMessageDelayed(0,1000);
                }
            }else if (result == BoardRules.MoveResult.PROMOTION_COMPLETED || result == BoardRules.MoveResult.PROMOTION_COMPLETED_CAPTURE) {
                gameController.userTurn = true;
                Log.d(TAG, "onEngineResponce: = "+gameController.userTurn);
            }else if (result == BoardRules.MoveResult.PROMOTION_ADDITIONAL_MOVE) {
                if (BleConnectionManager.getInstance()!= null && BleConnectionManager.getInstance().isConnected() ){
                    pendingMove = true;
                }else {
                    handler.sendEmptyMessageDelayed(0,1000);
                }
            }
            boardView.setBoardState(gameController.getBoard().getGrid(),move);

            gameController.calculateResult(result);
        } else {
            // With no engine move, the game ends: onPieceMoved gets 2 when the controller's player
            // is white and 1 otherwise, plus that side's remaining piece count.
            Log.d(TAG, "onEngineResponce: no more move");
            onPieceMoved(gameController.player.getColor() == Player2.Color2.WHITE ? 2 : 1,
                    gameController.player.getColor() == Player2.Color2.WHITE ? gameController.getBoard().getWhitePieceCount() : gameController.getBoard().getBlackPieceCount());
        }

        // Each side starts with 12 pieces, so the captured count is 12 minus the pieces remaining,
        // e.g. 9 black pieces left gives 3 as the first argument.
        updateCapturedCount(12-gameController.getBoard().getBlackPieceCount(), 12-gameController.getBoard().getWhitePieceCount());


    }


    @Override
    public void onStartGame() {

    }

    @Override
    public void onGameEnd() {

    }

    /**
     * Returns the controller's result only when the helper counts it as completed; in that case
     * the board is redrawn and an engine turn is scheduled one second later. Any other result,
     * including null, resets the encoder, refreshes the capture counts and returns null, which
     * callers treat as an invalid move.
     */
    @Override
    public BoardRules.MoveResult tryMove(Move.Coordinate from, Move.Coordinate to) {
        Move engineMove = new Move(from,to);
        BoardRules.MoveResult result = gameController.makeUserMove(engineMove);
        if(result!=null && helper.isCompletedMove(result)){
            boardView.setBoardState(gameController.getBoard().getGrid(),engineMove);
            handler.sendEmptyMessageDelayed(0,1000);
            return result;
        }
        FenCommandEncoder.getInstance().reset();
        updateCapturedCount(12-gameController.getBoard().getBlackPieceCount(), 12-gameController.getBoard().getWhitePieceCount());
        return null;
    }

    @Override
    public void setWhiteBoardIndicatorSize(int width, int height) {

    }

    @Override
    public void setBoardState(String state) {

    }

    @Override
    public void showOptions(ArrayList<String> moves) {

    }

    @Override
    public void setCaptured(int[] playCapture, int[] oppCapture) {

    }

    @Override
    public void showDrawRequest(String message) {

    }

    @Override
    public void showError(String message) {
        FenCommandEncoder.getInstance().reset();
    }

    /**
     * Feeds the board data to the encoder, with this fragment as its listener, and tries only the
     * first parsed move. moveInvalid ends up true when the move was rejected while a manager
     * exists or when the result is a completed capture, and false otherwise.
     */
    @Override
    public void showOpponentName(String cData) {
        String moves[] = FenCommandEncoder.getInstance().parseMoves(cData, this);
        if (moves != null && moves.length > 0) {
            Move move = BoardConverter.parseMove(moves[0]);
            BoardRules.MoveResult result = tryMove(move.getStart(), move.getEnd());

            if(BleConnectionManager.getInstance()!=null && result == null){
                moveInvalid = true;
                BoardCommands cmd = CommandBase.createCommand(MainActivity.currentDeepLink);
                cmd.sendSystemCommand(CommandBase.SystemCommand.invalid);
            }else{
                moveInvalid = false;
            }
            if(helper.isCompletedCapture(result)){
                moveInvalid=true;
            }
        }
    }

    @Override
    public void showOpponentMove(String fen) {

    }

    @Override
    public void showMoveText(String pgn) {

    }

    @Override
    public void showResult(String event, int code, String data) {

    }

    /**
     * Builds the game-over record. With the user white, a result of 1 maps to 2 and any other
     * value to 0; with the user black, 1 maps to 0 and any other value to 2. The helper turns that
     * into userResult, where 1 earns 50 coins and -1 costs 50, and the amount is applied to the
     * wallet at once.
     */
    @Override
    public void onPieceMoved(int result, int capturePiece) {
        GameOverPojo gameOverPojo = new GameOverPojo();
        if (result == 3) {
            gameOverPojo.result = 3;
        }
        CheckersGamePlay gameplay = gamePlay;
        boolean isUserWhite = gameplay.isUserWhite;
        if (isUserWhite) {
            gameOverPojo.result =
                    result == 1 ? 2 : 0;
        } else {
            gameOverPojo.result =
                    result == 1 ? 0 : 2;
        }

        gameOverPojo.blackPlayer = gameplay.black;
        gameOverPojo.whitePlayer = gameplay.white;

        gameOverPojo.isUserWhite = isUserWhite;
        gameOverPojo.level = gameplay.depth;
        gameOverPojo.gametype = 13;
        gameOverPojo.mode = 13;
        gameOverPojo.userResult = helper.resolveWinner(gameOverPojo.result,gameplay);
        if(gameOverPojo.userResult == 1){
            gameOverPojo.coinCount = 50;
        }else if(gameOverPojo.userResult == -1){
            gameOverPojo.coinCount = -50;
        }
        updateWallet(gameOverPojo.coinCount);

        // The wallet update and the helper call run on every call, but the game-over screen is
        // pushed only once. gameOver also turns true in onDestroyView, which stops the transaction
        // once the view is gone.
        helper.startNewGame(gameOverPojo.result,0);
        if (!gameOver) {
            gameOver = true;
            GameOverFragment gameOverFragment = GameOverFragment.newInstance(gameOverPojo);
            getActivity().getSupportFragmentManager()
                    .beginTransaction().replace(R.id.content_main, gameOverFragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void showNoInternetDialog() {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        gameOver = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isGKS = isGksBoard(getContext());
        // The holder is created before any view exists; its views are bound later in onCreateView.
        views = new CheckersViewHolder(this);
        gamePlay = getArguments().getParcelable("gameplay");
        helper = new CheckersGameManager(this, gamePlay);
        player = ChessAppUtils.loadPlayer(getContext());
        // Move sending is switched on only when isGksBoard matches the stored board type.
        CheckersMoveSender.getInstance().setEnabled(isGKS);
        BoardCommands cmd = CommandBase.createCommand(MainActivity.currentDeepLink);
        cmd.sendLedCommand(CommandBase.LedCommand.playledoff);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.checkers_layout, container, false);
        // Bind views

        views.bindViews(rootView);
        views.updatePlayers(gamePlay.black, gamePlay.white, gamePlay.isUserWhite, getContext());

        // Load piece icons from theme
        pieceIcons = ThemePrefs.getCheckersColors(getContext());

        boardView = (CheckersBoardView) rootView.findViewById(R.id.boardView);
        // A relay left over from an earlier view of this fragment is unregistered before a new one
        // is registered for the game mode, so a recreated view does not leave the old relay
        // registered.
        if (boardScreen != null) {
            boardScreen.unregister();
        }
        boardScreen =  new BoardMessageRelay(getContext(),this);
        boardScreen.register(gamePlay.mode);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        helper.fetchWallet(player,getContext());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a connection manager present, the fixed command string "14#2*" is sent to the board
        // before the controller is built.
        if (BleConnectionManager.getInstance() != null) {
            BoardCommands cmd = CommandBase.createCommand(MainActivity.currentDeepLink);
            String commandStr = "14#" + 2 + "*";
            cmd.sendCommand(commandStr);
        }

        // The controller needs boardView, which exists only after onCreateView; the initial grid
        // is drawn before startGame runs.
        gameController = new CheckersGameController(gamePlay, this, this);

        boardView.attachGame(this, gameController);
        BoardRules engineBoard = gameController.getBoard();
        Log.d(TAG, "onActivityCreated: board = "+engineBoard);
        boardView.setBoardState(engineBoard.getGrid(),null);
        gameController.startGame();

    }

    @Override
    public void setHintVisible(int size, boolean visible) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 11 ends the game through onPieceMoved(1, 0) whichever side the user plays.
        if (resultCode == 11) {
            if (gamePlay.isUserWhite) {
                onPieceMoved(1, 0);
            } else {
                onPieceMoved(1, 0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clockbtn:
                toggleClock();
                break;

            case R.id.powerbtn:
                showResignDialog();
                break;


        }

    }

    /**
     * Refuses touch input (returns false) when the connected board's last scan result is a swap
     * board; with no manager, touch is allowed. The coordinates are not examined.
     */
    @Override
    public boolean isTouchOnBoard(float rawX, float rawY) {
        boolean isblock = BleConnectionManager.getInstance() != null
                && BoardUtils.isSwapBoard(BleConnectionManager.getInstance().lastScanResult);
        return !isblock;
    }

    @Override
    public void showResignDialog(int message, int title) {

    }


    /**
     * Submits the current grid, converted to a position, together with the received data only when
     * no engine move is recorded and moveInvalid is set.
     */
    @Override
    public void sendChatMessage(String data) {
        Log.d(TAG, "proBoardStatusData: data = " + data);
        if (lastMove == null && moveInvalid) {
            galtetix.position.Position position = BoardConverter.toPosition(gameController.getBoard().getGrid());
            helper.submitGameResult(position, data);
        }
    }

    @Override
    public void showTitle(String title) {

    }


    @Override
    public void animateLastMove(boolean merged, galtetix.game.Game game) {

    }

    @Override
    public void setBlackBoardIndicatorSize(int width, int height) {

    }

    /**
     * Unregisters the relay registered in onCreateView.
     */
    public void onDestroy() {
        super.onDestroy();
        boardScreen.unregister();
    }


    @Override
    public void onNegativeClick(int dialogId) {

    }

    /**
     * Dialog id 1 tells a connected board that the game has ended and then leaves the screen by
     * back navigation; other ids do nothing.
     */
    @Override
    public void onPositiveClick(int dialogId) {
        if(dialogId == 1){
            if (BleConnectionManager.getInstance() != null) {
                BoardCommands cmd = CommandBase.createCommand(MainActivity.currentDeepLink);
                cmd.sendSystemCommand(CommandBase.SystemCommand.endgame);
            }
            getActivity().onBackPressed();
        }
    }

    /**
     * Holds the fragment weakly: message 0 calls triggerEngineTurn only while the fragment is
     * still reachable, and other message codes are ignored.
     */
    public static class WeakHandler extends Handler {
        WeakReference<CheckersFragment> gameFragmentWeakReference;

        public WeakHandler(CheckersFragment fragment) {
            gameFragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                CheckersFragment gameFragment = gameFragmentWeakReference.get();
                if (gameFragment != null) {
                    gameFragment.gameController.triggerEngineTurn();
                }
            }
        }

    }

    /**
     * The first argument counts black pieces taken and the second counts white pieces taken. For a
     * black user, the first goes to the white capture row and the second to the black row; for a
     * white user they swap. E.g. 3 and 1 with the user white show "1x" in the white row and "3x"
     * in the black row. A zero count leaves its row as it was, so a row stays visible once shown.
     */
    void updateCapturedCount(int white, int black) {
        Log.d(TAG, "updateCapturepiece: board = "+gameController.getBoard().toString());
        if (!gameController.gamePlay.isUserWhite) {
            if (white > 0) {
                views.whiteCapturePieceIcon.setVisibility(View.VISIBLE);
                views.whiteCapturePieceIcon.setImageResource(pieceIcons[0]);
                views.whiteCaptureCount.setVisibility(View.VISIBLE);
                views.whiteCaptureCount.setText(String.format("%dx", white));
            }

            if (black > 0) {
                views.blackCapturePieceIcon.setVisibility(View.VISIBLE);
                views.blackCapturePieceIcon.setImageResource(pieceIcons[2]);
                views.blackCaptureCount.setVisibility(View.VISIBLE);
                views.blackCaptureCount.setText(String.format("%dx", black));
            }
        } else {
            if (black > 0) {
                views.whiteCapturePieceIcon.setVisibility(View.VISIBLE);
                views.whiteCapturePieceIcon.setImageResource(pieceIcons[0]);
                views.whiteCaptureCount.setVisibility(View.VISIBLE);
                views.whiteCaptureCount.setText(String.format("%dx", black));
            }

            if (white > 0) {
                views.blackCapturePieceIcon.setVisibility(View.VISIBLE);
                views.blackCapturePieceIcon.setImageResource(pieceIcons[2]);
                views.blackCaptureCount.setVisibility(View.VISIBLE);
                views.blackCaptureCount.setText(String.format("%dx", white));
            }
        }


    }


}
