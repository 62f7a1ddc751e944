/*
 * Adapts the game board fragment for a mode with no new-game action, hint display, move notation
 * or evaluation bar. Touches reach the base handling only on the user's turn, and only while the
 * BLE connection manager is not busy. The resign menu is rebuilt on each request with the
 * controller's current paused state.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ui.GameMenuDialog;

import java.util.List;

public class BoardFragment2 extends GameBoardFragment2 {
    @Override
    public void onNewGame() {
        // do nothing
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // super.onCreateView must run first because it builds the views binding this line reads.
        views.evaluationBar.setVisibility(View.GONE);

        return v;
    }

    @Override
    protected short handleTouch(byte touchCode, int col, int row) {
        boolean isUserTurn = controller2.gameSession.isUserTurn();
        // A busy connection manager drops the touch with 0 before the turn is checked. When
        // getInstance() returns null, the touch goes on to the turn check.
        if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isBusy()) {
            return 0;
        }
        if (isUserTurn) {
            return super.handleTouch(touchCode, col, row);
        }
        return 0;
    }

    @Override
    public void showResignDialog(int result, int ackType) {
        // A menu that is still added is dismissed before its replacement is shown under the same
        // tag.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismiss();
        }
        dialogFragment = GameMenuDialog.newInstance(result, ackType, controller2.paused);
        dialogFragment.show(getChildFragmentManager(), "resign_game_dialog");
    }

    @Override
    public void setHintVisible(int white, boolean visible) {
        // do nothing
    }

    @Override
    protected List<Character> createMoveNotation(int index, int moveNumber) {
        return null;
    }
}
