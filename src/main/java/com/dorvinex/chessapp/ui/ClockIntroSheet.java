/*
 * Shows a bottom sheet whose text is the "message" argument set by newInstance; pressing OK saves
 * the boolean preference "sqfclkintro" as true and then closes the sheet.
 */
package com.dorvinex.chessapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;

public class ClockIntroSheet extends BottomSheetDialogFragment {

    /**
     * The text goes into the arguments Bundle rather than a field, so onCreateView can read it
     * back through getArguments() even after the fragment is recreated.
     */
    public static ClockIntroSheet newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        ClockIntroSheet sheet = new ClockIntroSheet();
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_clock_intro, container, false);
        ((TextView) view.findViewById(R.id.message)).setText(getArguments().getString("message"));
        view.findViewById(R.id.okbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChessAppUtils.saveBooleanPreference("sqfclkintro", true, getContext());
                dismiss();
            }
        });
        return view;
    }
}
