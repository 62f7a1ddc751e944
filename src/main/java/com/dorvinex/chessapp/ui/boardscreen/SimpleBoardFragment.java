/*
 * Minimal board fragment. It hides the evaluation bar, chat indicator, diamond and coin layout and
 * move list. Touch handling returns 0, move notation returns null, and move sending, new game and
 * hint visibility do nothing. It opens GameMenuDialog as its resign menu.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvinex.chessapp.ui.GameMenuDialog;

import java.util.List;

public class SimpleBoardFragment extends GameBoardFragment2 {



    @Override
    public void onNewGame() {
    }


    @Override
    protected List<Character> createMoveNotation(int src, int dst) {
        return null;
    }

    @Override
    protected short handleTouch(byte event, int index, int unit) {
        return (short) 0;
    }



    @Override
    protected void sendMoves(List<Character> moves) {

    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        views.evaluationBar.setVisibility(View.GONE);
        views.chatIndicator.setVisibility(View.GONE);
        views.diamondCoinLayout.setVisibility(View.GONE);
        views.recyclerView.setVisibility(View.GONE);
        return view;
    }


    @Override
    public void showResignDialog(int gamemode, int noofmove) {
        // Any attached menu is dismissed first, so two never stack. The controller's paused flag
        // is passed to the new dialog.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismiss();
        }
        dialogFragment = GameMenuDialog.newInstance(gamemode, noofmove, controller2.paused);
        dialogFragment.show(getChildFragmentManager(), "resign_game_dialog");
    }

    @Override
    public void setHintVisible(int index, boolean show) {
    }







}
