/*
 * Tests friend requests between players registered on the local servers, driven either through
 * FriendRepository directly or through the app screens with AppHost. Each direct action goes
 * through act, which clears the shared results list, runs the action and waits until the recording
 * callback stores "ok" or an error message, so results.get(0) is then that action's answer. setUp
 * registers two players for every test, and tests that need more players register their own. The
 * screen tests pin a 360x640dp screen, clear the online list and match whole lines of the shown
 * text.
 */
package com.selmetec.friend;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameServerClient;
import com.dorvinex.chessmoves.model.Player;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.quatelio.selmetec.model.ErrorResponse;
import com.selmetec.chess.R;

import java.util.ArrayList;
import java.util.List;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Friend requests between two players through FriendRepository, the game server stand-in and the friends records. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    /**
     * JUnit builds a new instance for each test, so these players, the results list and its
     * callback start fresh in each.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Player alice = player("2001", "Alice");
    private final Player bob = player("2002", "Bob");
    private final List<Object> results = new ArrayList<>();
    private final FriendCallback callback = recording(results);

    /** A friend action's callback that records its answer: "ok", or the error's message. */
    static FriendCallback recording(List<Object> results) {
        return new FriendCallback() {
            @Override
            public void onFriendsLoaded(List<Friend> friends) {
            }

            @Override
            public void onRequestAccepted() {
                results.add("ok");
            }

            @Override
            public void onError(ErrorResponse error) {
                results.add(error.getMessage());
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
        for (Player p : new Player[]{alice, bob}) {
            GameServerClient.createApiClient().saveNewUser("device", "email", "hash", p).execute();
        }
    }

    private void act(Runnable action) throws InterruptedException {
        // Cleared first, so an earlier action's answer can neither end the wait nor be read as
        // this action's result.
        results.clear();
        action.run();
        await(() -> !results.isEmpty());
    }

    @Test
    public void requestShowsAsPendingAndAcceptingMakesBothFriends() throws Exception {
        // Bob is saved as the app's player, so the presenter follows Bob's incoming requests.
        ChessAppUtils.savePlayer(context, bob);
        PendingFriendsPresenter presenter = new PendingFriendsPresenter();
        List<FriendItem> pending = new ArrayList<>();
        presenter.attach(new PendingFriendsPresenter.PendingFriendsView() {
            @Override
            public void updatePendingCount(int count) {
            }

            @Override
            public void showPendingList(List<FriendItem> friendItems) {
                // Each call replaces the whole list, so pending mirrors the latest list shown.
                pending.clear();
                pending.addAll(friendItems);
            }

            @Override
            public void showEmptyState() {
                // The empty state stands for no pending requests, and the wait after accepting
                // relies on it.
                pending.clear();
            }
        }, context);
        presenter.startUpdates();

        // Alice asks Bob, and Bob's pending list must then show the request as coming from Alice.
        act(() -> FriendRepository.getInstance().addFriend(alice.getPlayerId(), bob.getPlayerId(), "Bob", callback, context));
        assertEquals("ok", results.get(0));
        await(() -> pending.size() == 1);
        assertEquals("Alice", pending.get(0).getDisplayName());

        act(() -> FriendRepository.getInstance().acceptRequest(bob.getPlayerId(), alice.getPlayerId(), "Alice", callback, context));
        // Once Bob accepts, the request leaves his pending list.
        await(pending::isEmpty);
        // Detached before the friends listener starts, so later presenter updates no longer change
        // pending.
        presenter.detach();
        List<Friend> alices = new ArrayList<>();
        FriendRepository.getInstance().listenFriends(alice.getPlayerId(), new FriendCallback() {
            @Override
            public void onFriendsLoaded(List<Friend> friends) {
                alices.addAll(friends);
            }

            @Override
            public void onRequestAccepted() {
            }

            @Override
            public void onError(ErrorResponse error) {
            }
        });
        await(() -> !alices.isEmpty());
        // getFriendStatus returns an int, so it is compared with the enum constant's ordinal.
        assertEquals(FriendStatus.ACCEPTED.ordinal(), alices.get(0).getFriendStatus());
        assertEquals("Bob", alices.get(0).getPlayer().getDisplayName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void myFriendsOpenedAgainListsTheAcceptedFriend() throws Exception {
        // no player's app is online: the online list is empty
        FirebaseDatabase.getInstance().getReference("online").removeValue();
        Player ann = player("2005", "Ann");
        Player ben = player("2006", "Ben");
        for (Player p : new Player[]{ann, ben}) {
            GameServerClient.createApiClient().saveNewUser("device", "email", "hash", p).execute();
        }
        AppHost.signedIn("ann@mail.example", ann.getPlayerId());
        ChessAppUtils.savePlayer(context, ann);
        AppHost host = new AppHost().open(new Intent(context, MainActivity.class));
        // Ann goes from her profile to her friends, opens the pending request and accepts it,
        // settling after each tap.
        host.friend(ben, "request").tap("bottomprofile").settle(2000).tap("friendsbtn").settle(2000)
                .tap("Pending request").settle(2000).tap("acceptbtn").settle(3000);
        // The friends screen is left and opened again, so the list checked below is the one loaded
        // on reopening.
        host.back().settle(2000).tap("friendsbtn").settle(3000);
        // Matching "\nBen\n" requires a whole line reading Ben, not text that merely contains the
        // name.
        assertTrue(host.screenText(), host.screenText().contains("\nBen\n"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void enterInTheSearchBoxFiltersMyFriends() throws Exception {
        FirebaseDatabase.getInstance().getReference("online").removeValue();
        Player ida = player("2007", "Ida");
        // Fay and Gus each send Ida a request that Ida accepts, so Ida ends with two friends; Ida
        // herself is only registered.
        for (Player p : new Player[]{ida, player("2008", "Fay"), player("2009", "Gus")}) {
            GameServerClient.createApiClient().saveNewUser("device", "email", "hash", p).execute();
            if (p == ida) continue;
            act(() -> FriendRepository.getInstance().addFriend(p.getPlayerId(), ida.getPlayerId(), "Ida", callback, context));
            act(() -> FriendRepository.getInstance().acceptRequest(ida.getPlayerId(), p.getPlayerId(), p.getDisplayName(), callback, context));
        }
        AppHost.signedIn("ida@mail.example", ida.getPlayerId());
        ChessAppUtils.savePlayer(context, ida);
        AppHost host = new AppHost().open(new Intent(context, MainActivity.class));
        // Gus is typed into the search box, and the box is touched on screen before the Enter key
        // below is sent to the current activity.
        host.tap("bottomprofile").settle(2000).tap("friendsbtn").settle(3000).tap("searchicon").type("friend_name", "Gus").touchOnScreen("friend_name");
        host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        String screen = host.settle(2000).screenText();
        // Sign-out comes before the assertion, so the Firebase session ends even when the
        // assertion fails.
        FirebaseAuth.getInstance().signOut();
        // Only Gus may remain: a line reading Gus is present and no line reads Fay.
        assertTrue(screen, screen.contains("\nGus\n") && !screen.contains("\nFay\n"));
    }

    @Test
    public void requestToAPlayerWhoBlockedTheSenderIsRefused() throws Exception {
        // the chat's block: the friendship goes (code 6, the server's blockUser) before the block list call
        act(() -> FriendRepository.getInstance().removeFriend("2004", "2003", "Carol", callback, context));
        act(() -> FriendRepository.getInstance().addFriend("2003", "2004", "Dave", callback, context));
        // The error message must equal the app's add_friend_err_opp_blocked string.
        assertEquals(context.getString(R.string.add_friend_err_opp_blocked), results.get(0));
    }
}
