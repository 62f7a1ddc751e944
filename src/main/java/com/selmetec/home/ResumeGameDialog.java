/*
 * Shows a frameless bottom sheet with resume, start-over and close controls. Resume and start-over
 * report code 102 to the parent fragment, as a positive or negative click; close just dismisses
 * the sheet. The parent fragment must implement DialogClickListener, or the cast in onClick
 * throws.
 */
package com.selmetec.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dorvinex.common.ui.DialogClickListener;
import com.selmetec.chess.R;

public class ResumeGameDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, for it to take effect.
        setStyle(BottomSheetDialogFragment.STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_resume_game, container, false);
        ImageView cancelIcon = v.findViewById(R.id.cancelicon);
        Button resumeBtn = v.findViewById(R.id.resumebtn);
        Button startOverBtn = v.findViewById(R.id.startoverbtn);

        resumeBtn.setOnClickListener(this);
        startOverBtn.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 102 is the same code that handleDialogAction in HomePresenter treats as resuming a
            // stored engine game.
            case R.id.resumebtn :
                ((DialogClickListener)getParentFragment()).onPositiveClick(102);
                break;
            case R.id.startoverbtn:
                ((DialogClickListener)getParentFragment()).onNegativeClick(102);
                break;
            case R.id.cancelicon:
                dismiss();
                break;
        }
    }
}
