/*
 * Loads a game into GameHelper and hands its headers and commented notation to the save screen
 * through the intent. It then edits the title field, presses save, and checks both the activity's
 * result and the text appended to the PGN file.
 */
package com.dorvinex.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorvinex.common.ViewIds;
import com.dorvinex.common.controller.GameHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Saving a game into a PGN file, as the analysis screen asks for it: the headers and moves of the
 * current game with the edited event are appended after the file's games.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveGameActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void appendsTheGameToThePgnFile() throws Exception {
        File pgn = tmp.newFile("mine.pgn");
        // An existing game is written first; its length is the offset where the saved game must
        // begin.
        String first = "[Event \"Old\"]\n[White \"X\"]\n[Black \"Y\"]\n[Result \"1-0\"]\n\n1. d4 d5 1-0\n\n";
        Files.write(pgn.toPath(), first.getBytes(StandardCharsets.UTF_8));
        // loadPgn comes first because the intent's pgn_headers and pgn_notation extras are read
        // back from GameHelper after this call.
        GameHelper.loadPgn("[White \"Ann\"]\n[Black \"Bob\"]\n[Result \"0-1\"]\n[ECO \"B90\"]\n\n"
                + "1. e4 c5 2. Nf3 d6 3. d4 cxd4 4. Nxd4 Nf6 5. Nc3 a6 0-1\n");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveGameActivity.class)
                .putExtra("KEY_FILE_PATH", pgn.getAbsolutePath())
                .putExtra("KEY_CURRENT_GAME_NO", -1)
                .putExtra("KEY_CURRENT_GAME_START_LINE", -1)
                .putExtra("KEY_CURRENT_GAME_MARK", -1L)
                .putExtra("pgn_headers", GameHelper.getGameHeaders())
                .putExtra("pgn_notation", GameHelper.getCommentedNotation());
        SaveGameActivity activity = Robolectric.buildActivity(SaveGameActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(ViewIds.titleEdit)).setText("Club final");
        // The title typed just before this click becomes the saved game's Event header, as the
        // check on the saved text shows.
        activity.findViewById(ViewIds.saveButton).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("status", false));
        // The returned mark equals first.length(), the character count of the old content, which
        // is also its byte count because the text is ASCII. So the mark points at the first
        // character of the appended game.
        assertEquals(first.length(), shadow.getResultIntent().getLongExtra("KEY_CURRENT_GAME_MARK", -1));
        String saved = new String(Files.readAllBytes(pgn.toPath()), StandardCharsets.UTF_8);
        // The edited title must start the appended game, directly after the old content.
        assertTrue(saved, saved.startsWith(first + "[Event \"Club final\"]\n"));
        String added = saved.substring(first.length());
        assertTrue(added, added.contains("[White \"Ann\"]\n[Black \"Bob\"]\n[Result \"0-1\"]\n"));
        assertTrue(added, added.contains("[ECO \"B90\"]"));
        // A blank line separates headers from moves, and the moves come through unchanged; the
        // result then ends the game, followed by a blank line.
        assertTrue(added, added.contains("\n\n1. e4 c5 2. Nf3 d6 3. d4 cxd4 4. Nxd4 Nf6 5. Nc3 a6 "));
        assertTrue(added, added.endsWith(" 0-1\n\n"));
    }
}
