/*
 * Tests the annotation editor on the shared current game. It loads a PGN into GameHelper and steps
 * to a move. Then it opens the editor, picks a symbol and types a comment, and checks two things:
 * the result set by back, and the PGN written from the same game.
 */
package com.dorvinex.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorvinex.common.ViewIds;
import com.dorvinex.common.controller.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Annotating a move: the editor puts the chosen symbol and the typed comment on the current move
 * of the game, which the game's PGN then carries.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationEditorActivityTest {

    @Test
    public void putsSymbolAndCommentOnTheCurrentMove() throws Exception {
        GameHelper.loadPgn("[White \"Ann\"]\n[Black \"Bob\"]\n\n1. e4 e5 2. Nf3 Nc6 *\n");
        // Three steps forward go 1. e4, 1... e5, 2. Nf3, so the editor opens on Nf3.
        for (int i = 0; i < 3; i++) {
            GameHelper.currentGame.goForward();
        }
        ActivityController<AnnotationEditorActivity> controller =
                Robolectric.buildActivity(AnnotationEditorActivity.class).setup();
        AnnotationEditorActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) activity.findViewById(ViewIds.annotationSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(ViewIds.postMoveComment)).setText("develops");
        // Back is the editor's save path: it sets RESULT_OK and writes the edits into the game.
        activity.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String pgn = GameHelper.currentGameToPgn();
        assertTrue(pgn, pgn.contains("2. Nf3 $1 {develops} 2... Nc6"));
    }
}
