/*
 * Drives GameOverFragment inside a bare AppCompatActivity under Robolectric, after a signed-in
 * player, a fetched membership and remote config are set up. The game-over screen for a four-move
 * game is committed into a FrameLayout that carries the content_main id. The test clicks the first
 * suggested question in the gptquetions list. It then polls the text under messageRecyclerView
 * until an answer starting with "About " appears, and checks that this answer reflects the
 * overview prompt and the moves.
 */
package com.selmetec.chatgpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.ui.aftergame.GameOverFragment;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.plusfeature.MembershipGateTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A coach question asked from game over, while the free player has coach uses, is answered about the game's moves. */
@RunWith(RobolectricTestRunner.class)
public class CoachQuestionTest {

    @Test
    public void questionFromGameOverIsAnsweredWithTheMoves() throws Exception {
        LocalServers.start();
        AppHost.signedIn("cq@mail.example", "cq_player");
        MembershipGateTest.fetched(new Player().setPlayerId("cq_player").setEmail("cq@mail.example"));
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit at once.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RemoteConfigHelper.initRemoteConfig(activity);
        FrameLayout content = new FrameLayout(activity);
        // The fragment is added to R.id.content_main, so the content view needs that id before the
        // commit.
        content.setId(R.id.content_main);
        activity.setContentView(content);
        GameOverPojo over = new GameOverPojo();
        over.challengeId = "cq_game";
        over.mode = 1;
        over.pgn = "1. e4 e5 2. Nf3 Nc6 *";
        over.isUserWhite = true;
        over.whitePlayer = player("cq_player");
        over.blackPlayer = player("engine");
        // commitNow runs the transaction synchronously, so the fragment's views exist before the
        // looper is idled.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.content_main, GameOverFragment.newInstance(new ArrayList<>(), over, null, null)).commitNow();

        // Idling runs posted work such as filling the question list, so child 0 exists before its
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView questions = activity.findViewById(R.id.gptquetions);
        assertEquals("Q. Please give me overview of my game", ((TextView) questions.getChildAt(0).findViewById(R.id.quetion)).getText().toString());
        questions.getChildAt(0).performClick();
        String answer = null;
        // Up to 200 rounds, each advancing the main looper 50 ms and sleeping 20 ms of real time
        // so replies from other threads can land: at most 10 s of looper time and about 4 s of
        // real time. If no answer arrives, answer stays null and assertNotNull fails.
        for (int i = 0; i < 200 && answer == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            for (String text : texts(activity.findViewById(R.id.messageRecyclerView))) {
                // Every matching text overwrites answer, so the last one in depth-first order
                // wins.
                if (text.startsWith("About ")) answer = text;
            }
        }
        assertNotNull(answer);
        // the coach stand-in answers from the prompt it was sent: the overview prompt with the four moves
        assertTrue(answer, answer.contains("summary") && answer.endsWith("the game has 4 moves, the last one Nc6."));
    }

    /**
     * Builds a LocalPlayer whose id is also used as its display name.
     */
    private static LocalPlayer player(String id) {
        LocalPlayer player = new LocalPlayer();
        player.playerId = id;
        player.displayName = id;
        return player;
    }

    /**
     * Collects the text of every TextView under view, depth first in child order; a view that is
     * neither a TextView nor a ViewGroup adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
