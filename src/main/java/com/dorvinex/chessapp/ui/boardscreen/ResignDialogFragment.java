/*
 * Dialog offering white resign, black resign, draw, abort, pause or play, and cancel. Each choice
 * except cancel reports a fixed result code, with the target request code, to the parent
 * fragment's onActivityResult, then closes. Cancel only closes. The pause flag given to
 * newInstance is kept in the arguments and decides the pause button label.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvinex.chessapp.ui.GameMenuDialog;
import com.selmetec.chess.R;

public class ResignDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = GameMenuDialog.class.getSimpleName();
    private boolean paused;
    private Button whiteResignButton, blackResignButton;
    Button drawButton, abortButton;

    /**
     * Values go into the arguments Bundle, so the dialog keeps them when the fragment is
     * recreated.
     */
    public static DialogFragment newInstance(int gameMode, int noofmove, boolean pause) {
        DialogFragment dialog = new ResignDialogFragment();
        Bundle args = new Bundle();
        args.putInt("gamemode", gameMode);
        args.putInt("noofmove", noofmove);
        args.putBoolean("ispause", pause);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Codes sent: 11 white resign, 16 black resign, 12 draw, 13 abort, 15 pause.
        // getParentFragment must be non-null, so the dialog has to be shown through a child
        // fragment manager, as GameBoardFragment3 does.
        switch (view.getId()) {
            case R.id.whiteresign:
                getParentFragment().onActivityResult(getTargetRequestCode(), 11, null);
                dismiss();
                break;
            case R.id.blackresign:
                getParentFragment().onActivityResult(getTargetRequestCode(), 16, null);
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
            case R.id.pausebtn:
                getParentFragment().onActivityResult(getTargetRequestCode(), 15, null);
                dismiss();
                break;
            case R.id.cancelbtn:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance. A missing key reads as false.
        paused = getArguments().getBoolean("ispause", false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The title bar is removed and the window background is transparent, so only the layout's
        // own background shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.ftof_resign_game_dialog);
        whiteResignButton = dialog.findViewById(R.id.whiteresign);
        blackResignButton = dialog.findViewById(R.id.blackresign);
        drawButton = dialog.findViewById(R.id.draw);
        abortButton = dialog.findViewById(R.id.abortgame);
        Button pauseButton = dialog.findViewById(R.id.pausebtn);
        // Cancel is a LinearLayout, not a Button, but shares the same click listener.
        LinearLayout cancelButton = dialog.findViewById(R.id.cancelbtn);
        whiteResignButton.setOnClickListener(this);
        blackResignButton.setOnClickListener(this);
        drawButton.setOnClickListener(this);
        abortButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        if (paused) {
            pauseButton.setText(R.string.play_game);
        } else {
            pauseButton.setText(R.string.pause_game);
        }
        dialog.show();
        return dialog;
    }
}
