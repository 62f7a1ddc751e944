/*
 * Abstract base for the login entry screen. At launch it takes one of three paths: report an
 * existing non-anonymous user, count and perform a silent login, or show LoginFragment under the
 * tag "sociallogin". Subclasses decide what each outcome means through handleAuthState and
 * onAuthSucceeded. Activity results go to the tagged fragment before the superclass sees them.
 */
package com.elnolin.sociallogin.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseUser;
import com.elnolin.sociallogin.ResourceIds;
import com.elnolin.sociallogin.SocialLoginHandler;
import com.elnolin.sociallogin.StringIds;

public abstract class SocialLoginActivity extends AppCompatActivity {

    /**
     * onCreate takes its first branch only when this field is non-null at that point.
     */
    protected FirebaseUser currentUser;
    protected int loginAttempts;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The lookup uses the tag added in showLoginFragment, so this relies on the login fragment
        // having been added.
        getSupportFragmentManager().findFragmentByTag("sociallogin").onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public abstract void handleAuthState(String authType, int newState, int attempt);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The guest flag comes from the "flog" extra and defaults to false.
        boolean isGuest = intent.getBooleanExtra("flog", false);
        boolean isSilentLogin = SocialLoginHandler.isSilentLogin(SocialLoginActivity.this);

        // An existing user that fails the isAnonymous check skips both the silent path and the login
        // screen, and is reported as state 2 with attempt 0.
        if (currentUser != null && !(currentUser.isAnonymous())) {
            handleAuthState(null, 2, 0);
        } else if (isSilentLogin && !isGuest) {
            SharedPreferences mysPrefs = PreferenceManager.getDefaultSharedPreferences(SocialLoginActivity.this);
            // The count is loaded before onAuthSucceeded runs and incremented only after it. A
            // stored 3 is seen as 3 during the call, and 4 is saved afterwards. apply writes
            // asynchronously.
            loginAttempts = mysPrefs.getInt("siskcont", 0);
            this.onAuthSucceeded();
            loginAttempts++;
            SharedPreferences.Editor mysEditor = mysPrefs.edit();
            mysEditor.putInt("siskcont", loginAttempts);
            mysEditor.apply();
        } else {
            showLoginFragment(isGuest);
        }
    }

    private void showLoginFragment(boolean isGuest) {
        // The fragment goes into fragmentContainer under the same tag that onActivityResult looks
        // up.
        setContentView(StringIds.loginTitle);
        LoginFragment loginFragment = LoginFragment.newInstance(isGuest);
        getSupportFragmentManager()
                .beginTransaction()
                .add(ResourceIds.fragmentContainer, loginFragment, "sociallogin")
                .commit();
    }

    public abstract void onAuthSucceeded();
}
