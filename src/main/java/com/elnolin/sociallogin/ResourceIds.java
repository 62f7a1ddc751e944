package com.elnolin.sociallogin;

import com.selmetec.chess.R;

/**
 * View ids of the sign-in layouts (StringIds.loginTitle hosts the fragment, StringIds.loginHint
 * is the fragment's own layout).
 */
public final class ResourceIds {
    public final static int fragmentContainer = R.id.content_main;
    public final static int titleText = R.id.social_login_title;
    public final static int logoImage = R.id.social_login_logo;
    public final static int googleButton = R.id.google_login_button;
    public final static int facebookButton = R.id.facebook_login_button;
    public final static int twitterButton = R.id.twitter_login_button;
    public final static int skipButton = R.id.skip_login_button;
    public final static int loginHintText = R.id.social_login_hint;
    public final static int progressBar = R.id.progress_bar;
}
