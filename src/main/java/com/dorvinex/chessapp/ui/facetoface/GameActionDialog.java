/*
 * Shows a borderless two-button confirmation dialog. Its icon, two text lines and button labels
 * come from resource ids passed to newInstance, which stores them in the arguments bundle.
 * onCreate reads them back before onCreateDialog builds the view. A press on either button reports
 * to the parent fragment through onActivityResult: request code 1 for the positive button, 2 for
 * the negative, and the caller's action value echoed in the intent's "action" extra. The cancel
 * area only closes the dialog.
 */
package com.dorvinex.chessapp.ui.facetoface;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selmetec.chess.R;

public class GameActionDialog extends DialogFragment implements View.OnClickListener {

    /**
     * All six fields are resource ids or the caller's action code, filled only in onCreate from
     * the arguments bundle; a missing key reads as 0.
     */
    private int positivebstnText;
    private int negativebtnText;
    private int action;
    private int iconRes;
    private int firstLine;
    private int secondLine;


    public GameActionDialog() {
        // Required empty public constructor
    }

    /**
     * @param iconRes            drawable resource of the icon
     * @param firstLine          string resource of the first line
     * @param secondLine         string resource of the second line
     * @param positiveButtonText string resource of the positive button
     * @param negativebtnText    string resource of the negative button
     * @param action             value passed back to the parent fragment
     * @return A new instance of fragment GameActionDialog.
     */
    public static GameActionDialog newInstance(int iconRes, int firstLine, int secondLine,
                                               int positiveButtonText, int negativebtnText, int action) {
        // The values travel in the arguments bundle because the framework recreates the fragment
        // through the empty constructor and restores only its arguments.
        Bundle args = new Bundle();
        GameActionDialog fragment = new GameActionDialog();
        args.putInt("icon", iconRes);
        args.putInt("firstline", firstLine);
        args.putInt("secondline", secondLine);
        args.putInt("posbtn", positiveButtonText);
        args.putInt("negbtn", negativebtnText);
        args.putInt("action", action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("action", action);
        // getParentFragment is used, so the dialog must be shown through a parent fragment's child
        // fragment manager; otherwise it returns null and these branches throw. The parent tells
        // the buttons apart by request code, e.g. a positive press with action 3 arrives as (1,
        // RESULT_OK, action=3).
        switch (v.getId()) {
            case R.id.negativebtn:
                getParentFragment().onActivityResult(2, Activity.RESULT_OK, intent);
                dismiss();
                break;
            case R.id.possitivebtn:
                getParentFragment().onActivityResult(1, Activity.RESULT_OK, intent);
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
        // getArguments is null when the fragment was built with the bare constructor instead of
        // newInstance, so this line then throws.
        iconRes = getArguments().getInt("icon");
        firstLine = getArguments().getInt("firstline");
        secondLine = getArguments().getInt("secondline");
        positivebstnText = getArguments().getInt("posbtn");
        negativebtnText = getArguments().getInt("negbtn");
        action = getArguments().getInt("action");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background together with no title lets the layout's own shape serve
        // as the dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.layout_ghost_gameaction);
        TextView firstlineTextView = (TextView) dialog.findViewById(R.id.firstline);
        TextView secondlineTextView = (TextView) dialog.findViewById(R.id.secondline);
        Button posBtn = (Button) dialog.findViewById(R.id.possitivebtn);
        Button negBtn = (Button) dialog.findViewById(R.id.negativebtn);
        ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
        LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.cancelbtn);
        // getString throws if a text id is 0 or unknown, so every id given to newInstance must be
        // a real string resource.
        firstlineTextView.setText(getString(firstLine));
        secondlineTextView.setText(getString(secondLine));
        posBtn.setText(getString(positivebstnText));
        negBtn.setText(getString(negativebtnText));
        icon.setImageResource(iconRes);
        posBtn.setOnClickListener(this);
        negBtn.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        dialog.show();
        return dialog;
    }
}
