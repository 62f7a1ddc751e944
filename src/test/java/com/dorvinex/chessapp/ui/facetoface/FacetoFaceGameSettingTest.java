/*
 * A bare activity holds a Parent fragment that records each submitted game, and the face-to-face
 * sheet is shown as that fragment's child. The test enters an opponent name, chooses broadcast and
 * copies the share link. It then resolves the copied short link through Firebase Dynamic Links to
 * read the game id from its "id" query parameter. Pressing play must pass exactly that id, marked
 * as broadcast, to the parent.
 */
package com.dorvinex.chessapp.ui.facetoface;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.util.ChallengeSubmitListener;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.selmetec.chess.R;
import com.selmetec.plusfeature.MembershipGateTest;

import java.util.ArrayList;
import java.util.List;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The face-to-face game sheet of a free player: its copied share link leads to the broadcast game it then submits. */
@RunWith(RobolectricTestRunner.class)
public class FacetoFaceGameSettingTest {

    /** The screen that opens the sheet (the home screen in the app) takes the submitted game. */
    public static class Parent extends Fragment implements ChallengeSubmitListener {
        /**
         * Entries are kept in submission order, so the test can compare the whole list; a second
         * submission would make the final equality fail.
         */
        final List<String> games = new ArrayList<>();

        @Override
        public void onChallengeSubmitted(Player invitee, int color, int time, int delay, boolean rated, boolean timed,
                                         boolean undoAllowed, int skill, Integer rollFrom, Integer rollTo, boolean isCustom,
                                         String openToPlayers, List<String> intendedPlayers) {
            // For example, openToPlayers "g1" with isCustom true is recorded as "g1 broadcast";
            // with isCustom false it is recorded as plain "g1".
            games.add(openToPlayers + (isCustom ? " broadcast" : ""));
        }
    }

    @Test
    public void copiedLinkOpensTheGameThatPlayStarts() throws Exception {
        LocalServers.start();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChessAppUtils.savePlayer(activity, player("3001", "Alice"));
        MembershipGateTest.fetched(player("3001", "Alice")); // a free player
        Parent parent = new Parent();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, parent).commitNow();
        FacetoFaceGameSetting sheet = FacetoFaceGameSetting.Companion.newInstance(null);
        // showNow commits at once, so requireView works on the very next line.
        sheet.showNow(parent.getChildFragmentManager(), "f2f");

        ((EditText) sheet.requireView().findViewById(R.id.opponame)).setText("Bob");
        sheet.requireView().findViewById(R.id.broadcast).performClick();
        sheet.requireView().findViewById(R.id.copylink).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link reaches the clipboard only after it has been made, so the test polls until a
        // clip exists before reading it.
        await(clipboard::hasPrimaryClip);
        Uri shortLink = Uri.parse(clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        PendingDynamicLinkData opened = FirebaseDynamicLinks.getInstance()
                .getDynamicLink(new Intent(Intent.ACTION_VIEW, shortLink)).getResult();
        // The id carried by the resolved link is the value the submitted game must match.
        String gameId = opened.getLink().getQueryParameter("id");
        // a free player's broadcast uses last: the game is played and broadcast
        Button play = sheet.requireView().findViewById(R.id.playgame);
        // For a free player, the play button shows this label.
        assertEquals(activity.getString(R.string.lets_selmetec), play.getText().toString());
        play.performClick();
        // List.of with one element also proves there was exactly one submission.
        assertEquals(List.of(gameId + " broadcast"), parent.games);
    }
}
