/*
 * Drives the games browser against small PGN files written into a temporary folder. The game
 * helpers build the file text, browse opens the screen on it, and await polls the adapter until
 * its count reaches the expected value, since games arrive after setup returns. The tests cover
 * plain listing, the search field, a stored position filter combined with search words, loading
 * that finishes after the screen was paused and resumed, and the action bar's open-file item.
 * actionBar finds the toolbar by walking the decor view, so menu items are performed on the
 * toolbar's own menu.
 */
package com.dorvinex.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.dorvinex.common.ViewIds;
import com.dorvinex.common.pgn.GameListObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Browsing a PGN database: the games browser lists the games of the file it is given and the
 * search field keeps those of the player typed in.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesBrowserActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Uses a fixed opening, 1. e4 e5 2. Nf3 Nc6, that the position-filter test relies on.
     */
    private static String game(String white, String black, String result) {
        return game(white, black, result, "1. e4 e5 2. Nf3 Nc6");
    }

    /**
     * The result is written both as a header and after the moves, as PGN's termination marker; the
     * trailing blank line keeps concatenated games apart.
     */
    private static String game(String white, String black, String result, String moves) {
        return "[Event \"Club\"]\n[White \"" + white + "\"]\n[Black \"" + black + "\"]\n[Result \""
                + result + "\"]\n\n" + moves + " " + result + "\n\n";
    }

    /**
     * Polls at most 200 times, 25 ms apart (about 5 s), and idles the main looper each round so
     * results posted from the background load get delivered. On timeout it returns quietly and
     * leaves the following assertEquals to report the failure.
     */
    private static void await(IntSupplier count, int expected) throws InterruptedException {
        for (int i = 0; i < 200 && count.getAsInt() != expected; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the games browser on the file, with the storage permission granted. */
    private static GamesBrowserActivity browse(File pgn) {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted on the application's shadow before the activity is built, so
        // it is already in place when setup runs the creation callbacks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, GamesBrowserActivity.class)
                .putExtra("reset", true).putExtra("KEY_FILE_PATH", pgn.getAbsolutePath());
        // setup() runs create, start, resume and makes the activity visible, so its views and
        // toolbar exist when the test reads them.
        return Robolectric.buildActivity(GamesBrowserActivity.class, intent).setup().get();
    }

    @Test
    public void filtersTheGamesOfAPlayer() throws Exception {
        File pgn = tmp.newFile("club.pgn");
        Files.write(pgn.toPath(), (game("Tal, Mikhail", "Smyslov, Vassily", "1-0")
                + game("Botvinnik, Mikhail", "Petrosian, Tigran", "1/2-1/2")
                + game("Smyslov, Vassily", "Botvinnik, Mikhail", "0-1")
                + game("Petrosian, Tigran", "Tal, Mikhail", "1-0")).getBytes());
        GamesBrowserActivity activity = browse(pgn);
        // All four written games should be listed once loading finishes.
        await(() -> activity.adapter.getItemCount(), 4);
        assertEquals(4, activity.adapter.getItemCount());

        // The search panel is opened by performing the toolbar menu's search item, and it must be
        // visible before text is typed.
        actionBar(activity.getWindow().getDecorView()).getMenu().performIdentifierAction(ViewIds.action_search, 0);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.search_panel).getVisibility());
        ((EditText) activity.findViewById(ViewIds.search_text)).setText("botvinnik");
        // The lower-case name appears, capitalised, as White in one game and as Black in another,
        // so a count of 2 out of 4 shows that the match ignores case and looks at both sides.
        await(() -> activity.adapter.getItemCount(), 2);
        assertEquals(2, activity.adapter.getItemCount());
        for (Object item : activity.adapter.currentList()) {
            GameListObject game = (GameListObject) item;
            // The message names both players, so a wrongly kept game shows up in the failure.
            assertEquals(game.white + " - " + game.black, true,
                    (game.white + game.black).contains("Botvinnik"));
        }
    }

    @Test
    public void listsEveryGameOfAFileWithAStrayClosingBrace() throws Exception {
        File pgn = tmp.newFile("brace.pgn");
        // The first game's moves hold a lone '}' with no opening brace; the second game must still
        // be read as an entry of its own.
        Files.write(pgn.toPath(), (game("Tal, Mikhail", "Smyslov, Vassily", "1-0", "1. e4 e5 } 2. Nf3 Nc6")
                + game("Botvinnik, Mikhail", "Petrosian, Tigran", "1/2-1/2")).getBytes());
        GamesBrowserActivity activity = browse(pgn);
        // Index 1 must be the second written game, which also checks that file order is kept.
        await(() -> activity.adapter.currentList().size(), 2);
        assertEquals(2, activity.adapter.currentList().size());
        assertEquals("Botvinnik, Mikhail", ((GameListObject) activity.adapter.currentList().get(1)).white);
    }

    @Test
    public void keepsTheGamesOfThePositionThatMatchEveryWord() throws Exception {
        File pgn = tmp.newFile("open.pgn");
        // Only this game opens with 1. d4, so it never reaches the filter position after 1. e4 e5
        // 2. Nf3; the three games using the default opening pass through it.
        Files.write(pgn.toPath(), (game("Smyslov, Vassily", "Petrosian, Tigran", "1/2-1/2", "1. d4 d5 2. c4 e6")
                + game("Tal, Mikhail", "Smyslov, Vassily", "1-0")
                + game("Botvinnik, Mikhail", "Tal, Mikhail", "0-1")
                + game("Tal, Mikhail", "Petrosian, Tigran", "1-0")).getBytes());
        Application app = RuntimeEnvironment.getApplication();
        // the position after 1. e4 e5 2. Nf3, set as the browser's position filter
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("searchfen",
                "rnbqkbnr/pppp1ppp/8/4p3/4P3/5N2/PPPP1PPP/RNBQKB1R b KQkq - 1 2").commit();
        GamesBrowserActivity activity = browse(pgn);
        // The stored position filter is read at startup, leaving 3 of the 4 games.
        await(() -> activity.adapter.getItemCount(), 3);
        assertEquals(3, activity.adapter.getItemCount());

        ((EditText) activity.findViewById(ViewIds.search_text)).setText("tal 1-0");
        // Every typed word must match: of the three games, two have the named player winning as
        // White with 1-0, while the one they win as Black ends 0-1 and drops out.
        await(() -> activity.adapter.getItemCount(), 2);
        // Reaching the count is not taken as the end: the test also waits for the adapter's
        // filtering flag to read false, then idles once more so work posted at the end of
        // filtering has run.
        await(() -> activity.adapter.filtering ? 1 : 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.adapter.getItemCount());
        for (Object item : activity.adapter.currentList()) {
            GameListObject game = (GameListObject) item;
            // Each kept game must have the named player as White and a result of exactly 1-0.
            assertEquals(game.white + " - " + game.black + " " + game.result, true,
                    game.white.startsWith("Tal") && "1-0".equals(game.result));
        }
    }

    @Test
    public void listsTheGamesWhenTheUserComesBackWhileTheFileWasStillOpening() throws Exception {
        File pgn = tmp.newFile("slow.pgn");
        Files.write(pgn.toPath(), (game("Tal, Mikhail", "Smyslov, Vassily", "1-0")
                + game("Botvinnik, Mikhail", "Petrosian, Tigran", "1/2-1/2")
                + game("Petrosian, Tigran", "Tal, Mikhail", "1-0")).getBytes());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, GamesBrowserActivity.class)
                .putExtra("reset", true).putExtra("KEY_FILE_PATH", pgn.getAbsolutePath());
        // a slow storage: the file is still being opened while the user leaves the screen and comes back
        List<Runnable> opening = new ArrayList<>();
        // overrideExecutor collects each AsyncTask's work in the list instead of running it, so
        // loading is held back while the lifecycle runs.
        ShadowPausedAsyncTask.overrideExecutor(opening::add);
        ActivityController<GamesBrowserActivity> screen = Robolectric.buildActivity(GamesBrowserActivity.class, intent).setup();
        // The whole pause, stop, restart, start, resume cycle happens while the load is still
        // queued.
        screen.pause().stop().restart().start().resume();
        // The held work runs on the real thread pool only after the activity has come back; await
        // then delivers its results on the main looper.
        for (Runnable open : opening) AsyncTask.THREAD_POOL_EXECUTOR.execute(open);

        GamesBrowserActivity activity = screen.get();
        // All three games must be listed even though loading finished after the return.
        await(() -> activity.adapter.currentList().size(), 3);
        assertEquals(3, activity.adapter.currentList().size());
    }

    /**
     * Depth-first search of the view tree for the first Toolbar, with null when there is none;
     * callers dereference the result, so a missing toolbar surfaces as a NullPointerException.
     */
    private static Toolbar actionBar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar bar = actionBar(((ViewGroup) view).getChildAt(i));
                if (bar != null) return bar;
            }
        }
        return null;
    }

    @Test
    public void opensTheFilePickerFromTheActionBarMenu() throws Exception {
        File pgn = tmp.newFile("menu.pgn");
        Files.write(pgn.toPath(), game("Tal, Mikhail", "Smyslov, Vassily", "1-0").getBytes());
        GamesBrowserActivity activity = browse(pgn);
        // Waits for the single game so loading has finished before the menu is used.
        await(() -> activity.adapter.getItemCount(), 1);

        Menu menu = actionBar(activity.getWindow().getDecorView()).getMenu();
        assertNotNull("open file in the action bar's menu", menu.findItem(ViewIds.action_open_file));
        menu.performIdentifierAction(ViewIds.action_open_file, 0);
        // getNextStartedActivity returns the intent the activity launched, so performing the
        // open-file item must have started FileBrowserActivity.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileBrowserActivity.class.getName(), picker.getComponent().getClassName());
    }
}
