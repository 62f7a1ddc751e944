/*
 * Specializes the GameBoardFragment2 board screen. It hides the video overlay once the parent has
 * built the view. It passes touches to the parent only when no BLE board is connected and it is
 * the user's turn. It replaces any open menu dialog with a new one for resignation. Move sending,
 * move notation, new-game handling and hint display do nothing here.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ui.GameMenuDialog;

import java.util.List;

public class GameBoardFragment extends GameBoardFragment2 {

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent call comes first so its view setup runs before the overlay is hidden.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        views.videoOverlay.setVisibility(View.GONE);
        return rootView;

    }

    /**
     * Empty override, so nominated moves are not sent from this screen.
     */
    @Override
    protected void sendMoves(List<Character> nominations) {
    }


    @Override
    public void onNewGame() {
    }

    @Override
    protected short handleTouch(byte keyVal, int keyType, int id) {
        boolean isMyTurn = controller2.gameSession.isUserTurn();
        boolean isSelMode = BleConnectionManager.getInstance().isGattConnected();
        // Touch input is ignored while a board is connected over BLE or when it is not the user's turn
        if(isSelMode)
            return 0;
        if(isMyTurn)
            return super.handleTouch(keyVal, keyType, id);
        else return 0;
    }

    @Override
    public void setHintVisible(int square, boolean visible) {
    }

    @Override
    public void showResignDialog(int title, int tree) {
        // Dismissing a dialog that is still attached keeps at most one menu dialog on screen; a
        // dialog that was never shown or was already removed is skipped.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismiss();
        }
        // The dialog is created with the controller's current paused flag.
        dialogFragment = GameMenuDialog.newInstance(title, tree, controller2.paused);
        dialogFragment.show(getChildFragmentManager(), "resign_game_dialog");
    }

    @Override
    protected List<Character> createMoveNotation(int id, int move) {
        // Returns no notation, consistent with sendMoves doing nothing here.
        return null;
    }

}
