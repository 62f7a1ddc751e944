package com.selmetec.analysispro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvazo.enginelib.NativeEngineInstaller;
import com.dorvinex.common.controller.GameHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Analysing a position: the analysis service runs the host's engine on the current game's
 * position and the engine controller parses its output into what the screen shows (name, score,
 * best move).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisServiceTest {

    @After
    public void tearDown() {
        if (BoardController.engineControllers != null) {
            BoardController.engineControllers[0].terminate();
        }
    }

    @Test
    public void engineLinesOfAMateInOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NativeEngineInstaller.install(context);
        // White has a rook on a1 and the king on g1, and Black's king on g8 is boxed in by its own
        // pawns. Ra8 is mate, so the expected best move is a1a8 and the line is "1. Ra8#".
        GameHelper.loadPgn("[FEN \"6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1\"]\n[SetUp \"1\"]\n\n*\n");
        final List<String> shown = new ArrayList<>();
        final List<String> bestMoves = new ArrayList<>();
        Handler ui = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    shown.add(msg.arg1 + ":" + msg.obj);
                } else if (msg.what == 2) {
                    bestMoves.add((String) msg.obj);
                }
            }
        };
        // The engines are created with the handler before runEngine is called; their output
        // reaches the test only through this handler.
        BoardController.getInstance(context).createEngines(context, ui);
        AnalysisService service = Robolectric.setupService(AnalysisService.class);
        service.runEngine(0, 0, BoardController.getEngineMoves(), GameHelper.currentFen,
                GameHelper.currentGame.getCurrentPosition());
        for (int i = 0; i < 200 && !shown.contains("1:Mate in 1"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shown.toString(), shown.contains("1:Mate in 1"));
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith("0:Stockfish")));
        // Only the last best move is checked, since the engine may report earlier ones while it
        // searches.
        assertEquals("a1a8", bestMoves.get(bestMoves.size() - 1));
        assertEquals("1. Ra8#", BoardController.engineControllers[0].pvScores.get(0).trim());
    }
}
