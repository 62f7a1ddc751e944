package com.selmetec.home;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.challenge.ChallengeManager2;

import localservers.LocalServers;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notifications list (the bell on home) after a friend's request and challenge. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListScreenTest {

    @After
    public void tearDown() {
        ChallengeManager2.getInstance().stopListening();
    }

    @Test
    public void friendsRequestAndChallengeShowWithTimeTitleAndDescription() throws Exception {
        LocalServers.start();
        // players of their own: the challenge stays pending on the stand-in server for the tests after this one
        Player max = AppHost.friendSignedUp("Max");
        Player mia = AppHost.friendSignedUp("Mia");
        AppHost.signedIn("mia@mail.example", mia.getPlayerId());
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), mia);
        AppHost host = new AppHost().open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        host.friend(max, "request").friend(max, "challenge").settle(1000).tap("notificationlist").settle(3000);
        // each row: its title, the time it was made, its description
        assertTrue(host.screenText(), host.screenText().matches("(?s).*\nFriend request\n[^\n]+\nMax sent you a friend request\n"
                + "Challenge\n[^\n]+\nMax challenged you\n.*"));
    }
}
