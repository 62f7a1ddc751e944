/*
 * Shows the in-game menu as an AlertDialog whose buttons are shown or hidden according to the game
 * mode, move count and pause state passed through newInstance. Each action button reports its own
 * result code (11 to 15) to the parent fragment's onActivityResult, using this fragment's target
 * request code, and then dismisses the dialog. The favourite button only changes its own icon and
 * sends nothing.
 */
package com.dorvinex.chessapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.selmetec.chess.R;

public class GameMenuDialog extends DialogFragment implements View.OnClickListener{

    Button resignButton;
    Button drawButton;
    Button abortButton;
    ImageView favoriteButton;
    private Button pauseAndQuitButton, pauseButton;

    /**
     * Packs the three values into the fragment arguments under fixed keys, so they survive
     * fragment recreation and are read back under the same keys in onCreateDialog.
     */
    public static DialogFragment newInstance(int gameMode,int noOfMoves, boolean isPause) {
        GameMenuDialog f = new GameMenuDialog();
        Bundle args = new Bundle();
        args.putInt("gamemode",gameMode);
        args.putInt("noofmove",noOfMoves);
        args.putBoolean("ispause", isPause);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onClick(View view) {
        // Every case except the favourite one calls getParentFragment(), so the dialog is expected
        // to be shown as a child of the fragment that handles the result.
        switch (view.getId())
        {
            case R.id.resign_game:
                getParentFragment().onActivityResult(getTargetRequestCode(), 11, null);
                dismiss();
                break;

            case R.id.draw:
                getParentFragment().onActivityResult(getTargetRequestCode(), 12, null);
                dismiss();
                break;

            case R.id.abortgame:
                getParentFragment().onActivityResult(getTargetRequestCode(), 13, null);
                dismiss();
                break;

            case R.id.pauseandquit:
                getParentFragment().onActivityResult(getTargetRequestCode(), 14, null);
                dismiss();
                break;

            case R.id.pausegame:
                getParentFragment().onActivityResult(getTargetRequestCode(), 15, null);
                dismiss();
                break;

            case R.id.favorite:
                // Sets the filled icon without dismissing or notifying the parent, and repeated
                // clicks leave it filled.
                favoriteButton.setImageResource(R.drawable.ic_fav_fill);
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View mainView = layoutInflater.inflate(R.layout.resign_game_dialog_layout, null);
        resignButton = mainView.findViewById(R.id.resign_game);
        drawButton = mainView.findViewById(R.id.draw);
        abortButton = mainView.findViewById(R.id.abortgame);
        favoriteButton = mainView.findViewById(R.id.favorite);
        pauseAndQuitButton = (Button)mainView.findViewById(R.id.pauseandquit);
        pauseButton = (Button)mainView.findViewById(R.id.pausegame);
        resignButton.setOnClickListener(this);
        drawButton.setOnClickListener(this);
        abortButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        pauseAndQuitButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        // A missing key reads as 0 or false; mode 0 matches none of the checks below, so abort and
        // pause end up hidden.
        int game_mode = getArguments().getInt("gamemode");
        int noofmoves = getArguments().getInt("noofmove");
        boolean ispause = (boolean)getArguments().getBoolean("ispause");
        if (ispause) {
            pauseButton.setText(R.string.play_the_game);
        } else {
            pauseButton.setText(R.string.pause_game);
        }
        // Draw is only ever made visible and pause-and-quit only ever hidden, so any other mode
        // keeps whatever visibility the layout declares for them.
        if (game_mode == 2 || game_mode == 5 || game_mode == 12
                || game_mode == 10
                || game_mode == 11
                || game_mode == 14) {
            drawButton.setVisibility(View.VISIBLE);
            pauseAndQuitButton.setVisibility(View.GONE);
        }
        if (game_mode == 16) {
            pauseAndQuitButton.setVisibility(View.GONE);
        }
        // Abort is offered only before the third move and only in modes 1, 2, 5, 10 and 11. For
        // example, mode 2 with 2 moves shows it, while mode 2 with 3 moves or mode 12 with 0 moves
        // hides it.
        if (noofmoves < 3) {
            if (game_mode == 2 || game_mode == 1 || game_mode == 10
                    || game_mode == 11 ||
                    game_mode == 5) {
                abortButton.setVisibility(View.VISIBLE);
            } else {
                abortButton.setVisibility(View.GONE);
            }
        } else {
            abortButton.setVisibility(View.GONE);
        }
        // Pause is shown only for mode 1, so the ispause-based text set above only shows in that
        // mode.
        if (game_mode == 1) {
            pauseButton.setVisibility(View.VISIBLE);
        } else {
            pauseButton.setVisibility(View.GONE);
        }
        // Mode 21 also hides pause-and-quit, and its pause button was already hidden by the
        // previous check.
        if (game_mode == 21) {
            pauseButton.setVisibility(View.GONE);
            pauseAndQuitButton.setVisibility(View.GONE);
        }

        // The view was inflated with a null parent and is handed to the builder, which supplies
        // the dialog's frame.
        builder.setView(mainView);


        // Create the AlertDialog object and return it
        return builder.create();
    }
}
