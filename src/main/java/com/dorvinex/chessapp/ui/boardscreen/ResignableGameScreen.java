/*
 * A board fragment that disables touch, notation, move sending, new-game and hint handling by
 * leaving them empty or returning 0 or null. After the base view is built it hides the hint, undo,
 * threat and clock buttons. The resign menu is shown as a single dialog that replaces any one
 * already showing.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvinex.chessapp.ui.GameMenuDialog;

import java.util.List;

public class ResignableGameScreen extends GameBoardFragment2 {
    @Override
    protected short handleTouch(byte event, int x, int y) {
        // Returns 0 for every touch event.
        return 0;
    }

    @Override
    protected List<Character> createMoveNotation(int newIndex, int oldIndex) {
        return null;
    }

    @Override
    protected void sendMoves(List<Character> result) {

    }

    @Override
    public void onNewGame() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= super.onCreateView(inflater,container,savedInstanceState);
        // The buttons exist only after the base onCreateView, so they are hidden after it returns.
        views.hintButton.setVisibility(View.GONE);
        views.undoButton.setVisibility(View.GONE);
        views.threatButton.setVisibility(View.GONE);
        views.clockButton.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void showResignDialog(int message, int user) {
        // An already shown dialog is dismissed first, so at most one resign dialog is attached.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismiss();
        }
        // The controller's paused state is passed in along with the message and user.
        dialogFragment = GameMenuDialog.newInstance(message, user, controller2.paused);
        dialogFragment.show(getChildFragmentManager(), "resign_game_dialog");
    }

    @Override
    public void setHintVisible(int type, boolean visible) {

    }

}
