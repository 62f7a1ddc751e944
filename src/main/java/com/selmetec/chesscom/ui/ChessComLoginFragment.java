/*
 * Full-screen dialog that reads a username and password, registers itself as the auth listener on
 * the ChessComLiveManager singleton and calls login, then handles the manager's callbacks. On
 * success it hides the progress bar, saves the entered credentials and reports request code 11
 * with RESULT_OK to the parent fragment's onActivityResult. On failure it hides the bar and shows
 * an error toast. The credentials are held in fields between the click and the callback, and
 * onStop clears the listener so callbacks stop reaching a dialog that is no longer visible.
 */
package com.selmetec.chesscom.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;
import com.selmetec.chesscom.live.ChessComLiveManager;

import java.util.HashMap;

public class ChessComLoginFragment extends DialogFragment implements ChessComLiveManager.ChallengeAuthListener {

    EditText passwordField;
    EditText usernameField;
    Button signInButton;
    /**
     * Filled on each sign-in click and read later by onLoggedIn when saving credentials.
     */
    private String username, password;
    private ProgressBar progressBar;
    /**
     * Read from the arguments in onCreate; null when no path was given, which skips the path event
     * in onCreateDialog.
     */
    private String highLighterPath;

    private String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Whitespace-only input counts as empty, since the text is trimmed before the length check.
     */
    private boolean isEmptyField(EditText editText) {
        String chessName = editText.getText().toString().trim();
        return chessName.length() == 0;
    }
    private void trackUsername(String cc_username) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cc_username",cc_username);

        ChessAppUtils.logEventWithParams(getContext(), "chesscom", params);
    }

    private void trackSignInAttempt(String action) {
        ChessAppUtils.logUiAction(getContext(), "chesscom", action);
    }

    /**
     * The path goes into the argument Bundle, so it is restored when the framework recreates the
     * fragment.
     */
    public static ChessComLoginFragment newInstance(String highLighterPath) {
        ChessComLoginFragment fragment2 = new ChessComLoginFragment();
        Bundle args = new Bundle();
        args.putString("highLighterPath", highLighterPath);
        fragment2.setArguments(args);
        return fragment2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRatingUpdated(String message) {
        dismiss();
    }

    @Override
    public void onError2(String message) {
        // A detached fragment has no activity, so in that case the failure is dropped without any
        // UI change.
        if(getActivity() != null) {
            // Posted to the UI thread so the progress bar and toast are updated on the main
            // thread, whatever thread delivers the callback.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    ChessAppUtils.showCenteredToast(getString(R.string.chesscom_signin_error), getContext());
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("type", "chesscom");
                    ChessAppUtils.logEventWithParams(getContext(), "SignInFailed", params);



                    ChessAppUtils.logDisappointment(getContext(), "err_chess_com_sign_in", message);
                }
            });
        }
    }

    @Override
    public void onLoggedIn() {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Context context = getContext();
                    progressBar.setVisibility(View.GONE);
                    ChessAppUtils.showCenteredToast(getString(R.string.success), context);
                    // Saves the values captured at the last sign-in click, not whatever is now in
                    // the text fields.
                    ChessComLiveManager.getInstance(context).saveCredentials(context, username, password);

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("type", "chesscom");
                    ChessAppUtils.logEventWithParams(getContext(), "Signin", params);

                    // Requires the dialog to be shown as a child of a parent fragment;
                    // getParentFragment() is null otherwise.
                    getParentFragment().onActivityResult(11, Activity.RESULT_OK, null);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            highLighterPath = getArguments().getString("highLighterPath");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // -1 is MATCH_PARENT for both width and height, so the dialog fills the window over a
        // transparent background.
        dialog.getWindow().setLayout(-1, -1);
        dialog.setContentView(R.layout.layout_chess_com_login);

        // These lookups only work after setContentView above, which inflates the layout into the
        // dialog.
        passwordField = dialog.findViewById(R.id.password);
        usernameField = dialog.findViewById(R.id.username);
        signInButton = dialog.findViewById(R.id.sign_in);
        progressBar = dialog.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        LinearLayout cancelButton = dialog.findViewById(R.id.cancelbtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must hold non-blank text; otherwise the click does nothing and no
                // login starts.
                if (isEmptyField(passwordField) || isEmptyField(usernameField)) {
                    return;
                }
                    username = getTrimmedText(usernameField);
                    password = getTrimmedText(passwordField);
                    progressBar.setVisibility(View.VISIBLE);
                    ChessComLiveManager chessComLiveManager = ChessComLiveManager.getInstance(getContext());
                    // The listener is set before login so that the result callback reaches this
                    // dialog.
                    chessComLiveManager.setAuthListener(ChessComLoginFragment.this);
                    chessComLiveManager.login(username, password);
                    trackSignInAttempt("signin");
                    trackUsername(username);
            }
        });
        if (highLighterPath != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("path", highLighterPath);
                ChessAppUtils.logEventWithParams(getContext(), "CCHighLightpath", params);
            }
        dialog.show();
        return dialog;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes the listener so a late login result does not touch this dialog's views after it
        // stops.
        ChessComLiveManager.getInstance(getActivity().getApplicationContext()).clearAuthListener();
    }
}
