package com.dorvinex.chessapp.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.dorvinex.chessapp.ui.LoginFragment;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.elnolin.sociallogin.ui.SocialLoginActivity;
import com.selmetec.chess.R;

/**
 * Sign-in host. After the social sign-in step (or its skip) a player saved on this device goes
 * straight to MainActivity; otherwise the email sign-in screen opens in content_main. "deeplink"
 * is passed on to every screen opened from here.
 */
public class SignupActivity extends SocialLoginActivity {
    private static final String TAG = "SignupActivity";
    private String deepLink;

    /**
     * Opens the sign-in flow. "flog" asks for the social sign-in screen even after a skip.
     */
    public static void launch(FragmentActivity activity, boolean forceLogin, String deepLink) {
        Intent intent = new Intent(activity, SignupActivity.class);
        intent.putExtra("flog", forceLogin);
        intent.putExtra("deeplink", deepLink);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void launch(Activity activity, Player player, String deepLink) {
        navigateAfterLogin(activity, player, deepLink);
    }

    public static void start(Activity activity, Player player, String deepLink) {
        navigateAfterLogin(activity, player, deepLink);
    }

    /**
     * Opens the home screen for a signed-in player. Without one the sign-in flow starts again.
     */
    public static void navigateAfterLogin(Activity activity, Player player, String deepLink) {
        if (activity == null) {
            return;
        }
        Intent intent;
        if (player != null && player.getPlayerId() != null) {
            intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent = new Intent(activity, SignupActivity.class);
        }
        intent.putExtra("deeplink", deepLink);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        deepLink = getIntent().getStringExtra("deeplink");
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        super.onCreate(savedInstanceState);
    }

    /**
     * State 1 is a finished social sign-in, state 2 a returning signed-in account.
     */
    @Override
    public void handleAuthState(String authType, int newState, int attempt) {
        onAuthSucceeded();
    }

    @Override
    public void onAuthSucceeded() {
        Player player = ChessAppUtils.loadPlayer(this);
        if (player != null) {
            navigateAfterLogin(this, player, deepLink);
            return;
        }
        if (findViewById(R.id.content_main) == null) {
            setContentView(R.layout.activity_signup);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, LoginFragment.newInstance(null, deepLink))
                .commit();
    }
}
