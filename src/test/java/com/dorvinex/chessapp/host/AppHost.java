package com.dorvinex.chessapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvazo.enginelib.NativeEngineInstaller;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.UartService;
import com.dorvinex.chessapp.fcm.MyFCMService;
import com.dorvinex.chessapp.helper.ChallengeSocket;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.helper.ControllerFactory;
import com.dorvinex.chessapp.helper.GameHelperFactory;
import com.dorvinex.chessapp.helper.OnlineGameController;
import com.dorvinex.chessapp.pojo.ChatFIR;
import com.dorvinex.chessapp.pojo.FriendlyMessage;
import com.dorvinex.chessapp.pojo.MoveVO;
import com.dorvinex.chessapp.pojo.OnlineGamePlay;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.conversation.ConversationManager;
import com.dorvinex.chessapp.ui.lobby.ChallengeRepository;
import com.dorvinex.chessapp.ui.ongoing.OngoingChallengeController;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameServerClient;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.views.BaseBoardView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.selmetec.chat.ChatPresenter;
import com.selmetec.friend.FriendRepository;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import standin.StandInBoard;

/**
 * The host's part of a start, as Android would do it: launches the manifest's launcher activity
 * of the application Robolectric created, follows the activities the app starts, and acts on the
 * screen like a user (tap, type, back, wait).
 */
public class AppHost {
    private Activity current;
    /** The opened activities, top first: {activity, caller for a result or null, intent}. */
    private final Deque<Object[]> task = new ArrayDeque<>();
    /** Permissions the user turned off (deny: steps): the phone's permission dialog answers them denied. */
    private final Set<String> denied = new HashSet<>();
    /** The phone's picker the app opened, waiting for the user's pick. */
    private Intent picker;

    /**
     * Installs the app signed (with a local key, as a debug build is) and its manifest's content
     * providers, as Android does before the app's first activity.
     */
    public AppHost() {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100c0ffee")};
        // as on a device, starting an activity that nothing installed resolves throws ActivityNotFoundException
        shadowOf(app()).checkActivities(true);
        try {
            PackageInfo pkg = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo p : pkg.providers) {
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // the phone's own screens the app opens: the permission dialog, the picker, the app's settings page
        phoneScreen(new ComponentName(app().getPackageManager().getPermissionControllerPackageName(), "GrantPermissionsActivity"),
                new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS));
        IntentFilter content = new IntentFilter(Intent.ACTION_GET_CONTENT);
        IntentFilter settings = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        try {
            content.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        settings.addDataScheme("package");
        phoneScreen(new ComponentName("com.android.documentsui", "PickActivity"), content);
        phoneScreen(new ComponentName("com.android.settings", "InstalledAppDetails"), settings);
    }

    private void phoneScreen(ComponentName name, IntentFilter filter) {
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    /** An account the auth service holds from an earlier sign-up, with the name it gave there (not signed in on this device). */
    public static void signedUpBefore(String email, String password, String name) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build());
        FirebaseAuth.getInstance().signOut();
    }

    /** An account signed in on this device, its player saved as sign-in leaves it. */
    public static void signedIn(String email, String playerId) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret12");
        Player player = new Player();
        player.setPlayerId(playerId);
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), player);
    }

    /** The phone's part for the board: the app's UART service bound, Bluetooth and location allowed. */
    public static void boardServices() {
        Application app = RuntimeEnvironment.getApplication();
        services(UartService.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** The phone's part for the engine: stockfish where Android puts the app's native libraries, the app's services given bound. */
    @SafeVarargs
    public static void engineServices(Class<? extends Service>... types) throws IOException {
        NativeEngineInstaller.install(RuntimeEnvironment.getApplication());
        services(types);
    }

    /** Android's part for the app's services given: bound when the app asks. */
    @SafeVarargs
    public static void services(Class<? extends Service>... types) {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : types) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type),
                    Robolectric.setupService(type).onBind(new Intent()));
        }
    }

    /** The app opened on its home screen with the board advertising, and the board connected there by the user's tap on connect. */
    public static AppHost connectedFromHome(StandInBoard board) {
        board.advertise();
        BleConnectionManager.reset();
        AppHost host = new AppHost().open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.tap("connectbutton");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        return host;
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public Activity current() {
        return current;
    }

    public AppHost launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        main.setComponent(new ComponentName(app().getPackageName(), found.get(0).activityInfo.name));
        return open(main);
    }

    /** Opens the activity an intent names (as a tapped notification or the launcher would). */
    public AppHost open(Intent intent) {
        return open(intent, null);
    }

    /** Opens it on top of the task; caller is the activity that started it for a result, if any. */
    private AppHost open(Intent intent, Activity caller) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(type, intent).setup().get();
            task.push(new Object[] {opened, caller, intent});
            current = opened;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return settle(200);
    }

    /**
     * Runs the main looper (and real time for background tasks) for ms, following started
     * activities; when the top one finishes, the one below comes back, with its result if it was
     * started for one.
     */
    public AppHost settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                ShadowActivity.IntentForResult started = shadowOf(current).getNextStartedActivityForResult();
                if (next.getComponent() != null) {
                    return open(next, started != null && started.requestCode >= 0 ? current : null);
                }
                phone(next);
            }
            if (current.isFinishing() && task.size() > 1) {
                Object[] done = task.pop();
                while (task.size() > 1 && ((Activity) task.peek()[0]).isFinishing()) task.pop();
                current = (Activity) task.peek()[0];
                if (done[1] != null) {
                    shadowOf((Activity) done[1]).receiveResult((Intent) done[2], shadowOf((Activity) done[0]).getResultCode(),
                            shadowOf((Activity) done[0]).getResultIntent());
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /**
     * What the phone does with an intent no activity of the app takes: its permission dialog
     * answers as the user set the permission (allowed unless denied) and hands the result to the
     * app; its picker waits for the user's pick; another app of the phone opens outside the app.
     */
    private void phone(Intent intent) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                results[i] = denied.contains(names[i]) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
                if (results[i] == PackageManager.PERMISSION_GRANTED) shadowOf(app()).grantPermissions(names[i]);
                System.out.println("(permission dialog) " + names[i] + (results[i] == PackageManager.PERMISSION_GRANTED ? ": allowed" : ": denied"));
            }
            shadowOf(current).receiveResult(intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        } else if (Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
            picker = intent;
        } else {
            System.out.println("(phone) opens " + intent.getAction() + " " + intent.getData());
        }
    }

    /** A permission turned off in the phone's settings (e.g. ACCESS_FINE_LOCATION); its dialog then answers denied. */
    public AppHost deny(String permission) {
        denied.add("android.permission." + permission);
        shadowOf(app()).denyPermissions("android.permission." + permission);
        return this;
    }

    public AppHost allow(String permission) {
        denied.remove("android.permission." + permission);
        shadowOf(app()).grantPermissions("android.permission." + permission);
        return this;
    }

    /** The user's pick in the phone's picker the app opened: a small image (name.png or .jpg) the host writes to the phone's Pictures. */
    public AppHost pick(String name) throws IOException {
        if (picker == null) throw new IllegalStateException("no picker open on " + current.getClass().getSimpleName());
        Bitmap image = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(70, 130, 180));
        File file = save(image, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name));
        shadowOf(current).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        picker = null;
        return settle(500);
    }

    public View find(String idOrText) {
        return find(idOrText, true);
    }

    /** The view of that id or text, a shown one first; when shownOnly is false, else a hidden one. */
    private View find(String idOrText, boolean shownOnly) {
        int id = app().getResources().getIdentifier(idOrText, "id", app().getPackageName());
        for (boolean shown : shownOnly ? new boolean[] {true} : new boolean[] {true, false}) {
            for (View root : roots()) {
                View v = id == 0 ? null : root.findViewById(id);
                if (v != null && (v.isShown() || !shown)) return v;
            }
            for (View v : views()) {
                if (v instanceof TextView && (v.isShown() || !shown) && idOrText.contentEquals(((TextView) v).getText())) return v;
            }
        }
        throw new IllegalArgumentException("no view \"" + idOrText + "\" on " + current.getClass().getSimpleName() + ":\n" + screenText());
    }

    /** A finger's tap: the view (or the row or button holding it) that takes the touch clicks, unless hidden, disabled or of no size, as on a phone. */
    public AppHost tap(String idOrText) {
        View v = find(idOrText, false);
        if (v.isShown() && underDialog("tap:" + idOrText, v)) return settle(500);
        if (v.isShown() && sizeless(v) && untouchable("tap:" + idOrText, v)) return settle(500);
        while (v.isShown() && !v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) return itemClick((AdapterView<?>) v.getParent(), v);
            v = (View) v.getParent();
        }
        if (!untouchable("tap:" + idOrText, v)) {
            touchOutsidePopups(v.getRootView());
            v.performClick();
        }
        return settle(500);
    }

    /**
     * A finger on the middle of the view, scrolled into sight first as a user scrolls to it, given to the window on top
     * as the screen gives it: fails where a phone's touch would not reach it (no size, off the screen, or taken by
     * another view or window), else lifts the finger there (a click).
     */
    public AppHost touchOnScreen(String idOrText) {
        View v = find(idOrText);
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        settle(100);
        View screen = current.getWindow().getDecorView(), window = roots().get(0);
        int[] at = onScreen(v), in = onScreen(window);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        Rect seen = new Rect();
        if (sizeless(v)) throw new AssertionError(idOrText + ": no size on the screen");
        if (x >= screen.getWidth() || y >= screen.getHeight() || !v.getGlobalVisibleRect(seen) || !seen.contains((int) x, (int) y)) {
            throw new AssertionError(idOrText + ": off the screen, its middle at " + x + "," + y);
        }
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - in[0], y - in[1], 0));
        // the view that took the finger (none when it is the window): down the chain of touch targets the view groups keep
        View taker = window;
        for (Object target; taker instanceof ViewGroup && (target = ReflectionHelpers.getField(taker, "mFirstTouchTarget")) != null; ) {
            taker = ReflectionHelpers.getField(target, "child");
        }
        boolean reached = taker == v;
        for (ViewParent p = v.getParent(); !reached && taker != window && p instanceof View; p = p.getParent()) reached = p == taker;
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, reached ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL, x - in[0], y - in[1], 0));
        if (!reached) throw new AssertionError(idOrText + ": the touch falls on " + taker + " on " + current.getClass().getSimpleName());
        return settle(500);
    }

    /** A touch outside a popup that watches for one (a non-modal menu) goes on to the window below and closes it, as on a phone. */
    private static void touchOutsidePopups(View touched) {
        for (View popup : popups()) {
            if (popup != touched && (((WindowManager.LayoutParams) popup.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
            }
        }
    }

    /** A hidden or disabled view, or one with no width or height on the screen, takes no touch, as on a phone: the run says so. */
    private static boolean untouchable(String step, View v) {
        if (v.isShown() && v.isEnabled() && !sizeless(v)) return false;
        System.out.println(step + ": " + (!v.isShown() ? "hidden" : !v.isEnabled() ? "disabled" : "no size on the screen") + ", nothing happens");
        return true;
    }

    /**
     * A touch on a view under a showing dialog falls on the dialog, as on a phone, whose dialogs take every touch: beside
     * a bottom sheet or outside another dialog it closes one that closes so; the run says so.
     */
    private boolean underDialog(String step, View v) {
        Dialog top = topDialog();
        if (top == null || v.getRootView() == top.getWindow().getDecorView() || popups().contains(v.getRootView())) return false;
        View outside = top.findViewById(com.google.android.material.R.id.touch_outside);
        if (outside != null && !within(v, top.findViewById(com.google.android.material.R.id.design_bottom_sheet))) outside.performClick();
        else if (outside == null && shadowOf(top).isCancelable() && top.getWindow().shouldCloseOnTouchOutside()) top.cancel();
        System.out.println(step + ": under a dialog, " + (top.isShowing() ? "nothing happens" : "the touch closes the dialog"));
        return true;
    }

    /** The current screen's showing dialog whose window lies on top, or null. */
    private Dialog topDialog() {
        List<Dialog> dialogs = dialogs();
        return dialogs.isEmpty() ? null : dialogs.get(0);
    }

    /** The current screen's showing dialogs (an earlier screen's are not on the phone's screen), the one whose window lies on top first. */
    private List<Dialog> dialogs() {
        List<View> windows = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) windows.add(WindowManagerGlobal.getInstance().getRootView(name));
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
            if (dialog.isShowing() && context == current && !dialogs.contains(dialog)) dialogs.add(dialog);
        }
        dialogs.sort(Comparator.comparingInt(dialog -> -windows.indexOf(dialog.getWindow().getDecorView())));
        return dialogs;
    }

    /** Whether the middle of the view lies in the area's rectangle on the screen. */
    private static boolean within(View v, View area) {
        if (area == null) return false;
        int[] at = new int[2], in = new int[2];
        v.getLocationOnScreen(at);
        area.getLocationOnScreen(in);
        int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
        return x >= in[0] && x < in[0] + area.getWidth() && y >= in[1] && y < in[1] + area.getHeight();
    }

    private static boolean sizeless(View v) {
        return v.getWidth() <= 0 || v.getHeight() <= 0;
    }

    /** A finger's fling across the view (by id) to the left, right, up or down, as the phone's screen reports it to the window. */
    public AppHost swipe(String id, String direction) {
        View v = find(id, false);
        if (v.isShown() && underDialog("swipe:" + id, v) || untouchable("swipe:" + id, v)) return settle(500);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        float dx = direction.equals("left") ? -1 : direction.equals("right") ? 1 : 0, dy = direction.equals("up") ? -1 : direction.equals("down") ? 1 : 0;
        float reach = 0.4f * Math.min(v.getWidth(), v.getHeight());
        long t = SystemClock.uptimeMillis();
        View window = v.getRootView();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, action, x + dx * reach * i / 10, y + dy * reach * i / 10, 0));
        }
        return settle(500);
    }

    /** A user's move on the board view (e.g. e2e4): a touch on its square, then on the target's. */
    public AppHost move(String uci) {
        View boardView = find("boardView");
        if (underDialog("move:" + uci, boardView)) return settle(500);
        if (!(boardView instanceof BaseBoardView)) return moveOnGrid(boardView, uci);
        BaseBoardView board = (BaseBoardView) boardView;
        touch(board, uci.substring(0, 2));
        settle(50);
        touch(board, uci.substring(2, 4));
        return settle(500);
    }

    /** A finger's tap on a square (e.g. e2) of the board view. */
    public static void touch(BaseBoardView board, String square) {
        int size = board.selectedColumn;
        int col = square.charAt(0) - 'a', row = '8' - square.charAt(1);
        if (board.isFlipped()) {
            col = 7 - col;
            row = 7 - row;
        }
        int start = (board.getWidth() - 8 * size) / 2;
        float x = start + col * size + size / 2f, y = start + row * size + size / 2f;
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public AppHost type(String id, String text) {
        View field = find(id);
        if (!underDialog("type:" + id, field)) ((EditText) field).setText(text);
        return settle(50);
    }

    /** The back key goes to the window on top: a showing dialog's, else the screen's. */
    public AppHost back() {
        Dialog top = topDialog();
        if (top != null) top.onBackPressed();
        else current.onBackPressed();
        return settle(300);
    }

    /** The texts on screen, top to bottom, with field errors and the latest toast. */
    public String screenText() {
        StringBuilder sb = new StringBuilder("[" + current.getClass().getSimpleName() + "]\n");
        for (View root : roots()) {
            List<TextView> texts = new ArrayList<>();
            for (View v : views(root)) {
                if (v instanceof TextView && v.isShown()) texts.add((TextView) v);
            }
            texts.sort(Comparator.comparingInt((TextView t) -> onScreen(t)[1]).thenComparingInt(t -> onScreen(t)[0]));
            for (TextView t : texts) {
                // as drawn: a password field shows dots
                CharSequence shown = t.getTransformationMethod() == null ? t.getText() : t.getTransformationMethod().getTransformation(t.getText(), t);
                if (shown.length() > 0) sb.append(shown.toString()).append('\n');
                if (t.getError() != null) sb.append("(error) ").append(t.getError()).append('\n');
            }
        }
        for (View v : views()) if (v instanceof WebView && v.isShown() && pageText((WebView) v) != null) sb.append("(web page) ").append(pageText((WebView) v)).append('\n');
        if (picker != null) sb.append("(picker) ").append(picker.getType()).append('\n');
        if (ShadowToast.getTextOfLatestToast() != null) {
            sb.append("(toast) ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    /** The screen: the activity's window, then each dialog's and popup's over it (dimmed behind where it asks). */
    public File writePng(File file) throws IOException {
        View screen = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        List<View> windows = roots();
        Collections.reverse(windows);
        // As a phone shows it once its views' animations (a list's fade-in) have run: the first
        // frame starts them, a frame drawn ten seconds on shows their end. Drawables (a radio
        // button's or check box's mark) jump to their current state.
        for (View window : windows) window.jumpDrawablesToCurrentState();
        long now = SystemClock.uptimeMillis();
        for (long time : new long[] {now, now + 10_000}) {
            bitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(bitmap);
            for (View window : windows) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
                if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (255 * params.dimAmount), 0, 0, 0));
                ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", time);
                int[] at = new int[2];
                window.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                window.draw(canvas);
                canvas.restore();
            }
        }
        return save(bitmap, file);
    }

    /** Writes the image to a file, PNG unless its name ends in .jpg. */
    private static File save(Bitmap image, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The shown popup windows', then the showing dialogs' windows (the top one first), then the activity's. */
    private List<View> roots() {
        List<View> roots = popups();
        for (Dialog dialog : dialogs()) roots.add(dialog.getWindow().getDecorView());
        roots.add(current.getWindow().getDecorView());
        return roots;
    }

    private List<View> views() {
        List<View> all = new ArrayList<>();
        for (View root : roots()) all.addAll(views(root));
        return all;
    }

    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) all.get(i);
                for (int c = 0; c < g.getChildCount(); c++) all.add(g.getChildAt(c));
            }
        }
        return all;
    }

    private static int[] onScreen(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        return xy;
    }

    /** A move on another game's 8x8 board view (checkers): a finger down on each square, rank 8 at the top. */
    private AppHost moveOnGrid(View board, String squares) {
        for (int i = 0; i < 4; i += 2) {
            float x = (squares.charAt(i) - 'a' + 0.5f) * board.getWidth() / 8, y = ('8' - squares.charAt(i + 1) + 0.5f) * board.getHeight() / 8;
            long t = SystemClock.uptimeMillis();
            board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            settle(50);
        }
        return settle(500);
    }

    /**
     * The phone's browser in the shown web view (Robolectric's loads nothing): reads the form of the
     * page it opened, fills the fields given (e.g. username=Ann), posts it, and hands a redirect to
     * the web view's client as a browser's navigation would.
     */
    public AppHost web(String fields) throws IOException {
        WebView view = null;
        for (View v : views()) if (v instanceof WebView && v.isShown()) view = (WebView) v;
        String page = shadowOf(view).getLastLoadedUrl();
        String html = new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        Matcher input = Pattern.compile("<input([^>]*)>").matcher(html);
        while (input.find()) {
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(input.group(1));
            Matcher value = Pattern.compile("value=\"([^\"]*)\"").matcher(input.group(1));
            if (name.find()) form.put(name.group(1), value.find() ? value.group(1).replace("&quot;", "\"") : "");
        }
        for (String field : fields.split("&")) form.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> f : form.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(f.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(f.getValue(), StandardCharsets.UTF_8));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(page).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String location = post.getHeaderField("Location");
        if (location != null && !shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, location)) view.loadUrl(location);
        return settle(500);
    }

    /**
     * The text of the page a web view shows, fetched from the address it loaded (the phone's web engine), or of
     * the page it was given as data; a javascript: URL runs in the page and loads none. Null when it shows none.
     */
    private static String pageText(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        if ((url == null || url.startsWith("javascript:")) && shadowOf(web).getLastLoadDataWithBaseURL() != null) {
            return shadowOf(web).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        }
        if (url == null) return null;
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        } catch (IOException | RuntimeException e) {
            return url + " (" + e + ")";
        }
    }

    /** A user's tap on a link of the page a shown web view holds: the page's client may take it, else the view goes there. */
    public AppHost link(String url) {
        for (View v : views()) {
            if (v instanceof WebView && v.isShown() && !shadowOf((WebView) v).getWebViewClient().shouldOverrideUrlLoading((WebView) v, url)) {
                ((WebView) v).loadUrl(url);
            }
        }
        return settle(500);
    }

    /** A friend's account, signed up on his own phone before this start (the game server saved his player). */
    public static Player friendSignedUp(String name) throws IOException {
        Player friend = new Player();
        friend.setDisplayName(name);
        friend.setUserName(name.toLowerCase());
        friend.setEmail(name.toLowerCase() + "@mail.example");
        friend.setUserType(1);
        friend.setElo(1200);
        return GameServerClient.createApiClient().saveNewUser("device", "email", "hash", friend).execute();
    }

    /**
     * What the friend does on his phone towards the player signed in here, through the app's own
     * classes as his app would: request (a friend request), accept (the player's request), challenge
     * (a 10-minute game, the player here white), seek (a random seek of 10 minutes, kept open until matched),
     * move=<from><to> (his move in the game in progress), take (he accepts the player's challenge),
     * chat=<text> (a line in his conversation with the player).
     */
    public AppHost friend(Player friend, String action) {
        Player me = ChessAppUtils.loadPlayer(app());
        if (action.startsWith("move=")) {
            friendMove(friend, action.substring(5));
        } else if (action.equals("take")) {
            Challenge sent = friendsChallenge(friend, 0);
            if (sent == null) System.out.println("friend:take: no challenge sent to " + friend.getDisplayName() + ", nothing happens");
            // his ongoing matches' accept
            else new OngoingChallengeController(app(), current, friend, null).acceptChallenge(sent, (AppCompatActivity) current);
        } else if (action.startsWith("chat=")) {
            friendChat(friend, me, action.substring(5));
        } else if (action.equals("request")) {
            FriendRepository.getInstance().addFriend(friend.getPlayerId(), me.getPlayerId(), me.getDisplayName(), null, app());
        } else if (action.equals("accept")) {
            FriendRepository.getInstance().acceptRequest(friend.getPlayerId(), me.getPlayerId(), me.getDisplayName(), null, app());
        } else if (action.equals("challenge")) {
            ControllerFactory.createController(2, app()).createChallenge(friend, me, (AppCompatActivity) current, 1, 10, 0, false, true, false, 1, null, null);
        } else if (action.equals("seek")) {
            seek(10, ChallengeRepository.buildChallenge(app(), 0, 10, 0, false, true).setP1(friend), heard -> { });
        } else {
            throw new IllegalArgumentException("unknown friend action " + action);
        }
        return settle(1000);
    }

    /** A node of the app's database as the friend's app hears it once (its listener runs on the main thread). */
    private DataSnapshot heard(String path) {
        DataSnapshot[] heard = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { heard[0] = snapshot; }
            @Override public void onCancelled(DatabaseError error) { }
        });
        while (heard[0] == null) settle(50);
        return heard[0];
    }

    /** The challenge with the player here among the friend's active challenges: status 0 one sent to him, status 2 a game in progress; null when none. */
    private Challenge friendsChallenge(Player friend, int status) {
        for (DataSnapshot active : heard(AppConstants.playersPath + "/" + friend.getPlayerId() + "/active").getChildren()) {
            Challenge c = active.getValue(Challenge.class);
            if (c.getGameState().getStatus() == status && (status != 0 || friend.getPlayerId().equals(c.getP2().getPlayerId()))) return c;
        }
        return null;
    }

    /**
     * The friend's move on his board screen: his app's online game controller holds the game as
     * its listener heard it (the stored moves and state), plays his move when it is his turn and
     * writes it as it writes every move of his.
     */
    private void friendMove(Player friend, String uci) {
        Challenge started = friendsChallenge(friend, 2);
        DataSnapshot game = started == null ? null : heard(AppConstants.challengesPath + "/" + started.getChallengeId());
        Challenge stored = game == null ? null : game.getValue(Challenge.class);
        if (stored == null || stored.getGameState().getStatus() != 2) {
            System.out.println("friend:move=" + uci + ": no game in progress, nothing happens");
            return;
        }
        OnlineGameController his = (OnlineGameController) GameHelperFactory.createHelper(2, null);
        his.challengeId = stored.getChallengeId();
        his.challenge = ChallengeHelper.createLocalChallenge(stored);
        his.player = friend;
        his.mGamePlay = new OnlineGamePlay();
        his.mGamePlay.isUserWhite = ChallengeUtils.isWhitePlayer(stored, friend);
        for (DataSnapshot move : game.child("moves").getChildren()) GameHelper.applyLastMove(move.getValue(MoveVO.class).getMove(), his.mGame);
        try {
            // the state his controller's game listener keeps (the listener is attached by his board screen's initGame)
            Field state = OnlineGameController.class.getDeclaredField("gameState");
            state.setAccessible(true);
            state.set(his, stored.getGameState());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (!his.isUserTurn() || his.addUserMove(new MoveVO().setMove(uci)) != 2) {
            System.out.println("friend:move=" + uci + ": not a move " + friend.getDisplayName() + " can play, nothing happens");
            return;
        }
        his.onMoveMade();
    }

    /** The friend's line in his chat with the player here, written as his chat screen's send writes it. */
    private void friendChat(Player friend, Player me, String text) {
        ChatPresenter chat = new ChatPresenter(null);
        chat.challenge = ConversationManager.buildChallenge(friend, me);
        String chatId = chat.getChatId();
        FriendlyMessage line = new FriendlyMessage();
        line.setText(text);
        line.setPlayerId(friend.getPlayerId());
        line.setStatus(-1);
        line.setTimestamp(ServerValue.TIMESTAMP);
        line.setReceiverId(me.getPlayerId());
        line.setDisplayName(friend.getDisplayName());
        DatabaseReference lines = FirebaseDatabase.getInstance().getReference(AppConstants.chatPath).child(chatId);
        lines.child(lines.push().getKey()).setValue(line);
        ChatFIR last = new ChatFIR();
        last.setMessage(text);
        last.setStatus(-1);
        last.setTimestamp(ServerValue.TIMESTAMP);
        // his phone's own conversation list
        ConversationManager his = new ConversationManager();
        his.start(friend);
        his.sendMessage(last, me, chatId);
    }

    /**
     * A random seek of time minutes sent from another phone as the random challenge screen sends it:
     * the challenge goes out once the socket is open, and stays open until matched. heard gets
     * "got " and each message of the game server, or "failed".
     */
    public static ChallengeSocket seek(int time, Challenge challenge, Consumer<String> heard) {
        ChallengeSocket socket = new ChallengeSocket(time, 0, 2, null, null, new ChallengeSocket.ChallengeSocketListener() {
            @Override public void onMessageReceived(String message, int mode, int timeControl, int increment, Integer whiteTime, Integer blackTime) { heard.accept("got " + message); }
            @Override public void onOpened(WebSocket webSocket, Response response, Challenge seek) { webSocket.send(new Gson().toJson(seek)); }
            @Override public void onClosed(int code, String reason) { }
            @Override public void onClosing(int code, String reason) { }
            @Override public void onFailed(Throwable t, Response response) { heard.accept("failed"); }
        });
        socket.connect(challenge);
        return socket;
    }

    /** A push message of the game server to this phone (e.g. message={...}), handed to the app's FCM service as Android does. */
    public AppHost push(String data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder(ChessAppUtils.loadPlayer(app()).getPlayerId() + "@fcm.example");
        for (String field : data.split("&")) message.addData(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
        Robolectric.buildService(MyFCMService.class).create().get().onMessageReceived(message.build());
        return settle(1000);
    }

    /**
     * The player's hand on the board: a piece moved (e.g. e2e4, or lit: the move the board's lights
     * show) on the stand-in board, which reports it as a board does.
     */
    public AppHost board(StandInBoard board, String move) {
        board.playerMoves(move.equals("lit") ? board.lit : move);
        return settle(1000);
    }

    /** The popup windows shown (menus the app opens over its screen), latest first. */
    private static List<View> popups() {
        List<View> popups = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root.getClass().getName().startsWith(PopupWindow.class.getName()) && root.isShown()) popups.add(0, root);
        }
        return popups;
    }

    /** A finger's tap on an item of a list (e.g. a popup menu's). */
    private AppHost itemClick(AdapterView<?> list, View item) {
        int at = list.getPositionForView(item);
        list.performItemClick(item, at, list.getItemIdAtPosition(at));
        return settle(500);
    }
}
