/*
 * Board screen that passes touches to the base handler only on the user's turn and only while the
 * BLE connection manager is not busy. It hides the diamond coin layout once the base view is
 * built. It implements BoardPresenter2, so OnlineBoardFragment can call onCallEnded on it after a
 * login elsewhere; that call logs an analytics event and shows a non-cancelable notice, but only
 * when the fragment is started. Opening the resign menu first dismisses any menu dialog that is
 * still attached.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ui.AppDialog;
import com.dorvinex.chessapp.ui.GameMenuDialog;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;

import java.util.HashMap;
import java.util.List;

public class ChessComBoardFragment extends GameBoardFragment2 implements BoardPresenter2 {

    @Override
    public void showResignDialog(int userResult, int awardedCoins) {
        // Only one menu dialog is kept at a time: a dialog that is still attached is dismissed
        // before the field is replaced, and a detached or null one is simply overwritten.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismiss();
        }
        // Besides the user's result and coins, the dialog gets the controller's current paused
        // flag.
        dialogFragment = GameMenuDialog.newInstance(userResult, awardedCoins, controller2.paused);
        dialogFragment.show(getChildFragmentManager(), "resign_game_dialog");
    }

    @Override
    public void onNewGame() {

    }

    @Override
    public void onCallAccepted() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void setHintVisible(int visibility, boolean visible) {

    }

    @Override
    public void onCallDeclined() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onCallEnded() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When isStarted is false, nothing is logged or shown. OnlineBoardFragment calls
                // this again from its onStart after a login elsewhere, so the notice can still
                // appear once the screen starts.
                if (isStarted) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("Error", "newcliententer");
                    ChessAppUtils.logEventWithParams(getContext(), "chesscom", params);
                    // setCancelable(false) stops the back button and outside touches from
                    // dismissing the notice, so it closes only through its button.
                    DialogFragment dialog = AppDialog.newInstance(ChessComBoardFragment.this, getString(R.string.another_login_title), getString(R.string.another_login_message), R.string.btn_ok, -1, 5);
                    dialog.setCancelable(false);
                    dialog.show(getChildFragmentManager(), "chess_com");
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        // This runs after the base onCreateView, so the layout it hides has already been inflated.
        views.diamondCoinLayout.setVisibility(View.GONE);
        return fragmentView;
    }

    @Override
    protected List<Character> createMoveNotation(int id, int type) {
        return null;
    }

    @Override
    protected void sendMoves(List<Character> moves) {

    }

    @Override
    protected short handleTouch(byte type, int id, int e) {
        // The turn is read first, but a busy BLE manager wins. With no manager instance, the busy
        // check is skipped and only the turn decides.
        boolean mTurn = controller2.gameSession.isUserTurn();
        if (BleConnectionManager.getInstance() != null) {
            boolean show = BleConnectionManager.getInstance().isBusy();
            if (show) {
                return 0;
            }
        }
        // A return of 0 drops the touch; only on the user's turn does the base handler run and
        // give the result.
        if (mTurn) {
            return super.handleTouch(type, id, e);
        } else {
            return 0;
        }
    }
}
