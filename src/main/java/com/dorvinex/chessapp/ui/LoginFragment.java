/*
 * Email and password sign-in screen. onCreate reads the deep link from the arguments, and
 * onCreateView inflates the layout, binds the views, builds the terms text and prefills the email.
 * A sign-in tap validates both fields, shows the progress bar and hands the credentials to a new
 * FirebaseSignInManager, which reports back through onSignInFailed or onPlayerLoaded. A loaded
 * player gets its membership fetched and is sent on to SignupActivity. The fragment also reacts to
 * keyboard visibility and to key activation choices, and every navigation carries the deep link
 * along.
 */
package com.dorvinex.chessapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.handler.KeyBoardViewHandler;
import com.dorvinex.chessapp.helper.FirebaseSignInManager;
import com.dorvinex.chessapp.signup.SignupActivity;
import com.dorvinex.chessapp.signup.SignupWithEmailFragment;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.PlayerCallback;
import com.dorvinex.chessapp.util.TermsTextHelper;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.analytics.AnalyticsEvents;
import com.selmetec.chess.R;
import com.selmetec.home.KeyActivationDialog;
import com.selmetec.plusfeature.MembershipKeyActivationScreen;

public class LoginFragment  extends Fragment implements View.OnClickListener, FirebaseSignInManager.SignInErrorListener, PlayerCallback, KeyBoardViewHandler.KeyboardListener, KeyActivationDialog.ICodeSelected{

    private EditText emailField;
    private EditText passwordField;
    private RelativeLayout signInButton;
    private TextView forgotPasswordView;
    private ProgressBar progressBar;
    private FirebaseAuth firebaseAuth;
    private RelativeLayout notRegisteredLayout;
    private TextView signUpText;
    /**
     * Set only by onPlayerLoaded with a non-null player; onCancelled passes whatever is stored,
     * which is null if no player has loaded.
     */
    private Player player;
    private String deepLink;
    private KeyBoardViewHandler keyboardHandler;
    private TextView termsText;

    /**
     * Needs the focused view's window token; with nothing focused, the keyboard is left as it is.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().
                getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void bindViews(View rootView) {

        emailField = (EditText) rootView.findViewById(R.id.email_id);
        passwordField = (EditText) rootView.findViewById(R.id.password_text);
        signInButton = (RelativeLayout) rootView.findViewById(R.id.signin_button);
        forgotPasswordView = (TextView) rootView.findViewById(R.id.forgot_password);
        notRegisteredLayout = (RelativeLayout) rootView.findViewById(R.id.notregisteredyet);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        signUpText = (TextView) rootView.findViewById(R.id.signup_text);
        termsText = rootView.findViewById(R.id.terms_and_condition);
        termsText.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
        signUpText.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
        // Tapping the password field clears any error left from a failed attempt.
        passwordField.setOnClickListener(this);
    }

    /**
     * Trims before measuring, so a value of only spaces, such as "   ", counts as empty.
     */
    private boolean isFieldEmpty(EditText field) {
        return field.getText().toString().trim().length() == 0;
    }

    public static LoginFragment newInstance(String email, String deepLink) {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("emailid", email);
        bundle.putString("deeplink", deepLink);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupTermsLink() {
        TermsTextHelper helper = new TermsTextHelper(getActivity());
        SpannableStringBuilder spannableStringBuilder = helper.buildTermsText(getContext());
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(spannableStringBuilder);
    }

    @Override
    public void onCancelled() {
        SignupActivity.start(getActivity(), player, deepLink);
    }

    /**
     * Both key activation callbacks replace the main content with the key screen and add to the
     * back stack, so Back returns here; this one prefills the code, while onAddNewCode passes
     * null.
     */
    @Override
    public void onUseSameCode(String code) {
        MembershipKeyActivationScreen fragment = MembershipKeyActivationScreen.Companion.newInstance(code, true);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onPlayerLoaded(Player player) {
        // Logged before the null check, so a login event with method email is recorded even when
        // no player came back.
        logNewAnalytics("email");
        ChessAppUtils.logError("on save user finish "+player);
        progressBar.setVisibility(View.GONE);
        if (player != null) {
            this.player = player;
            ((MyApplication) getActivity().getApplication()).fetchMembership(player);
            SignupActivity.start(getActivity(), player, deepLink);
        }
    }

    @Override
    public void onAddNewCode() {
        MembershipKeyActivationScreen fragment = MembershipKeyActivationScreen.Companion.newInstance(null, true);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean show) {
        // While the keyboard is up, the not-registered row and terms text are hidden and the
        // sign-in button is laid out with zeros and ALIGN_PARENT_BOTTOM; when the keyboard hides,
        // they reappear and the button gets 40, 40 and 20 dp converted to pixels, with -1 as the
        // rule.
        if (show) {
            notRegisteredLayout.setVisibility(View.INVISIBLE);
            termsText.setVisibility(View.GONE);
            KeyBoardViewHandler.applyKeyboardLayout(show, 0, 0, 0, signInButton, R.id.notregisteredyet, RelativeLayout.ALIGN_PARENT_BOTTOM, 2, getContext());
        } else {
            notRegisteredLayout.setVisibility(View.VISIBLE);
            termsText.setVisibility(View.VISIBLE);
            KeyBoardViewHandler.

                    applyKeyboardLayout(show,
                            ChessAppUtils.dpToPixels(40, getContext()),
                            ChessAppUtils.dpToPixels(40, getContext()),
                            ChessAppUtils.dpToPixels(20, getContext()),
                            signInButton, R.id.notregisteredyet, -1, 2, getContext());
        }
    }

    void logNewAnalytics(String loginType) {
        Bundle bundle = new Bundle();
        bundle.putString("method", loginType);
        // requireContext throws IllegalStateException when the fragment is no longer attached.
        AnalyticsEvents.helper.logEvent("login", bundle, requireContext());
    }

    @Override
    public void onSignInFailed(String error) {
        progressBar.setVisibility(View.GONE);
        // The reply can arrive after the fragment is detached, so string lookups wait for a
        // context; error codes other than these three only hide the progress bar.
        if (getContext() != null) {
            if ("ERROR_INVALID_EMAIL".equals(error)) {
                emailField.setError(getString(R.string.email_address_badly_formatted));
            } else if ("ERROR_WRONG_PASSWORD".equals(error)) {
                passwordField.setError(getString(R.string.invalid_password));
            } else if ("ERROR_USER_NOT_FOUND".equals(error)) {
                Toast.makeText(getContext(), R.string.no_user_record_corresponding_to_this_email,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.forgot_password:
                // The typed email is carried to the next screen so it need not be entered again.
                ForgotPasswordFragment fragment = ForgotPasswordFragment.newInstance(emailField.getText().toString(), deepLink);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).addToBackStack(null).commit();
                break;
            case R.id.password_text:
                passwordField.setError(null);
                break;
            case R.id.signin_button:
                hideKeyboard();
                Editable email = emailField.getText();
                Editable pwd = passwordField.getText();

                // Email is checked first, so at most one field error appears per tap. The password
                // is sent untrimmed, but isFieldEmpty trims, so a password of only spaces is
                // refused.
                if (isFieldEmpty(emailField)) {
                    emailField.setError(getString(R.string.this_field_canot_be_blank));
                } else if (isFieldEmpty(passwordField)) {
                    passwordField.setError(getString(R.string.this_field_canot_be_blank));
                } else {
                    if (getActivity() != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        // Each tap builds a new manager; this fragment fills both listener
                        // arguments, matching the two callback interfaces it implements.
                        FirebaseSignInManager manager = new FirebaseSignInManager(firebaseAuth, this, this, getActivity());
                        manager.signInWithEmail(email.toString().trim(), pwd.toString(), getContext(), deepLink);
                    }
                }
                break;
            case R.id.signup_text:
                SignupWithEmailFragment fragment1 = SignupWithEmailFragment.newInstance(emailField.getText().toString(), deepLink);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment1).addToBackStack(null).commit();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAuth = FirebaseAuth.getInstance();
        deepLink = getArguments().getString("deeplink");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_welcome_back, container, false);
        // The root layout is itself the keyboard handler and reports visibility changes to
        // onKeyboardVisibilityChanged.
        keyboardHandler = view.findViewById(R.id.main);
        keyboardHandler.setListener(this);
        bindViews(view);
        setupTermsLink();
        // A null or empty email leaves the field as the layout sets it.
        String email = getArguments().getString("emailid");
        if (email != null && !email.isEmpty()) {
            emailField.setText(email);
        }

        return view;
    }
}
