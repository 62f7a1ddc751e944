/*
 * Runs the analysis screen: a chess board, a notation WebView, one output row per engine, and an
 * auto-analysis tab. Taps, swipes, menu picks and engine output are routed between these views and
 * the shared BoardController and GameHelper statics. onCreate loads sounds, creates the static
 * PlayHandler and starts the opening lookup on a background thread; onCreateView finds the views
 * and loads the argument PGN; onResume binds AnalysisService, builds the engine rows, reads
 * preferences and applies the board settings. Engine code and the UI talk through PlayHandler
 * messages whose what-code picks the action, and several steps are delayed or debounced through
 * the same codes. Navigation, pasting and loading a game all end in refreshBoard, which redraws
 * the position, restarts running engines and schedules an engine reply when the side to move is
 * assigned to an engine.
 */
package com.selmetec.analysispro.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.ui.boardscreen.MoveObj;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.common.AppConstants;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.accessibility.BoardAccessHelper;
import com.dorvinex.common.accessibility.DoubleTapWorkaround;
import com.dorvinex.common.controller.CommonPgnController;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.controller.GamesListener;
import com.dorvinex.common.controller.MoveTextFormatter;
import com.dorvinex.common.controller.NavigationListener;
import com.dorvinex.common.controller.TiltScroller;
import com.dorvinex.common.positionsetup.PositionSetupActivity;
import com.dorvinex.common.ui.ConfirmDialogFragment;
import com.dorvinex.common.ui.DialogClickListener;
import com.dorvinex.common.ui.GamesBrowserActivity;
import com.dorvinex.common.ui.ItemClickSupport;
import com.dorvinex.common.ui.ListPopupMenu;
import com.dorvinex.common.ui.PopupMenuItem;
import com.dorvinex.common.ui.SaveGameActivity;
import com.dorvinex.common.ui.shareboard.ParentShareBoardActivity;
import com.dorvinex.common.util.AccessibilityAnnouncer;
import com.dorvinex.common.util.BoardUtil;
import com.dorvinex.common.util.CustomTypeFaceSpan;
import com.dorvinex.common.util.ErrorLogger;
import com.dorvinex.common.util.FileUtils;
import com.dorvinex.common.util.GameConstants;
import com.dorvinex.common.util.PermissionUtil;
import com.dorvinex.common.util.PgnUtils;
import com.dorvinex.common.util.PrefsCompat;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.common.views.BoardDecorationView;
import com.dorvinex.common.views.EvaluationBarView;
import com.dorvinex.common.views.QuickAnnotationView;
import com.dorvinex.common.views.Typefaces;
import com.selmetec.PlusCard;
import com.selmetec.analysispro.AnalysisService;
import com.selmetec.analysispro.BoardController;
import com.selmetec.analysispro.EngineInfo;
import com.selmetec.analysispro.analysisboard.BoardCallback;
import com.selmetec.analysispro.analysisboard.ShareLinkHandler;
import com.selmetec.analysispro.autoanalysis.AutoAnalysisService;
import com.selmetec.analysispro.autoanalysis.AutoAnalyzer;
import com.selmetec.analysispro.autoanalysis.MoveListAdapter;
import com.selmetec.analysispro.autoanalysis.MovePair;
import com.selmetec.analysispro.db.EngineDatabaseHelper;
import com.selmetec.analysispro.engine.EngineController;
import com.selmetec.analysispro.polyglot.BookDownloadService;
import com.selmetec.analysispro.share.GameUploadTask;
import com.selmetec.analysispro.util.AppUtils;
import com.selmetec.analysispro.util.PermissionUtils;
import com.selmetec.analysispro.views.BoardView;
import com.selmetec.chess.R;
import com.selmetec.chessopening.OpeningMatch;
import com.selmetec.chessopening.OpeningRepository;
import com.selmetec.plusfeature.PlusCards;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.selmetec.views.SelmeTecBoardView;

import galtetix.game.Game;
import galtetix.game.GameHeaderModel;
import galtetix.move.IllegalMoveException;
import galtetix.move.Move;
import galtetix.position.Position;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * The fragment implements the board, gesture, game-list, dialog, share-sheet and accessibility
 * listener interfaces itself. The board view, dialogs and helpers therefore call straight back
 * into it, and most of those callbacks end in refreshBoard or refreshNotation.
 */
public class AnalysisFragment extends Fragment implements
        NavigationListener, GestureDetector.OnGestureListener, GamesListener,
        Animation.AnimationListener, DialogClickListener, ShareBottomSheet.ShareOptionListener,
        BaseBoardView.MoveListener, BoardCallback, BaseBoardView.DimensionChangeListener,
        BoardAccessHelper.Listener {

    /**
     * Holds one start/stop button per active engine, indexed like engineTextViews. initUI sizes it
     * from BoardController.activeEngineCount. onPositionChanged and onEngineStarted skip any index
     * at or past its length.
     */
    static ImageButton[] goButtons;

    /**
     * Set in both onCreateView and initUI to the current fragment. MoveSpan, refreshBoard,
     * setBoardFromFen, resetUI and the engine menu reach the board and engines through it, so it
     * must point at the live fragment before any of them runs.
     */
    public static AnalysisFragment instance;

    /**
     * Static PlayHandler created in onCreate; the what-codes it understands are listed in
     * PlayHandler.handleMessage. Several callers remove a pending code before posting it again, so
     * rapid input collapses into a single delayed action.
     */
    public static Handler handler;

    private static final char[] KEY = {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};

    private static final char[] FREE = {'F', 'r', 'e', 'e'};

    private static final char[] PAID = {'P', 'a', 'i', 'd'};

    private View transparentView;
    private OpeningRepository openingRepository;
    private OpeningMatch openingMatch;
    /**
     * When true, setupEngineViews ends with the engine panel hidden, and the fade's onAnimationEnd
     * hides it instead of clearing its background.
     */
    private boolean engineLayoutHidden;
    private TextView notationTextView;
    private LinearLayout engineParentLayout;
    private AnalysisService analysisService;
    /**
     * Becomes true only when the AnalysisService connection arrives while the fragment is not
     * paused. onPause and onDestroy unbind only when it is set.
     */
    private boolean serviceBound;
    private MyApplication app;
    /**
     * Read from key_notation_language in onResume and passed to the notation formatter and each
     * PvTextAdapter. Value 0 also adds the figurine typeface span in buildVariationText.
     */
    private int notationLanguage;
    private WebView notationWebView;
    /**
     * Set after a successful save result (request 2); openGamesBrowser then adds a reset extra to
     * its intent.
     */
    private boolean gameSaved;
    private TextView headerText;
    private TextView showHideEnginesText;
    private ListPopupMenu notationMenu;
    private LinearLayout attachmentsLayout;
    private ListPopupMenu engineActionMenu;
    /**
     * While true, refreshBoard skips restarting the running engines after a position change.
     */
    private boolean analysisLocked;
    /**
     * Marks edits that are not saved yet. Human moves, castling and the end of an auto-analysis
     * run set it; a successful save, opening a game and loadNewGame clear it. While set, a swipe
     * to another game or a new-game request first asks for confirmation.
     */
    private boolean needsRefresh;
    /**
     * Engine row the action popup works on. It is set by the row's more icon and by tapping the
     * engine name span.
     */
    public int selectedEngine;
    /**
     * True from onPause until onResume. An AnalysisService connection that arrives while it is
     * true is unbound at once.
     */
    private boolean paused;
    private Typeface notationTypeface;
    private TiltScroller tiltController;
    /**
     * Last best move read out to accessibility users. A repeated engine update with the same move
     * is therefore announced only once.
     */
    private String lastAnnouncedMove;
    private LinearLayout boardParentLayout;
    private boolean accessibilityEnabled;
    private View mainLayout;
    /**
     * Set in onResume when accessibility is on and DoubleTapWorkaround asks for it; while set,
     * onAccClick ignores square activations.
     */
    private boolean workaroundActive;
    private boolean tiltEnabled;
    /**
     * Text that failed to parse as PGN but passes the FEN check. It is kept for the position
     * editor offered by confirm dialog 10.
     */
    private String pendingFen;
    private ImageView sideToMoveIcon;
    private ShareLinkHandler shareLinkHandler;
    private Drawable whiteCircle;
    private EvaluationBarView evaluationBar;
    private Drawable blackCircle;
    private boolean evalBarEnabled;
    private ImageButton autoReplayButton;
    private boolean volumeKeysEnabled;
    private boolean firstRunAfterUpgrade;
    private boolean drawCoordinates;
    /**
     * When true, onPause skips writing the game-location preferences and onStop skips saving the
     * game. onPause clears it again, so it affects only one pause.
     */
    private boolean ignoreSave;
    private int colorIndex;
    /**
     * Passed on with ignoreSave as ensureEngines' second argument when the service connects;
     * onPause clears it.
     */
    private boolean keepState;
    private int pieceStyle;
    /**
     * When true, onResume keeps the current game location instead of reading it from preferences;
     * onPause clears it.
     */
    private boolean restoreSkipped;
    private int squareHighlight;
    Animation fadeOut;
    private FrameLayout boardFrame;
    private ProgressDialog progressDialog;
    public SelmeTecBoardView boardView;
    private ImageView expandCollapseIcon;
    private String shareLink;
    public QuickAnnotationView annotationView;
    /**
     * Board-size step 0, 1 or 2 moved by cycleNotationSize. It is saved as not_col_state in
     * onPause and read back in initUI with default 1.
     */
    private int notationColumnState;
    /**
     * True while an engine analyses the position with the side to move swapped. PV taps and line
     * copies are refused in that state, and refreshAnalysis and the go button clear it.
     */
    private boolean threatMode;
    private AnalysisService autoAnalysisService;
    private LinearLayout engineLayout;
    private LinearLayoutManager pvLayoutManager;
    /**
     * Coordinates of the last ACTION_UP on the annotation grid. setupAnnotationTouch stores them,
     * and the grid's click listener turns them into a cell.
     */
    protected float touchX;
    private boolean soundEnabled;
    private TextView variationsText;
    private boolean hideNotation;
    private ImageView movesIcon;
    protected float touchY;
    private boolean hideNotationClocks;
    private ImageView linesIcon;
    /**
     * Square of the selected piece. handleBoardTap keeps it while bit 16 of analysis.touchState is
     * set, and handleBoardMove reads it as the move source.
     */
    private int selectedCol;
    private ImageView autoAnalysisIcon;
    private int selectedRow;
    /**
     * True while auto-replay is stepping. Each step re-posts code 11 from onFlipSwipe; the button,
     * onStop and the engine menu turn it off.
     */
    private boolean autoReplayActive;
    private TextView featureTitle;
    private GestureDetector gestureDetector;
    private MoveSpan engineNameSpan;
    private boolean flippedView;
    private SpannableStringBuilder engineNameText;
    private View rootView;
    private GameData gameData;
    /**
     * For each active engine, the first four TextViews of its action panel in layout order.
     * setupEngineTextView and PlayHandler code 1 fill them, and from their use slot 0 is the name,
     * 1 the score, 2 the depth and 3 the speed.
     */
    volatile TextView[][] engineTextViews;
    private AudioManager audioManager;
    private FrameLayout autoAnalysisFrame;
    private SoundPool soundPool;
    private FrameLayout notationFrame;
    /**
     * One PV list per active engine, tagged with its engine index so the click listeners can
     * recover which engine a row belongs to.
     */
    RecyclerView[] pvLists;
    private int moveSoundId;
    private Button startAnalysisButton;
    ImageButton[] moreButtons;
    private int pieceSoundId;
    private RecyclerView gamesRecycler;
    ImageButton[] lessButtons;
    private int endSoundId;
    private RecyclerView analysisRecycler;
    private LinearLayout engineOutputLayout;
    private int stepSoundId;
    private LinearLayout autoAnalysisButtons;
    public BoardController analysis;
    /**
     * Counts presses of next at the end of a side line. refreshAnalysis resets it, and
     * goToNextMove exits the variation when it is already 1.
     */
    private int variationStep;
    private PlusFeatureManager plusManager;
    private PlusCard plusCard;
    /**
     * Whether the quick-annotation grid is showing instead of the board. toggleAnnotation flips it
     * only after swapBoardAndAnnotation has read it.
     */
    private boolean annotationShown;
    /**
     * Progress dialog of a running auto-analysis. It is created once by showAutoAnalysisStarted
     * and dismissed and cleared on request 3.
     */
    private AutoAnalysisPercentDialog percentDialog;
    private MoveTextFormatter notationGenerator;
    private View topBanner;
    private ImageButton nextButton;
    /**
     * A paste to retry. pasteRetryListener and showPasteError run pasteGame again with
     * pendingPaste and pasteIndex whenever the text is non-empty.
     */
    protected String pendingPaste;
    private LinearLayout topBannerLayout;
    private ImageButton previousButton;
    protected int pasteIndex;
    protected boolean volumeToggled;
    private boolean visible;
    /**
     * Fade-in for the notation WebView; refreshAnimatedNotation sets it to 1000 ms and to keep its
     * final alpha.
     */
    AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
    public SpannableStringBuilder headerBuilder = new SpannableStringBuilder();
    private boolean gameLoaded = false;
    /**
     * Engine index assigned to play White (slot 0) and Black (slot 1), or -1 for none.
     * refreshBoard posts code 12 for the slot of the side to move, and updateEngineLine uses the
     * pair to decide whether arrows are drawn.
     */
    public int[] playSideEngines = {-1, -1};
    /**
     * Set around goToPreviousMove and goToNextMove when they are triggered by listener callbacks,
     * so those steps make no vibration or sound.
     */
    private boolean suppressFeedback = false;
    /**
     * 0 means the next press of next may show the variation strip first; 1 means the strip is
     * showing and the next press steps forward. A variation tap also resets it to 0.
     */
    protected int variationMode = 0;
    private StringBuilder notationBuilder = new StringBuilder();
    /**
     * Delay between auto-replay steps, 2000 ms by default. onResume replaces it with
     * key_auto_replay_seconds times 1000, so "1.5" gives 1500.
     */
    private int autoReplayDelayMs = 2000;
    /**
     * Delay before an assigned engine's first PV line is played, 2000 ms by default. onResume
     * multiplies the whole-number key_engine_play by 1000, so "3" gives 3000.
     */
    private int engineThinkMs = 2000;
    /**
     * -1 means the key_color preference decides the board colour. Any other value overrides it in
     * loadPreferences and is passed to the games browser; -1 is sent there as 3.
     */
    private int boardColor = -1;
    /**
     * Direction of the size cycle in cycleNotationSize: true while moving from state 1 toward 0,
     * false while moving up toward 2. It is saved as not_col_state_godown.
     */
    private boolean notationExpandDown = true;
    private boolean firstLoad = true;
    /**
     * Scales piece animation time as 350 - (factor - 1) * 100 ms, so the initial 1 gives 350 ms
     * and 2 would give 250 ms.
     */
    private int animationFactor = 1;
    /**
     * Filled by logEvent and sent once in onDestroy under advanceanalysis_plus. It holds one entry
     * per key, so a later value for the same key replaces the earlier one.
     */
    private HashMap<String, Object> sendEventData = new HashMap<>();

    /**
     * Posted by scheduleMoveRefresh; it plays the move sound, which playSound still skips when
     * sound is off or the ringer is not normal.
     */
    Runnable soundRunnable = new Runnable() {

        @Override
        public void run() {
            playSound(moveSoundId);
        }
    };

    /**
     * Connection to AnalysisService, bound in every onResume while auto-analysis is idle and
     * unbound in onPause and onDestroy.
     */
    private ServiceConnection analysisConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            AppUtils.logIfEnabled("BA oSC, ispaused " + paused);
            // Binding is asynchronous, so this can arrive after onPause. In that case the binding
            // is dropped at once instead of starting engines for a hidden screen.
            if (paused && getContext() != null) {
                getContext().unbindService(this);
            } else {
                AnalysisService.LocalBinder localBinder = (AnalysisService.LocalBinder) binder;
                analysisService = localBinder.getService();
                serviceBound = true;
                // Engines are only ensured while auto-analysis is idle; a running auto-analysis
                // leaves them alone. ignoreSave or keepState is passed as the second argument.
                if (!isAutoAnalysisRunning()) {
                    try {
                        analysis.ensureEngines(getContext(), ignoreSave || keepState, 2, getActivity(), true,
                                analysisService, AnalysisFragment.this);
                    } catch (IllegalArgumentException e) {
                        // A rejected engine setup is logged as a disappointment event, and its
                        // message is shown.
                        logEvent("disappointment", "autoanalysisservicefailed");
                        showToast(e.getMessage());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both fields lets the onPause and onDestroy checks see that nothing is bound
            // any more.
            analysisService = null;
            serviceBound = false;
        }
    };

    /**
     * Marks the volume toggle as used and confirms it with a snackbar.
     */
    View.OnClickListener volumeToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            volumeToggled = true;
            showSnackbarMessage(R.string.toggle_volume_msg_after, -1, null);
        }
    };

    /**
     * Snackbar action that reruns the stored paste; an empty pendingPaste does nothing.
     */
    View.OnClickListener pasteRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(pendingPaste)) {
                pasteGame(pendingPaste, pasteIndex);
            }
        }
    };

    /**
     * Receives the two local broadcasts registered in registerAutoAnalysisReceiver. The data
     * action carries the finished per-move list; the status action reports that a run started or
     * ended.
     */
    private BroadcastReceiver autoAnalysisReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dorvinex.analysis.auto_analysis.data")) {
                ArrayList<MoveObj> analysisData = intent.getParcelableArrayListExtra("analysis_data");
                // The service is unbound and the running flag cleared first, so the results panel
                // opens on an idle board and the tab listeners work again.
                stopAutoAnalysis();
                showAutoAnalysisResults(analysisData);
            } else if (intent.getAction().equals("com.dorvinex.analysis.auto_analysis")) {
                intent.getBooleanExtra("is_running", false);
                // The branch follows the static AutoAnalysisService.running flag.
                if (isAutoAnalysisRunning()) {
                    showAutoAnalysisStarted();
                    showAutoAnalysisPanel();
                } else {
                    // At the end of a run the game is marked as changed, the Moves tab is
                    // reselected and, with infinite mode set back, refreshBoard restarts the
                    // normal engines.
                    needsRefresh = true;
                    showMovesTab();
                    BoardController.infiniteMode = "infinite";
                    refreshBoard();
                }
            }
        }
    };

    /**
     * Holds the auto-analysis service while bound; stopAutoAnalysis unbinds only when this
     * reference is non-null.
     */
    ServiceConnection autoAnalysisConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            autoAnalysisService = ((AnalysisService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            autoAnalysisService = null;
        }
    };

    /**
     * onCreate reads the PGN stored here into gameData, and initGameState pastes it with node -1.
     */
    public static AnalysisFragment newInstance(String pgn) {
        Bundle args = new Bundle();
        args.putString("pgn", pgn);
        AnalysisFragment fragment = new AnalysisFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called at the end of every onResume. It reads the remaining uses of the advanced-analysis
     * feature (passing 0 here, while onDestroy passes 1) and fills the upsell card. With no uses
     * left and no membership, it locks the navigation buttons.
     */
    private void setupAdvancedAnalysis() {
        int count = plusManager.consumeFeature("advanced_analysis", 0, getActivity());
        Boolean membership = plusManager.isMembershipActive();
        if (Boolean.TRUE.equals(membership)) {
            topBannerLayout.setVisibility(View.GONE);
        }
        PlusCards.PlusCard card = PlusCards.Factory.cardFor("advanced_analysis", count);
        String statText = PlusFeatureManager.getInstance().getStatTextForCard("advanced_analysis");
        String topBannerTitle = card.getTitle();
        String topBannerSubtitle = card.getSubtitle();
        String cardTitle = card.getCardTitle();
        String cardSubtitle = card.getCardSubtitle();
        String buttonText = card.getButtonName();

        plusCard = new PlusCard(rootView, (AppCompatActivity) requireActivity(), "advanceanalysis_plus");
        // Example: count 0 without membership hides the top banner, disables previous, next and
        // auto-replay, and logs screen_status locked; any positive count or active membership logs
        // open.
        if (count <= 0 && !membership) {
            topBanner.setVisibility(View.GONE);
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            autoReplayButton.setEnabled(false);
            logEvent("screen_status", "locked");
        } else {
            logEvent("screen_status", "open");
        }
        plusCard.updateCard(topBannerTitle, topBannerSubtitle, count,
                cardTitle, cardSubtitle, buttonText, statText, membership);
    }

    /**
     * Steps to the game after activeLine in the loaded list. The controller picks the actual
     * number and may return -1; both -1 and the end of the list open the games browser instead.
     */
    private void goNextGame() {
        // Example with five games: activeLine 3 gives 4 < 5, so the next game loads; activeLine 4
        // gives 5, which fails, so the browser opens.
        if (analysis.activeLine + 1 >= 0 && CommonPgnController.games != null
                && analysis.activeLine + 1 < CommonPgnController.games.size()) {
            int gameNo = GamesBrowserActivity.gameController.getNextGameNumber(true);
            if (gameNo == -1) {
                openGamesBrowser();
                AppUtils.reportEvent("BoardActivity", "fling_left", "view_games", app, "");
            } else {
                openGame(gameNo);
            }
        } else {
            openGamesBrowser();
            AppUtils.reportEvent("BoardActivity", "fling_left", "view_games", app, "");
        }
    }

    /**
     * Rebuilds one output row per active engine. removeAllViews runs first, so calling it again
     * after hiding an engine does not duplicate rows.
     */
    public void setupEngineViews() {
        engineParentLayout = (LinearLayout) rootView.findViewById(R.id.parentEngineLayout);
        engineOutputLayout = (LinearLayout) rootView.findViewById(R.id.engineOutput);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        engineOutputLayout.removeAllViews();
        // Rows are created in engine-slot order, so child i of engineOutputLayout belongs to
        // engine i, which the hide action relies on when it removes child selectedEngine.
        for (int i = 0; i < BoardController.activeEngineCount; i++) {
            View v = inflater.inflate(R.layout.engine_output_analysis_pro, engineOutputLayout, false);
            engineOutputLayout.addView(v);
            if (AppHelpers.isTablet(getActivity())) {
                engineOutputLayout.setLayoutParams(params);
            }
            RelativeLayout engineActionPanel = (RelativeLayout) v.findViewById(R.id.engineActionPanel);
            ImageView engineMoreIcon = (ImageView) engineActionPanel.findViewById(R.id.enginemoreicon);
            // The tag carries the engine index to onEngineMoreTap, which stores it as
            // selectedEngine.
            engineMoreIcon.setTag(Integer.valueOf(i));
            // Only TextView children of the action panel take a slot, in layout order. The layout
            // must keep them in the order setupEngineTextView expects; other child views are
            // skipped without using an index.
            int childCount = 0;
            for (int j = 0; j < engineActionPanel.getChildCount(); j++) {
                View child = engineActionPanel.getChildAt(j);
                if (child instanceof TextView) {
                    engineTextViews[i][childCount] = (TextView) child;
                    setupEngineTextView(i, childCount);
                    childCount++;
                }
            }
            // The PV list is set up before the buttons. setupGoButton already calls
            // onEngineStarted or onPositionChanged for this row's button.
            setupPvList(i, v);
            setupEngineRow(i, v);
            engineMoreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEngineMoreTap(view);
                }
            });
        }

        // Applied after the loop, so a hidden panel stays hidden even though its rows were just
        // rebuilt.
        if (engineLayoutHidden) {
            engineParentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of goNextGame for the game before activeLine. At activeLine 0 the index becomes -1,
     * which fails the check and opens the browser.
     */
    private void goPreviousGame() {
        if (analysis.activeLine - 1 >= 0 && CommonPgnController.games != null
                && analysis.activeLine - 1 < CommonPgnController.games.size()) {
            int gameNo = GamesBrowserActivity.gameController.getNextGameNumber(false);
            if (gameNo == -1) {
                openGamesBrowser();
                AppUtils.reportEvent("BoardActivity", "fling_right", "view_games", app, "");
            } else {
                openGame(gameNo);
            }
        } else {
            openGamesBrowser();
            AppUtils.reportEvent("BoardActivity", "fling_right", "view_games", app, "");
        }
    }

    /**
     * Wires previous, next and auto-replay. Taps step one move, long presses jump to the start or
     * to the end of the current line, and every action is ignored while auto-analysis runs.
     */
    private void setupNavigationButtons() {
        previousButton = (ImageButton) rootView.findViewById(R.id.btnLeft);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logIfEnabled("<");
                if (!isAutoAnalysisRunning()) {
                    goToPreviousMove(null);
                }
            }
        });
        previousButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AppUtils.logIfEnabled("<<");
                if (!isAutoAnalysisRunning()) {
                    Game game = GameHelper.currentGame;
                    if (game != null) {
                        // The animation is stopped before refreshBoard so a move still animating
                        // does not draw over the start position. Code 15 scrolls the notation a
                        // quarter second later.
                        game.goToStart();
                        boardView.stopAnimation();
                        refreshBoard();
                        resetNotationHighlight();
                        handler.sendEmptyMessageDelayed(15, 250L);
                        AccessibilityAnnouncer.announce(getContext(), R.string.acc_start_position);
                    }
                }
                return true;
            }
        });
        nextButton = (ImageButton) rootView.findViewById(R.id.btnRight);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logIfEnabled(">");
                if (!isAutoAnalysisRunning()) {
                    goToNextMove(null);
                }
            }
        });
        nextButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AppUtils.logIfEnabled(">");
                if (!isAutoAnalysisRunning()) {
                    Game game = GameHelper.currentGame;
                    if (game != null) {
                        // goToEndOfLine follows the line the game is on, so inside a variation it
                        // stops at that variation's last move.
                        game.goToEndOfLine();
                        boardView.stopAnimation();
                        refreshBoard();
                        handler.sendEmptyMessageDelayed(15, 250L);
                        AccessibilityAnnouncer.announce(getContext(), R.string.acc_end_position);
                    }
                }
                return true;
            }
        });
        sideToMoveIcon = (ImageView) rootView.findViewById(R.id.btn_side_to_move);
        sideToMoveIcon.setVisibility(View.VISIBLE);
        autoReplayButton = (ImageButton) rootView.findViewById(R.id.btn_auto_replay);
        autoReplayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logIfEnabled("autoplay");
                // Auto-replay is also refused for restricted users. When it is active, the pending
                // code 11 is removed to end the loop; otherwise code 11 is sent at once and each
                // step re-posts itself from onFlipSwipe.
                if (!isAutoAnalysisRunning() && !AppUtils.isRestricted(getContext())) {
                    if (autoReplayActive) {
                        handler.removeMessages(11);
                        autoReplayButton.setBackgroundResource(R.drawable.stop_button);
                        autoReplayButton.setContentDescription(getString(R.string.acc_start_auto_replay));
                    } else {
                        handler.sendEmptyMessage(11);
                        autoReplayButton.setBackgroundResource(R.drawable.start_button);
                        autoReplayButton.setContentDescription(getString(R.string.acc_stop_auto_replay));
                    }
                    // The flag is flipped after the handler change, matching the drawable and
                    // spoken label just set.
                    autoReplayActive = !autoReplayActive;
                }
            }
        });
    }

    /**
     * Toggles the shared flipped flag and brings every board layer along. Marks are cleared and
     * rotated, arrows and selection cleared, and the cached piece bytes rotated so the board
     * redraws without a new FEN. The evaluation bar direction follows through syncBoardFlip.
     */
    private void flipBoard() {
        AppUtils.logIfEnabled("BA oFpBo");
        BoardController.flipped ^= true;
        boardView.clearMarks();
        analysis.setSideUp(BoardController.flipped);
        syncBoardFlip();
        boardView.rotateMarks();
        clearSelection();
        boardView.clearAllArrows();
        // pieceData can be null before the first position is drawn, in which case only the flag
        // and the decorations change.
        if (boardView.pieceData != null) {
            boardView.pieceData = BoardUtil.rotateBoard(boardView.pieceData);
            boardView.setPieceData(boardView.pieceData);
        }
    }

    /**
     * Storage permission is required. Without it, request 9 is raised, and
     * onRequestPermissionsResult calls this method again once the permission is granted.
     */
    private void sharePgnFile() {
        if (PermissionUtils.hasStoragePermission(getContext())) {
            String gameText = GameHelper.currentGameToPgn();
            // The file is written to the app's external files directory as the game's file name
            // plus .pgn and is overwritten on each share. A failed write shows an error toast
            // instead of sharing.
            File pendingFile = new File(getActivity().getExternalFilesDir(null),
                    GameHelper.getGameFileName(GameHelper.currentGame) + ".pgn");
            if (FileUtils.overwriteText(pendingFile.getPath(), gameText)) {
                FileUtils.shareFile(getContext(), pendingFile);
            } else {
                Toast.makeText(getContext(), R.string.msg_file_share_error, Toast.LENGTH_LONG).show();
            }
        } else {
            PermissionUtil.requestStoragePermission((AppCompatActivity) getActivity(), 9);
        }
    }

    /**
     * Hands the board view and current game to ParentShareBoardActivity.launchShare together with
     * an intent aimed at ShareBoardActivity.
     */
    private void shareBoardImage() throws Resources.NotFoundException {
        Game game = GameHelper.currentGame;
        Intent intent = new Intent(getContext(), ShareBoardActivity.class);
        ParentShareBoardActivity.launchShare(getContext(), intent, boardView, game, null, null, null, null,
                true, true, false, false);
    }

    /**
     * Shows what the opponent would play if it could move twice: the engine runs on a FEN with the
     * side to move swapped and no move list. The row's button gets its stop label, and threatMode
     * then blocks playing or copying this engine's lines.
     */
    private void startThreatMode(int engineIndex) {
        threatMode = true;
        shareLinkHandler.checkGameResult();
        goButtons[engineIndex].setContentDescription(getString(R.string.acc_stop_engine));
        // analyse the current position with the other side to move
        Position position = new Position(GameHelper.currentGame.getCurrentPosition());
        position.toggleToPlay();
        String fen = position.toFen();
        startEngine(engineIndex, fen, null, position);
        // The stopped flag is cleared after the start, so PlayHandler accepts this engine's output
        // again.
        BoardController.engineControllers[engineIndex].stopped = false;
    }

    /**
     * Runs after each step through the game. It resets threat mode and the end-of-line counter and
     * clears selection bit 16; unless auto-analysis runs, it plays the move sound after 83 ms and
     * restarts engines via code 14 after 300 ms.
     */
    private void refreshAnalysis() {
        threatMode = false;
        variationStep = 0;
        analysis.touchState = AppHelpers.clearBits((byte) 16, analysis.touchState);
        if (!isAutoAnalysisRunning()) {
            scheduleMoveRefresh();
            // A pending 14 is removed first, so five quick steps restart the engines once, 300 ms
            // after the last step.
            if (handler.hasMessages(14)) {
                handler.removeMessages(14);
            }
            handler.sendEmptyMessageDelayed(14, 300L);
        }
    }

    /**
     * Switches to the auto-analysis tab and lists the returned moves. The start buttons and
     * evaluation bar are hidden while the results show.
     */
    private void showAutoAnalysisResults(ArrayList<MoveObj> list) {
        engineLayout.setVisibility(View.VISIBLE);
        autoAnalysisFrame.setVisibility(View.VISIBLE);
        notationFrame.setVisibility(View.GONE);
        engineParentLayout.setVisibility(View.GONE);
        highlightSelectedTab(autoAnalysisIcon);
        evaluationBar.setVisibility(View.GONE);
        autoAnalysisButtons.setVisibility(View.GONE);
        analysisRecycler.setVisibility(View.VISIBLE);
        featureTitle.setText(R.string.auto_analysis);
        // Moves are paired into numbered rows before they reach the adapter, one row per White and
        // Black move.
        List<MovePair> movePairs = buildMovePairs(list);
        MoveListAdapter adapter = new MoveListAdapter(movePairs, getContext());
        analysisRecycler.setAdapter(adapter);
    }

    /**
     * Speaks an engine's best move only when accessibility mode is on, prefixed with the engine
     * name, for example "name:" followed by the spoken move.
     */
    private void announceEngineLine(String move, int engineIndex) {
        if (accessibilityEnabled) {
            Position position = GameHelper.currentGame.getCurrentPosition();
            String engineLine = AccessibilityAnnouncer.describeSan(getContext(), move, position);
            String text = BoardController.engineControllers[engineIndex].engineName + ":" + engineLine;
            AccessibilityAnnouncer.announceText(getContext(), text);
        }
    }

    /**
     * Loads text from the clipboard, the editor or the fragment argument. Text starting with http
     * opens the online-game screen; otherwise prepareGame parses it and the status picks the
     * outcome, and statuses other than 0 to 4 do nothing.
     */
    private void pasteGame(String pgn, int lastNode) {
        AppUtils.logIfEnabled("paste");
        AppUtils.logIfEnabled(pgn);
        if (pgn.startsWith("http")) {
            openOnlineGame(pgn);
        } else {
            BoardController.GameStatus gameStatus = analysis.prepareGame(pgn);
            int status = gameStatus.status;
            AppUtils.logIfEnabled("BA oPaste status " + status);
            // 0 loads the game at lastNode, 1 and 3 report a PGN error (with the FEN fix offer), 2
            // shows a general error, and 4 means the clipboard was empty.
            switch (status) {
                case 0:
                    Game game = gameStatus.game;
                    if (game != null) {
                        loadGame(game, lastNode);
                    }
                    break;
                case 1:
                    showPgnError(pgn, gameStatus.message);
                    break;
                case 2:
                    showPasteError(getString(R.string.error));
                    break;
                case 3:
                    showPgnError(pgn, gameStatus.message);
                    break;
                case 4:
                    Toast.makeText(getContext(), getString(R.string.empty_clipboard), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Gives short feedback (a 20 ms vibration and the pop sound) and opens the engine action menu
     * under the engine name.
     */
    private void highlightEngineMove(TextView textView) {
        ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20L);
        playSound(pieceSoundId);
        engineActionMenu.showAt(textView);
    }

    /**
     * After the toast, a stored paste is tried again, which lets a failed paste fall back to
     * pendingPaste.
     */
    private void showPasteError(String message) {
        showToast(message);
        if (!TextUtils.isEmpty(pendingPaste)) {
            pasteGame(pendingPaste, pasteIndex);
        }
    }

    /**
     * Used only in text mode; an IllegalArgumentException from building the notation leaves the
     * previous text in place.
     */
    private void updateNotationText() {
        if (notationTextView != null) {
            try {
                GameHelper.buildNotation(this);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(getOpeningText()).append(GameHelper.getCurrentNotation());
                notationTextView.setText(builder);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Clears both engine side assignments so the new game does not start with an engine replying.
     * It then moves to nodeIndex (-1 keeps the game's position; a failing node falls back to the
     * start) before handing the game to the controller.
     */
    private void loadGame(Game game, int nodeIndex) {
        playSideEngines[0] = -1;
        playSideEngines[1] = -1;
        if (nodeIndex != -1) {
            try {
                game.goToNode(nodeIndex);
            } catch (Exception e) {
                // fall back to the start position
                game.goToStart();
            }
        }
        analysis.setGame(game);
        updateHeader();
        clearSelection();
        // getToPlay 0 is taken as White; any other value sets Black, and refreshBoard and the
        // engine menu compare against these exact strings.
        BoardController.sideToMove = game.getCurrentPosition().getToPlay() == 0 ? "White" : "Black";
        refreshAnimatedNotation();
        refreshBoard();
        analysis.updateSideFromGame();
        // The bar is reset to 0.0 without animation so the previous game's score does not slide
        // across.
        if (evalBarEnabled) {
            evaluationBar.setEvaluationNoAnim(0.0);
        }
    }

    /**
     * Unlike refreshNotation, text mode here only makes the view visible again without rebuilding
     * its text.
     */
    private void refreshNotationVisibility() {
        if (hideNotation) {
            showNotationMessage();
        } else if (isNotationTextMode()) {
            notationTextView.setVisibility(View.VISIBLE);
        } else {
            refreshNotation();
        }
    }

    /**
     * Hidden notation shows the message page instead. Otherwise text mode rebuilds the TextView
     * and web mode reloads the whole HTML page; a formatting error is shown as a toast.
     */
    private void refreshNotation() {
        if (hideNotation) {
            showNotationMessage();
            return;
        }
        try {
            if (isNotationTextMode()) {
                updateNotationText();
            } else if (notationWebView != null) {
                loadHtml(buildNotationText(), flippedView);
            }
        } catch (IllegalArgumentException e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Warns when the configured thread count is above BoardController.getEngineThreads() or equals
     * the device's processor count. For example, 8 threads on an 8-processor device shows the
     * toast. The check runs only when slot engineIndex - 1 exists and its engine is ready.
     */
    private void warnThreadCount(Integer engineIndex) {
        if (engineIndex.intValue() - 1 >= 0 && BoardController.engineControllers[engineIndex.intValue() - 1].isReady()) {
            int engineThreads = BoardController.getEngineThreads();
            int threads = analysis.defaultCount;
            int availableProcessors = Runtime.getRuntime().availableProcessors();
            if (threads > engineThreads || threads == availableProcessors) {
                Toast.makeText(getContext(), R.string.msg_not_ideal_engine_threads, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void checkLoginState() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null && AppUtils.isSignedIn(getContext())) {
            TextUtils.isEmpty(user.getEmail());
        }
    }

    /**
     * The dialog is created once, and only while the fragment is between onStart and onStop; it
     * cannot be cancelled by the user and is dismissed on request 3.
     */
    private void showAutoAnalysisStarted() {
        if (percentDialog == null && visible) {
            percentDialog = new AutoAnalysisPercentDialog();
            percentDialog.setCancelable(false);
            percentDialog.show(getChildFragmentManager(), "dialog");
        }
    }

    /**
     * Empties the engine's PV scores and moves and resets its lists, so the row shows nothing
     * until the engine starts again.
     */
    private void clearEngineLines(Integer engineIndex) {
        EngineController engineController = BoardController.engineControllers[engineIndex.intValue()];
        engineController.pvScores.clear();
        engineController.pvMoves.clear();
        engineController.resetPvLists();
    }

    /**
     * Passes the board colour, orientation and font so the editor looks like this board. The
     * result comes back as request 8 and is pasted as a new game.
     */
    private void openPositionSetup(String fen) {
        Intent intent = new Intent(getContext(), PositionSetupActivity.class);
        if (fen != null) {
            intent.putExtra("KEY_FEN", fen);
        }
        intent.putExtra("extra_board_color", boardView.getColor());
        intent.putExtra("flipped", boardView.isFlipped());
        intent.putExtra("fnt", boardView.fontStyle);
        startActivityForResult(intent, 8);
    }

    /**
     * Duration 0 is Snackbar.LENGTH_LONG. The action is attached only when a listener is given, so
     * callers pass -1 as the title together with a null action.
     */
    private void showSnackbarMessage(int message, int actionTitle, View.OnClickListener action) {
        Snackbar snackbar = Snackbar.make(boardParentLayout, message, 0);
        if (action != null) {
            snackbar.setAction(actionTitle, action);
        }
        snackbar.show();
    }

    /**
     * Menu item positions match array_engine_action_items_values: 0 makes the selected engine play
     * the side to move, 1 copies its main line into the notation, 2 hides the engine and 3 starts
     * threat mode.
     */
    private void setupEngineMenu() {
        engineActionMenu = new ListPopupMenu(getContext(), 1, 1);
        String[] menuActions = getResources().getStringArray(R.array.array_engine_action_items_values);
        for (int i = 0; i < menuActions.length; i++) {
            PopupMenuItem item = new PopupMenuItem(i, menuActions[i], null);
            engineActionMenu.addItem(item);
        }
        engineActionMenu.setItemClickListener(new ListPopupMenu.ItemClickListener() {
            @Override
            public void onItemClick(ListPopupMenu menu, int position, int action) {
                AppUtils.logIfEnabled("BA cEA " + action);
                if (action == 0) {
                    AppUtils.reportEvent("BoardActivity", "Engine", "play",
                            (MyApplication) getActivity().getApplication(), "");
                    if (!AppUtils.isRestricted(getContext())) {
                        // Auto-replay is stopped first, so its stepping does not race the engine's
                        // own moves.
                        if (autoReplayActive) {
                            handler.removeMessages(11);
                            autoReplayActive = false;
                        }
                        if (BoardController.engineControllers != null) {
                            // At mate or stalemate there is nothing to play, so the engines are
                            // stopped and both side assignments cleared.
                            if (isGameOver()) {
                                startEngineTurn(selectedEngine);
                            } else {
                                showPlaySideTip();
                                // The engine takes whichever side is to move now: White fills slot
                                // 0 and Black slot 1. After engineThinkMs, code 12 plays its first
                                // PV line, and refreshBoard keeps the cycle going after each move.
                                if ("White".equals(BoardController.sideToMove)) {
                                    playSideEngines[0] = selectedEngine;
                                } else {
                                    playSideEngines[1] = selectedEngine;
                                }
                                // An idle engine is started on the current game first, so it has
                                // lines to play when code 12 fires.
                                if (!BoardController.engineControllers[selectedEngine].isReady()) {
                                    BoardController.engineControllers[selectedEngine].stopped = false;
                                    instance.restartEngine(selectedEngine);
                                }
                                Message engineMessage = Message.obtain(handler, 12);
                                engineMessage.arg1 = selectedEngine;
                                handler.sendMessageDelayed(engineMessage, engineThinkMs);
                            }
                        }
                    }
                } else if (action == 1) {
                    saveEngineLine(0, selectedEngine);
                    AppUtils.reportEvent("BoardActivity", "Engine", "clipmain",
                            (MyApplication) getActivity().getApplication(), "");
                } else if (action == 2) {
                    // The row view is removed and then setupEngineViews rebuilds all rows, so tags
                    // and array slots match the smaller engine count.
                    analysis.hideEngine(selectedEngine, getContext());
                    engineOutputLayout.removeViewAt(selectedEngine);
                    setupEngineViews();
                    if (BoardController.activeEngineCount == 0) {
                        engineParentLayout.setVisibility(View.GONE);
                    }
                    AppUtils.reportEvent("BoardActivity", "Engine", "remove",
                            (MyApplication) getActivity().getApplication(), "");
                } else if (action == 3 && !AppUtils.isRestricted(getContext())) {
                    startThreatMode(selectedEngine);
                    AppUtils.logEventWithParams(getContext(), "ShowThreat", null, null);
                }
            }
        });
        engineActionMenu.setDismissListener(new ListPopupMenu.DismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Posts soundRunnable 83 ms later; refreshAnalysis and the human-move paths in handleBoardMove
     * call it.
     */
    private void scheduleMoveRefresh() {
        // give the sound a moment before the board refresh
        handler.postDelayed(soundRunnable, 83L);
    }

    /**
     * The FEN of the current position is copied under the label shown here; with no game,
     * getCurrentFen has already shown an error toast.
     */
    private void copyFen() {
        String fen = getCurrentFen();
        if (!TextUtils.isEmpty(fen)) {
            ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("Analyze This FEN", fen));
            showToast(getString(R.string.msg_copy_fen));
        } else {
            showToast(getString(R.string.msg_copy_fen_err));
        }
    }

    /**
     * Formats through a new Game built on the current game's model and places the opening label in
     * front of the move HTML.
     */
    private String buildNotationText() {
        Game game = new Game(GameHelper.currentGame.getModel());
        String bodyHtml = notationGenerator.toHtmlWithFlag(game, 0, notationLanguage, hideNotationClocks,
                AutoAnalyzer.verbose);
        return getOpeningText() + bodyHtml;
    }

    /**
     * The clipboard text uses the notation language and the clock setting, like the share option.
     */
    private void copyPgn() {
        String pgn = analysis.getGameText(getContext(), notationLanguage, hideNotationClocks);
        if (!TextUtils.isEmpty(pgn)) {
            ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("Analyze This PGN", pgn));
            showToast(getString(R.string.msg_copy_game));
        } else {
            showToast(getString(R.string.msg_copy_game_err));
        }
    }

    private void showAutoAnalysisPanel() {
        AppUtils.logIfEnabled("BA sTV");
        highlightSelectedTab(autoAnalysisIcon);
    }

    /**
     * Cross-fades the board and the annotation grid using the system medium animation time. It
     * reads annotationShown before toggleAnnotation flips it, so callers must flip the flag after
     * this call. The outgoing view is set GONE only when its fade ends, so both are drawn during
     * the fade.
     */
    @SuppressLint("NewApi")
    private void swapBoardAndAnnotation() {
        boolean shown = annotationShown;
        View fadeInView = !shown ? annotationView : boardView;
        final View fadeOutView = !shown ? boardView : annotationView;
        fadeInView.setAlpha(0.0F);
        fadeInView.setVisibility(View.VISIBLE);
        int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        ViewPropertyAnimator animator = fadeInView.animate().alpha(1.0F);
        animator.setDuration(duration).setListener(null);
        fadeOutView.animate().alpha(0.0F).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeOutView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * initGameState runs first, which pastes the argument game again before the settings dialog
     * opens with the current thread count and depth limit.
     */
    private void showAutoAnalysisDialog() {
        initGameState();
        AutoAnalysisSettingsDialog.newInstance(analysis.defaultCount, analysis.depthLimit)
                .show(getChildFragmentManager(), "dialog");
    }

    /**
     * The GameHelper constructor is called for its side effects. While auto-analysis runs, the
     * panel and board are refreshed from the current game; otherwise the argument PGN in gameData
     * is pasted from its start node.
     */
    private void initGameState() {
        new GameHelper(getContext(), true);
        if (isAutoAnalysisRunning()) {
            showAutoAnalysisPanel();
            refreshNotation();
            refreshBoard();
        } else {
            GameData data = gameData;
            if (data != null) {
                pasteGame(data.fenOrPgn, data.lastNode);
            }
        }
    }

    /**
     * Starts from startFen plus the game's move list, so the engine sees the history rather than a
     * lone position. threatMode is cleared because this analyses the real side to move.
     */
    private void restartEngine(Integer engineIndex) {
        threatMode = false;
        String engineMoves = BoardController.getEngineMoves();
        startEngine(engineIndex, BoardController.startFen, engineMoves, GameHelper.currentGame.getCurrentPosition());
    }

    /**
     * Mode 0 is passed when the engine is already running and 2 when it is not; an
     * IllegalArgumentException from the controller becomes a toast.
     */
    private void startEngine(Integer engineIndex, String fen, String engineMoves, Position position) {
        try {
            int mode = BoardController.engineControllers[engineIndex.intValue()].isRunning() ? 0 : 2;
            analysis.startEngine(engineMoves, mode, engineIndex, getActivity(), analysisService, fen, position, this);
        } catch (IllegalArgumentException e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
     * reach autoAnalysisReceiver; onDestroy unregisters it.
     */
    private void registerAutoAnalysisReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorvinex.analysis.auto_analysis");
        filter.addAction("com.dorvinex.analysis.auto_analysis.data");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(autoAnalysisReceiver, filter);
    }

    /**
     * Unbinds only when a service reference is held. It clears the static running flag that every
     * isAutoAnalysisRunning check reads and returns to the Moves tab; onDestroy also calls it.
     */
    private void stopAutoAnalysis() {
        if (autoAnalysisConnection != null && autoAnalysisService != null) {
            requireContext().unbindService(autoAnalysisConnection);
            autoAnalysisService = null;
        }
        AutoAnalysisService.running = false;
        showMovesTab();
        AppUtils.reportEvent("BoardActivity", "menu", "ana_stop", app, "");
    }

    /**
     * The evaluation bar's direction is updated only when the bar is enabled.
     */
    private void syncBoardFlip() {
        boardView.setFlipped(BoardController.flipped);
        if (evalBarEnabled) {
            evaluationBar.setDirection(BoardController.flipped);
        }
    }

    /**
     * The display size is passed so TiltScroller can scale its motion; the scroller reports back
     * to this fragment as its listener and onPause stops it.
     */
    private void startTiltSensor() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        tiltController = new TiltScroller(getContext(), this, display.getWidth(), display.getHeight());
        tiltController.start();
    }

    /**
     * Stops engine slot 0 when it exists and is ready, swapping its button drawable through
     * onPositionChanged first. onCreate calls it for an incoming FEN, and request 3 calls it too.
     */
    private void stopFirstEngine() {
        EngineController[] engines = BoardController.engineControllers;
        if (engines != null && engines.length > 0) {
            EngineController firstEngine = engines[0];
            if (firstEngine != null && firstEngine.isReady()) {
                onPositionChanged(0);
                engines[0].stopEngine();
            }
        }
    }

    private void afterSaveGame() {
    }

    private void resetNotationHighlight() {
        if (notationWebView != null) {
            String color = flippedView ? "white" : "black";
            StringBuilder script = notationGenerator.buildUnhighlightScript(color);
            if (script != null && script.length() > 0) {
                notationWebView.loadUrl(script.toString());
            }
        }
    }

    /**
     * Clears both side assignments and all arrows and stops the engines; the engine menu and
     * refreshBoard use it when the game is already over.
     */
    private void startEngineTurn(int engineIndex) {
        playSideEngines[0] = -1;
        playSideEngines[1] = -1;
        boardView.clearAllArrows();
        analysis.stopEngines(getActivity(), this);
    }

    /**
     * Returns true, after a short toast, only at checkmate or stalemate. With no current game or a
     * position that can still be played it returns false.
     */
    private boolean isGameOver() {
        Game currentGame = GameHelper.currentGame;
        boolean noMoreMoves = false;
        if (currentGame != null) {
            Position position = currentGame.getCurrentPosition();
            if (position.isMate()) {
                Toast.makeText(getContext(), R.string.result_checkmate, Toast.LENGTH_SHORT).show();
            } else {
                if (!position.isStalemate()) {
                    return noMoreMoves;
                }
                Toast.makeText(getContext(), R.string.result_stalemate, Toast.LENGTH_SHORT).show();
            }
            noMoreMoves = true;
        }
        return noMoreMoves;
    }

    /**
     * Resets each active engine controller, used by loadNewGame before the UI is cleared.
     */
    private void resetEngines() {
        for (int i = 0; i < BoardController.activeEngineCount; i++) {
            BoardController.engineControllers[i].reset();
        }
    }

    private void onPremiumLoginDone() {
    }

    /**
     * Builds the spoken header, for example "WHITE vs BLACK. result. ", with the middle word taken
     * from acc_versus.
     */
    private String buildAccessibleDescription(CharSequence moveDescription) {
        StringBuilder builder = new StringBuilder();
        builder.append(GameHelper.currentGame.getWhite()).append(' ')
                .append(getString(R.string.acc_versus))
                .append(' ')
                .append(GameHelper.currentGame.getBlack())
                .append(". ").append(moveDescription)
                .append(". ");
        return builder.toString();
    }

    /**
     * Returns the opening label placed above the notation. The match is produced by
     * loadOpeningsAsync on a background thread. Until it is set, "Looking for opening..." is
     * shown, and an exception while formatting gives an empty string.
     */
    private String getOpeningText() {
        long startTime = System.currentTimeMillis();
        if (openingRepository != null && openingMatch != null) {
            try {
                long endTime = System.currentTimeMillis();
                System.out.println("required time = " + (endTime - startTime));
                return openingMatch.formatDisplay() != null ? openingMatch.formatDisplay() : "";
            } catch (Exception e) {
                return "";
            }
        }
        if (openingMatch == null) {
            return "Looking for opening...";
        }
        return "";
    }

    /**
     * Opens the save screen with the game's file, number, start line and mark, and its headers and
     * commented notation. The result returns as request 2; a missing storage permission raises
     * request 7 instead, which calls back here once granted.
     */
    private void saveGame() {
        AppUtils.logIfEnabled("BA svGm");
        if (PermissionUtils.hasStoragePermission(getContext())) {
            Intent intent = new Intent(getContext(), SaveGameActivity.class);
            intent.putExtra("KEY_FILE_PATH", analysis.pendingMessage);
            intent.putExtra("KEY_CURRENT_GAME_NO", analysis.activeLine);
            intent.putExtra("KEY_CURRENT_GAME_START_LINE", analysis.selectedIndex);
            intent.putExtra("KEY_CURRENT_GAME_MARK", analysis.selectedId);
            intent.putExtra("pgn_headers", GameHelper.getGameHeaders());
            intent.putExtra("pgn_notation", GameHelper.getCommentedNotation());
            startActivityForResult(intent, 2);
            afterSaveGame();
        } else {
            PermissionUtil.requestStoragePermission((AppCompatActivity) getActivity(), 7);
        }
    }

    /**
     * Shows the notation frame and hides the engine rows, the auto-analysis frame and the
     * evaluation bar; startAutoAnalysisService calls it before the service starts.
     */
    private void showNotationPanel() {
        engineLayout.setVisibility(View.VISIBLE);
        autoAnalysisFrame.setVisibility(View.GONE);
        notationFrame.setVisibility(View.VISIBLE);
        engineParentLayout.setVisibility(View.GONE);
        evaluationBar.setVisibility(View.GONE);
    }

    /**
     * Returns null and shows an error toast when there is no game or position, so callers must
     * handle a null FEN.
     */
    private String getCurrentFen() {
        Game currentGame = GameHelper.currentGame;
        String fen;
        if (currentGame != null && currentGame.getCurrentPosition() != null) {
            fen = currentGame.getCurrentPosition().toFen();
        } else {
            showToast(getString(R.string.msg_copy_fen_err));
            fen = null;
        }
        return fen;
    }

    /**
     * Pairs consecutive moves into numbered rows: even indexes start a pair as White's move and
     * odd indexes complete it as Black's.
     */
    private List<MovePair> buildMovePairs(ArrayList<MoveObj> list) {
        List<MovePair> movePairs = new ArrayList<>();
        MovePair pair = null;
        int moveNumber = 0;
        // Example: five moves give rows 1 (moves 0 and 1), 2 (moves 2 and 3) and 3 (move 4 alone);
        // an empty list gives no rows.
        for (int i = 0; i < list.size(); i++) {
            if (i % 2 == 0) {
                pair = new MovePair();
                pair.whiteMove = list.get(i);
                moveNumber++;
                pair.index = moveNumber;
            } else {
                pair.blackMove = list.get(i);
                movePairs.add(pair);
            }
        }
        // Adds a final White move that has no Black reply; a completed pair was already added in
        // the loop, so it is not added twice.
        if (pair != null && pair.whiteMove != null && pair.blackMove == null) {
            movePairs.add(pair);
        }
        return movePairs;
    }

    /**
     * The request code comes back in onPositiveClick: 7 goes to the next game, 8 to the previous
     * one and 9 starts a new game.
     */
    private void confirmOverwriteGame(int requestCode) {
        ConfirmDialogFragment.newInstance(this, R.string.warn_overwrite_game,
                getString(R.string.warn_overwrite_game_msg), R.string.ok,
                R.string.cancel, requestCode).show(getActivity().getSupportFragmentManager(), "wlgm");
    }

    /**
     * Delegates to GameHelper; the two flags are passed through to decide whether the board
     * animates the change.
     */
    private void setGameOnBoard(Game game, boolean notify, boolean newGameRequest) {
        GameHelper.setAnimationInfo(game, notify, boardView, newGameRequest);
    }

    private synchronized int getAnimationFactor() {
        return animationFactor;
    }

    /**
     * Grays and un-highlights all three tab icons, then marks the chosen one black on the rounded
     * white background, so exactly one tab appears selected.
     */
    private void highlightSelectedTab(ImageView selectedIcon) {
        movesIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_text_color));
        movesIcon.setBackgroundResource(0);
        autoAnalysisIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_text_color));
        autoAnalysisIcon.setBackgroundResource(0);
        linesIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_text_color));
        linesIcon.setBackgroundResource(0);
        selectedIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.black));
        selectedIcon.setBackgroundResource(R.drawable.white_back_round_edges);
    }

    /**
     * Handles PlayHandler code 2: message.obj is the engine's best move in the engine's notation.
     * It draws or clears that engine's arrow depending on the side assignments and announces new
     * moves.
     */
    private void updateEngineLine(Message message, int engineIndex, boolean stopped) {
        if (engineIndex < BoardController.activeEngineCount) {
            // side is 1 when White is to move, so side ^ 1 reads playSideEngines[0] then; with
            // Black to move it reads slot 1.
            int side = "White".equals(BoardController.sideToMove) ? 1 : 0;
            int[] engines = playSideEngines;
            int otherSideEngine = engines[side ^ 1];
            int whiteEngine = engines[0];
            // hide the arrow while exactly one side is played by an engine and it is not the side to wait
            int hideArrow = (whiteEngine != -1 || engines[1] == -1) && (engines[1] != -1 || whiteEngine == -1)
                    || otherSideEngine != -1 ? 0 : 1;
            // The arrow is hidden only when exactly one side has an engine and the slot read as
            // otherSideEngine is empty. Example: White to move with only a Black engine (-1, 2)
            // hides it; with only a White engine (1, -1) it shows; with none or both assigned it
            // shows.
            if (!stopped && hideArrow == 0) {
                String move = (String) message.obj;
                String arrow = BoardController.translateMove(move);
                boardView.setArrow(engineIndex, arrow);
                String lastMove = lastAnnouncedMove;
                // An unchanged best move is not announced again, which keeps repeated engine
                // updates quiet.
                if (lastMove == null || !lastMove.equals(move)) {
                    announceEngineLine(move, engineIndex);
                    lastAnnouncedMove = move;
                }
            } else {
                boardView.clearArrow(engineIndex);
            }
        }
    }

    /**
     * Fills one text slot of an engine row from the controller's current state, with slot meanings
     * following engineTextViews.
     */
    private void setupEngineTextView(int engineIndex, int index) {
        List<EngineInfo> engineInfos = BoardController.engineInfo;
        String engineText = engineInfos.get(BoardController.activeEngineIndexes.get(engineIndex).intValue()).displayName;
        int spaceIndex = engineText.indexOf(' ');
        // Only a name with a space after its first character sets the header here. On phones only
        // the first word is kept, so "Engine 12 x64" shows as "Engine"; tablets show the whole
        // name.
        if (index == 0 && spaceIndex > 0) {
            setEngineHeader(engineIndex,
                    !AppHelpers.isTablet(getActivity()) ? engineText.substring(0, spaceIndex) : engineText);
            final TextView engineNameView = engineTextViews[engineIndex][index];
            engineNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightEngineMove(engineNameView);
                }
            });
        }
        EngineController controller = BoardController.engineControllers[engineIndex];
        // The score is written only when formatScoreLine gives non-empty text, so an engine
        // without a score keeps the previous text.
        if (index == 1) {
            StringBuilder score = controller.formatScoreLine(controller.cpScore);
            if (score != null) {
                String scoreText = score.toString();
                if (!TextUtils.isEmpty(scoreText)) {
                    engineTextViews[engineIndex][index].setText(scoreText);
                }
            }
        }
        // Shown as the depth label, an equals sign and the depth, for example "label=24", with a
        // spoken form built from acc_depth.
        if (index == 2 && !TextUtils.isEmpty(controller.depth)) {
            TextView depthView = engineTextViews[engineIndex][index];
            depthView.setText(BoardController.depthLabel + "=" + controller.depth);
            depthView.setContentDescription(getString(R.string.acc_depth) + controller.depth);
        }
        if (index == 3 && controller.nodesPerSecond > 0L) {
            TextView nodeView = engineTextViews[engineIndex][index];
            long nodesPerSecond = controller.nodesPerSecond;
            String nodes;
            String accNodes;
            // Speeds under 1000 are shown as they are; larger ones are divided by 1000 with
            // integer division, so 12,345 becomes "12" with the kilo label.
            if (nodesPerSecond < 1000L) {
                nodes = controller.nodesPerSecond + " " + BoardController.npsLabel;
                accNodes = controller.nodesPerSecond + getString(R.string.acc_nps);
            } else {
                long knps = nodesPerSecond / 1000L;
                nodes = knps + " " + BoardController.knpsLabel;
                accNodes = knps + getString(R.string.acc_knps);
            }
            nodeView.setText(nodes);
            nodeView.setContentDescription(accNodes);
        }
    }

    /**
     * One auto-replay step, driven by code 11. It steps forward and, while auto-replay is active,
     * refreshes and posts the next 11 after autoReplayDelayMs. At the end of the line, or once
     * auto-replay is turned off, it stops and resets the button.
     */
    private void onFlipSwipe(AnalysisFragment fragment) {
        if (fragment.analysis.goForward() && fragment.autoReplayActive) {
            setGameOnBoard(GameHelper.currentGame, true, false);
            fragment.refreshAnalysis();
            fragment.updateNotationScroll();
            handler.sendEmptyMessageDelayed(11, fragment.autoReplayDelayMs);
        } else {
            fragment.autoReplayActive = false;
            fragment.autoReplayButton.setBackgroundResource(R.drawable.stop_button);
        }
    }

    /**
     * Wires the go, more and less buttons of one engine row.
     */
    private void setupEngineRow(int engineIndex, View view) {
        setupGoButton(engineIndex, view);
        setupMoreButton(engineIndex, view);
        setupLessButton(engineIndex, view);
    }

    /**
     * Links pasted as text open in OnlineGameActivity with the URL as intent data.
     */
    private void openOnlineGame(String url) {
        Intent intent = new Intent(getContext(), OnlineGameActivity.class);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void countChildren(LinearLayout layout) {
        if (layout != null) {
            layout.getChildCount();
        }
    }

    /**
     * Reports the syntax error and shows the PGN error toast. When the text passes the FEN check,
     * it is kept and dialog 10 offers the position editor to fix it.
     */
    private void showPgnError(String pgn, String message) {
        AppUtils.reportEvent("BoardActivity", "paste", "syntaxerr", app, message);
        showPasteError(getString(R.string.error_pgn));
        if (PgnUtils.isFen(pgn, pgn.split("/"))) {
            pendingFen = pgn;
            ConfirmDialogFragment.newInstance(this, R.string.msg_paste_error, message,
                    R.string.btn_position_editor, R.string.close, 10)
                    .show(getActivity().getSupportFragmentManager(), "dlgfixfen");
        }
    }

    /**
     * Handles a tap on a square. Returns 0 for an empty square, 1 when a piece is selected,
     * 2 when a move is to be made, 3 for a piece of the wrong side and 4 when the selection is cleared.
     */
    private short handleBoardTap(byte piece, int col, int row) {
        // Bit 16 of touchState marks that a piece is already selected; the first tap selects and
        // the second tap decides.
        boolean pieceSelected = AppHelpers.hasFlag((byte) 16, analysis.touchState);
        int result = 1;
        if (!pieceSelected) {
            if (piece == 0) {
                result = 0;
            } else if (!BoardUtil.isColorPiece(piece, BoardController.sideToMove)) {
                result = 3;
            } else {
                selectedCol = col;
                selectedRow = row;
                analysis.touchState = AppHelpers.bitwiseOr((byte) 16, analysis.touchState);
            }
        } else {
            int oldCol = selectedCol;
            // Tapping the selected square again clears the bit and returns 4, which deselects.
            if (oldCol == col && selectedRow == row) {
                analysis.touchState = AppHelpers.clearBits((byte) 16, analysis.touchState);
                result = 4;
            } else if (BoardUtil.isSameColor(piece, boardView.pieceData[selectedRow * 8 + oldCol])) {
                selectedCol = col;
                selectedRow = row;
            } else {
                analysis.touchState = AppHelpers.clearBits((byte) 16, analysis.touchState);
                // Any other square, empty or holding an opposing piece, ends the selection and
                // returns 2; handleBoardMove then tries the move.
                result = 2;
            }
        }
        return (short) result;
    }

    /**
     * Builds the engine arrays and rows and wires board, annotation, navigation and notation.
     * onResume calls it on the first resume and again after each onStop. The arrays are sized from
     * activeEngineCount, so engines must be created before this runs.
     */
    private void initUI(View view) {
        AppUtils.logIfEnabled("BA iUI");
        int engineCount = BoardController.activeEngineCount;
        engineTextViews = new TextView[engineCount][4];
        pvLists = new RecyclerView[engineCount];
        goButtons = new ImageButton[engineCount];
        moreButtons = new ImageButton[engineCount];
        lessButtons = new ImageButton[engineCount];
        // The board's accessibility helper reports square activations back through onAccClick.
        boardView.accessibilityHelper = new BoardAccessHelper(getContext(), boardView, this);
        ViewCompat.setAccessibilityDelegate(boardView, boardView.accessibilityHelper);
        setupQuickAnnotation();
        setupAnnotationTouch();
        setupEngineViews();
        setupNavigationButtons();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        engineLayout = (LinearLayout) view.findViewById(R.id.parentNotationView);
        boardParentLayout = (LinearLayout) view.findViewById(R.id.parentBoardLayout);
        mainLayout = (RelativeLayout) view.findViewById(R.id.mainParentLayout);
        boardFrame = (FrameLayout) view.findViewById(R.id.boardLayout);
        autoAnalysisFrame = (FrameLayout) view.findViewById(R.id.autoanalysisview);
        notationFrame = (FrameLayout) view.findViewById(R.id.notationview);
        expandCollapseIcon = (ImageView) view.findViewById(R.id.imgExpandCollapse);
        headerText = (TextView) view.findViewById(R.id.headerText);
        variationsText = (TextView) view.findViewById(R.id.variationsText);
        // The saved board-size step and direction are restored here; onPause writes them back.
        notationColumnState = prefs.getInt("not_col_state", 1);
        notationExpandDown = prefs.getBoolean("not_col_state_godown", true);
        attachmentsLayout = (LinearLayout) view.findViewById(R.id.menu_attachments);
        showHideEnginesText = (TextView) view.findViewById(R.id.tv_menu_show_hide_engines);
        if (isNotationTextMode()) {
            setupTextNotation();
        } else {
            setupWebNotation();
        }
        boardView = (SelmeTecBoardView) view.findViewById(R.id.boardView);
        boardView.setMoveListener(this);
        boardView.setDimensionChangeListener(this);
        annotationView = (QuickAnnotationView) view.findViewById(R.id.quickAnnotationView);
        sideToMoveIcon = (ImageView) view.findViewById(R.id.btn_side_to_move);
        // This runs after setupNavigationButtons made the icon visible, so it ends hidden after
        // initUI.
        sideToMoveIcon.setVisibility(View.GONE);
        whiteCircle = getResources().getDrawable(R.drawable.circle_white);
        blackCircle = getResources().getDrawable(R.drawable.circle_black);
        autoReplayButton = (ImageButton) view.findViewById(R.id.btn_auto_replay);
        evaluationBar = (EvaluationBarView) view.findViewById(R.id.evalBarView);
        // instance is set again, so static users reach this fragment once its views exist.
        instance = this;
        movesIcon = (ImageView) view.findViewById(R.id.usermovesicon);
        linesIcon = (ImageView) view.findViewById(R.id.linesicon);
        autoAnalysisIcon = (ImageView) view.findViewById(R.id.autoanalysisicon);
        // The expand icon exists only in some layouts; without it, the size cycling is not wired.
        if (expandCollapseIcon != null) {
            setupExpandTouch();
            resetExpandIconBackground();
        }
        updateHeader();
        setupEngineMenu();
        // Deferred until after layout inside enlargeMoreOptionsTouchArea.
        enlargeMoreOptionsTouchArea(view);
    }

    /**
     * A fresh TypedValue has resourceId 0, and setBackgroundResource(0) removes the background.
     */
    private void resetExpandIconBackground() {
        TypedValue typedValue = new TypedValue();
        expandCollapseIcon.setBackgroundResource(typedValue.resourceId);
    }

    /**
     * In web mode the page is replaced by the notation_show_message text; in text mode the view is
     * hidden.
     */
    private void showNotationMessage() {
        if (isNotationTextMode()) {
            notationTextView.setVisibility(View.GONE);
        } else {
            loadHtml(getString(R.string.notation_show_message), flippedView);
        }
    }

    /**
     * Each touch event on the icon advances the size cycle and applies it: state 2 shrinks the
     * board to weight 0.5, 1 sets 0.7 and 0 expands it to 0.9.
     */
    private void setupExpandTouch() {
        expandCollapseIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cycleNotationSize();
                if (notationColumnState == 2) {
                    shrinkBoard();
                    expandCollapseIcon.setContentDescription(getString(R.string.acc_shrink_board));
                } else if (notationColumnState == 1) {
                    setNotationMedium();
                    expandCollapseIcon.setContentDescription(getString(R.string.acc_change_board_size));
                } else if (notationColumnState == 0) {
                    expandBoard();
                    expandCollapseIcon.setContentDescription(getString(R.string.acc_enlarge_board));
                }
                // Returning false leaves the event unconsumed for the view itself.
                return false;
            }
        });
    }

    /**
     * Only the title and the tab highlight change; the frames stay as they are.
     */
    private void showMovesTab() {
        AppUtils.logIfEnabled("BA hTV");
        featureTitle.setText("Moves");
        highlightSelectedTab(movesIcon);
    }

    /**
     * Text mode rebuilds the text. Web mode reloads the page and fades it in over 1000 ms, keeping
     * the final alpha.
     */
    private void refreshAnimatedNotation() {
        if (isNotationTextMode()) {
            updateNotationText();
        } else if (notationWebView != null) {
            refreshNotation();
            notationWebView.startAnimation(fadeIn);
            fadeIn.setDuration(1000L);
            fadeIn.setFillAfter(true);
        }
    }

    /**
     * Shows "WHITE  result  BLACK" with the names upper-cased in the default locale. The header is
     * hidden when both names are "?", and the variation strip is hidden either way.
     */
    private void updateHeader() {
        if (headerText != null) {
            Game currGame = GameHelper.currentGame;
            if (currGame != null) {
                GameHeaderModel tags = currGame.getModel().getHeaderModel();
                if (tags != null) {
                    String result = tags.getResult();
                    // A draw result is shortened to the half-point form for the header and its
                    // spoken text.
                    if ("1/2-1/2".equals(result)) {
                        result = "½-½";
                    }
                    String white = tags.getWhite().toUpperCase(Locale.getDefault());
                    String black = tags.getBlack().toUpperCase(Locale.getDefault());
                    if (white != null && "?".equals(white) && black != null && "?".equals(black)) {
                        headerText.setText("");
                        headerText.setVisibility(View.GONE);
                        variationsText.setVisibility(View.GONE);
                    } else {
                        headerBuilder.clear();
                        int startIndex = headerBuilder.length();
                        headerBuilder.append(white);
                        int endIndex = headerBuilder.length();
                        // Games whose White name contains "analyze this" get no player links;
                        // otherwise each name opens PlayerInfoActivity through PlayerSpan.
                        boolean analyzeThis = white.toLowerCase().contains("analyze this");
                        if (!analyzeThis) {
                            headerBuilder.setSpan(new PlayerSpan(white, getActivity()), startIndex, endIndex,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // Two spaces on each side of the result separate it from the names, for
                        // example "WHITE  ½-½  BLACK".
                        headerBuilder.append("  ").append(result).append("  ");
                        startIndex = headerBuilder.length();
                        headerBuilder.append(black);
                        endIndex = headerBuilder.length();
                        if (!analyzeThis) {
                            headerBuilder.setSpan(new PlayerSpan(black, getActivity()), startIndex, endIndex,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        headerText.setText(headerBuilder);
                        headerText.setVisibility(View.VISIBLE);
                        variationsText.setVisibility(View.GONE);
                        headerText.setContentDescription(buildAccessibleDescription(result));
                    }
                }
            }
        }
    }

    /**
     * The script marks the given node index in the notation page; an empty script is not loaded.
     */
    private void loadNotationMove(String move) {
        if (notationWebView != null) {
            StringBuilder script = notationGenerator.buildHighlightScript(move, "white");
            if (script != null && script.length() > 0) {
                notationWebView.loadUrl(script.toString());
            }
        }
    }

    /**
     * The less button drops the engine's last PV line, restarts it with the smaller count,
     * refreshes its list and sets the started drawable.
     */
    private void setupLessButton(final int engineIndex, View view) {
        lessButtons[engineIndex] = (ImageButton) view.findViewById(R.id.btnLess);
        lessButtons[engineIndex].setTag(Integer.valueOf(engineIndex));
        lessButtons[engineIndex].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logIfEnabled("btnLess " + engineIndex);
                if (BoardController.engineControllers != null) {
                    Integer engineId = (Integer) v.getTag();
                    BoardController.engineControllers[engineId.intValue()].stopped = false;
                    BoardController.engineControllers[engineId.intValue()].removeLastPv();
                    restartEngine(engineId);
                    pvLists[engineId.intValue()].getAdapter().notifyDataSetChanged();
                    onEngineStarted(engineId);
                }
            }
        });
    }

    /**
     * LinkMovementMethod lets the move spans in the TextView receive taps; long clicks are
     * consumed so no text selection starts.
     */
    private void setupTextNotation() {
        TextView textView = (TextView) rootView.findViewById(R.id.notationWebView_ref);
        notationTextView = textView;
        if (textView != null) {
            textView.setFocusable(false);
            notationTextView.setMovementMethod(LinkMovementMethod.getInstance());
            notationTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    /**
     * The more button adds a PV line, restarts the engine so it searches that many lines,
     * refreshes its list and sets the started drawable.
     */
    private void setupMoreButton(final int engineIndex, View view) {
        moreButtons[engineIndex] = (ImageButton) view.findViewById(R.id.btnMore);
        moreButtons[engineIndex].setTag(Integer.valueOf(engineIndex));
        moreButtons[engineIndex].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logIfEnabled("btnMore " + engineIndex);
                if (BoardController.engineControllers != null) {
                    Integer engineId = (Integer) v.getTag();
                    BoardController.engineControllers[engineId.intValue()].stopped = false;
                    BoardController.engineControllers[engineId.intValue()].addPv();
                    restartEngine(engineId);
                    pvLists[engineId.intValue()].getAdapter().notifyDataSetChanged();
                    onEngineStarted(engineId);
                }
            }
        });
    }

    /**
     * Configures the notation WebView: transparent background, software layer and JavaScript on.
     * The highlight and scroll scripts run through loadUrl, and move links are caught in
     * shouldOverrideUrlLoading.
     */
    private void setupWebNotation() {
        WebView webView = (WebView) rootView.findViewById(R.id.notationWebView_ref);
        notationWebView = webView;
        if (webView != null) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            notationWebView.setBackgroundColor(0);
            notationWebView.getSettings().setJavaScriptEnabled(true);
            notationWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Once a page has loaded, the current move is highlighted and scrolled into
                    // view, since a reload resets both.
                    updateNotationScroll();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links containing "gtm" are move links. NODE_LINK_PATTERN is applied
                    // repeatedly and the last group-1 number wins; the game jumps to that node,
                    // and onLoadingChanged is told whether it was already the current node.
                    if (url.contains("gtm")) {
                        Matcher matcher = AppConstants.NODE_LINK_PATTERN.matcher(url);
                        int nodeIndex = -1;
                        while (matcher.find()) {
                            nodeIndex = Integer.parseInt(matcher.group(1));
                        }
                        boolean lastMove = GameHelper.currentGame.getCurrentNodeIndex() == nodeIndex;
                        AppUtils.logIfEnabled("sOUL node " + nodeIndex);
                        GameHelper.currentGame.goToNode(nodeIndex);
                        onLoadingChanged(lastMove);
                        return true;
                    }
                    // Web links open outside the app through AppHelpers and are logged as
                    // NotationLink events; any other URL falls back to the WebView's default
                    // handling.
                    if (url.startsWith("http")) {
                        AppHelpers.openUriIfNotEmpty(getContext(), url);
                        String[] paramKeys = {"link"};
                        String[] paramValues = {url};
                        AppUtils.logEventWithParams(getContext(), "NotationLink", paramKeys, paramValues);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            // Exposed to page scripts as injectedObject; its only method prints the value it
            // receives.
            class JsBridge {
                @JavascriptInterface
                public void onData(String value) {
                    System.out.println("return value " + value);
                }
            }
            notationWebView.addJavascriptInterface(new JsBridge(), "injectedObject");
        }
    }

    /**
     * Wires the Moves, Lines and Auto-analysis tabs and the start button. Every listener does
     * nothing while auto-analysis runs, and the two auto-analysis controls log alreadygoingon in
     * that case.
     */
    private void setupTabs(View view) {
        if (!isAutoAnalysisRunning()) {
            highlightSelectedTab(movesIcon);
            autoAnalysisFrame.setVisibility(View.GONE);
            notationFrame.setVisibility(View.VISIBLE);
        }
        movesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAutoAnalysisRunning()) {
                    engineLayout.setVisibility(View.VISIBLE);
                    autoAnalysisFrame.setVisibility(View.GONE);
                    engineParentLayout.setVisibility(View.GONE);
                    notationFrame.setVisibility(View.VISIBLE);
                    featureTitle.setText(R.string.moves);
                    highlightSelectedTab(movesIcon);
                    evaluationBar.setVisibility(View.GONE);
                }
            }
        });
        // The Lines tab shows the engine rows and the evaluation bar and hides the notation area;
        // the other tabs hide the bar again.
        linesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAutoAnalysisRunning()) {
                    logEvent("action", "lines");
                    engineParentLayout.setVisibility(View.VISIBLE);
                    engineLayout.setVisibility(View.GONE);
                    featureTitle.setText(R.string.lines);
                    highlightSelectedTab(linesIcon);
                    evaluationBar.setVisibility(View.VISIBLE);
                }
            }
        });
        autoAnalysisIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAutoAnalysisRunning()) {
                    engineLayout.setVisibility(View.VISIBLE);
                    autoAnalysisFrame.setVisibility(View.VISIBLE);
                    notationFrame.setVisibility(View.GONE);
                    engineParentLayout.setVisibility(View.GONE);
                    highlightSelectedTab(autoAnalysisIcon);
                    evaluationBar.setVisibility(View.GONE);
                    featureTitle.setText(R.string.auto_analysis);
                } else {
                    logEvent("disappointment", "alreadygoingon");
                }
            }
        });
        startAnalysisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAutoAnalysisRunning()) {
                    logEvent("action", "auto_analysis");
                    showAutoAnalysisDialog();
                } else {
                    logEvent("disappointment", "alreadygoingon");
                }
            }
        });
        evaluationBar.setVisibility(View.GONE);
    }

    /**
     * Reads the display preferences applied next by applyBoardSettings. An out-of-range colour
     * index falls back to 3: for example a stored "9" with six colours gives 3.
     */
    private void loadPreferences(SharedPreferences prefs) {
        drawCoordinates = prefs.getBoolean("key_coordinates", false);
        colorIndex = boardColor == -1 ? Integer.parseInt(prefs.getString(
                "key_color", String.valueOf(3))) : boardColor;
        String[] boardColors = getResources().getStringArray(R.array.colors);
        if (colorIndex >= boardColors.length) {
            colorIndex = 3;
        }
        pieceStyle = Integer.parseInt(prefs.getString("key_piece", "0"));
        squareHighlight = Integer.parseInt(prefs.getString("key_sq_highlight", String.valueOf(0)));
        soundEnabled = prefs.getBoolean("key_sound", true);
        hideNotation = prefs.getBoolean("key_hide_notation", false);
        hideNotationClocks = prefs.getBoolean("key_hide_notation_clocks", false);
        prefs.getBoolean("key_dark_theme", true);
        // flippedView picks dark or light CSS in loadHtml and the highlight palette in
        // setEngineHeader; it is reset to false here on every resume.
        flippedView = false;
        countChildren(engineOutputLayout);
        evalBarEnabled = prefs.getBoolean("key_eval_bar", true);
        volumeKeysEnabled = prefs.getBoolean("key_volume_keys", false);
    }

    /**
     * Loads the opening table and matches the current game on a plain thread. The application
     * context is used, so the thread does not hold the activity; onOpeningLoaded then hops back to
     * the UI thread.
     */
    private void loadOpeningsAsync() {
        final Context context = requireContext().getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                openingRepository = OpeningRepository.getInstance();
                openingRepository.loadOpenings(context);
                if (GameHelper.currentGame != null)
                    openingMatch = openingRepository.findOpening(GameHelper.currentGame, context);
                onOpeningLoaded();
            }
        }.start();
    }

    private void loadHtml(String html, boolean darkTheme) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head>");
        sb.append("<link rel=\"stylesheet\" href=\"file:///android_asset/styles.css\" type=\"text/css\"></link>");
        if (darkTheme) {
            sb.append("<link rel=\"stylesheet\" href=\"file:///android_asset/dark.css\" type=\"text/css\"></link>");
            sb.append("</head><body style=\"color: "
                    + getResources().getString(R.color.colorAccent_dark) + "\">");
        } else {
            sb.append("<link rel=\"stylesheet\" href=\"file:///android_asset/light.css\" type=\"text/css\"></link>");
            sb.append("</head><body >");
        }
        StringBuilder page = sb.append(html).append("</body></html>");
        notationWebView.loadDataWithBaseURL("file:///android_asset/", page.toString(), "text/html", "utf-8", null);
    }

    /**
     * Clears each row's score, depth and speed (slots 1 to 3, keeping the name) and the headers.
     * It then shows the initial board with the board view marked inactive.
     */
    private void resetUI() {
        for (int i = 0; i < BoardController.activeEngineCount; i++) {
            instance.pvLists[i].getAdapter().notifyDataSetChanged();
            for (int j = 1; j < 4; j++) {
                engineTextViews[i][j].setText("");
            }
        }
        boardView.active = false;
        clearSelection();
        boardView.setPieceData(BoardUtil.getInitialBoard());
        headerText.setText("");
        variationsText.setText("");
    }

    /**
     * Reads the static flag owned by AutoAnalysisService, which stopAutoAnalysis also clears;
     * every auto-analysis guard in this fragment goes through here.
     */
    private boolean isAutoAnalysisRunning() {
        return AutoAnalysisService.running;
    }

    /**
     * post defers the work until the icon has been laid out, so getHitRect returns its real
     * bounds.
     */
    private void enlargeMoreOptionsTouchArea(View view) {
        final ImageView more = (ImageView) view.findViewById(R.id.notationMoreOptions);
        more.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                more.getHitRect(rect);
                // The hit rect is widened 4 px to the left and 4 px down before it is handed to
                // the TouchDelegate.
                rect.left -= 4;
                rect.bottom += 4;
                more.setTouchDelegate(new TouchDelegate(rect, more));
            }
        });
    }

    /**
     * Called from the opening thread; it returns to the UI thread before initGameState touches
     * views, and does nothing once the fragment has no activity.
     */
    private void onOpeningLoaded() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initGameState();
                }
            });
        }
    }

    /**
     * True on API 29 and later for an engine whose path contains the app's package marker and
     * whose file name is not accepted by EngineController's library check; the go button then
     * sends the user to engine management.
     */
    private boolean isIncompatibleEngine(String engineFileName) {
        boolean isEngine = engineFileName.contains("com.dorvinex.analysis");
        return Build.VERSION.SDK_INT >= 29 && !EngineController.isStockfishLib(new File(engineFileName).getName()) && isEngine;
    }

    /**
     * Each engine's list gets its own adapter and layout manager; pvLayoutManager ends up holding
     * the last one created.
     */
    private void setupPvList(int engineIndex, View view) {
        AppUtils.logIfEnabled("BA sPVVV " + engineIndex);
        pvLists[engineIndex] = (RecyclerView) view.findViewById(R.id.recyclerViewPV);
        PvTextAdapter adapter = new PvTextAdapter(getActivity(), notationLanguage, engineIndex);
        pvLists[engineIndex].setAdapter(adapter);
        LinearLayoutManager layoutManager = pvLayoutManager = new LinearLayoutManager(getContext());
        pvLists[engineIndex].setLayoutManager(layoutManager);
        pvLists[engineIndex].setTag(Integer.valueOf(engineIndex));
        ItemClickSupport.attachTo(pvLists[engineIndex])
                .setOnItemClickListener(new ItemClickSupport.ItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView recyclerView, int position, View v) {
                        // A tap plays the tapped line's first move. Any pending code 12 is removed
                        // first, so an engine assigned to a side does not also move.
                        if (!threatMode) {
                            if (position > -1) {
                                handler.removeMessages(12);
                                int engineId = (Integer) recyclerView.getTag();
                                AppUtils.logIfEnabled("BA oIC enginemove, pos " + position
                                        + " engineid " + engineId);
                                playEngineMove(position, engineId);
                            }
                        } else {
                            Toast.makeText(getContext(), R.string.msg_no_action_threat_mode, Toast.LENGTH_LONG).show();
                            AppUtils.reportDisappointment(getContext(),
                                    GameConstants.GameOption.threat_mode_no_enginemove.name(), null);
                        }
                    }
                });
        ItemClickSupport.attachTo(pvLists[engineIndex])
                .setOnItemLongClickListener(new ItemClickSupport.ItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
                        // A long press copies the whole line into the notation as a variation; a
                        // position of -1 is not consumed.
                        if (position > -1) {
                            handler.removeMessages(12);
                            int engineId = (Integer) recyclerView.getTag();
                            saveEngineLine(position, engineId);
                            AppUtils.logIfEnabled("BA oILC enginemove");
                            return true;
                        }
                        return false;
                    }
                });
    }

    /**
     * Returns false, so callers take the WebView branches of the notation code.
     */
    private boolean isNotationTextMode() {
        return false;
    }

    /**
     * Example: factor 1 gives 350 ms and factor 3 gives 150 ms; it is set before each forward
     * step.
     */
    private void updateAnimationDuration() {
        int duration = 350 - (getAnimationFactor() - 1) * 100;
        boardView.setPieceAnimationDuration(duration);
    }

    /**
     * Loads game number gameNo from the list and orients the board. A player named "you" (any
     * case) is put at the bottom; otherwise result code 0 unflips and 2 flips. A load error
     * becomes a toast, and any later failure opens the games browser.
     */
    private void openGame(int gameNo) {
        if (gameNo >= 0 && CommonPgnController.games != null && gameNo < CommonPgnController.games.size()) {
            try {
                Game game;
                try {
                    game = GamesBrowserActivity.gameController.loadGameAt(gameNo);
                } catch (Exception e) {
                    showToast(e.getMessage());
                    e.printStackTrace();
                    game = null;
                }
                if (game != null) {
                    GameHelper.currentGame = game;
                    gameLoaded = true;
                    loadGame(game, -1);
                    // Example: White named "You" with the board flipped flips it back; Black named
                    // "you" on an unflipped board flips it.
                    if (game.getWhite() != null && game.getWhite().toLowerCase().equals("you")
                            || game.getBlack() != null && game.getBlack().toLowerCase().equals("you")) {
                        if (game.getWhite() != null && "you".equals(game.getWhite().toLowerCase())) {
                            if (BoardController.flipped) {
                                flipBoard();
                            }
                        } else if (game.getBlack() != null && "you".equals(game.getBlack().toLowerCase())
                                && !BoardController.flipped) {
                            flipBoard();
                        }
                    } else {
                        int result = game.getResultCode();
                        if (result == 0 && BoardController.flipped || result == 2 && !BoardController.flipped) {
                            flipBoard();
                        }
                    }
                    // The list position, start line and mark are stored so saving, swiping and
                    // onPause refer to this game; needsRefresh is cleared because nothing is
                    // edited yet.
                    analysis.activeLine = gameNo;
                    CommonPgnController gameController = GamesBrowserActivity.gameController;
                    analysis.selectedIndex = gameController.getStartLine(gameNo, analysis.pendingMessage,
                            analysis.selectedIndex, analysis.selectedId);
                    analysis.selectedId = gameController.getGameMark(gameNo);
                    needsRefresh = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                openGamesBrowser();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_more_games, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A tap on the annotation grid picks a symbol. The stored coordinates give the cell, the
     * symbol is applied to the current move and the notation reloads. Code 13 toggles the grid
     * away 200 ms later, replacing the 3-second auto-hide.
     */
    private void setupQuickAnnotation() {
        annotationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int col = (int) Math.floor(touchX / annotationView.squareSize);
                int row = (int) Math.floor(touchY / annotationView.squareSize);
                if (col < 8 && row < 8 && col >= 0 && row >= 0) {
                    annotationView.setSelectedSquare(col, row);
                    annotationView.redraw();
                    handler.removeMessages(13);
                    handler.sendEmptyMessageDelayed(13, 200L);
                    // The grid has four columns per row, so row 1, column 2 is symbol 6; an index
                    // past SYMBOLS.length is ignored.
                    int symbolIndex = row * 4 + col;
                    String[] symbols = QuickAnnotationView.SYMBOLS;
                    if (symbolIndex < symbols.length) {
                        String symbol = symbols[symbolIndex];
                        analysis.applyAnnotations(symbol, symbolIndex, getActivity());
                        refreshNotation();
                    }
                }
            }
        });
    }

    /**
     * When there are unsaved changes and getMainLinePlyCount() returns more than 0, the user is asked to confirm
     * with code 9, which comes back here through onPositiveClick.
     */
    private void loadNewGame() {
        // When confirmation is needed, the dialog's positive button comes back here through
        // onPositiveClick. needsRefresh was cleared at the end of this first call, so the second
        // pass goes straight to the reset.
        AppUtils.logIfEnabled("BA lNG");
        Game currentGame;
        if (needsRefresh && (currentGame = GameHelper.currentGame) != null && currentGame.getMainLinePlyCount() > 0) {
            confirmOverwriteGame(9);
        } else {
            analysis.resetPosition();
            // The blank seven-tag PGN with result "*" goes through pasteGame like any paste, so
            // the controller and the views reset through the normal load path.
            pasteGame("[Event \"?\"]\n[Site \"?\"]\n[Date \"????.??.??\"]\n[Round \"?\"]\n[White \"?\"]\n[Black \"?\"]\n[Result \"*\"]\n\n*\n",
                    -1);
            // A new game always starts unflipped.
            if (BoardController.flipped) {
                flipBoard();
            }
            resetEngines();
            resetUI();
            // Running engines are restarted on the fresh start position after their state and rows
            // were cleared.
            analysis.refreshRunningEngines(true, 2, getActivity(), analysisService, this);
        }
        needsRefresh = false;
    }

    private void setupAnnotationTouch() {
        annotationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The gesture detector sees every event first, so flings and long presses on the
                // grid work like those on the board.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                // record the coordinates so the tapped cell is known
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchX = event.getX();
                    touchY = event.getY();
                }
                return false;
            }
        });
    }

    /**
     * Reports the engine setup as analytics events: active count, the comma-joined display names
     * (for example "A,B,"), the arrow setting, thinking time, threads and hash.
     */
    private void logEngineStats() {
        final MyApplication app = (MyApplication) getActivity().getApplication();
        AppUtils.reportEvent("BoardActivity", "Engine", "activecount", app,
                String.valueOf(BoardController.activeEngineCount));
        List<EngineInfo> engineInfos = BoardController.engineInfo;
        List<Integer> activeIndexes = BoardController.activeEngineIndexes;
        if (engineInfos != null && engineInfos.size() > 0 && activeIndexes != null && activeIndexes.size() > 0) {
            String list = "";
            for (int i = 0; i < activeIndexes.size(); i++) {
                list += engineInfos.get(activeIndexes.get(i)).displayName;
                list += ",";
            }
            AppUtils.reportEvent("BoardActivity", "Engine", "active", app, list);
        }
        AppUtils.reportEvent("BoardActivity", "Engine", "hidearrow", app,
                String.valueOf(BoardController.hideEngineArrow));
        AppUtils.reportEvent("BoardActivity", "Engine", "thinkingtime", app, String.valueOf(engineThinkMs));
        if (analysis != null) {
            AppUtils.reportEvent("BoardActivity", "Engine", "cores", app, String.valueOf(analysis.defaultCount));
            AppUtils.reportEvent("BoardActivity", "Engine", "hash", app, String.valueOf(analysis.depthLimit));
        }
    }

    /**
     * The go button starts or stops one engine. An engine that cannot run here is refused first.
     * Stopping clears the engine's side assignment, arrow, lines and pending code 12; starting
     * restarts it on the current game.
     */
    private void setupGoButton(final int engineIndex, View view) {
        goButtons[engineIndex] = (ImageButton) view.findViewById(R.id.btnGo);
        goButtons[engineIndex].setTag(Integer.valueOf(engineIndex));
        goButtons[engineIndex].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                threatMode = false;
                AppUtils.logIfEnabled("btngo " + engineIndex);
                if (BoardController.engineControllers != null) {
                    Integer engineId = (Integer) v.getTag();
                    EngineController controller = BoardController.engineControllers[engineId.intValue()];
                    String engineName = controller.engineFile.getPath();
                    if (isIncompatibleEngine(engineName)) {
                        ManageEnginesActivity.startForResult(AnalysisFragment.this,
                                (AppCompatActivity) getActivity(), 13);
                    } else if (isCritterEngine(engineId)) {
                        Toast.makeText(getContext(), R.string.critter_lollipop_error, Toast.LENGTH_LONG).show();
                    } else {
                        boolean running = controller.isReady();
                        // Any side this engine was playing is released on both start and stop, so
                        // toggling it never leaves a side assignment behind.
                        if (playSideEngines[0] == engineId.intValue()) {
                            playSideEngines[0] = -1;
                        }
                        if (playSideEngines[1] == engineId.intValue()) {
                            playSideEngines[1] = -1;
                        }
                        if (running) {
                            goButtons[engineIndex].setContentDescription(getString(R.string.acc_start_engine));
                            // stopped is set before stopEngine, so messages still queued from the
                            // engine are ignored by PlayHandler.
                            controller.stopped = true;
                            onPositionChanged(engineId);
                            controller.stopEngine();
                            boardView.clearArrow(engineId);
                            clearEngineLines(engineId);
                            handler.removeMessages(12);
                        } else {
                            // Starting checks the game result, warns about threads, restarts the
                            // engine and then clears stopped so its output is shown.
                            shareLinkHandler.checkGameResult();
                            goButtons[engineIndex].setContentDescription(getString(R.string.acc_stop_engine));
                            warnThreadCount(engineId);
                            restartEngine(engineId);
                            controller.stopped = false;
                        }
                    }
                }
            }
        });
        // The initial drawable matches the engine's state: a ready engine gets the started
        // drawable, an idle one the stopped drawable.
        if (BoardController.engineControllers[engineIndex].isReady()) {
            onEngineStarted(engineIndex);
        } else {
            onPositionChanged(engineIndex);
        }
    }

    /**
     * Sounds are skipped when sound is off or the ringer is silent or on vibrate; otherwise the
     * sound plays once at full volume.
     */
    private void playSound(int soundId) {
        if (!soundEnabled) {
            return;
        }
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
    }

    /**
     * The FEN is turned into 64 square bytes and rotated when the board is flipped before it
     * reaches the view.
     */
    private void setBoardFromFen(String fen) {
        byte[] pieceData = GameHelper.fenToBoardBytes(fen);
        byte[] orientedData = BoardController.flipped ? BoardUtil.rotateBoard(pieceData) : pieceData;
        instance.boardView.setPieceData(orientedData);
    }

    /**
     * Runs once per install. The engine database is opened and closed, which lets SQLiteOpenHelper
     * create or upgrade it, and the flag is then saved as false. A failure there is printed
     * without blocking the flag.
     */
    public void checkFirstRunAfterUpgrade(SharedPreferences prefs) {
        if (prefs.getBoolean("first_time_after_upgrade_v318", true)) {
            firstRunAfterUpgrade = true;
            try {
                SQLiteOpenHelper helper = new EngineDatabaseHelper(getContext());
                helper.getReadableDatabase();
                helper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_time_after_upgrade_v318", false);
            PrefsCompat.apply(editor);
        }
    }

    public void onAppReady() {
    }

    /**
     * Called after a notation link moves the game. The highlight moves to the new node and the
     * board redraws; text mode also rebuilds the text.
     */
    @Override
    public void onLoadingChanged(boolean lastMove) {
        resetNotationHighlight();
        loadNotationMove(String.valueOf(GameHelper.currentGame.getCurrentNodeIndex()));
        refreshBoard();
        if (isNotationTextMode()) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(getOpeningText()).append(GameHelper.getCurrentNotation());
            notationTextView.setText(builder);
        }
    }

    /**
     * Listener callback that steps back one move without feedback. It is ignored while a piece is
     * selected.
     */
    @Override
    public void onGameChanged() {
        if (!AppHelpers.hasFlag((byte) 16, analysis.touchState)) {
            suppressFeedback = true;
            goToPreviousMove(null);
            suppressFeedback = false;
        }
    }

    /**
     * Builds the strip of alternative next moves. It starts with two spaces and puts two spaces
     * after each move, for example "  e4  d4  ". Each move is white, clickable through
     * VariationSpan and, in language 0, set in the figurine face; null entries are skipped.
     */
    protected SpannableStringBuilder buildVariationText(String[] variations) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("  ");
        for (int i = 0; i < variations.length; i++) {
            int position = spannableStringBuilder.length();
            String move = variations[i];
            if (move != null) {
                spannableStringBuilder.append(move);
                int endPosition = spannableStringBuilder.length();
                spannableStringBuilder.setSpan(new VariationSpan(i), position, endPosition,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFFFFFFFF), position, endPosition,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (notationLanguage == 0) {
                    spannableStringBuilder.setSpan(new CustomTypeFaceSpan("", notationTypeface),
                            position, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableStringBuilder.append("  ");
            }
        }
        // The background span covers the whole strip, spaces included.
        spannableStringBuilder.setSpan(new BackgroundColorSpan(
                        ContextCompat.getColor(getContext(), R.color.move_variations_background)), 0,
                spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Steps back one move. On success the board redraws, engines restart and code 15 scrolls the
     * notation after 250 ms, replacing any pending scroll. At the start it vibrates for 40 ms
     * (unless suppressed) and refreshes the header.
     */
    public void goToPreviousMove(View view) {
        if (analysis.goBack()) {
            boardView.stopAnimation();
            refreshBoard();
            refreshAnalysis();
            if (handler.hasMessages(15)) {
                handler.removeMessages(15);
            }
            handler.sendEmptyMessageDelayed(15, 250L);
            if (isNotationTextMode() && handler.hasMessages(17)) {
                handler.removeMessages(17);
            }
        } else {
            if (GameHelper.hasCurrentMoves() && !suppressFeedback) {
                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40L);
            }
            updateHeader();
        }
    }

    /**
     * Applies the loaded board preferences; an enabled evaluation bar is inverted when the board
     * is flipped.
     */
    void applyBoardSettings() {
        boardView.setDrawCoordinates(drawCoordinates);
        boardView.setSquareHighlightType(squareHighlight);
        boardView.invalidate();
        if (evalBarEnabled) {
            evaluationBar.setVisibility(View.VISIBLE);
            if (BoardController.flipped) {
                evaluationBar.invert();
            }
        } else {
            evaluationBar.setVisibility(View.GONE);
        }
    }

    /**
     * Steps forward, showing branching choices first. With alternatives at this move and the strip
     * hidden, the first press only shows the strip; the next press hides it and plays the main
     * move.
     */
    public void goToNextMove(View view) {
        String[] variations = GameHelper.getMoveStrings(notationLanguage, GameHelper.currentGame);
        if (variations != null && variationMode == 0) {
            variationMode = 1;
            SpannableStringBuilder variationText = buildVariationText(variations);
            variationsText.setText(variationText);
            headerText.setVisibility(View.GONE);
            variationsText.setVisibility(View.VISIBLE);
            if (!suppressFeedback) {
                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(10L);
                playSound(stepSoundId);
            }
        } else {
            variationMode = 0;
            if (analysis.goForward()) {
                updateAnimationDuration();
                setGameOnBoard(GameHelper.currentGame, true, false);
                refreshAnalysis();
                // Moves that carry comments get a short vibration and sound, so annotated
                // positions stand out while stepping.
                if (GameHelper.hasComments() && !suppressFeedback) {
                    ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(10L);
                    playSound(stepSoundId);
                }
                if (handler.hasMessages(15)) {
                    handler.removeMessages(15);
                }
                handler.sendEmptyMessageDelayed(15, 250L);
                if (isNotationTextMode() && handler.hasMessages(17)) {
                    handler.removeMessages(17);
                }
            } else if (!suppressFeedback) {
                // At the end of a side line, the first press vibrates, plays the end sound and
                // raises variationStep to 1. The second press calls exitVariation; refreshAnalysis
                // then resets the counter before the increment, leaving it at 1.
                boolean isReviewMode = GameHelper.isMainLine(GameHelper.currentGame);
                if (GameHelper.hasCurrentMoves() && !isReviewMode) {
                    ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40L);
                    playSound(endSoundId);
                    if (variationStep == 1 && analysis.exitVariation()) {
                        ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40L);
                        refreshBoard();
                        refreshAnalysis();
                        handler.sendEmptyMessageDelayed(15, 250L);
                    }
                    variationStep++;
                }
            }
        }
    }

    /**
     * Accessibility entry for a square activation. The previous selection is read before
     * handleBoardTap changes it, so it can serve as the move source; squares outside 0 to 7 are
     * ignored.
     */
    public void handleAccessibleSquare(BoardDecorationView view, int x, int y) {
        if (x < 8 && y < 8 && x >= 0 && y >= 0) {
            byte[] pieces = view.pieceData;
            int sourceCol = selectedCol;
            int sourceRow = selectedRow;
            if (pieces != null) {
                handleBoardMove(x, y, pieces, sourceCol, sourceRow, handleBoardTap(pieces[y * 8 + x], x, y), view);
            }
        }
    }

    /**
     * Starts AutoAnalysisService with the chosen time, threads, hash and engine, and binds to it
     * so stopAutoAnalysis can unbind later.
     */
    public void startAutoAnalysisService(boolean addComments, int maxTime,
                                         int coreCount, int hashSize, int engineIndex) {
        showNotationPanel();
        // A time below 1 is raised to 1 second, so 0 becomes 1.
        int seconds = maxTime < 1 ? 1 : maxTime;
        Intent intent = new Intent(getContext(), AutoAnalysisService.class);
        intent.putExtra("sec", seconds);
        intent.putExtra("threads", coreCount);
        intent.putExtra("hash", hashSize);
        intent.putExtra("eidx", engineIndex);
        // The withcomm extra is added only when comments are wanted, so the service sees it only
        // as true.
        if (addComments) {
            intent.putExtra("withcomm", addComments);
        }
        getContext().startService(intent);
        getContext().bindService(intent, autoAnalysisConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The tip is shown once, only while no side is assigned to an engine, and is then marked as
     * seen.
     */
    public void showPlaySideTip() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (prefs.getBoolean("tip_play_this_side", true)) {
            if (playSideEngines[0] == -1 && playSideEngines[1] == -1) {
                Toast.makeText(getContext(), R.string.tip_engine_play_this_side, Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("tip_play_this_side", false);
                PrefsCompat.apply(editor);
            }
        }
    }

    /**
     * Listener callback that steps forward one move without feedback. It is ignored while a piece
     * is selected.
     */
    @Override
    public void onListChanged() {
        if (!AppHelpers.hasFlag((byte) 16, analysis.touchState)) {
            suppressFeedback = true;
            goToNextMove(null);
            suppressFeedback = false;
        }
    }

    /**
     * Copies one PV line into the game as a variation titled with the engine name and the depth
     * text. A multi-line engine uses that line's own score; a single-line engine uses the score
     * text view. Threat mode refuses this.
     */
    public void saveEngineLine(int lineIndex, int engineIndex) {
        if (!threatMode) {
            AppUtils.logIfEnabled("BA cLTN " + lineIndex + " eng " + engineIndex);
            EngineController engineController = BoardController.engineControllers[engineIndex];
            String moves = engineController.pvMoves.get(lineIndex);
            if (!TextUtils.isEmpty(moves)) {
                String title = engineController.engineName + " : " + engineTextViews[engineIndex][2].getText();
                String evalScore;
                // Only the part before the first colon is kept, so an entry like "+0.35: more"
                // gives "+0.35".
                if (engineController.pvScores.size() > 1) {
                    evalScore = engineController.pvScores.get(lineIndex);
                    int index = evalScore.indexOf(':');
                    if (index > -1) {
                        evalScore = evalScore.substring(0, index);
                    }
                } else {
                    evalScore = engineTextViews[engineIndex][1].getText().toString();
                }
                GameHelper.applyMoveSequence(moves, title, evalScore);
                refreshNotation();
                refreshBoard();
            }
        } else {
            Toast.makeText(getContext(), R.string.msg_no_action_threat_mode, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Plays the first move of the given PV line. An empty move does nothing, and an illegal move
     * is dropped without refreshing anything.
     */
    public void playEngineMove(int position, int engineId) {
        String move = analysis.getPvMove(position, engineId);
        if (!TextUtils.isEmpty(move)) {
            try {
                analysis.addMove(move);
                refreshAnalysis();
                refreshNotation();
                refreshBoard();
            } catch (IllegalMoveException e) {
            }
        }
    }

    /**
     * The bar's height is set to the board's width whenever the board is measured.
     */
    @Override
    public void onDimensionChanged(int width, int height) {
        if (evalBarEnabled) {
            evaluationBar.setHeight(width);
        }
    }

    /**
     * Marks the swipe-to-next-game tip as seen; after the first call it does nothing.
     */
    void showSwipeTip() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (prefs.getBoolean("tip_swipe_right_next_game", true)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("tip_swipe_right_next_game", false);
            PrefsCompat.apply(editor);
        }
    }

    public void showToast(CharSequence msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Acts on the handleBoardTap code: 1 selects the square, 2 tries the move, 3 announces the
     * wrong side and 4 deselects. Accessibility mode adds spoken feedback.
     */
    public void handleBoardMove(int x, int y, byte[] pieceData, int sourceX, int sourceY, short code,
                                BoardDecorationView view) {
        byte piece = pieceData[y * 8 + x];
        switch (code) {
            case 1:
                view.setSelectedSquare(x, y);
                if (isAccessibilityMode()) {
                    view.announceForAccessibility(getString(R.string.acc_piece_selected,
                            AccessibilityAnnouncer.pieceName(getContext(), piece)));
                }
                break;
            case 2:
                // Source and target both with a piece code ending in 6 (value mod 10) are sent to
                // analysis.castle, which runs only when the side to move is not in check. After
                // it, the notation and board refresh and the game steps forward.
                if (piece % 10 == 6 && pieceData[sourceY * 8 + sourceX] % 10 == 6) {
                    if (!GameHelper.currentGame.getCurrentPosition().isCheck()) {
                        needsRefresh = true;
                        analysis.castle(getActivity(), analysisService, this);
                        refreshNotation();
                        refreshBoard();
                        goToNextMove(null);
                        clearSelection();
                    }
                } else {
                    int result = analysis.makeHumanMove(x, y, pieceData, sourceX, sourceY, getActivity(),
                            analysisService, this);
                    AppUtils.logIfEnabled("make move " + x + y + sourceX + sourceY
                            + " ply " + GameHelper.currentGame.getCurrentPly() + " lm " + GameHelper.currentGame.getLastMove());
                    // Result 3 plays the move sound, cancels any engine move and sends code 10,
                    // which shows dialog 1. Result 1 refreshes notation and board and plays the
                    // sound; both mark the game as changed. Other results clear the selection and
                    // announce an invalid move.
                    if (result == 3) {
                        scheduleMoveRefresh();
                        handler.removeMessages(12);
                        handler.sendEmptyMessage(10);
                        needsRefresh = true;
                    } else if (result == 1) {
                        handler.removeMessages(12);
                        refreshNotation();
                        refreshBoard();
                        scheduleMoveRefresh();
                        needsRefresh = true;
                    } else {
                        clearSelection();
                        if (isAccessibilityMode()) {
                            view.announceForAccessibility(getString(R.string.acc_invalid_move));
                            view.announceForAccessibility(getString(R.string.acc_piece_deselected,
                                    AccessibilityAnnouncer.pieceName(getContext(), pieceData[sourceY * 8 + sourceX])));
                        }
                    }
                }
                break;
            case 3:
                if (isAccessibilityMode()) {
                    AccessibilityAnnouncer.announceText(getContext(), getString(R.string.acc_wrong_side));
                }
                break;
            case 4:
                clearSelection();
                if (isAccessibilityMode()) {
                    view.announceForAccessibility(getString(R.string.acc_piece_deselected,
                            AccessibilityAnnouncer.pieceName(getContext(), piece)));
                }
                break;
        }
    }

    /**
     * Central redraw after any position change. It highlights the last move, draws the position
     * and restarts running engines unless locked. If the side to move has an engine, that engine
     * replies after engineThinkMs through code 12; otherwise pending 12 is removed.
     */
    @SuppressLint("NewApi")
    public void refreshBoard() {
        // Highlights are cleared first, so the start position or a null move shows none.
        instance.boardView.setHighlights(-1, -1, -1, -1);
        if (GameHelper.currentGame != null) {
            analysis.updateSideFromGame();
            Position position = GameHelper.currentGame.getCurrentPosition();
            Move lastMove = position.getLastMove();
            if (lastMove != null && !lastMove.isNullMove()) {
                // highlight the last move
                int[] from = GameHelper.squareToCoords(lastMove.getFromSqi(), BoardController.flipped);
                int[] to = GameHelper.squareToCoords(lastMove.getToSqi(), BoardController.flipped);
                instance.boardView.setHighlights(from[0], from[1], to[0], to[1]);
            }
            setBoardFromFen(position.toFen());
            boardView.clearAllArrows();
            if (!isAutoAnalysisRunning()) {
                if (!analysisLocked) {
                    analysis.restartRunningEngines(getActivity(), analysisService, this);
                }
                // Slot 0 is read with White to move and slot 1 with Black to move, matching how
                // the engine menu fills playSideEngines.
                int side = !"White".equals(BoardController.sideToMove) ? 1 : 0;
                int engineIndex = playSideEngines[side];
                if (engineIndex != -1) {
                    if (BoardController.engineControllers != null) {
                        if (isGameOver()) {
                            startEngineTurn(engineIndex);
                        } else {
                            EngineController[] engines = BoardController.engineControllers;
                            // An engine index beyond the current engines, for example after one
                            // was hidden, stops play with a toast instead of moving.
                            if (engineIndex < engines.length) {
                                if (!engines[engineIndex].isReady()) {
                                    BoardController.engineControllers[engineIndex].stopped = false;
                                    instance.restartEngine(engineIndex);
                                }
                                Message engineMessage = Message.obtain(handler, 12);
                                engineMessage.arg1 = engineIndex;
                                handler.sendMessageDelayed(engineMessage, engineThinkMs);
                            } else {
                                showToast(getString(R.string.play_this_side_stopped));
                            }
                        }
                    }
                } else {
                    handler.removeMessages(12);
                }
            }
            updateBoardDescription();
            AccessibilityAnnouncer.announceLastMove(getContext(), GameHelper.currentGame);
        }

        // The side-to-move icon and its spoken label are updated even when there is no current
        // game.
        if ("White".equals(BoardController.sideToMove)) {
            sideToMoveIcon.setBackground(whiteCircle);
            sideToMoveIcon.setContentDescription(getString(R.string.acc_whites_turn));
        } else {
            sideToMoveIcon.setBackground(blackCircle);
            sideToMoveIcon.setContentDescription(getString(R.string.acc_blacks_turn));
        }
        updateHeader();
    }

    /**
     * Animates the board weight to 0.9, starting from 0.7 when no weightSum has been set yet (-1).
     */
    public void expandBoard() {
        if (expandCollapseIcon != null) {
            float boardWeight = boardParentLayout.getWeightSum();
            animateBoardWeight(0.9F, boardWeight == -1.0F ? 0.7F : boardWeight);
        }
    }

    /**
     * Target weight 0.7. Without a set weightSum it starts from 0.5 when moving down the cycle and
     * from 0.9 otherwise.
     */
    public void setNotationMedium() {
        if (expandCollapseIcon != null) {
            float fallbackWeight = notationExpandDown ? 0.5F : 0.9F;
            float boardWeight = boardParentLayout.getWeightSum();
            animateBoardWeight(0.7F, boardWeight != -1.0F ? boardWeight : fallbackWeight);
        }
    }

    /**
     * Shows a given position with a square selected and scrolls the notation; PlayHandler code 18
     * passes the two squares in arg1 and arg2.
     */
    void setBoardPosition(String fen, int fromSquare, int toSquare) {
        setBoardFromFen(fen);
        instance.boardView.setSelectedSquare(fromSquare, toSquare);
        updateNotationScroll();
    }

    /**
     * Shrinks the board to weight 0.5, starting from 0.7 when weightSum is still -1.
     */
    public void shrinkBoard() {
        if (expandCollapseIcon != null) {
            float boardWeight = boardParentLayout.getWeightSum();
            animateBoardWeight(0.5F, boardWeight == -1.0F ? 0.7F : boardWeight);
        }
    }

    @Override
    public void onLoadFinished() {
    }

    /**
     * Puts the stopped drawable on the engine's go button; indexes past the button array are
     * ignored.
     */
    @Override
    public void onPositionChanged(Integer engineIndex) {
        if (goButtons != null) {
            int index = engineIndex;
            ImageButton[] buttons = goButtons;
            if (index < buttons.length) {
                buttons[engineIndex.intValue()]
                        .setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_wt_button));
            }
        }
    }

    /**
     * Animates the board layout's weightSum over 200 ms. On each change the board takes weightSum
     * as its weight and the notation area takes 1 - weightSum; for example 0.9 leaves 0.1.
     */
    public void animateBoardWeight(float newWeight, float boardWeight) {
        com.nineoldandroids.animation.ObjectAnimator animation = com.nineoldandroids.animation.ObjectAnimator
                .ofFloat(boardParentLayout, "weightSum", boardWeight, newWeight);
        animation.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            // Starts at 99 so the first update, whatever its value, is applied.
            private float lastValue = 99.0F;

            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator valueAnimator) {
                LinearLayout.LayoutParams boardParams = (LinearLayout.LayoutParams) boardParentLayout
                        .getLayoutParams();
                float weightSum = boardParentLayout.getWeightSum();
                // Values equal to the last one are skipped to avoid needless layout passes, and -1
                // is never applied.
                if (weightSum != -1.0 && lastValue != weightSum) {
                    boardParams.weight = weightSum;
                    boardParentLayout.requestLayout();
                    ((LinearLayout.LayoutParams) engineLayout.getLayoutParams()).weight = 1.0F - weightSum;
                    engineLayout.requestLayout();
                }
                lastValue = weightSum;
            }
        });
        animation.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                resetExpandIconBackground();
            }
        });
        animation.setDuration(200L);
        animation.start();
    }

    /**
     * Swaps the board and the annotation grid and announces which is showing. Opening the grid
     * clears its selection and schedules code 13 to close it after 3 seconds.
     */
    public void toggleAnnotation() {
        if (annotationShown) {
            swapBoardAndAnnotation();
            AccessibilityAnnouncer.announceText(getContext(), getString(R.string.acc_show_board_View));
        } else {
            AccessibilityAnnouncer.announceText(getContext(), getString(R.string.acc_show_annotation_view));
            annotationView.setSelectedSquare(-1, -1);
            swapBoardAndAnnotation();
            handler.sendEmptyMessageDelayed(13, 3000L);
            AppUtils.reportEvent("BoardActivity", "Annotate", "quickview",
                    (MyApplication) getActivity().getApplication(), "");
        }
        // Flipped after the swap, since swapBoardAndAnnotation decides its direction from the old
        // value.
        annotationShown ^= true;
    }

    /**
     * The script sums offsetLeft and offsetTop up the offsetParent chain to the element named by
     * moveIndex. It then scrolls so that element sits near mid-screen: at y 900 with a 600 px
     * window it scrolls to 610.
     */
    public void scrollNotationTo(String moveIndex) {
        String javascript = "javascript: "
                + "(function scroll() { "
                + "var elem = document.getElementsByName('" + moveIndex + "')[0]; "
                + "var x = 0; var y = 0; "
                + "while (elem != null) { "
                + "x += elem.offsetLeft; y += elem.offsetTop; elem = elem.offsetParent;"
                + "} "
                + "window.scrollTo(x, y - (window.innerHeight/2 - 10)); })()";
        notationWebView.loadUrl(javascript);
    }

    /**
     * Opens the games browser with the current game number and position, colour (-1 sent as 3) and
     * orientation. A chosen game comes back as request 1; a missing permission raises request 6,
     * which calls back here.
     */
    public void openGamesBrowser() {
        AppUtils.logIfEnabled("BA vwGm");
        if (PermissionUtils.hasStoragePermission(getContext())) {
            Intent intent = new Intent(getContext(), GamesBrowserActivity.class);
            intent.putExtra("KEY_CURRENT_GAME_NO", analysis.activeLine);
            Game currGame = GameHelper.currentGame;
            if (currGame != null) {
                intent.putExtra("fen", currGame.getCurrentPosition().toFen());
                intent.putExtra("color", boardColor == -1 ? 3 : boardColor);
                intent.putExtra("flipped", BoardController.flipped);
                boolean reset = gameSaved;
                if (reset) {
                    intent.putExtra("reset", reset);
                }
            }
            startActivityForResult(intent, 1);
            afterSaveGame();
        } else {
            PermissionUtil.requestStoragePermission((AppCompatActivity) getActivity(), 6);
        }
    }

    /**
     * Sets the board's spoken description to the header text with the last move, followed by the
     * whole position, only in accessibility mode.
     */
    public void updateBoardDescription() {
        Context context = getContext();
        if (context != null && accessibilityEnabled) {
            String boardDescription = AccessibilityAnnouncer.describePosition(context, GameHelper.currentGame.getCurrentPosition());
            String description = buildAccessibleDescription(
                    AccessibilityAnnouncer.describeMove(context, GameHelper.currentGame.getLastMove()));
            boardView.setContentDescription(description + boardDescription);
        }
    }

    /**
     * Cycles the size step as 1, 0, 1, 2, 1, 0… State 2 goes to 1 and turns downward. State 1
     * moving downward goes to 0. Any other case turns upward and adds one, so 0 becomes 1 and 1
     * moving upward becomes 2.
     */
    int cycleNotationSize() {
        if (notationColumnState == 2) {
            notationColumnState--;
            notationExpandDown = true;
        } else if (notationColumnState == 1 && notationExpandDown) {
            notationColumnState--;
        } else {
            notationExpandDown = false;
            notationColumnState++;
        }
        return notationColumnState;
    }

    /**
     * Shows a new cancelable progress dialog while a game link is prepared and dismisses the
     * current one when told to hide.
     */
    @Override
    public void setLoading(boolean visible) {
        if (visible) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.please_wait_while_i_prepare_the_game_link));
            progressDialog.setCancelable(true);
            progressDialog.show();
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the share URL from GameUploadTask.baseUrl and the game id, keeps it in shareLink and
     * offers it in dialog 11, whose positive button shares the text.
     */
    @Override
    public void onGameLinkCreated(String gameId) {
        ConfirmDialogFragment.newInstance(this, R.string.share_game_link,
                shareLink = new String(GameUploadTask.baseUrl) + String.format("/game/%s", gameId),
                R.string.share, R.string.close, 11)
                .show(getActivity().getSupportFragmentManager(), "dlgshgmlnk");
    }

    /**
     * Shows the engine name as a clickable span in the engine's arrow colour. Indexes past the
     * palette reuse the first colour, and flippedView picks the alternate palette.
     */
    public void setEngineHeader(int engineIndex, String engineName) {
        engineTextViews[engineIndex][0].setMovementMethod(LinkMovementMethod.getInstance());
        engineNameText = new SpannableStringBuilder(engineName);
        MoveSpan span = engineNameSpan = new MoveSpan(engineIndex);
        engineNameText.setSpan(span, 0, engineName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String[] colors;
        if (flippedView) {
            colors = BoardView.alternateHighlightColors;
        } else {
            colors = BoardView.highlightColors;
        }
        if (engineIndex < colors.length) {
            engineNameText.setSpan(new ForegroundColorSpan(Color.parseColor(colors[engineIndex])), 0,
                    engineName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            engineNameText.setSpan(new ForegroundColorSpan(Color.parseColor(colors[0])), 0,
                    engineName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        engineTextViews[engineIndex][0].setText(engineNameText);
    }

    /**
     * For the score slot in accessibility mode, the first word is spoken as an evaluation and the
     * rest follows; for example "+0.35 extra" reads the score, then "extra". Text without a space
     * gets no description.
     */
    public void setAccessibleDescription(Message message, int childIndex, TextView view) {
        if (isAccessibilityMode() && childIndex == 1) {
            String text = message.obj.toString();
            int spaceIndex = text.indexOf(' ');
            if (spaceIndex > 0) {
                String score = text.substring(0, spaceIndex);
                String rest = text.substring(spaceIndex + 1);
                view.setContentDescription(AccessibilityAnnouncer.evaluationText(score, getContext()) + rest);
            }
        }
    }

    public boolean isAccessibilityMode() {
        return accessibilityEnabled;
    }

    public void clearSelection() {
        boardView.clearSelection();
    }

    /**
     * Any finished move animation is followed by a full refreshBoard.
     */
    @Override
    public void onMoveFinished(boolean gameEnded) {
        refreshBoard();
    }

    /**
     * Stores the latest value per key for the single event sent in onDestroy; for example "lines"
     * then "auto_analysis" under action sends only "auto_analysis".
     */
    void logEvent(String key, String value) {
        sendEventData.put(key, value);
    }

    /**
     * Web mode highlights the current node and scrolls it to mid-screen; node 0 scrolls to the top
     * and clears the highlight. Text mode rebuilds the text through code 17 after 700 ms.
     */
    public void updateNotationScroll() {
        if (isNotationTextMode()) {
            GameHelper.getCurrentNotation();
            handler.sendEmptyMessageDelayed(17, 700L);
        } else {
            Game game = GameHelper.currentGame;
            if (game != null && notationWebView != null) {
                String moveIndex = String.valueOf(game.getCurrentNodeIndex());
                if ("0".equals(moveIndex)) {
                    notationWebView.scrollTo(0, 0);
                    resetNotationHighlight();
                } else if (!TextUtils.isEmpty(moveIndex)) {
                    resetNotationHighlight();
                    loadNotationMove(moveIndex);
                    scrollNotationTo(moveIndex);
                }
            }
        }
    }

    /**
     * Converts a square index 0 to 63 to column and row; for example 19 gives column 3, row 2.
     */
    @Override
    public void onAccClick(int index, boolean isDouble) {
        if (!workaroundActive) {
            int x = index % 8;
            int y = index / 8;
            handleAccessibleSquare(boardView, x, y);
        }
    }

    @Override
    public void onAccLongClick(int index, boolean isDouble) {
    }

    /**
     * Routes results by request code: 1 games browser, 2 save screen, 3 stop after auto-analysis,
     * 5 notation edit, 8 position editor, 9 share PGN. Code 991 handles login, and unknown codes
     * are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.logIfEnabled("BA oAR req " + requestCode + " res " + resultCode);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    int gameIndex = data.getIntExtra("game_no", -1);
                    analysis.pendingMessage = data.getStringExtra("KEY_FILE_PATH");
                    openGame(gameIndex);
                    // The swipe tip is offered only when at least one more game follows the opened
                    // one in the list.
                    if (CommonPgnController.games != null && CommonPgnController.games.size() > 1
                            && gameIndex < CommonPgnController.games.size() - 1) {
                        showSwipeTip();
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // A successful save stores the file location and headers, marks the game as
                    // saved and clears needsRefresh; a failed one shows an error and reports it.
                    if (data.getBooleanExtra("status", false)) {
                        analysis.pendingMessage = data.getStringExtra("KEY_FILE_PATH");
                        analysis.activeLine = data.getIntExtra("KEY_CURRENT_GAME_NO", -1);
                        analysis.selectedIndex = data.getIntExtra("KEY_CURRENT_GAME_START_LINE", -1);
                        analysis.selectedId = data.getLongExtra("KEY_CURRENT_GAME_MARK", -1L);
                        GameHelper.saveHeaders((Map) data.getSerializableExtra("pgn_headers"));
                        updateHeader();
                        gameSaved = true;
                        needsRefresh = false;
                        Toast.makeText(getContext(), R.string.saved, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "Error saving pgn. Please try again or contact us",
                                Toast.LENGTH_LONG).show();
                        AppUtils.reportDisappointment(getContext(),
                                GameConstants.GameOption.err_game_save.name(), null);
                    }
                }
                break;
            case 3: {
                stopFirstEngine();
                DialogFragment dialog = percentDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    percentDialog = null;
                }
                break;
            }
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    refreshNotation();
                }
                break;
            case 8:
                if (resultCode == Activity.RESULT_OK) {
                    pasteGame(data.getStringExtra("KEY_FEN"), -1);
                }
                break;
            case 9:
                sharePgnFile();
                break;
            case 10:
                if (data != null) {
                    data.getBooleanExtra("key_dark_theme", false);
                }
                break;
            case 991:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getContext(), R.string.login_successful, Toast.LENGTH_SHORT).show();
                    if (AppUtils.isPremium(getContext())) {
                        onPremiumLoginDone();
                    } else {
                        checkLoginState();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Completes the engine panel fade: a hidden panel is removed from layout, otherwise the colour
     * set in onAnimationStart is cleared.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (engineLayoutHidden) {
            engineParentLayout.setVisibility(View.GONE);
        } else {
            engineParentLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (!engineLayoutHidden) {
            engineParentLayout.setBackgroundColor(getResources().getColor(R.color.engine_layout_color));
        }
    }

    /**
     * Sets up state that must exist before any view: accessibility mode, feature manager, the
     * opening thread, the PlayHandler, fonts, sounds and the shared BoardController. Unless
     * auto-analysis runs, engine info is cleared so engines are rebuilt in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accessibilityEnabled = AccessibilityAnnouncer.isAccessibleMode(getContext());
        plusManager = PlusFeatureManager.getInstance();
        loadOpeningsAsync();
        handler = new PlayHandler(this);
        notationTypeface = Typefaces.loadTypeface(getContext(), "fonts/SEMFIGB_1.TTF");
        app = (MyApplication) getActivity().getApplication();
        notationGenerator = new MoveTextFormatter();

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Up to five sounds can overlap on the music stream; the four ids loaded next are used by
        // playSound.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        moveSoundId = soundPool.load(getContext(), R.raw.good_move_made, 1);
        pieceSoundId = soundPool.load(getContext(), R.raw.pop, 1);
        endSoundId = soundPool.load(getContext(), R.raw.end, 1);
        stepSoundId = soundPool.load(getContext(), R.raw.psstmod, 1);

        fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        analysis = BoardController.getInstance(getContext());
        shareLinkHandler = new ShareLinkHandler(this);
        checkFirstRunAfterUpgrade(PreferenceManager.getDefaultSharedPreferences(getContext()));
        // A FEN passed to the activity means a new position is coming, so engine slot 0 is stopped
        // first.
        boolean incomingGame = getActivity().getIntent().hasExtra("KEY_FEN");
        gameData = new GameData(getArguments().getString("pgn"), -1);
        boolean autoAnalysisRunning = isAutoAnalysisRunning();
        AppUtils.logIfEnabled("BA oC, incoming " + incomingGame + " autoan running " + autoAnalysisRunning);
        if (!autoAnalysisRunning) {
            if (incomingGame) {
                stopFirstEngine();
            }
            BoardController.engineInfo = null;
        }
        BoardController.infiniteMode = "infinite";
    }

    /**
     * Inflates the layout, finds the views, registers for auto-analysis broadcasts and loads the
     * argument game. Code 19 then calls onAppReady once the handler runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pro_analysis_home_layout, container, false);
        transparentView = rootView.findViewById(R.id.transparent_view);
        attachmentsLayout = (LinearLayout) rootView.findViewById(R.id.menu_attachments);
        showHideEnginesText = (TextView) rootView.findViewById(R.id.tv_menu_show_hide_engines);
        if (isNotationTextMode()) {
            setupTextNotation();
        } else {
            setupWebNotation();
        }
        boardView = (SelmeTecBoardView) rootView.findViewById(R.id.boardView);
        boardView.setMoveListener(this);
        boardView.setDimensionChangeListener(this);
        annotationView = (QuickAnnotationView) rootView.findViewById(R.id.quickAnnotationView);
        sideToMoveIcon = (ImageView) rootView.findViewById(R.id.btn_side_to_move);
        sideToMoveIcon.setVisibility(View.VISIBLE);
        whiteCircle = getResources().getDrawable(R.drawable.circle_white);
        blackCircle = getResources().getDrawable(R.drawable.circle_black);
        autoReplayButton = (ImageButton) rootView.findViewById(R.id.btn_auto_replay);
        evaluationBar = (EvaluationBarView) rootView.findViewById(R.id.evalBarView);
        instance = this;
        movesIcon = (ImageView) rootView.findViewById(R.id.usermovesicon);
        linesIcon = (ImageView) rootView.findViewById(R.id.linesicon);
        autoAnalysisIcon = (ImageView) rootView.findViewById(R.id.autoanalysisicon);
        startAnalysisButton = (Button) rootView.findViewById(R.id.startanalysis);
        featureTitle = (TextView) rootView.findViewById(R.id.featurename);
        gamesRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        analysisRecycler = (RecyclerView) rootView.findViewById(R.id.analysisrecyclerview);
        autoAnalysisButtons = (LinearLayout) rootView.findViewById(R.id.autoanalysisbtnlayout);
        topBanner = rootView.findViewById(R.id.topbanner);
        topBannerLayout = (LinearLayout) rootView.findViewById(R.id.topbanner);
        analysisRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        gamesRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        gestureDetector = new GestureDetector(getContext(), this);
        registerAutoAnalysisReceiver();
        initGameState();
        handler.sendEmptyMessage(19);
        AppHelpers.createCuPidIfMissing(getContext());
        checkLoginState();
        return rootView;
    }

    /**
     * Tears down in order: receiver, debug log, board and engine texts, the game reader,
     * analytics, auto-analysis, the shared controller and the service binding. It then uses one
     * advanced-analysis credit and releases the sounds.
     */
    @Override
    public void onDestroy() {
        AppUtils.logIfEnabled("BA oD");
        if (autoAnalysisReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(autoAnalysisReceiver);
        }
        if (AppUtils.debugMode) {
            ErrorLogger.getInstance().sendLog(getContext());
        }
        SelmeTecBoardView board = boardView;
        if (board != null) {
            board.active = false;
        }
        int enginesCount = BoardController.activeEngineCount;
        if (engineTextViews != null && engineTextViews.length > 0) {
            for (int i = 0; i < enginesCount; i++) {
                for (int j = 0; j < 4; j++) {
                    engineTextViews[i][j].setText("");
                }
            }
        }
        CommonPgnController gameController = GamesBrowserActivity.gameController;
        if (gameController != null) {
            gameController.closeReader();
        }
        logEngineStats();
        stopAutoAnalysis();
        // The shared BoardController is cleared only when auto-analysis is idle.
        if (!isAutoAnalysisRunning()) {
            BoardController.clearInstance();
        }
        // A pause during an auto-analysis run leaves the analysis service bound.
        if (analysisConnection != null && serviceBound) {
            try {
                getContext().unbindService(analysisConnection);
            } catch (Exception e) {
            }
        }
        // Passing 1 uses one credit, while setupAdvancedAnalysis passes 0 to read the count.
        PlusFeatureManager.getInstance().consumeFeature("advanced_analysis", 1, getActivity());
        sendEvent();
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Records which engine row's menu icon was tapped, taken from the icon's tag.
     */
    public void onEngineMoreTap(View view) {
        int engineIndex = selectedEngine = (Integer) view.getTag();
        TextView engineNameView = engineTextViews[engineIndex][0];
    }

    /**
     * A horizontal swipe of more than 120 px changes the game, asking first when there are unsaved
     * changes; a downward swipe of more than 120 px flips the board. For example, a swipe from x
     * 400 to 250 (150 px left) goes to the next game.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (GamesBrowserActivity.gameController == null) {
            GamesBrowserActivity.gameController = new CommonPgnController();
        }
        if (e1.getX() - e2.getX() > 120.0F) {
            if (needsRefresh) {
                confirmOverwriteGame(7);
            } else {
                goNextGame();
            }
        } else if (e2.getX() - e1.getX() > 120.0F) {
            if (needsRefresh) {
                confirmOverwriteGame(8);
            } else {
                goPreviousGame();
            }
        } else if (e2.getY() - e1.getY() > 120.0F) {
            flipBoard();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Any count below 3 is replaced by 99, which marks the flip tip as done after the
            // first swipe.
            if (prefs.getInt("tip_swipe_down_turn_board_new", 0) < 3) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("tip_swipe_down_turn_board_new", 99);
                PrefsCompat.apply(editor);
            }
            AppUtils.reportEvent("BoardActivity", "BoardAction", "flip", app, "swipe");
        }
        return false;
    }

    /**
     * A long press on an empty square, with nothing selected and the board showing, speaks the
     * position in accessibility mode or opens the annotation grid otherwise. The square size comes
     * from boardView.selectedColumn, and points off the board count as empty.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        int x = (int) Math.floor(e.getX() / boardView.selectedColumn);
        int y = (int) Math.floor(e.getY() / boardView.selectedColumn);
        byte piece = x < 8 && y < 8 && x >= 0 && y >= 0 ? boardView.pieceData[y * 8 + x] : (byte) 0;
        if (!AppHelpers.hasFlag((byte) 16, analysis.touchState) && !annotationShown && piece == 0) {
            if (accessibilityEnabled) {
                String positionText = AccessibilityAnnouncer.describePosition(getContext(),
                        GameHelper.currentGame.getCurrentPosition());
                AccessibilityAnnouncer.announceText(getContext(), positionText);
            } else {
                toggleAnnotation();
            }
        }
    }

    @Override
    public void onNegativeClick(int requestCode) {
    }

    public void onNotationPopupClicked(View view) {
        notationMenu.showAt(view);
    }

    /**
     * Stops tilt and marks the app as in the background. While auto-analysis is idle it saves
     * orientation, game location and size step (unless ignoreSave) and unbinds the service. The
     * one-shot flags are cleared and paused is set.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppUtils.logIfEnabled("BA oP");
        TiltScroller tilt = tiltController;
        if (tilt != null && tiltEnabled) {
            tilt.stop();
        }
        BoardController.isForeground = false;
        if (!isAutoAnalysisRunning()) {
            if (!ignoreSave) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                editor.putBoolean("flipped", BoardController.flipped);
                editor.putString("current_game_file", analysis.pendingMessage);
                editor.putInt("current_game_no", analysis.activeLine);
                editor.putInt("current_game_no_start_line", analysis.selectedIndex);
                editor.putLong("current_game_no_mark", analysis.selectedId);
                editor.putInt("not_col_state", notationColumnState);
                editor.putBoolean("not_col_state_godown", notationExpandDown);
                PrefsCompat.apply(editor);
            }
            if (analysisConnection != null && serviceBound) {
                try {
                    getContext().unbindService(analysisConnection);
                } catch (Exception e) {
                }
            }
        }
        ignoreSave = false;
        restoreSkipped = false;
        keepState = false;
        paused = true;
    }

    /**
     * Positive answers by request code: 7 next game, 8 previous game, 9 new game, 10 open the
     * editor on the bad FEN, 11 share the game link.
     */
    @Override
    public void onPositiveClick(int requestCode) {
        if (requestCode == 7) {
            goNextGame();
        } else if (requestCode == 8) {
            goPreviousGame();
        } else if (requestCode == 9) {
            loadNewGame();
        } else if (requestCode == 10) {
            if (pendingFen != null) {
                AppUtils.reportEvent("BoardActivity", "paste", "fixfen", app, "");
                openPositionSetup(pendingFen);
            }
        } else if (requestCode == 11) {
            AppHelpers.shareText(getContext(), shareLink);
        }
    }

    /**
     * Grants re-run the action that asked: 6 opens the browser, 7 saves and 9 shares the PGN file;
     * a denial shows a storage error toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 6) {
                openGamesBrowser();
            } else if (requestCode == 7) {
                saveGame();
            } else if (requestCode == 9) {
                sharePgnFile();
            }
        } else {
            Toast.makeText(getContext(), R.string.permission_err_read_write_storage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds state on each return. It binds the analysis service when auto-analysis is idle and
     * restores the game location unless skipped. It builds the UI fully after a stop, or only the
     * engine rows otherwise, then applies preferences, delays, engine threads and hash, and the
     * tabs.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logIfEnabled("BA oR");
        if (accessibilityEnabled && DoubleTapWorkaround.needsWorkaround(getActivity())) {
            workaroundActive = true;
        }
        paused = false;
        annotationShown = false;
        if (!isAutoAnalysisRunning()) {
            analysis.createEngines(getContext(), handler);
            Intent intent = new Intent(getContext(), AnalysisService.class);
            getContext().bindService(intent, analysisConnection, Context.BIND_AUTO_CREATE);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        notationLanguage = Integer.parseInt(preferences.getString("key_notation_language", String.valueOf(0)));
        String currentGameFile = preferences.getString("current_game_file", null);
        if (analysis.pendingMessage == null) {
            analysis.pendingMessage = currentGameFile;
        }
        // The location is restored only when no game start line is known yet, so a game opened in
        // this session is not replaced by the saved one.
        if (analysis.selectedIndex == -1 && !restoreSkipped) {
            analysis.activeLine = preferences.getInt("current_game_no", -1);
            analysis.selectedIndex = preferences.getInt("current_game_no_start_line", -1);
            analysis.selectedId = preferences.getLong("current_game_no_mark", -1L);
        }
        analysis.setSideUp(BoardController.flipped);
        syncBoardFlip();
        boardView.loadSettings();
        if (boardView.pieceData != null) {
            AppUtils.logIfEnabled("BA oR mBoard " + Arrays.toString(boardView.pieceData));
        }
        boardView.setPieceData(boardView.pieceData);
        // gameLoaded is set by openGame and cleared in onStop, so a resume right after opening a
        // game rebuilds only the engine rows, and other resumes run the full initUI.
        if (gameLoaded && engineTextViews != null) {
            setupEngineViews();
        } else {
            initUI(rootView);
            BoardController.uiInitialized = true;
        }
        loadPreferences(preferences);
        applyBoardSettings();
        BoardController.isForeground = true;
        tiltEnabled = preferences.getBoolean("key_tilt_to_move", false);
        if (tiltEnabled) {
            startTiltSensor();
        }
        try {
            // A value that cannot be parsed keeps the previous delay and shows a toast.
            autoReplayDelayMs = (int) (Float.parseFloat(preferences.getString("key_auto_replay_seconds", "2")) * 1000.0F);
        } catch (NumberFormatException e) {
            showToast(getString(R.string.error_auto_replay_setting));
        }
        try {
            // Only whole numbers parse here, so "1.5" keeps the previous thinking time and shows
            // the error toast.
            engineThinkMs = Integer.parseInt(preferences.getString("key_engine_play", "2")) * 1000;
        } catch (NumberFormatException e) {
            showToast(getString(R.string.error_engine_thinking_setting));
        }
        int engineThreads = Integer.parseInt(preferences.getString("key_engine_threads_2",
                String.valueOf(BoardController.getEngineThreads())));
        analysis.defaultCount = engineThreads;
        int engineHash = Integer.parseInt(preferences.getString("key_engine_hash", String.valueOf(64)));
        analysis.depthLimit = engineHash;
        BoardController.hideEngineArrow = preferences.getBoolean("key_hide_engine_arrow", false);
        refreshNotationVisibility();
        preferences.getBoolean("6beu", false);
        setupTabs(rootView);
        setupAdvancedAnalysis();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Marks the fragment visible, so showAutoAnalysisStarted may show its dialog, and queues the
     * book download work.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppUtils.logIfEnabled("BA oS");
        visible = true;
        BookDownloadService.enqueueWork(getContext());
    }

    /**
     * While auto-analysis is idle, the game and multi-PV settings are saved unless ignoreSave, and
     * a pending engine move is cancelled. Auto-replay and arrows are cleared, and gameLoaded is
     * reset so the next onResume runs initUI.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppUtils.logIfEnabled("BA oSp");
        visible = false;
        if (!isAutoAnalysisRunning()) {
            if (!ignoreSave && GameHelper.currentGame != null) {
                GameHelper.saveGame(getContext());
                analysis.saveMultiPvSettings(getContext());
            }
            if ((playSideEngines[0] != -1 || playSideEngines[1] != -1) && handler.hasMessages(12)) {
                handler.removeMessages(12);
            }
        }
        gameLoaded = false;
        autoReplayActive = false;
        boardView.clearAllArrows();
        AppUtils.reportEvent("BoardActivity", "Notation", "state", app, String.valueOf(notationColumnState));
    }

    @Override
    public void onTouch(int position, boolean isLongTouch) {
    }

    /**
     * Puts the started drawable on the engine's go button; indexes past the button array are
     * ignored.
     */
    @Override
    public void onEngineStarted(Integer engineIndex) {
        if (goButtons != null) {
            int index = engineIndex;
            ImageButton[] buttons = goButtons;
            if (index < buttons.length) {
                buttons[engineIndex.intValue()]
                        .setBackgroundDrawable(getResources().getDrawable(R.drawable.play_wt_button));
            }
        }
    }

    /**
     * Text-mode notation refresh driven by code 17: the opening label followed by the shared
     * notation builder.
     */
    public void showNotationText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getOpeningText()).append(GameHelper.notationBuilder);
        notationTextView.setText(builder);
    }

    /**
     * Sends the collected key-value pairs as one advanceanalysis_plus event.
     */
    void sendEvent() {
        ChessAppUtils.logEventWithParams(getContext(), "advanceanalysis_plus", sendEventData);
    }

    /**
     * True on API 21 and later when the engine file path contains the marker string checked here;
     * the go button then shows an error instead of starting the engine.
     */
    protected boolean isCritterEngine(Integer engineIndex) {
        EngineController controller = BoardController.engineControllers[engineIndex.intValue()];
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && controller.engineFile.toString().contains("critter");
    }

    @Override
    public void showError(int resourceId) {
        showToast(getString(resourceId));
    }

    /**
     * Handles the share sheet choices: share PGN text, PGN file, FEN or board image, copy PGN or
     * FEN, or share an online link.
     */
    @Override
    public void onOptionSelected(int id) {
        if (id == R.id.tvShareGame) {
            String pgn = analysis.getGameText(getContext(), notationLanguage, hideNotationClocks);
            if (!TextUtils.isEmpty(pgn)) {
                AppHelpers.shareGameWithApps(getContext(), getString(R.string.open_in_), pgn,
                        "application/x-chess-pgn", getString(R.string.app_name), GameHelper.currentGame);
            } else {
                showToast(getString(R.string.msg_copy_game_err));
            }
            AppUtils.reportEvent("BoardActivity", "BoardAction", "sharegame", app, null);
        } else if (id == R.id.tvShareGamePgnFile) {
            sharePgnFile();
        } else if (id == R.id.tvSharePositionFen) {
            String fen = getCurrentFen();
            if (!TextUtils.isEmpty(fen)) {
                AppHelpers.shareGameText(getContext(), fen, GameHelper.currentGame);
                AppUtils.reportEvent("BoardActivity", "BoardAction", "sharefen", app, null);
            } else {
                showToast(getString(R.string.msg_copy_fen_err));
            }
        } else if (id == R.id.tvSharePositionImage) {
            shareBoardImage();
        } else if (id == R.id.tvCopyGamePgn) {
            copyPgn();
        } else if (id == R.id.tvCopyGameFen) {
            copyFen();
        } else if (id == R.id.tvShareGameLink) {
            // A game that already has an online id is offered at once; otherwise the PGN is
            // uploaded through shareLinkHandler to create one. Both cases are logged with the id
            // and whether one was created.
            String gameId = GameHelper.currentGame.getTag("ATGameId");
            boolean create;
            if (gameId != null) {
                onGameLinkCreated(gameId);
                create = false;
            } else {
                shareLinkHandler.createLink(GameHelper.toPgn(GameHelper.currentGame));
                create = true;
            }
            String[] paramKeys = {"gameid", "create"};
            Object[] paramValues = {gameId, create};
            AppUtils.logEventWithParams(getContext(), "GameLink", paramKeys, paramValues);
        }
    }

    /**
     * Keeps only a weak reference, so a queued message does not keep a destroyed fragment alive;
     * messages arriving after it is collected are dropped.
     */
    static class PlayHandler extends Handler {
        private final WeakReference<AnalysisFragment> ref;

        PlayHandler(AnalysisFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AnalysisFragment fragment = ref.get();
            if (fragment == null) {
                return;
            }
            // arg2 is the engine slot for engine output; an engine whose stopped flag is set has
            // its text, arrow and list updates ignored.
            int engine = msg.arg2;
            EngineController[] engines = BoardController.engineControllers;
            EngineController senderEngine;
            boolean stopped;
            if (engines != null && engine < engines.length && engine >= 0 && (senderEngine = engines[engine]) != null) {
                stopped = senderEngine.stopped;
            } else {
                stopped = false;
            }
            int childIndex = msg.arg1;
            // Codes: 1 engine text slot, 2 best-move arrow, 3 PV list refresh, 6 draw FEN, 8
            // delete the content URI in obj, 10 show dialog 1, 11 auto-replay step, 12 play first
            // line of engine arg1, 13 toggle annotation, 14 restart engines, 15 scroll notation,
            // 16 animate notation, 17 text notation, 18 show position, 19 app ready, 20 evaluation
            // bar.
            switch (msg.what) {
                case 1:
                    if (!stopped && engine < BoardController.activeEngineCount) {
                        // Slot 0 rebuilds the clickable engine name; other slots take obj as text,
                        // and the score slot also gets a spoken description.
                        if (childIndex == 0) {
                            fragment.setEngineHeader(engine, msg.obj.toString());
                        } else {
                            TextView textView = fragment.engineTextViews[engine][childIndex];
                            if (textView != null) {
                                textView.setText((CharSequence) msg.obj);
                                fragment.setAccessibleDescription(msg, childIndex, textView);
                            }
                        }
                    }
                    break;
                case 2:
                    fragment.updateEngineLine(msg, engine, stopped);
                    break;
                case 3:
                    if (!stopped) {
                        RecyclerView[] lists = fragment.pvLists;
                        if (engine < lists.length) {
                            lists[engine].getAdapter().notifyDataSetChanged();
                        }
                    }
                    break;
                case 6:
                    fragment.setBoardFromFen((String) msg.obj);
                    break;
                case 8:
                    fragment.getActivity().getContentResolver().delete((Uri) msg.obj, null, null);
                    break;
                case 10:
                    fragment.getActivity().showDialog(1);
                    break;
                case 11:
                    fragment.onFlipSwipe(fragment);
                    break;
                case 12:
                    // arg1 carries the engine index here, as set by refreshBoard and the engine
                    // menu; the first PV line is played.
                    fragment.playEngineMove(0, childIndex);
                    break;
                case 13:
                    fragment.toggleAnnotation();
                    break;
                case 14: {
                    BoardController controller = fragment.analysis;
                    if (controller != null) {
                        controller.refreshRunningEngines(false, 2, fragment.getActivity(), fragment.analysisService, fragment);
                    }
                    break;
                }
                case 15:
                    fragment.updateNotationScroll();
                    break;
                case 16:
                    fragment.refreshAnimatedNotation();
                    break;
                case 17:
                    fragment.showNotationText();
                    break;
                case 18:
                    // arg1 and arg2 are passed on as the two squares to select.
                    fragment.setBoardPosition((String) msg.obj, childIndex, engine);
                    break;
                case 19:
                    fragment.onAppReady();
                    break;
                case 20: {
                    // obj must be a Double evaluation; it is applied only when the bar is enabled.
                    double evaluation = (Double) msg.obj;
                    if (fragment.evalBarEnabled) {
                        fragment.evaluationBar.setEvaluation(evaluation);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Game text and starting node kept from onCreate so initGameState can paste the argument game
     * again; lastNode -1 keeps the parsed game's position.
     */
    private class GameData {
        public String fenOrPgn;
        public int lastNode;

        public GameData(String fenOrPgn, int lastNode) {
            this.fenOrPgn = fenOrPgn;
            this.lastNode = lastNode;
        }

        @Override
        public String toString() {
            return "GameData [fenOrPGN=" + fenOrPgn + ", lastNode=" + lastNode + "]";
        }
    }

    /**
     * Clickable engine-name span; a tap makes its engine the selected one on the static instance.
     */
    public static final class MoveSpan extends ClickableSpan {

        private final int nodeIndex;

        MoveSpan(int nodeNumber) {
            nodeIndex = nodeNumber;
        }

        @Override
        public void onClick(View widget) {
            instance.selectedEngine = nodeIndex;
            widget.invalidate();
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            super.updateDrawState(tp);
        }
    }

    /**
     * Clickable player name in the header that opens PlayerInfoActivity for that name.
     */
    public static final class PlayerSpan extends ClickableSpan {

        private final String playerName;
        private final Activity context;

        PlayerSpan(String name, Activity activity) {
            playerName = name;
            context = activity;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, PlayerInfoActivity.class);
            intent.putExtra("player", playerName);
            context.startActivity(intent);
        }
    }

    /**
     * Clickable move in the variation strip. A tap hides the strip state and plays the alternative
     * at variationIndex when the controller has one. The board and engines then refresh and the
     * notation scrolls 250 ms later.
     */
    public class VariationSpan extends ClickableSpan {

        private final int variationIndex;

        public VariationSpan(int variationIndex) {
            this.variationIndex = variationIndex;
        }

        @Override
        public void onClick(View view) {
            variationMode = 0;
            if (analysis.hasMoveAt(variationIndex)) {
                refreshBoard();
                refreshAnalysis();
                handler.sendEmptyMessageDelayed(15, 250L);
            }
            updateHeader();
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            super.updateDrawState(tp);
        }
    }
}
