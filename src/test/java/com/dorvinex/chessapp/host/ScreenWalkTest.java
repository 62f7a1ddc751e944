/*
 * A single Robolectric walk with native graphics on a 360 x 740 dp phone. With nobody signed in,
 * it launches the app and signs up through the form. It asserts that MainActivity is reached, then
 * visits messages, profile and its edit screen, notifications, board connect, the plus tab and an
 * engine game, going back between them. Every control is reached through touchOnScreen, not tap,
 * so the walk fails on the first control that cannot be touched where it is drawn.
 */
package com.dorvinex.chessapp.host;

import static org.junit.Assert.assertTrue;

import com.dorvinex.chessapp.ui.MainActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import localservers.LocalServers;

/**
 * The ways in from the first screen, by touch on a phone of 360 x 740 dp: each control the walk touches has a size,
 * lies on the screen (once scrolled to) and takes the finger.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", shadows = {PhoneServices.Services.class, PhoneServices.Jobs.class})
public class ScreenWalkTest {

    @Test
    public void theWaysInFromTheStartTakeTheTouch() throws Exception {
        // The servers must be up and the auth signed out before launch, so the app starts at its
        // first-run screens.
        LocalServers.start();
        FirebaseAuth.getInstance().signOut();
        AppHost host = new AppHost().launch();
        // btn_next and btn_back lead off the intro screens to sign-in; each field is touched
        // before it is typed into, as a finger would focus it.
        host.touchOnScreen("btn_next").touchOnScreen("btn_back").touchOnScreen("skip_login_button").touchOnScreen("signup_text")
                .touchOnScreen("name_text").type("name_text", "Ann").touchOnScreen("emailid_text").type("emailid_text", "ann@mail.example")
                .touchOnScreen("password_text").type("password_text", "secret12")
                .touchOnScreen("confrim_password_text").type("confrim_password_text", "secret12")
                .touchOnScreen("signup_button").touchOnScreen("possitivebtn").settle(3000);
        // The rest of the walk starts from MainActivity's bottom bar, so sign-up has to land there
        // first.
        assertTrue(host.current() instanceof MainActivity);
        // touchOnScreen("back") touches a view whose id is back, while back() is the host's own
        // back step, used after connectbutton and bottomplus.
        host.touchOnScreen("bottommessage").touchOnScreen("back")
                .touchOnScreen("bottomprofile").touchOnScreen("edit").touchOnScreen("back").touchOnScreen("back")
                .touchOnScreen("notificationlist").touchOnScreen("back")
                .touchOnScreen("connectbutton").back()
                .touchOnScreen("bottomplus").back()
                .touchOnScreen("playwithai").touchOnScreen("sqfaibot").touchOnScreen("select_white").touchOnScreen("manualradio")
                .touchOnScreen("playgame").settle(2000).touchOnScreen("powerbtn");
    }
}
