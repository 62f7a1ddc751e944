/*
 * Runs the board screen for a game against the engine, layered on GameBoardFragment2. onCreateView
 * reads the app version and the membership state, and showBoardLayout and showOverlayScreen later
 * use them to set the hint, threat, diamond and undo buttons. Hint and threat requests go to the
 * shared controller2, which onCreate also keeps as controller3. The engine's answer comes back
 * through showHintMove, which highlights the move on screen and sends it to the board. Touch input
 * goes to the base class only on the user's turn with no GATT-connected board.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.ui.GameMenuDialog;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.ErrorLogger;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.ble.commands.BoardCommands;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.chess.R;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.selmetec.squareoffpro.FenCommandEncoder;

import java.util.List;

public class OfflineGameFragment extends GameBoardFragment2 {

    @Override
    public void showBatteryIcon(int level, boolean isWhite) {
        super.showBatteryIcon(level, isWhite);

    }

    @Override
    public void requestHint() {
        // controller2 computes the hint, and the engine's answer comes back through
        // OfflineGameScreen.onResult into showHintMove.
        controller2.requestHint((MyApplication) getActivity().getApplication());
    }

    /**
     * Set in onCreateView. showBoardLayout reads its feature flag, so it must not run before the
     * view is created.
     */
    private PlusFeatureManager plusFeature;
    /**
     * Holds the count returned by the zero-amount consumeFeature call in onCreateView.
     */
    private Integer hintsThreatsLevel;
    /**
     * Null until onCreateView runs. Boolean.TRUE.equals treats null as no membership.
     */
    private Boolean plusEnabled;
    private String appVersion;

    @Override
    protected void sendMoves(List<Character> moves) {
        //do nothing
    }

    @Override
    public void showHintMove(String move, boolean isError) {
        // The base class draws first, and the extra highlight and board command below are queued
        // on the UI thread. Nothing is queued once the fragment is detached.
        super.showHintMove(move, isError);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                    // OfflineGameScreen passes its threatMode flag as isError, so a threat gets
                    // this colour and sends false to sendTurnHint.
                    if (isError) {
                        paint.setColor(Color.parseColor("#BE9A9F")); // Light brownish gray
                    } else {
                        paint.setColor(Color.parseColor("#92DCA7")); // Light muted green
                    }


                    // The move is read as two 2-character squares. "e2e4" gives the from text "e2"
                    // and the to text "e4", so the string needs at least four characters.
                    int fromSquare = galtetix.Chess.strToSqi(move.substring(0, 2));
                    int toSquare = galtetix.Chess.strToSqi(move.substring(2, 4));
                    // Piece standing on the from square.
                    int piece = getGame().getCurrentPosition().getStone(fromSquare);
                    pieceDrawable(piece);
                    // Square indexes are turned into view coordinates according to the board flip,
                    // so the highlight lands on the right cells when black is at the bottom.
                    int[] fromCoords = GameHelper.squareToCoords(fromSquare, getBoardView().isFlipped());
                    int[] toCoords = GameHelper.squareToCoords(toSquare, getBoardView().isFlipped());
                    // Colour the from and to squares
                    views.boardView.drawHighlight(fromCoords[0], fromCoords[1], toCoords[0], toCoords[1], 2, paint);
                    // The board command needs to know if the piece is a knight. By pieceDrawable's
                    // mapping, -1 is the white knight and 1 is the black knight.
                    boolean knightMove = piece == -1 || piece == 1;
                    FenCommandEncoder fenCommandEncoder = FenCommandEncoder.getInstance();
                    String command = fenCommandEncoder.encodeHighlight(move, knightMove);
                    BoardCommands commandBase = CommandBase.createCommand(MainActivity.currentDeepLink);
                    commandBase.sendTurnHint(command, !isError);
                }
            });
        }
    }

    @Override
    public void onNewGame() {
        //do nothing
    }

    @Override
    protected List<Character> createMoveNotation(int fromPosition, int toPosition) {
        return null;
    }

    @Override
    protected short handleTouch(byte action, int x, int y) {

        // Touches are dropped (0) when it is not the user's turn.
        if (!controller2.gameSession.isUserTurn()) {
            return 0;
        }
        // Screen touches go to the base class only when the connection manager exists and has no
        // GATT link. With a board connected, or no manager, the touch is ignored.
        if (BleConnectionManager.getInstance() != null && !BleConnectionManager.getInstance().isGattConnected()) {
            return super.handleTouch(action, x, y);
        }
        return 0;

    }

    @Override
    public void setWhiteBoardIndicator(int iconResId) {
        super.setWhiteBoardIndicator(iconResId);
    }

    /**
     * The same controller object as controller2, cast once in onCreate after super has set
     * controller2.
     */
    OfflineGameScreen controller3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes this fragment is always driven by an OfflineGameScreen.
        controller3 = (OfflineGameScreen) controller2;
    }

    @Override
    public void setBlackBoardIndicator(int iconResId) {
        super.setBlackBoardIndicator(iconResId);
    }


    @Override
    public void requestThreat() {
        controller2.startEngineSync((MyApplication) getActivity().getApplication());
    }

    @Override
    public void setMoveCount(int id) {
        // OfflineGameScreen.performUndo passes its running undo count here, and the count is only
        // logged.
        logDebug("onUndoClick: = " + id);
    }

    @Override
    public void showUndoTurnError() {
        Toast.makeText(getContext(), R.string.undo_turn_error, Toast.LENGTH_LONG).show();
    }

    public void logDebug(String message) {
        ErrorLogger instance = ErrorLogger.getInstance();
        instance.logMessage(message);
    }


    private TextView aiLevelView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // showBoardLayout and showOverlayScreen parse appVersion, so they rely on this method having
        // run first.
        appVersion = ChessAppUtils.getStringPreference("version", getContext());
        aiLevelView = view.findViewById(R.id.ailevel);
        views.plusBadge = view.findViewById(R.id.plusicon);
        plusFeature = PlusFeatureManager.getInstance();
        plusEnabled = plusFeature.isMembershipActive();
        // The call runs each time the view is created, before the badge and the button layouts
        // read the membership state.
        hintsThreatsLevel = plusFeature.consumeFeature("hints_threats", 0, requireActivity());
        if (Boolean.TRUE.equals(plusEnabled)) {
            views.plusBadge.setVisibility(View.VISIBLE);
        } else {
            views.plusBadge.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void showResignDialog(int moveCount, int positionCount) {
        // Any menu dialog still showing is dismissed first, so repeated calls leave only one on
        // screen.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismiss();
        }

        // The dialog is built from the given move and position counts and the controller's pause
        // state.
        dialogFragment = GameMenuDialog.newInstance(moveCount, positionCount, controller2.paused);

        dialogFragment.show(getChildFragmentManager(), "resign_game_dialog");

    }


    @Override
    public void setHintVisible(int level, boolean isAutoAi) {
        // Called from OfflineGameScreen.onStart with the engine difficulty. aiLevelView comes from
        // onCreateView, so the view must already exist.
        if (isAutoAi) {
            aiLevelView.setVisibility(View.VISIBLE);
            aiLevelView.setText("Level - Auto");
        } else {

            aiLevelView.setVisibility(View.VISIBLE);
            aiLevelView.setText(getString(R.string.level_chosen, level));

        }
    }

    @Override
    public void refreshBoardAndClocks(boolean unused) {
        super.refreshBoardAndClocks(unused);
    }

    @Override
    public void showBoardLayout(boolean isUserWhite) {
        super.showBoardLayout(isUserWhite);
        // The hint and threat buttons are visible in every branch. Only members see the diamond
        // cost icons hidden.
        if (Boolean.TRUE.equals(plusEnabled)) {
            views.hintButton.setVisibility(View.VISIBLE);
            views.threatButton.setVisibility(View.VISIBLE);
            views.hintDiamondIcon.setVisibility(View.GONE);
            views.threatDiamondIcon.setVisibility(View.GONE);
        } else if (Boolean.TRUE.equals(plusFeature.getFeatureFlag("adaptive_ai"))) {
            views.hintButton.setVisibility(View.VISIBLE);
            views.threatButton.setVisibility(View.VISIBLE);
            views.hintDiamondIcon.setVisibility(View.VISIBLE);
            views.threatDiamondIcon.setVisibility(View.VISIBLE);
        } else {
            views.hintButton.setVisibility(View.VISIBLE);
            views.threatButton.setVisibility(View.VISIBLE);
            views.hintDiamondIcon.setVisibility(View.VISIBLE);
            views.threatDiamondIcon.setVisibility(View.VISIBLE);
        }
        // The undo button is gone (8) only when a board is GATT-connected, the app version is 401
        // or lower and the scanned board is not supported. In every other case it is visible (0).
        // showOverlayScreen repeats this rule.
        if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected()) {
            if (CommandBase.parseVersionNumber(appVersion) <= 401 && !BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
                setUndoButtonVisibility(View.GONE);
            } else {
                setUndoButtonVisibility(View.VISIBLE);
            }
        } else {
            setUndoButtonVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a signed piece code to its drawable: negative codes are white and positive codes are
     * black, with 1 knight, 2 bishop, 3 rook, 4 queen, 5 pawn and 6 king. For example, -4 gives
     * white_queen, while 0 or any other value gives 0.
     */
    private int pieceDrawable(int piecetype) {
        int piecedraw = 0;
        switch (piecetype) {
            case -6:
                piecedraw = R.drawable.white_king;
                break;
            case -4:
                piecedraw = R.drawable.white_queen;
                break;
            case -3:
                piecedraw = R.drawable.white_rook;
                break;
            case -2:
                piecedraw = R.drawable.white_bishop;
                break;
            case -1:
                piecedraw = R.drawable.white_knight;
                break;
            case -5:
                piecedraw = R.drawable.white_pawn;
                break;
            case 6:
                piecedraw = R.drawable.black_king;
                break;
            case 4:
                piecedraw = R.drawable.black_queen;
                break;
            case 3:
                piecedraw = R.drawable.black_rook;
                break;
            case 2:
                piecedraw = R.drawable.black_bishop;
                break;
            case 1:
                piecedraw = R.drawable.black_knight;
                break;
            case 5:
                piecedraw = R.drawable.black_pawn;
                break;
        }
        return piecedraw;

    }

    @Override
    public void showOverlayScreen() {
        super.showOverlayScreen();
        // This is the same undo button rule as in showBoardLayout.
        if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected()) {
            if (CommandBase.parseVersionNumber(appVersion) <= 401 && !BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
                setUndoButtonVisibility(View.GONE);
            } else {
                setUndoButtonVisibility(View.VISIBLE);
            }
        } else
            setUndoButtonVisibility(View.VISIBLE);
    }
}
