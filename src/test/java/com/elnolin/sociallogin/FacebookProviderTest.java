package com.elnolin.sociallogin;

import static org.junit.Assert.assertTrue;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.signup.SignupActivity;
import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookProviderTest {

    /** The Facebook sign-in starts the SDK's login screen, which comes back through the cancel path to the sign-in choices. */
    @Test
    public void facebookSignInComesBackToTheSignInChoices() throws IOException {
        LocalServers.start();
        FirebaseAuth.getInstance().signOut(); // nobody signed in on this phone yet
        AppHost host = new AppHost().launch().settle(1000).tap("btn_back").tap("facebook_login_button").settle(1000);
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(host.current() instanceof SignupActivity);
        assertTrue(host.find("facebook_login_button").isShown());
    }
}
