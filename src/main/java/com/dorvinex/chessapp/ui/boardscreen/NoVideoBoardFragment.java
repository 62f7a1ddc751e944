/*
 * Board screen without any video or player display. After the base view is inflated it hides both
 * player cards, the user message, the move text and the diamond coin layout. Every touch is
 * ignored and clock updates have no effect. The resign menu dismisses any menu dialog that is
 * still attached before it shows a new one.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvinex.chessapp.ui.GameMenuDialog;

import java.util.List;

public class NoVideoBoardFragment extends GameBoardFragment2 {

    @Override
    public void showResignDialog(int userResult, int awardedCoins) {
        // Only one menu dialog is kept: an attached dialog is dismissed before it is replaced.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismiss();
        }
        dialogFragment = GameMenuDialog.newInstance(userResult, awardedCoins, controller2.paused);
        dialogFragment.show(getChildFragmentManager(), "resign_game_dialog");
    }

    @Override
    public void onNewGame() {

    }

    @Override
    public void setHintVisible(int visibility, boolean visible) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hiding happens after super.onCreateView, so every view in views has already been
        // inflated.
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        views.whiteCard.setVisibility(View.GONE);
        views.blackCard.setVisibility(View.GONE);
        views.userMessageLayout.setVisibility(View.GONE);
        views.moveText.setVisibility(View.GONE);
        views.diamondCoinLayout.setVisibility(View.GONE);
        return fragmentView;
    }

    @Override
    protected List<Character> createMoveNotation(int id, int type) {
        return null;
    }

    @Override
    protected short handleTouch(byte type, int id, int e) {
        // Returns 0 for every touch on either side's turn, so the base touch handling never runs.
        return 0;
    }

    @Override
    public void updateClocks(long whiteTime, long blackTime) {

    }

}
