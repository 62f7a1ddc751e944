/*
 * Both tests share one helper that starts the local servers, signs Ria and Rex up there, signs Ria
 * in and opens the main activity on her home screen. From the messages tab the helper then opens
 * the friend search and types "Rex". One test checks the result of that search; the other types a
 * second name into the same field and checks that the list changes.
 */
package com.dorvinex.chessapp.ui.conversation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A player without friends searches for another by name: the player found, and no "not found" beside him. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FriendSearchFragmentTest {

    @Test
    public void searchFindsThePlayerByName() throws Exception {
        AppHost host = searchAsRiaForRex();
        // The check needs the lines "Rex" and "rex" next to each other in the screen text, so
        // "Rex" appearing alone elsewhere on screen does not pass it.
        assertTrue(host.screenText(), host.screenText().contains("Rex\nrex"));
        assertFalse(host.screenText(), host.screenText().contains("No player found"));
    }

    @Test
    public void aNameNobodyHasSaysNoPlayerFound() throws Exception {
        // Typing into the same search field replaces "Rex" with "Zed". Zed was never signed up, so
        // the search has no player to return.
        AppHost host = searchAsRiaForRex().type("search_src_text", "Zed").settle(3000);
        assertTrue(host.screenText(), host.screenText().contains("No player found"));
        // the earlier search's player is no longer listed
        assertFalse(host.screenText(), host.screenText().contains("Rex\nrex"));
    }

    /** Ria, without friends, opens the friend search from her messages and types Rex. */
    private static AppHost searchAsRiaForRex() throws Exception {
        // The servers must be running before the sign-ups, because both players are created there.
        LocalServers.start();
        Player ria = AppHost.friendSignedUp("Ria");
        AppHost.friendSignedUp("Rex");
        // Ria is signed in and her player is saved locally before the activity opens, so she is
        // the player on the home screen it shows.
        AppHost.signedIn("ria@mail.example", ria.getPlayerId());
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), ria);
        AppHost host = new AppHost().open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        // Each settle lets the screen load before the next tap. The last one waits three seconds
        // for the search result to arrive.
        host.tap("bottommessage").settle(2000).tap("addfirstnewuser").settle(2000).tap("friend_name")
                .type("search_src_text", "Rex").settle(3000);
        return host;
    }
}
