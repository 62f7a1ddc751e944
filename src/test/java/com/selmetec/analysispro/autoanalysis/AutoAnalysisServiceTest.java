/*
 * Runs AutoAnalysisService over a short game in which White's queen takes on e5 with check and is
 * recaptured, and checks the commented move list it broadcasts. analyse installs both engine
 * parts, loads the engine list from the database into BoardController and loads the PGN. It then
 * registers a local broadcast receiver for the analysis data action and starts the service with
 * the extras eidx 0, sec 1 and withcomm true. It waits up to 400 rounds of 50 ms for the first
 * broadcast, then destroys the service and stops the engines. Both tests look at index 4, the move
 * Qxe5+.
 */
package com.selmetec.analysispro.autoanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvazo.enginelib.NativeEngineInstaller;
import com.dorvinex.chessapp.ui.boardscreen.MoveObj;
import com.dorvinex.common.controller.GameHelper;
import com.selmetec.analysispro.BoardController;
import com.selmetec.analysispro.db.EngineDatabaseHelper;
import com.selmetec.analysispro.ui.AnalysisPagerFragmentTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Auto-analysis of a game: the service runs the host engine over every position and comments the
 * moves from the comment texts; giving the queen away for a pawn is a blunder.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoAnalysisServiceTest {

    @Test
    public void marksTheQueenLossAsABlunder() throws Exception {
        List<MoveObj> moves = analyse();
        // The six half-moves are e4, e5, Qh5, Nc6, Qxe5+ and Nxe5, so index 4 is White's third
        // move, Qxe5+.
        assertEquals(6, moves.size());
        MoveObj queenMove = moves.get(4);
        assertEquals("Qxe5+", queenMove.moveText);
        assertNotNull(queenMove.comment);
        assertTrue(queenMove.comment, queenMove.comment.contains("Blunder. Better was"));
    }

    @Test
    public void theBlunderCommentShowsTheEvalChange() throws Exception {
        MoveObj queenMove = analyse().get(4);
        assertNotNull(queenMove.comment);
        // (?s) lets the final .* span line breaks. The comment has to open with two space-free
        // values joined by " -> " in parentheses, followed by "Blunder. Better was".
        assertTrue(queenMove.comment, queenMove.comment.matches("(?s)\\(\\S+ -> \\S+\\) Blunder\\. Better was .*"));
    }

    /** Analyses 1. e4 e5 2. Qh5 Nc6 3. Qxe5+ Nxe5 with comments and answers the moves broadcast. */
    private static List<MoveObj> analyse() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NativeEngineInstaller.install(context);
        NativeEngineInstaller.installNet(context);
        // BoardController.engineInfo must be loaded before the service starts, since eidx 0 is an
        // index into the engine list.
        BoardController.engineInfo = EngineDatabaseHelper.loadEngines(
                new EngineDatabaseHelper(context).getReadableDatabase());
        GameHelper.loadPgn("[White \"A\"]\n[Black \"B\"]\n\n1. e4 e5 2. Qh5 Nc6 3. Qxe5+ Nxe5 *\n");
        final List<MoveObj> moves = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Every broadcast appends all of its moves, but the wait below stops at the first
                // non-empty list.
                moves.addAll(intent.<MoveObj>getParcelableArrayListExtra("analysis_data"));
            }
        }, new IntentFilter("com.dorvinex.analysis.auto_analysis.data"));

        Intent start = new Intent(context, AutoAnalysisService.class)
                .putExtra("eidx", 0).putExtra("sec", 1).putExtra("withcomm", true);
        ServiceController<AutoAnalysisService> service =
                Robolectric.buildService(AutoAnalysisService.class, start).create().startCommand(0, 1);
        for (int i = 0; i < 400 && moves.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        service.destroy();
        // Stopping the engines here keeps them from answering into a later test.
        AnalysisPagerFragmentTest.stopEngines();
        return moves;
    }
}
