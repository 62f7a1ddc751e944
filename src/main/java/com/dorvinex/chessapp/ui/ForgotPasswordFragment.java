/*
 * Lets the user ask for a password-reset email. newInstance puts an email and a deep link in the
 * fragment's arguments. onCreateView prefills the email field from them, and a tap on the send
 * view checks the field and asks FirebaseSignInManager to send the reset, with this fragment as
 * the callback. The FirebaseAuth instance is fetched in onStart, so the send path depends on the
 * fragment having started. The result comes back through onSuccess or onFailure; both hide the
 * progress bar, and success or either of two known error codes shows a toast and goes back.
 */
package com.dorvinex.chessapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.dorvinex.chessapp.handler.KeyBoardViewHandler;
import com.dorvinex.chessapp.helper.FirebaseSignInManager;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener,
        FirebaseSignInManager.AuthCallback, KeyBoardViewHandler.KeyboardListener {

    private ImageView backButton;

    private RelativeLayout contentLayout;

    private EditText emailField;

    private FirebaseAuth auth;

    private String deepLink;

    private ProgressBar progressBar;

    private KeyBoardViewHandler keyboardHandler;

    /**
     * The keys "email" and "deeplink" must match the ones read in onCreateView and onCreate;
     * either value may be null.
     */
    public static ForgotPasswordFragment newInstance(final String email,
                                                     final String deeplink) {
        final ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        final Bundle argumnets = new Bundle();
        argumnets.putString("email", email);
        argumnets.putString("deeplink", deeplink);
        fragment.setArguments(argumnets);
        return fragment;
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            KeyBoardViewHandler.applyKeyboardLayout(isVisible, 0, 0, 0, contentLayout,
                    RelativeLayout.TRUE, RelativeLayout.ALIGN_PARENT_BOTTOM,
                    -1, getContext());
        } else {
            KeyBoardViewHandler.applyKeyboardLayout(isVisible, ChessAppUtils.dpToPixels(40,
                    getContext()), ChessAppUtils.dpToPixels(160, getContext()), 0, contentLayout,
                    RelativeLayout.TRUE, RelativeLayout.ALIGN_PARENT_BOTTOM,
                    -1, getContext());
        }
    }

    private boolean isBlank(final EditText field) {
        // The text is trimmed before it is measured, so a field that holds only spaces counts as
        // blank.
        final boolean isBlank = 0 == field.getText().toString().trim().length();
        return isBlank;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_forgot_your_password,
                container, false);
        // The root view also watches the keyboard; registering this fragment sends visibility
        // changes to onKeyboardVisibilityChanged.
        keyboardHandler = (KeyBoardViewHandler) view.findViewById(R.id.main);
        keyboardHandler.setListener(this);
        backButton = (ImageView) view.findViewById(R.id.back);
        // The send_button view is both the click target for sending and the layout that is moved
        // when the keyboard appears.
        contentLayout = (RelativeLayout) view.findViewById(R.id.send_button);
        emailField = (EditText) view.findViewById(R.id.emailid);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        backButton.setOnClickListener(this);
        contentLayout.setOnClickListener(this);

        final String emailStr = getArguments().getString("email");
        // Only a non-empty email is copied in, so a null or empty argument leaves the field as the
        // layout defines it.
        if (null != emailStr && !emailStr.isEmpty()) {
            emailField.setText(emailStr);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        auth = FirebaseAuth.getInstance();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deepLink = getArguments().getString("deeplink");
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.send_button) {
            // A blank field shows an inline error and returns here, so no request is made and the
            // progress bar stays hidden.
            if (isBlank(emailField)) {
                emailField.setError(getString(R.string.this_field_canot_be_blank));
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            final FirebaseSignInManager signInManager = new FirebaseSignInManager(
                    auth, null, this, getActivity());
            // The text is sent as typed, without trimming; only the blank check trims it.
            signInManager.sendPasswordReset(emailField.getText().toString());
            return;
        }

        if (v.getId() == R.id.back) {
            getActivity().onBackPressed();
            return;
        }
    }

    @Override
    public void onSuccess() {
        // The callback may arrive after the fragment has detached; with no context the UI is not
        // touched.
        if (null != getContext()) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getContext(), R.string.reset_email_sent, Toast.LENGTH_LONG).show();
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onFailure(final String message) {
        if (null != getActivity()) {
            progressBar.setVisibility(View.GONE);
            // Only these two error codes show a toast and leave the screen; any other message only
            // hides the progress bar, so the user stays here.
            if ("ERROR_INVALID_EMAIL".equals(message)) {
                Toast.makeText(getContext(), R.string.sorry_email_not_found, Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();
            } else if ("ERROR_USER_NOT_FOUND".equals(message)) {
                Toast.makeText(getContext(), R.string.user_not_found, Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();
            }
        }
        // This is logged on every failure, outside the activity check, so it also runs after
        // detach.
        ChessAppUtils.logDisappointment(getContext(), "err_forgot_password", message);
    }
}
