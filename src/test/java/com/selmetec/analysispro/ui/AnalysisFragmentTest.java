/*
 * Exercises the analysis screen on given PGNs. open starts the local servers and marks a free
 * player as fetched through MembershipGateTest. It then installs the network engine, registers
 * AnalysisService and adds the fragment to a plain activity, idling 20 rounds. The tests check the
 * header, run the engine on the last position up to "Mate in 1" and its line, check the PGN error
 * toast for a stray brace, and check the move-time spans in the notation HTML. The last test names
 * an opening through OpeningRepository without the screen.
 */
package com.selmetec.analysispro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvazo.enginelib.NativeEngineInstaller;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.analysispro.AnalysisService;
import com.selmetec.chess.R;
import com.selmetec.chessopening.OpeningRepository;
import com.selmetec.plusfeature.MembershipGateTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import galtetix.game.Game;
import localservers.LocalServers;

/**
 * Analysing a finished game: the analysis screen opens on the game, the user steps to its last
 * position and starts the engine, and the engine's score and line for that position are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisFragmentTest {

    /**
     * Each round sleeps 50 ms of real time and then drains the main looper, because the engine
     * answers from its own process in real time.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The analysis screen opened on the game, with the engine and its service in place, for a free
     * player whose free analyses the app has fetched.
     */
    private static AnalysisFragment open(String pgn) throws Exception {
        LocalServers.start();
        MembershipGateTest.fetched(new Player().setPlayerId("analysis_player").setEmail("analysis@mail.example"));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NativeEngineInstaller.installNet(activity);
        AppHost.engineServices(AnalysisService.class);
        AnalysisFragment fragment = AnalysisFragment.newInstance(pgn);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle(20);
        return fragment;
    }

    @Test
    public void showsTheEngineLineOfTheLastPosition() throws Exception {
        AnalysisFragment fragment = open(
                "[White \"Ann\"]\n[Black \"Bob\"]\n[Result \"*\"]\n\n1. e4 e5 2. Bc4 Nc6 3. Qh5 Nf6 *\n");
        View root = fragment.getView();
        // The header shows both names in upper case around the result tag.
        assertEquals("ANN  *  BOB", ((TextView) root.findViewById(R.id.headerText)).getText().toString());
        // Six clicks step through the six half-moves to the position after 3... Nf6, where Qxf7 is
        // mate.
        for (int i = 0; i < 6; i++) {
            root.findViewById(R.id.btnRight).performClick();
        }
        root.findViewById(R.id.btnGo).performClick();
        TextView score = root.findViewById(R.id.engineScore);
        // Waits up to 200 rounds, about 10 s, for the score text to reach "Mate in 1".
        for (int i = 0; i < 200 && !"Mate in 1".contentEquals(score.getText()); i++) {
            idle(1);
        }
        assertEquals("Mate in 1", score.getText().toString());
        // Two more rounds let the line view update after the score has.
        idle(2);
        // The line is numbered 4 because Qxf7# would be White's fourth move.
        assertEquals("4. Qxf7#", ((TextView) root.findViewById(R.id.tvPV)).getText().toString().trim());
        root.findViewById(R.id.btnGo).performClick();
    }

    @Test
    public void showsThePgnErrorOfAGameWithAStrayClosingBrace() throws Exception {
        // The "}" closes no comment, so loading fails and the screen shows the error_pgn toast.
        AnalysisFragment fragment = open("[White \"Ann\"]\n[Black \"Bob\"]\n[Result \"*\"]\n\n1. e4 } e5 *\n");
        assertEquals(fragment.getString(R.string.error_pgn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheMoveTimesOfTheGame() throws Exception {
        AnalysisFragment fragment = open("[White \"Ann\"]\n[Black \"Bob\"]\n[Result \"*\"]\n\n"
                + "1. e4 {[%emt 0:01:30]} e5 {[%emt 0:00:05]} 2. Nf3 {[%emt 0:02:00]} *\n");
        WebView notation = fragment.getView().findViewById(R.id.notationWebView_ref);
        // Robolectric's WebView shadow keeps the last HTML passed to loadDataWithBaseURL, which is
        // the rendered notation.
        String html = shadowOf(notation).getLastLoadDataWithBaseURL().data;
        // The emt values 0:01:30 and 0:02:00 appear as "1:30s " and "2:00s "; the 0:00:05 of e5 is
        // not checked.
        assertTrue(html, html.contains("<span class=\"clkcomment\">1:30s </span>"));
        assertTrue(html, html.contains("<span class=\"clkcomment\">2:00s </span>"));
    }

    @Test
    public void namesTheOpeningOfAGameWithNoVariation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        OpeningRepository repository = OpeningRepository.getInstance();
        repository.loadOpenings(context);
        Game game = GameHelper.loadGameFromPgn("1. e4 e5 2. Nf3 Nc6 3. Bb5 *");
        // The database match for 1. e4 e5 2. Nf3 Nc6 3. Bb5 is formatted with its code in
        // parentheses.
        assertEquals("Ruy Lopez (C60)", repository.findOpening(game, context).formatDisplay());
    }
}
