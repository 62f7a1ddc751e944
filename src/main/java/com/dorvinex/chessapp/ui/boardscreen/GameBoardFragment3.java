/*
 * Board fragment for the assisted game. It hides the evaluation bar, chat indicator and move list,
 * and shows or hides the undo button from the board connection and stored version. It passes hint
 * and threat requests from AssistedGameScreen back to the controller, and draws a suggested move
 * as a coloured highlight with from-to text. onCreate casts controller2 to AssistedGameScreen, so
 * it expects that controller. Touch handling returns 0, and move notation and sending do nothing.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.ErrorLogger;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.chess.R;

import java.util.List;

public class GameBoardFragment3 extends GameBoardFragment2 {
    private static final String TAG3;
    /**
     * Version preference read in onCreateView and parsed by CommandBase before being compared with
     * 401.
     */
    private String version;
    AssistedGameScreen game;
    /**
     * Copy of the controller's analysisStopped. Once it is true, the undo button visibility is
     * left unchanged.
     */
    private boolean hintsDisabled;

    static {
        TAG3 = "w";
    }

    // Maps a piece code (negative for white pieces) to its drawable.
    private int getPieceDrawable(final int pieceType) {
        // Any code not listed, including 0, returns 0, meaning no drawable.
        int resId = 0;
        switch (pieceType) {
            case -5:
                resId = R.drawable.white_pawn;
                break;
            case -1:
                resId = R.drawable.white_knight;
                break;
            case -2:
                resId = R.drawable.white_bishop;
                break;
            case -3:
                resId = R.drawable.white_rook;
                break;
            case -4:
                resId = R.drawable.white_queen;
                break;
            case -6:
                resId = R.drawable.white_king;
                break;
            case 5:
                resId = R.drawable.black_pawn;
                break;
            case 1:
                resId = R.drawable.black_knight;
                break;
            case 2:
                resId = R.drawable.black_bishop;
                break;
            case 3:
                resId = R.drawable.black_rook;
                break;
            case 4:
                resId = R.drawable.black_queen;
                break;
            case 6:
                resId = R.drawable.black_king;
                break;
        }
        return resId;
    }

    @Override
    public void showBatteryIcon(int level, boolean isWhite) {
        super.showBatteryIcon(level, isWhite);
    }

    @Override
    public void showOverlayScreen() {
        super.showOverlayScreen();
        // analysisStopped is re-read on every call because AssistedGameScreen sets it in
        // stopAnalysis. Once it is true, the undo button visibility is no longer set here.
        if (controller2 instanceof AssistedGameScreen) {
            hintsDisabled = ((AssistedGameScreen) controller2).analysisStopped;
        }

        // With a GATT connection, undo is hidden only when the version parses to 401 or lower on a
        // board that isSupportedBoard rejects. Example: 400 on such a board hides it, while 402
        // shows it. Without a connection it is always shown.
        if (!hintsDisabled) {
            if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected()) {
                if (CommandBase.parseVersionNumber(version) <= 401 && !BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
                    setUndoButtonVisibility(View.GONE);
                } else {
                    setUndoButtonVisibility(View.VISIBLE);
                }
            } else {
                setUndoButtonVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public void requestThreat() {
        // AssistedGameScreen.requestThreat calls this to start the engine sync.
        controller2.startEngineSync((MyApplication) getActivity().getApplication());
    }

    @Override
    public void showHintMove(String move, final boolean isError) {
        // move is read as square text: characters 0-1 give the from square and 2-3 the to square,
        // so "e2e4" yields e2 and e4, and any later characters are ignored. isError chooses
        // between two fill colours, and AssistedGameScreen passes threatMode. Drawing runs on the
        // UI thread and is skipped when the fragment has no activity.
        super.showHintMove(move, isError);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                    if (isError) {
                        paint.setColor(Color.parseColor("#BE9A9F"));
                    } else {
                        paint.setColor(Color.parseColor("#92DCA7"));
                    }


                    String fromSq = move.substring(0, 2);

                    int from = galtetix.Chess.strToSqi(fromSq);
                    String toSq = move.substring(2, 4);

                    int to = galtetix.Chess.strToSqi(toSq);

                    String removeSq = fromSq + " to " + toSq;

                    int piece = getGame().getCurrentPosition().getStone(from);

                    int drawableResId = getPieceDrawable(piece);

                    views.moveText.setText(removeSq);

                    // Square indices are mapped with the board's flip state, so the highlight
                    // lines up whichever side is at the bottom.
                    int[] src = GameHelper.squareToCoords(from, getBoardView().isFlipped());
                    int[] dst = GameHelper.squareToCoords(to, getBoardView().isFlipped());
                    views.boardView.drawHighlight(src[0], src[1], dst[0], dst[1], 2, paint);
                }
            });
        }
    }

    @Override
    public void setMoveCount(int moveno) {
        logDebug("onUndoClick: = " + moveno);
    }


    @Override
    protected List<Character> createMoveNotation(int src, int dst) {
        return null;
    }

    @Override
    protected short handleTouch(byte event, int index, int unit) {
        BleConnectionManager.getInstance().isGattConnected();
        return (short) 0;
    }

    public void logDebug(String msg) {
        ErrorLogger.getInstance().logMessage(msg);
    }

    @Override
    public void refreshBoardAndClocks(boolean unused) {
        super.refreshBoardAndClocks(unused);

    }

    @Override
    protected void sendMoves(List<Character> moves) {

    }

    @Override
    public void showResignDialog(int gamemode, int noofmove) {
        // Any dialog still attached is dismissed first, so only one is shown. The controller's
        // paused flag decides the pause button text.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismiss();
        }
        dialogFragment = ResignDialogFragment.newInstance(gamemode, noofmove, controller2.paused);
        dialogFragment.show(getChildFragmentManager(), "resign_game_dialog");
    }

    @Override
    public void showBoardLayout(boolean isUserWhite) {
        super.showBoardLayout(isUserWhite);
        if (controller2 instanceof AssistedGameScreen) {
            hintsDisabled = ((AssistedGameScreen) controller2).analysisStopped;
        }
        // Same undo button rule as showOverlayScreen.
        if (!hintsDisabled) {
            if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected()) {
                if (CommandBase.parseVersionNumber(version) <= 401 && !BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
                    setUndoButtonVisibility(View.GONE);
                } else {
                    setUndoButtonVisibility(View.VISIBLE);
                }
            } else {
                setUndoButtonVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onNewGame() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if controller2 is a different screen type.
        game = (AssistedGameScreen) controller2;
    }

    @Override
    public void requestHint() {
        // AssistedGameScreen.requestHint reaches this through view.requestHint().
        controller2.requestHint((MyApplication) getActivity().getApplication());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG3, "onCreateView:");
        // Stored here so that showOverlayScreen and showBoardLayout can compare it against 401.
        version = ChessAppUtils.getStringPreference("version", getContext());


        // These views are hidden only after the parent has inflated them, since views is filled by
        // super.onCreateView.
        views.evaluationBar.setVisibility(View.GONE);
        views.chatIndicator.setVisibility(View.GONE);
        views.recyclerView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void setHintVisible(int index, boolean show) {

    }

}
