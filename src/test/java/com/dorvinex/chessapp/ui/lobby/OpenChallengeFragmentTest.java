/*
 * Drives the lobby screen in real MainActivity instances against the local servers. Several
 * activities run in one process and share the database and the ChallengeManager2 singleton. For
 * that reason, every test first stops that singleton's listening and clears its active-challenge
 * flag, and every test clears the flag again at the end. Challenges are made by tapping through
 * the settings dialog. Results are checked either in the lobby lists or straight in the database
 * through challengeOf, whose holder array is filled by a listener and polled with await.
 */
package com.dorvinex.chessapp.ui.lobby;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.ui.GameStartFragment;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chess.R;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The lobby: an open challenge made on one phone shows in another player's lobby, and his accept
 * starts the game; one no one takes gets the game server's engine, an Elo-limited engine game.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenChallengeFragmentTest {

    /**
     * Saves the player as the app's current player before the activity is built. It then puts a
     * fresh lobby into content_main with commitNow, so the lobby's view exists when this returns.
     * Each call builds its own activity, so two calls act as two phones.
     */
    private OpenChallengeFragment lobby(Player player) {
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), player);
        AppCompatActivity phone = Robolectric.buildActivity(MainActivity.class).setup().get();
        OpenChallengeFragment lobby = new OpenChallengeFragment();
        phone.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, lobby).commitNow();
        return lobby;
    }

    /** The player's lobby with his own open challenge made there. */
    private OpenChallengeFragment challengeMade(Player player) throws Exception {
        // The reset has to come before the lobby opens, since listening or a set flag left by an
        // earlier test in the same process would still be in effect.
        LocalServers.start();
        new AppHost();
        ChallengeManager2.getInstance().stopListening();
        ChallengeManager2.getInstance().setActiveChallengeFlag(false);
        return challengeMadeIn(lobby(player));
    }

    /** The player makes an open challenge in his lobby, with the settings as they come. */
    private OpenChallengeFragment challengeMadeIn(OpenChallengeFragment lobby) throws Exception {
        lobby.requireView().findViewById(R.id.subcreateChallengeBtn).performClick();
        // Idling lets the settings dialog fragment, added under the tag "dialog" in the lobby's
        // child fragment manager, be shown before its send button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment settings = (DialogFragment) lobby.getChildFragmentManager().findFragmentByTag("dialog");
        settings.requireDialog().findViewById(R.id.send_challenge).performClick();
        RecyclerView own = lobby.requireView().findViewById(R.id.selfopenchallengeview);
        // Returns only once the player's own list holds exactly one challenge, so callers start
        // with the challenge already stored.
        await(() -> own.getAdapter() != null && own.getAdapter().getItemCount() == 1);
        return lobby;
    }

    @Test
    public void untakenOpenChallengeOpensTheEloLimitedEngineGame() throws Exception {
        OpenChallengeFragment lobby = challengeMade(player("9403", "Cara"));
        Thread.sleep(10000); // no one takes it: the game server seats its engine
        // The screen switch arrives asynchronously, so it is awaited; the fragment's "gp" argument
        // carries the GamePlay whose mode is checked.
        await(() -> lobby.requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof GameStartFragment);
        GamePlay game = lobby.requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_main).requireArguments().getParcelable("gp");
        assertEquals(14, game.mode);
        // Cleared so the next test in this process does not start with the flag set.
        ChallengeManager2.getInstance().setActiveChallengeFlag(false);
    }

    @Test
    public void lobbyLeftAndOpenedAgainShowsChallengesMadeSince() throws Exception {
        LocalServers.start();
        new AppHost();
        ChallengeManager2.getInstance().stopListening();
        ChallengeManager2.getInstance().setActiveChallengeFlag(false);
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), player("9405", "Dora"));
        ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        OpenChallengeFragment doras = new OpenChallengeFragment();
        phone.get().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, doras).commitNow();
        // she switches to another app and back to the lobby
        phone.pause().stop().restart().start().resume();

        // Emil's lobby is a second activity. The challenge he makes there must still reach Dora's
        // lobby, which was opened and cycled through pause and resume before that challenge
        // existed.
        OpenChallengeFragment emils = challengeMadeIn(lobby(player("9406", "Emil")));
        RecyclerView open = doras.requireView().findViewById(R.id.recyclerview);
        await(() -> open.getAdapter() != null && open.getAdapter().getItemCount() == 1);
        // Emil takes his challenge back, and it leaves her lobby too
        RecyclerView own = emils.requireView().findViewById(R.id.selfopenchallengeview);
        await(() -> own.findViewHolderForAdapterPosition(0) != null);
        own.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        // Dora's open list is expected to become hidden once the deleted challenge is gone, not
        // just to show zero rows.
        await(() -> open.getVisibility() == View.GONE);
        ChallengeManager2.getInstance().setActiveChallengeFlag(false);
    }

    @Test
    public void openChallengeIsAcceptedFromAnotherPlayersLobby() throws Exception {
        challengeMade(player("9401", "Alice"));

        OpenChallengeFragment bobs = lobby(player("9402", "Bob"));
        RecyclerView open = bobs.requireView().findViewById(R.id.recyclerview);
        // Both a count of one and a bound view holder are needed, because the accept button lives
        // in the row's view.
        await(() -> open.getAdapter() != null && open.getAdapter().getItemCount() == 1 && open.findViewHolderForAdapterPosition(0) != null);
        open.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.acceptbtn).performClick();

        // Watches the challenges path for the challenge whose first player is 9401; the array
        // fills as the database changes, so the await below sees status 2 once the accept has been
        // written.
        Challenge[] game = challengeOf(AppConstants.challengesPath, "9401");
        await(() -> game[0] != null && game[0].getGameState().getStatus() == 2);
        assertEquals("Bob", game[0].getP2().getDisplayName());
        ChallengeManager2.getInstance().setActiveChallengeFlag(false);
    }

    /** Custom minutes make a per-game clock of that length, also with the per-move tab chosen. */
    @Test
    public void customMinutesMakeAPerGameClock() throws Exception {
        LocalServers.start();
        new AppHost();
        ChallengeManager2.getInstance().stopListening();
        ChallengeManager2.getInstance().setActiveChallengeFlag(false);
        OpenChallengeFragment lobby = lobby(player("9404", "Dana"));
        lobby.requireView().findViewById(R.id.subcreateChallengeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog settings = ((DialogFragment) lobby.getChildFragmentManager().findFragmentByTag("dialog")).requireDialog();
        // The per-move tab is chosen, then the custom row with 10 typed in; the asserts expect
        // clock type 0 and a base time of 10 × 60,000 = 600,000 ms.
        settings.findViewById(R.id.permove_button).performClick();
        settings.findViewById(R.id.customrow).performClick();
        ((EditText) settings.findViewById(R.id.custommin)).setText("10");
        settings.findViewById(R.id.send_challenge).performClick();

        // Reads from the "lobby" path rather than the challenges path, where this test expects the
        // new open challenge to be stored.
        Challenge[] made = challengeOf("lobby", "9404");
        await(() -> made[0] != null);
        assertEquals(0, made[0].getClock().getClockType().intValue());
        assertEquals(600000L, made[0].getClock().getBasetime().longValue());
        ChallengeManager2.getInstance().setActiveChallengeFlag(false);
    }

    /** Holds, once the database has it, the challenge under path whose first player is playerId. */
    private static Challenge[] challengeOf(String path, String playerId) {
        // A one-element array lets the anonymous listener hand back a result, since it can capture
        // only effectively final locals. The listener is never removed, so found[0] follows later
        // changes and callers poll it.
        Challenge[] found = {null};
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Every child is checked on each change; when several match, the last one checked
                // is kept.
                for (DataSnapshot child : snapshot.getChildren()) {
                    Challenge c = child.getValue(Challenge.class);
                    if (c.getP1().getPlayerId().equals(playerId)) found[0] = c;
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return found;
    }
}
