/*
 * Robolectric tests of the app's start: a signed-out launch, e-mail sign-up and sign-in, a wrong
 * password, sign-in and password reset with the network taken away, and push messages handed
 * straight to MyFCMService. setUp starts the local servers, signs out of FirebaseAuth and creates
 * an AppHost without launching it. Each test then seeds any account it needs before launching or
 * opening a screen. shownIn reads the fragment in a container so tests can tell which screen is
 * shown. One test copies System.out into a buffer to read the path of the request the server
 * printed.
 */
package com.dorvinex.chessapp.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvinex.chessapp.fcm.MyFCMService;
import com.dorvinex.chessapp.signup.SignupActivity;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;
import com.selmetec.chess.R;
import com.selmetec.home.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import localservers.LocalServers;

/** The start chain as a user goes through it, from the launcher on, through the app's own code. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
        // A fresh install: nobody is signed in on this device (the auth stand-in outlives a test).
        FirebaseAuth.getInstance().signOut();
        // The host is not launched here, so tests can seed an account with signedUpBefore before
        // the app starts.
        host = new AppHost();
    }

    /**
     * Casts the current activity to FragmentActivity, which fails if the shown activity is not
     * one; it returns null when no fragment sits in that container.
     */
    private Object shownIn(int containerId) {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(containerId);
    }

    @Test
    public void freshStartReachesSignUp() {
        // From the first screen, btn_back leads to SignupActivity.
        host.launch().tap("btn_back");
        assertTrue(host.current() instanceof SignupActivity);
        host.find("skip_login_button");
    }

    @Test
    public void emailSignUpOfNewAccountReachesHome() {
        // possitivebtn answers the dialog shown after sign-up, and the 3 s settle lets the account
        // calls finish before the activity is checked.
        host.launch().tap("btn_back").tap("skip_login_button").tap("signup_text")
                .type("name_text", "Bea").type("emailid_text", "bea@mail.example")
                .type("password_text", "secret12").type("confrim_password_text", "secret12")
                .tap("signup_button").tap("possitivebtn").settle(3000);
        assertTrue(host.current() instanceof MainActivity);
        assertTrue(shownIn(R.id.content_main) instanceof HomeFragment);
        // The player saved on the device after sign-up must carry the typed e-mail.
        assertEquals("bea@mail.example", ChessAppUtils.loadPlayer(host.app()).getEmail());
    }

    @Test
    public void signInOfAnAccountMadeBeforeGreetsItsName() {
        // The account is seeded before launch with its name, so the greeting can only take that
        // name from the existing account, since no name is typed.
        AppHost.signedUpBefore("eve@mail.example", "secret12", "Eve");
        host.launch().tap("btn_back").tap("skip_login_button")
                .type("email_id", "eve@mail.example").type("password_text", "secret12").tap("signin_button").settle(3000);
        assertEquals("Eve", ChessAppUtils.loadPlayer(host.app()).getDisplayName());
    }

    @Test
    public void anEmailSignInSavesThePlayerAsSignedInWithPassword() {
        AppHost.signedUpBefore("hal@mail.example", "secret12", "Hal");
        // what the chessmoves stand-in prints of each request it answers
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // The original stream is kept so the copy still prints and can be restored. The assert
        // below cuts the printed text down to one path segment: for example, POST
        // /api/saveNewUser/d1/password/h2 becomes password.
        PrintStream out = System.out;
        // Each byte goes to both the real output and the buffer; autoflush is on.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                served.write(b);
            }
        }, true));
        try {
            host.launch().tap("btn_back").tap("skip_login_button")
                    .type("email_id", "hal@mail.example").type("password_text", "secret12").tap("signin_button").settle(3000);
        } finally {
            // Restored in finally, so a failing sign-in does not leave later tests writing into
            // the buffer.
            System.setOut(out);
        }
        // saveNewUser/{deviceInfo}/{signInSource}/{hash}
        assertEquals("password", served.toString().replaceAll("(?s).*POST \\S*/saveNewUser/[^/]*/([^/]*)/.*", "$1"));
    }

    @Test
    public void wrongPasswordShowsErrorAndStays() {
        AppHost.signedUpBefore("cy@mail.example", "secret12", "Cy");
        // There is no settle after the tap, so the error must be on the field without waiting,
        // with the sign-up screen still shown.
        host.launch().tap("btn_back").tap("skip_login_button")
                .type("email_id", "cy@mail.example").type("password_text", "secret13").tap("signin_button");
        assertTrue(host.current() instanceof SignupActivity);
        assertEquals(host.app().getString(R.string.invalid_password), ((EditText) host.find("password_text")).getError().toString());
    }

    @Test
    public void aPasswordResetWithoutNetworkStopsItsSpinner() {
        AppHost.signedUpBefore("fay@mail.example", "secret12", "Fay");
        host.launch().tap("btn_back").tap("skip_login_button").type("email_id", "fay@mail.example").tap("forgot_password");
        // The network is removed after the reset screen is reached but before the send, so only
        // the reset request runs without it.
        shadowOf((ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.tap("send_button");
        // The progress bar in the shown fragment must be GONE, not merely INVISIBLE.
        assertEquals(View.GONE, ((Fragment) shownIn(R.id.content_main)).requireView().findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void aSignInWithoutNetworkStopsItsSpinner() {
        AppHost.signedUpBefore("gus@mail.example", "secret12", "Gus");
        host.launch().tap("btn_back").tap("skip_login_button").type("email_id", "gus@mail.example").type("password_text", "secret12");
        // Removed just before the sign-in tap, after the form is filled.
        shadowOf((ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.tap("signin_button");
        assertTrue(host.current() instanceof SignupActivity);
        assertEquals(View.GONE, ((Fragment) shownIn(R.id.content_main)).requireView().findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void storeMessageTapOpensStore() {
        // The auth user is created and a Player saved directly, without going through sign-up, so
        // the push finds a player with this id.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("dee@mail.example", "secret12");
        Player player = new Player();
        player.setPlayerId("p-dee");
        player.setDisplayName("Dee");
        ChessAppUtils.savePlayer(host.app(), player);
        // Robolectric builds and creates the service, and the test calls its handler directly, as
        // a delivered push would reach it.
        MyFCMService service = Robolectric.buildService(MyFCMService.class).create().get();
        // The payload travels as a JSON string under the data key message.
        service.onMessageReceived(new RemoteMessage.Builder("p-dee@fcm.example")
                .addData("message", "{\"type\":13,\"title\":\"Store\",\"message\":\"New board themes\"}").build());

        NotificationManager manager = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) requires that at least one notification was posted.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The notification's content PendingIntent is unwrapped to its saved Intent and opened, as
        // a tap on the notification would.
        host.open(shadowOf(shown.contentIntent).getSavedIntent());
        assertTrue(host.current() instanceof MainActivity);
        // The store screen is identified by the fragment tag store in the main container.
        assertEquals("store", ((androidx.fragment.app.Fragment) shownIn(R.id.content_main)).getTag());
    }

    @Test
    public void aCancelledGameLeavesTheGameChannelForItsNextNotifications() {
        // No account is set up here; the message reaches a service with no saved player.
        MyFCMService service = Robolectric.buildService(MyFCMService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("p-dee@fcm.example")
                .addData("message", "{\"status\":12,\"challengeId\":\"c-1\"}").build());

        NotificationManager manager = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the channel's existence under the name Game Notification is checked.
        assertNotNull(manager.getNotificationChannel("Game Notification"));
    }

    @Test
    public void aPromotionWithOneButtonIsShown() {
        MyFCMService service = Robolectric.buildService(MyFCMService.class).create().get();
        // issilent false with is_with_btn and pos_title describe a shown notification with a
        // single button.
        service.onMessageReceived(new RemoteMessage.Builder("p-dee@fcm.example")
                .addData("message", "{\"type\":3,\"issilent\":false,\"title\":\"Spring offer\",\"message\":\"Half price\","
                        + "\"is_with_btn\":true,\"pos_title\":\"Show me\"}").build());

        NotificationManager manager = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The title from the payload must become the notification's title extra.
        assertEquals("Spring offer", shown.extras.getString(Notification.EXTRA_TITLE));
    }
}
