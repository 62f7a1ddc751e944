/*
 * Collects a name, email, password and password confirmation, checks them, asks for terms
 * acceptance through a child TermsDialogFragment, then creates the account with Firebase
 * Authentication. The signup button only validates and opens the dialog. Accepting the dialog
 * calls back into onActivityResult with request code 1, which checks the fields again and starts
 * account creation. On success the display name is set and FirebaseSignInManager signs in,
 * reporting back through onPlayerLoaded or onSignInFailed. A valid player is stored and handed to
 * SignupActivity.navigateAfterLogin, while keyboard callbacks rearrange the button area and
 * key-activation callbacks open the membership key screen.
 */
package com.dorvinex.chessapp.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.handler.KeyBoardViewHandler;
import com.dorvinex.chessapp.helper.FirebaseSignInManager;
import com.dorvinex.chessapp.ui.AppDialog;
import com.dorvinex.chessapp.ui.LoginFragment;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.PlayerCallback;
import com.dorvinex.chessapp.util.TermsTextHelper;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.analytics.AnalyticsEvents;
import com.selmetec.chess.R;
import com.selmetec.home.KeyActivationDialog;
import com.selmetec.plusfeature.MembershipKeyActivationScreen;

public class SignupWithEmailFragment extends Fragment implements View.OnClickListener, PlayerCallback, FirebaseSignInManager.SignInErrorListener, KeyBoardViewHandler.KeyboardListener, KeyActivationDialog.ICodeSelected {

    TextView termsText;
    EditText nameText;
    EditText emailText;
    EditText passwordText;
    EditText confirmPasswordText;
    RelativeLayout signupButton;
    RelativeLayout alreadyHaveAccountLayout;
    TextView signInText;
    private ImageView backButton;
    private FirebaseAuth auth;
    private ProgressBar progressBar;
    private KeyBoardViewHandler keyboardHandler;
    private ScrollView scrollView;
    private String deeplink;
    /**
     * Null until onPlayerLoaded accepts a player with both an id and a display name; onCancelled
     * passes whatever value it holds at that moment.
     */
    private Player player;
    private boolean signupInProgress = false;

    /**
     * Both values go into the arguments bundle and either may be null: onCreate reads the deeplink
     * and onCreateView reads the email. A null or empty email leaves the field blank.
     */
    public static SignupWithEmailFragment newInstance(String emailid, String deeplink) {
        SignupWithEmailFragment signupWithEmailFragment = new SignupWithEmailFragment();
        Bundle args = new Bundle();
        args.putString("emailid", emailid);
        args.putString("deeplink", deeplink);
        signupWithEmailFragment.setArguments(args);
        return signupWithEmailFragment;
    }

    private void showTermsDialog() {
        DialogFragment dialog = new TermsDialogFragment();
        FragmentManager fm = getChildFragmentManager();
        dialog.show(fm, "dialog");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.signin_text:
                // Hands the currently typed email and the same deeplink to the login screen, so
                // switching screens keeps what the user entered.
                LoginFragment loginFragment = LoginFragment.newInstance(emailText.getText().toString(), deeplink);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, loginFragment).addToBackStack(null).commit();
                break;
            case R.id.signup_button:
                // ScrollView clamps scrollTo to its scroll range, so passing the root view's
                // bottom coordinate moves the form to its lowest reachable position.
                scrollView.scrollTo(0, getView().getBottom());
                hideKeyboard();

                Editable userEmailText = emailText.getText();
                Editable userPasswordText = passwordText.getText();
                Editable userConfirmPasswordText = confirmPasswordText.getText();

                // Checks run in a fixed order: blank fields, then email format, then password
                // match. The first failure puts an error on its field and returns before the terms
                // dialog is shown.
                if (isFormValid()) {
                    if (!isValidEmail(userEmailText)) {
                        emailText.setError(getString(R.string.email_address_badly_formatted));
                        return;
                    }
                    // Both sides are trimmed before comparing, so "abc123 " and "abc123" count as
                    // a match, although the password later sent to Firebase is not trimmed.
                    if (!userPasswordText.toString().trim().equals(userConfirmPasswordText.toString().trim())) {
                        confirmPasswordText.setError(getString(R.string.password_do_not_match));
                        return;
                    }
                    // No account is created here; creation waits for the dialog's accept button to
                    // call onActivityResult.
                    showTermsDialog();

                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null unless the fragment was built through newInstance, so this
        // line depends on that factory.
        deeplink = getArguments().getString("deeplink");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.signup_with_email, container, false);
        bindViews(view);
        // The layout's root view is a KeyBoardViewHandler, which reports keyboard show and hide
        // events to onKeyboardVisibilityChanged.
        keyboardHandler = view.findViewById(R.id.main);
        keyboardHandler.setListener(SignupWithEmailFragment.this);
        TermsTextHelper helper = new TermsTextHelper(getActivity());
        SpannableStringBuilder sb = helper.buildTermsText(getContext());
        // LinkMovementMethod is what lets the clickable spans in the terms text respond to taps.
        termsText.setMovementMethod(new LinkMovementMethod());
        termsText.setText(sb);

        final String fMailId = getArguments().getString("emailid");
        if(fMailId!=null && !fMailId.isEmpty()){
            emailText.setText(fMailId);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // signUpWithEmail uses this field, so account creation relies on onStart having run before
        // the dialog result arrives.
        auth = FirebaseAuth.getInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is sent by TermsDialogFragment once the terms are accepted
        if (requestCode == 1) {
            scrollView.scrollTo(0, getView().getBottom());
            hideKeyboard();

            Editable userEmailText = emailText.getText();
            Editable userPasswordText = passwordText.getText();
            Editable userConfirmPasswordText = confirmPasswordText.getText();

            // Fields are checked again at acceptance time because they stay editable behind the
            // dialog.
            if (isFormValid()) {
                isValidEmail(userEmailText);
                if (!userPasswordText.toString().trim().equals(userConfirmPasswordText.toString().trim())) {
                    confirmPasswordText.setError(getString(R.string.password_do_not_match));
                    return;
                }
                // The email is trimmed but the password is sent exactly as typed.
                signUpWithEmail(userEmailText.toString().trim(), userPasswordText.toString());
                // The progress bar is hidden again by the failure branch of signUpWithEmail, by
                // onPlayerLoaded, or by onSignInFailed.
                progressBar.setVisibility(View.VISIBLE);
            }
        }

    }

    private boolean isFormValid() {
        // validateNotBlank returns true for a blank field, and || stops at the first true.
        // Example: name filled and email blank gives an error on email only, and the two password
        // fields are not checked.
        return !(validateNotBlank(nameText) || validateNotBlank(emailText) || validateNotBlank(passwordText) || validateNotBlank(confirmPasswordText));
    }

    private boolean isPlayerValid(Player player) {
        // A player counts as valid only if both its id and its display name are non-null.
        return !(player.getPlayerId() == null || player.getDisplayName() == null);
    }

    private void signUpWithEmail(final String email, final String password) {
        // The listener is tied to the activity, so the Tasks API drops it when that activity
        // stops.
        auth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The profile update's own task is not awaited; sign-in starts right
                            // after it is issued.
                            auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.
                                    Builder().setDisplayName(nameText.getText().toString()).
                                    build());
                            // Sign-in is skipped if the fragment has been detached from its
                            // activity by the time creation finishes.
                            if (getActivity() != null) {
                                new FirebaseSignInManager(auth, SignupWithEmailFragment.this, SignupWithEmailFragment.this, getActivity()).signInWithEmail(email, password, getContext(), deeplink);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            // If sign up fails, display a message to the user.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                if (task.getException() instanceof FirebaseAuthWeakPasswordException) {
                                    passwordText.setError(getString(R.string.password_must_be_six_char));
                                    confirmPasswordText.setError(getString(R.string.password_must_be_six_char));
                                } else {
                                    emailText.setError(getString(R.string.email_address_badly_formatted));
                                }

                            } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                final AppDialog appDialog = AppDialog.newInstance(null, getString(R.string.alert),
                                        getString(R.string.already_used_email), R.string.btn_ok, -1, -1);
                                appDialog.show(SignupWithEmailFragment.this.getActivity().getSupportFragmentManager(), "email_already_registered");
                            }
                        }
                    }
                });
    }

    private void hideKeyboard() {
        // Nothing is hidden when no view has focus, because the focused view's window token is
        // needed to close the soft keyboard.
        final View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    private void bindViews(View v) {
        scrollView = v.findViewById(R.id.scrollview);
        termsText = v.findViewById(R.id.terms_and_condition);
        nameText = v.findViewById(R.id.name_text);
        emailText = v.findViewById(R.id.emailid_text);
        passwordText = v.findViewById(R.id.password_text);
        confirmPasswordText = v.findViewById(R.id.confrim_password_text);
        signupButton = v.findViewById(R.id.signup_button);
        alreadyHaveAccountLayout = v.findViewById(R.id.alredyhaveacclayout);
        progressBar = v.findViewById(R.id.progress_bar);
        backButton = v.findViewById(R.id.back);
        signInText = v.findViewById(R.id.signin_text);

        // These three views are the only click sources, and their ids match the cases handled in
        // onClick.
        signInText.setOnClickListener(SignupWithEmailFragment.this);
        backButton.setOnClickListener(SignupWithEmailFragment.this);
        signupButton.setOnClickListener(SignupWithEmailFragment.this);

    }

    private boolean validateNotBlank(EditText editText) {
        // Returns true when the field is blank, meaning empty or only whitespace, and marks it
        // with an error. For example, "   " trims to length 0, so it returns true.
        if (!(editText.getText().toString().trim().length() == 0)) {
            return false;
        }
        editText.setError(getString(R.string.this_field_canot_be_blank));
        return true;
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false; anything else must match the platform's email address
        // pattern.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    @Override
    public void onCancelled() {
        // Navigates with the stored player, which stays null unless onPlayerLoaded has accepted
        // one.
        SignupActivity.navigateAfterLogin(getActivity(), player, deeplink);
    }

    @Override
    public void onUseSameCode(String s) {
        final MembershipKeyActivationScreen membershipKeyActivation =
                MembershipKeyActivationScreen.Companion.newInstance(s, true);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, membershipKeyActivation).addToBackStack(null).commit();
    }

    @Override
    public void onPlayerLoaded(Player player) {
        // The "login" event with method "email" is logged on every player load, before the
        // validity check.
        logNewAnalytics("email");
        progressBar.setVisibility(View.GONE);
        // An invalid player leaves the user on this screen with the progress bar hidden.
        if (isPlayerValid(player)) {
            this.player = player;
            MyApplication myApplication = ((MyApplication) getActivity().getApplication());
            myApplication.fetchMembership(player);
            SignupActivity.navigateAfterLogin(getActivity(), player, deeplink);
        }
    }

    @Override
    public void onAddNewCode() {
        final MembershipKeyActivationScreen membershipKeyActivation =
                MembershipKeyActivationScreen.Companion.newInstance(null, true);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, membershipKeyActivation).addToBackStack(null).commit();
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {
        // While the keyboard is showing, the terms text and the sign-in row are hidden and the
        // signup button gets zero margins, anchored to the parent's bottom. When it hides, they
        // come back with 40dp, 60dp and 22dp spacing, and -1 is passed in place of
        // ALIGN_PARENT_BOTTOM.
        if (visible) {
            termsText.setVisibility(View.INVISIBLE);
            alreadyHaveAccountLayout.setVisibility(View.INVISIBLE);
            float distanceBetweenButton = 0;
            float signupBottomMargin = 0;
            float signupTopMargin = 0;
            KeyBoardViewHandler.applyKeyboardLayout(visible, signupTopMargin, distanceBetweenButton, signupBottomMargin, signupButton, R.id.alredyhaveacclayout, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ABOVE, getContext());

        } else {
            termsText.setVisibility(View.VISIBLE);
            alreadyHaveAccountLayout.setVisibility(View.VISIBLE);
            float signupTopMargin = ChessAppUtils.dpToPixels(40, getContext());
            float signupBottomMargin = ChessAppUtils.dpToPixels(60, getContext());
            float distanceBetweenButton = ChessAppUtils.dpToPixels(22, getContext());
            KeyBoardViewHandler.applyKeyboardLayout(visible, signupTopMargin, distanceBetweenButton, signupBottomMargin, signupButton, R.id.alredyhaveacclayout, -1, RelativeLayout.ABOVE, getContext());
        }
    }

    /**
     * requireContext throws if the fragment is no longer attached.
     */
    void logNewAnalytics(String method) {
        final Bundle b = new Bundle();
        b.putString("method", method);
        AnalyticsEvents.helper.logEvent("login", b, requireContext());
    }

    @Override
    public void onSignInFailed(String error) {
        progressBar.setVisibility(View.GONE);
        ChessAppUtils.logDisappointment(getContext(),"err_sign_up",error);
    }
}
