/*
 * Runs first at launch: it clears shared app state, initializes remote config, and reads whether
 * the intro has been shown. It then asks Firebase Dynamic Links for a pending link in the
 * launching intent. The success and failure listeners each call handleDeepLink, with the link
 * string or null. If the intro has not been shown, the intro fragment is shown with that link;
 * otherwise sign-up is started with it and the splash finishes.
 */
package com.dorvinex.chessapp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.signup.SignupActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;
import com.selmetec.intro.AppIntroFragment;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";
    /**
     * Read in onCreate before the link lookup starts, so the callbacks see the stored value.
     */
    private boolean introShown;

    /**
     * Shows the intro slides, passing on the deep link.
     */
    private void showBoardNotifFragment(String deeplink) {
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replace keeps at most one intro fragment in the container.
        fragmentTransaction.replace(R.id.fragment_container_board_notif, AppIntroFragment.newInstance(deeplink)).commit();
    }

    /**
     * Shows the intro if it has not been shown yet, otherwise continues to sign-up.
     */
    private void handleDeepLink(String link) {
        if (!introShown) {
            showBoardNotifFragment(link);
        } else {
            startSignupActivity(this, link);
            finish();
        }
    }

    /**
     * Starts the sign-up screen with the given deep link.
     */
    public static void startSignupActivity(Context context, String deepLink) {
        Intent intent = new Intent(context,SignupActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing SignupActivity in the task is brought back and
        // the activities above it are cleared. A null deep link is stored as a null extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("deeplink", deepLink);
        context.startActivity(intent);
    }

    void fetchDynamicLink() {
        // Listeners registered with the activity are scoped to it by the Tasks API and removed
        // when it stops.
        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<com.google.firebase.dynamiclinks.PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(com.google.firebase.dynamiclinks.PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // A null result means the intent carried no dynamic link, which is passed
                        // on as null.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            handleDeepLink(deepLink.toString());
                        } else {
                            handleDeepLink(null);
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failure is logged, and navigation still goes ahead with a null deep
                        // link.
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                        handleDeepLink(null);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChessAppUtils.clearCommonState();
        RemoteConfigHelper.initRemoteConfig(this);
        setContentView(R.layout.activity_board_notif);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPrefs.getString("playerage", null);
        // Defaults to false, so a first launch always shows the intro.
        introShown = sharedPrefs.getBoolean("isappintroshown", false);
        fetchDynamicLink();
    }
}
