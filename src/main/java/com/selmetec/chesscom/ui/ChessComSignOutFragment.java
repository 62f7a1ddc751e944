/*
 * Confirmation dialog whose logo, message and button label depend on the integer type passed to
 * newInstance. Pressing the button does not sign in or out by itself. It shows the progress bar,
 * passes type as the request code with RESULT_OK to the parent fragment's onActivityResult, logs
 * the action and dismisses.
 */
package com.selmetec.chesscom.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;

public class ChessComSignOutFragment extends DialogFragment {

    private Button signOutButton;
    private ProgressBar progressBar;
    /**
     * Set once in onCreate and used both to choose the dialog text and as the request code sent
     * back.
     */
    private int type;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void trackSignOut(String action) {
        ChessAppUtils.logUiAction(getContext(), "chesscom", action);
    }

    public static ChessComSignOutFragment newInstance(int type) {
        ChessComSignOutFragment fragment = new ChessComSignOutFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects arguments from newInstance; getArguments() is null for an instance created any
        // other way.
        type = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the full width but is
        // only as tall as its content.
        getDialog().getWindow().setLayout(-1, -2);
        // A null root means the layout's own root layout parameters are not applied.
        final View view = inflater.inflate(R.layout.layout_signout, null);

        signOutButton = view.findViewById(R.id.signout);
        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        ImageView profileLogo = view.findViewById(R.id.profilelogo);
        TextView signOutText = view.findViewById(R.id.signoutfromtext);
        // 1: Chess.com sign-out, 3: Lichess sign-out, otherwise Lichess sign-in
        if(type == 1) {
            profileLogo.setBackgroundResource(R.drawable.new_chesscom);
            signOutText.setText(getString(R.string.sign_out_from, getString(R.string.chess_com)));
        }
        else if (type == 3) {
            profileLogo.setBackgroundResource(R.drawable.lichess_login);
            signOutText.setText(getString(R.string.sign_out_from, getString(R.string.lichess)));
        }
        else {
            profileLogo.setBackgroundResource(R.drawable.lichess_login);
            signOutText.setText(getString(R.string.sign_in_to, getString(R.string.lichess)));
            // Only this branch relabels the button; the other two keep the layout's default label.
            signOutButton.setText(R.string.sign_in);
        }



        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                // The parent tells actions apart by request code, so type 1 arrives as
                // onActivityResult(1, RESULT_OK, null).
                getParentFragment().onActivityResult(type, Activity.RESULT_OK, null);
                trackSignOut("signout");
                dismiss();
            }
        });
        return view;
    }
}
