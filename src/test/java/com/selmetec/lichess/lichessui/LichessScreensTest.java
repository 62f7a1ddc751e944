package com.selmetec.lichess.lichessui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.views.BaseBoardView;
import com.nineoldandroids.animation.ValueAnimator;
import com.selmetec.analysis.ThreatAndHintService;
import com.selmetec.chess.R;
import com.selmetec.kotlin.login.LoginOptionDialog;
import com.selmetec.lichess.LichessClient;
import com.selmetec.lichess.LichessLoginView;
import com.selmetec.lichess.LichessManager;
import com.selmetec.lichess.LichessUtil;
import com.selmetec.plusfeature.PlusFeatureManager;

import galtetix.move.Move;
import galtetix.position.Position;

import org.json.JSONObject;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Supplier;

import localservers.LocalServers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lichess jobs on the app's own screens (login view, bot list, board screen) against the lichess stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LichessScreensTest {

    /** Hosts the screens as the app's main activity does: a content_main frame, and the login result passed to LichessManager. */
    public static class Host extends AppCompatActivity implements LichessLoginView.ILichessLoginListener {
        @Override
        protected void onCreate(Bundle state) {
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(state);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.content_main);
            setContentView(content);
        }

        String token;

        @Override
        public void onLichessLoginSuccess(String token) {
            LichessManager.getInstance().setPlayerAndListener(ChessAppUtils.loadPlayer(this), null);
            LichessManager.getInstance().initLcc(token);
            LichessManager.getInstance().onLoginSuccess(token);
            this.token = token;
        }

        @Override
        public void onLichessLoginFailed() {
            LichessManager.getInstance().onLoginFailed();
        }
    }

    private Host activity;

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
        // the host's part: Android binds the board screen's hint service for the app; Robolectric needs its binder
        Application app = RuntimeEnvironment.getApplication();
        AppHost.services(ThreatAndHintService.class);
        ChessAppUtils.savePlayer(app, new Player().setPlayerId("p-ann").setUserName("Ann").setDisplayName("Ann"));
        // no board scanned or connected in this app process (with one, the bot list first shows the
        // board setup and the board screen takes moves from the board)
        freshProcess(BleConnectionManager.class);
        activity = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() throws InterruptedException {
        // a game left running would keep its challenge in the manager for the next test
        if (LichessManager.getInstance().getChallenge() != null) {
            LichessManager.getInstance().makeAction(null, LichessClient.ACTIONS.resignGame);
            await(() -> LichessManager.getInstance().getChallenge() == null ? true : null);
        }
        LichessManager.getInstance().disconnect();
    }

    /**
     * Forgets the app singletons of the given classes that earlier tests left, as a fresh app process would have none,
     * and the board's move animations a test ended in (the looper's frames are dropped between tests, so a new move's
     * animation would wait behind them and never finish).
     */
    public static void freshProcess(Class<?>... singletons) throws ReflectiveOperationException {
        ValueAnimator.clearAllAnimations();
        for (Class<?> single : singletons) {
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the main looper (and real time for the clients' threads) until the condition holds, at most 10 s. */
    public static <T> T await(Supplier<T> found) throws InterruptedException {
        T value = null;
        for (int i = 0; i < 200 && (value = found.get()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertNotNull(value);
        return value;
    }

    /** Signs in on the login screen: the user names himself on the page the web view shows, which redirects. */
    private String loginOnScreen(String username) throws Exception {
        LichessLoginView view = new LichessLoginView();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_main, view).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = view.getView().findViewById(R.id.webview);
        String page = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection conn = (HttpURLConnection) new URL(page).openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("username=" + username + "&" + new URL(page).getQuery()).getBytes(StandardCharsets.UTF_8));
        }
        String redirect = conn.getHeaderField("Location");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        return await(() -> activity.token);
    }

    @Test
    public void loginScreenSignsInToTheSite() throws Exception {
        String token = loginOnScreen("Ann");
        assertEquals(LichessUtil.getAccessTokenFromPreference(activity), token);
        assertEquals("Ann", LichessManager.getInstance().getOwnUserProfile().get("username").asText());

        // signed in, the login options offer lichess's sign-out instead of its login
        Options parent = new Options();
        activity.getSupportFragmentManager().beginTransaction().add(parent, "options").commitNow();
        LoginOptionDialog options = new LoginOptionDialog();
        options.show(parent.getChildFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, options.getDialog().findViewById(R.id.lichesslogouttext).getVisibility());
        assertEquals(View.VISIBLE, options.getDialog().findViewById(R.id.ccgoicon).getVisibility());
        options.getDialog().findViewById(R.id.lichesslogouttext).performClick();
        assertEquals("logoutLichess", parent.chosen);
    }

    @Test
    public void aCodeTheSiteRefusesShowsTheSignInPageAgain() throws Exception {
        LichessLoginView view = new LichessLoginView();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_main, view).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = view.getView().findViewById(R.id.webview);
        // a code the site already took: its token exchange answers 400
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "squareoffapp://lichesscallback?code=taken");
        await(() -> webView.isShown() && !view.getView().findViewById(R.id.progress_circular).isShown() ? true : null);
    }

    /** The screen that opens the login options (the challenges screen in the app) and is told the user's choice. */
    public static class Options extends Fragment implements LoginOptionDialog.ILoginOption {
        String chosen;

        @Override
        public void loginLichess() {
            chosen = "loginLichess";
        }

        @Override
        public void logoutLichess() {
            chosen = "logoutLichess";
        }

        @Override
        public void openChessComLogin() {
            chosen = "openChessComLogin";
        }

        @Override
        public void logoutChessCom() {
            chosen = "logoutChessCom";
        }
    }

    @Test
    public void botChallengedFromTheListIsPlayedOnTheBoardScreenUntilResigned() throws Exception {
        loginOnScreen("Ann");
        // the user config of a free account: seven bots listed, the first five playable
        PlusFeatureManager.getInstance().setUpMembership(new JSONObject("{\"lichess_bots\":{\"max_count\":7}}"), "p-ann", activity);
        LichessBotListScreen list = new LichessBotListScreen();
        list.show(activity.getSupportFragmentManager(), "dialog");
        RecyclerView bots = await(() -> {
            RecyclerView r = list.getView() == null ? null : list.getView().findViewById(R.id.recyclerview);
            return r != null && r.getAdapter() != null && r.getChildCount() > 0 ? r : null;
        });
        assertEquals(7, bots.getAdapter().getItemCount());
        // a free account can't start a game with the sixth bot: no settings sheet opens
        bots.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(list.getChildFragmentManager().findFragmentByTag("dialog"));

        bots.getChildAt(0).findViewById(R.id.item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = list.getChildFragmentManager().findFragmentByTag("dialog");
        sheet.getView().findViewById(R.id.playgame).performClick();
        Fragment board = await(() -> activity.getSupportFragmentManager().findFragmentByTag("NewBoardFragment"));
        BaseBoardView boardView = await(() -> board.getView() == null ? null : find(board.getView(), BaseBoardView.class));
        shadowOf(Looper.getMainLooper()).idle();

        // the user (white) plays e2-e4 with two taps; the bot's answer, the first legal move, comes back to the board
        tap(boardView, "e2");
        tap(boardView, "e4");
        Position position = Position.startPosition();
        position.doMove(position.getMove(galtetix.Chess.strToSqi("e2"), galtetix.Chess.strToSqi("e4"), 0));
        String answer = Move.toUci(position.getLegalMoves()[0]);
        await(() -> boardView.pieceData[square(answer.substring(2, 4))] != 0 ? boardView : null);
        assertEquals(0, boardView.pieceData[square(answer.substring(0, 2))]);
        assertEquals(0, boardView.pieceData[square("e2")]);
        assertNotEquals(0, boardView.pieceData[square("e4")]);

        // resigned from the board screen's menu: lichess ends the game and the game-over screen shows the loss
        board.getView().findViewById(R.id.powerbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) board.getChildFragmentManager().findFragmentByTag("resign_game_dialog")).getDialog()
                .findViewById(R.id.resign_game).performClick();
        Fragment over = await(() -> activity.getSupportFragmentManager().findFragmentByTag("gameoverfragment"));
        assertEquals(-1, ((GameOverPojo) over.getArguments().getParcelable("gameoverpojo")).userResult);
    }

    /** The index of a square in the board view's piece data, white at the bottom. */
    public static int square(String name) {
        return ('8' - name.charAt(1)) * 8 + (name.charAt(0) - 'a');
    }

    /** A finger's tap on a square of the board view. */
    public static void tap(BaseBoardView board, String name) {
        int start = (board.getWidth() - board.selectedColumn * 8) / 2;
        float x = start + (name.charAt(0) - 'a' + 0.5f) * board.selectedColumn;
        float y = start + ('8' - name.charAt(1) + 0.5f) * board.selectedColumn;
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <V> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
