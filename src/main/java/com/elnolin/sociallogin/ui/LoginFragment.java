/*
 * Shows the social login screen: three provider buttons, a skip button, an intro animation and a
 * logo chosen by the theme and scaled to screen width. Sign-in is delegated to a
 * SocialLoginHandler created in onCreate with this fragment as its listener. A click records the
 * provider name, shows the progress bar and starts that provider's flow. Activity results flow
 * back into the handler, and completion is reported to the hosting SocialLoginActivity. Both
 * onCreate and the click handling assume the fragment came from newInstance and sits inside a
 * SocialLoginActivity.
 */
package com.elnolin.sociallogin.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.elnolin.sociallogin.AttrIds;
import com.elnolin.sociallogin.ColorIds;
import com.elnolin.sociallogin.ResourceIds;
import com.elnolin.sociallogin.SocialLoginHandler;
import com.elnolin.sociallogin.StringIds;
import com.sonyericsson.util.ScalingUtilities;

public class LoginFragment extends Fragment implements SocialLoginHandler.LoginListener, View.OnClickListener {

    private Button googleButton;
    private Button facebookButton;
    private Button twitterButton;
    private ImageView logoView;
    private TextView titleView;
    private ProgressBar progressBar;
    private SocialLoginHandler provider;
    /**
     * Read from the arguments in onCreate. In guest mode the hint is shown and the skip button is
     * hidden.
     */
    private boolean isGuest;
    /**
     * Set only by a provider button click and read in onLoginComplete. It stays null if completion
     * arrives without a click.
     */
    private String selectedProvider;
    /**
     * Filled from the theme in onCreateView and passed unchanged to every provider start call.
     */
    private String providerHint;

    private void startIntroAnimation() {
        // The title rises from 350 px below its place, while the buttons further down drop from
        // 350 px above theirs, all over 800 ms.
        ObjectAnimator titleAnim = ObjectAnimator.ofFloat(titleView, "translationY", 350f, 0f);
        titleAnim.setDuration(800);

        ObjectAnimator socialFadeAnim = ObjectAnimator.ofFloat(logoView, "alpha", 0.5f, 1f);
        socialFadeAnim.setDuration(300);

        // The logo grows from a quarter size in 350 ms while it fades up from half opacity in 300
        // ms.
        ObjectAnimator socialLogoScaleXAanim = ObjectAnimator.ofFloat(logoView, "scaleX", 0.25f, 1f);
        ObjectAnimator socialLogoScaleYAanim = ObjectAnimator.ofFloat(logoView, "scaleY", 0.25f, 1f);
        socialLogoScaleXAanim.setDuration(350);
        socialLogoScaleYAanim.setDuration(350);

        ObjectAnimator googleTransAnim = ObjectAnimator.ofFloat(googleButton, "translationY", -350f, 0f);
        ObjectAnimator facebookTransAnim = ObjectAnimator.ofFloat(facebookButton, "translationY", -350f, 0f);
        ObjectAnimator twitterTransAnim = ObjectAnimator.ofFloat(twitterButton, "translationY", -350f, 0f);


        googleTransAnim.setDuration(800);
        facebookTransAnim.setDuration(800);
        twitterTransAnim.setDuration(800);

        AnimatorSet socialLogoAnim = new AnimatorSet();
        socialLogoAnim.play(socialLogoScaleXAanim).with(socialLogoScaleYAanim).with(socialFadeAnim);
        // playTogether adds these animators to the same set, so all seven start at once and the
        // set ends with the 800 ms ones.
        socialLogoAnim.playTogether(titleAnim, googleTransAnim, facebookTransAnim, twitterTransAnim);
        socialLogoAnim.start();
    }

    /**
     * The image is decoded to fit a square one screen-width wide, then scaled to exactly that
     * width. On a 1080 px wide screen it fits 1080×1080 and ends 1080 px wide. Returns null once
     * the fragment has no activity.
     */
    private Bitmap loadScaledBitmap(int id) {
        if (getActivity() != null) {
            DisplayMetrics d = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(d);
            int screenWidth = d.widthPixels;
            Bitmap bitmap = ScalingUtilities.scaleToWidth(ScalingUtilities.decodeResource(this.getResources(), id, screenWidth, screenWidth, ScalingUtilities.ScalingLogic.FIT), screenWidth, false);
            return bitmap;
        }
        return null;
    }

    private void showLogo(final int logoId) {
        // Posting defers the decode until the view is attached. The activity is checked again
        // inside because the fragment may detach before the runnable runs.
        logoView.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    Bitmap bitmap = loadScaledBitmap(logoId);
                    if (bitmap != null) {
                        logoView.setImageBitmap(bitmap);
                        // The fade-in animation is loaded from the resource id AttrIds.themeAttr.
                        Animation animFadein = AnimationUtils.loadAnimation(getContext(), AttrIds.themeAttr);
                        logoView.startAnimation(animFadein);
                    }
                }
            }
        });
    }

    public LoginFragment() {

    }

    /**
     * The flag is stored under "folog". onCreate reads the arguments with no null check, so the
     * fragment must be built here and not by the bare constructor.
     */
    public static LoginFragment newInstance(boolean isGuest) {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        args.putBoolean("folog", isGuest);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unlike the other listener callbacks, this one and onPasswordSignIn leave the progress bar as
     * it is.
     */
    @Override
    public void onSignedIn() {

    }

    @Override
    public void onPasswordSignIn() {
    }

    /**
     * This callback, onNoProvider and onEmailRequired only hide the progress bar and show no
     * message.
     */
    @Override
    public void onError(Exception ex) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onNoProvider() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onEmailRequired() {

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoginComplete() {
        progressBar.setVisibility(View.GONE);
        // The cast fails with ClassCastException if another activity hosts the fragment. The
        // handler receives state 1 with the activity's current loginAttempts.
        SocialLoginActivity activity = (SocialLoginActivity) getActivity();
        if (activity != null) {
            activity.handleAuthState(selectedProvider, 1, activity.loginAttempts);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result hides the progress bar here. An OK result leaves it visible
        // until a listener callback arrives.
        if (resultCode != Activity.RESULT_OK) {
            progressBar.setVisibility(View.GONE);
        }
        // provider is created in onCreate, so it exists by the time any activity result can reach
        // this fragment.
        provider.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == ResourceIds.googleButton) {
            selectedProvider = "google";
            progressBar.setVisibility(View.VISIBLE);
            provider.startGoogleLogin(null, providerHint);
        } else if (id == ResourceIds.facebookButton) {
            selectedProvider = "facebook";
            progressBar.setVisibility(View.VISIBLE);
            provider.startFacebookLogin(providerHint);
        } else if (id == ResourceIds.twitterButton) {
            selectedProvider = "twitter";
            progressBar.setVisibility(View.VISIBLE);
            provider.startTwitterLogin(providerHint);
        } else if (id == ResourceIds.skipButton) {
            // Marks silent login, so the next SocialLoginActivity.onCreate takes its silent path.
            // Success is then reported at once, without showing progress, and the activity is not
            // null-checked.
            provider.setSilentLogin(getContext());
            SocialLoginActivity activity = (SocialLoginActivity) getActivity();
            activity.onAuthSucceeded();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isGuest = getArguments().getBoolean("folog");
        // One handler per fragment instance. The hosting activity must be an AppCompatActivity for
        // this cast.
        provider = new SocialLoginHandler((AppCompatActivity) getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(StringIds.loginHint, container, false);
        titleView = (TextView) rootView.findViewById(ResourceIds.titleText);
        logoView = (ImageView) rootView.findViewById(ResourceIds.logoImage);
        googleButton = (Button) rootView.findViewById(ResourceIds.googleButton);
        facebookButton = (Button) rootView.findViewById(ResourceIds.facebookButton);
        twitterButton = (Button) rootView.findViewById(ResourceIds.twitterButton);
        Button skipButton = (Button) rootView.findViewById(ResourceIds.skipButton);
        TextView socialLoginHint = (TextView) rootView.findViewById(ResourceIds.loginHintText);
        if (isGuest) {
            socialLoginHint.setVisibility(View.VISIBLE);
        } else {
            socialLoginHint.setVisibility(View.GONE);
        }
        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);

        // INVISIBLE keeps the skip button's space in the layout, and its click listener is still
        // attached.
        if (isGuest) {
            skipButton.setVisibility(View.INVISIBLE);
        }
        skipButton.setOnClickListener(this);

        progressBar = (ProgressBar) rootView.findViewById(ResourceIds.progressBar);
        // Runs before layout, so each view jumps to its animator's start value right away.
        startIntroAnimation();
        // Values are read back by position in this array: index 0 as the logo resource id and
        // index 1 as the provider hint string. A missing attribute gives logo id 0 and a null
        // hint.
        int[] attrs = new int[]{ColorIds.colorAccent, ColorIds.colorPrimary};
        TypedArray ta = getContext().obtainStyledAttributes(attrs);
        int logoId = ta.getResourceId(0, 0);
        providerHint = ta.getString(1);
        // The TypedArray is released only after both values are copied out.
        ta.recycle();
        showLogo(logoId);
        return rootView;
    }
}
