/*
 * Runs friend challenges between two player ids through the app's challenge classes, with both
 * sides using one activity and LocalServers started before each test. pendingChallenges subscribes
 * ChallengeManager2 for the receiver. challengeReachingBob then sends a challenge through the type
 * 2 controller and waits until it arrives. The tests accept or decline the challenge and poll the
 * stored game-state status through FirebaseDatabase. Other test classes reuse the static player,
 * await and pendingChallenges helpers.
 */
package com.selmetec.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.chessapp.helper.ControllerFactory;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A challenge to a friend, from one player to another in the same database, through the app's challenge classes. */
@RunWith(RobolectricTestRunner.class)
public class FriendChallengeTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LocalServers.start();
        // an installed app is signed; the hash of its certificate goes into the request key
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
    }

    /**
     * Sets only the id, name, user type 1 and rating 1200; other test classes build their players
     * with it.
     */
    public static Player player(String id, String name) {
        Player p = new Player();
        p.setPlayerId(id);
        p.setDisplayName(name);
        p.setUserType(1);
        p.setElo(1200);
        return p;
    }

    /**
     * Each of up to 200 rounds moves the main looper clock forward 50 ms and sleeps 25 ms; the
     * final assert makes a timeout fail the test instead of returning quietly.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Object read(String path) throws InterruptedException {
        // The flag in slot 1 is set only when data arrives, because a missing node reads as null
        // and slot 0 alone cannot show arrival.
        Object[] value = {null, false};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        await(() -> (Boolean) value[1]);
        return value[0];
    }

    /** A player's challenge list on his phone: the pending challenges as the app's challenge listener receives them. */
    public static List<Challenge> pendingChallenges(String playerId, AppCompatActivity phone) {
        List<Challenge> pending = new ArrayList<>();
        // Stops any earlier subscription, so the singleton listens only for this player.
        ChallengeManager2.getInstance().stopListening();
        ChallengeManager2.getInstance().startListening(playerId, phone, new ChallengeListener() {
            @Override
            public void onActiveChallengesChanged(List<Challenge> challenges) {
            }

            @Override
            public void onPendingChallengesChanged(List<Challenge> challenges) {
                // Each update replaces the contents, so the returned list always holds the latest
                // pending set.
                pending.clear();
                pending.addAll(challenges);
            }
        });
        // The list fills later through the callback, so callers must wait on it.
        return pending;
    }

    /** Alice challenges her friend Bob; the challenge as Bob's challenge list receives it. */
    private Challenge challengeReachingBob(String alice, String bob) throws Exception {
        List<Challenge> pending = pendingChallenges(bob, activity);
        Challenge sent = ControllerFactory.createController(2, activity)
                .createChallenge(player(alice, "Alice"), player(bob, "Bob"), activity, 0, 10, 0, false, true, false, 1, null, null);
        await(() -> !pending.isEmpty());
        // The first pending challenge must be the one just sent, so a leftover challenge cannot
        // pass.
        assertEquals(sent.getChallengeId(), pending.get(0).getChallengeId());
        return pending.get(0);
    }

    /** Waits until the game state's status stored at path is the one given. */
    public static void awaitStatus(String path, long status) throws InterruptedException {
        await(() -> {
            try {
                // Firebase reads integer values as Long, so the expected status is boxed as Long
                // before the comparison.
                return Long.valueOf(status).equals(read(path));
            } catch (InterruptedException e) {
                // Wrapped because a BooleanSupplier cannot throw a checked exception.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void friendReceivesChallengeAndAcceptingStartsTheGameForBoth() throws Exception {
        Challenge received = challengeReachingBob("alice-c1", "bob-c1");
        assertEquals("Alice", received.getP1().getDisplayName());

        // The receiver accepts, with the activity passed in both roles.
        ChallengeManager2.getInstance().startChallenge(received, activity, activity);
        String id = received.getChallengeId();
        awaitStatus(AppConstants.challengesPath + "/" + id + "/gameState/status", 2);
        // The same status must also be copied under the challenger's active entry, showing that
        // the game started for both sides.
        assertEquals(2L, read(AppConstants.playersPath + "/alice-c1/active/" + id + "/gameState/status"));
        // Stops the singleton so this player's subscription does not carry into the next test.
        ChallengeManager2.getInstance().stopListening();
    }

    @Test
    public void decliningEndsTheChallenge() throws Exception {
        Challenge received = challengeReachingBob("alice-c2", "bob-c2");
        // The 9 passed as the answer is the status then awaited on the challenge node.
        ControllerFactory.createController(received.getChallengeType(), activity).handleChallengeInvitation(received, 9, activity);
        awaitStatus(AppConstants.challengesPath + "/" + received.getChallengeId() + "/gameState/status", 9);
        ChallengeManager2.getInstance().stopListening();
    }
}
