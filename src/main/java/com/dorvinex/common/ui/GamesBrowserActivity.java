/*
 * Shows the games of a PGN or EPD file in a fast-scroll list, with a text filter and an optional
 * board-position filter, and lets the user pick a file, open a game or delete one from the file.
 * Startup runs onCreate, then initGames once storage permission is held; it chooses a file from
 * the intent, a download URL or the saved last path. GameLoadTask opens that file off the main
 * thread, then startLoading queues loadRunnable on a single-thread executor. More games are loaded
 * as the list scrolls: onListScrolled submits a run and detaches the scroll listener until that
 * run re-attaches it. Games, reader and saved list state live in the static CommonPgnController,
 * while scroll position, search terms and file totals persist in shared preferences from onStop to
 * the next start.
 */
package com.dorvinex.common.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.CommonAttrIds;
import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.StringIds;
import com.dorvinex.common.StringIds;
import com.dorvinex.common.ViewIds;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.controller.CommonPgnController;
import com.dorvinex.common.controller.FileOpenListener;
import com.dorvinex.common.controller.SavedGameState;
import com.dorvinex.common.pgn.GameListObject;
import com.dorvinex.common.util.AccessibilityAnnouncer;
import com.dorvinex.common.util.BoardUtil;
import com.dorvinex.common.util.FileDownloadTask;
import com.dorvinex.common.util.FileUtils;
import com.dorvinex.common.util.PermissionUtil;
import com.dorvinex.common.util.PrefsCompat;
import com.dorvinex.common.util.RecentFiles;
import com.dorvinex.common.views.BaseBoardView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class GamesBrowserActivity extends AppCompatActivity implements FileOpenListener, TextWatcher {
    private static final String TAG = "GamesBrowserActivity";
    public LayoutInflater inflater;
    /**
     * Set to true after a game has been deleted from the file.
     */
    protected boolean gameListChanged;
    protected View selectedView;
    /**
     * List position of the last long-pressed row, read by the delete action; -1 until a row is
     * pressed.
     */
    protected int selectedPosition = -1;
    public GameListAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Most recent file-open task; onPause, onResume and the open-file menu item inspect or cancel
     * it.
     */
    private GameLoadTask loadTask;
    /**
     * When true, loadRunnable leaves the list where it is instead of restoring saved list state or
     * the stored scroll index; set by openGame, the IGNORE_SCROLL extra or a user drag, and
     * cleared in onStop.
     */
    private boolean ignoreScrollIndex = false;
    /**
     * Set when a scroll-triggered load run is submitted, and cleared by handler message 2 once the
     * adapter has been refreshed.
     */
    private boolean needsRefresh = true;
    private FastScrollRecyclerView gamesRecyclerView;
    /**
     * Work unit run on the single-thread executor, so runs never overlap; the firstLoad field
     * chooses between the first display of a file and a later batch. Controller calls happen on
     * the executor thread, while every view change is posted with runOnUiThread.
     */
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            Parcelable savedState = gameController.savedListState;
            Log.d(TAG, "run, isFirstload " + firstLoad + " liststate " + savedState + " ignorescrollindex " + ignoreScrollIndex);
            AppHelpers.printLine("GBA run isfirst " + firstLoad);
            // A first load with a saved list state (kept in the static controller by onStop)
            // restores that exact state without reading more games.
            if (firstLoad) {
                if (savedState != null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AppHelpers.printLine("GBA run()");
                            adapter.applyFilter();
                            gamesRecyclerView.setAdapter(adapter);
                            if (!ignoreScrollIndex) {
                                layoutManager.onRestoreInstanceState(savedState);
                            }
                            loadingView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    AppHelpers.printLine("GBA run no cache " + firstVisiblePosition);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    });
                    // No saved state: loadGamesUpTo blocks this worker thread until games up to
                    // firstVisiblePosition are read, with the loading view shown meanwhile.
                    gameController.loadGamesUpTo(firstVisiblePosition);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.applyFilter();
                            if (!ignoreScrollIndex) {
                                // Index and top come from preferences written by onStop; for
                                // example, index 40 and top -12 put row 40 at the top, shifted up
                                // by 12 pixels.
                                int lastIndex = getLastScrollIndex();
                                int lastTop = getLastScrollTop();
                                Log.d(TAG, "jump scroll to last index " + lastIndex + " last top " + lastTop);
                                layoutManager.scrollToPositionWithOffset(lastIndex, lastTop);
                            }
                            // With a filter active, another non-first run is queued so loading
                            // continues and the loading view stays visible; otherwise the view is
                            // hidden.
                            if (adapter.isFilterActive()) {
                                startLoading(false);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            } else {
                // Later runs load up to the row now first visible and re-apply the filter; the
                // loading view stays up while a filter is active.
                gameController.loadGamesUpTo(firstVisiblePosition);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.applyFilter();
                        if (!adapter.isFilterActive()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
            }
            // Re-attaches the listener that onListScrolled detached before submitting this run, so
            // scroll events during a load queue no further runs.
            gamesRecyclerView.setOnScrollListener(scrollListener);
        }
    };
    /**
     * Progress view shown while a file opens, a batch loads or a filter runs.
     */
    public View loadingView;
    /**
     * First visible row, updated on every scroll and used as the target of loadGamesUpTo.
     */
    private int firstVisiblePosition;
    private SharedPreferences preferences;
    /**
     * Game number passed in through KEY_CURRENT_GAME_NO, -1 when absent, and handed to the
     * adapter.
     */
    private int currentGameNo;
    /**
     * Read by loadRunnable; set only by startLoading just before a run is submitted.
     */
    private boolean firstLoad;
    /**
     * True once the user has dragged the list; a user scroll then triggers loading whatever the
     * state of the open task.
     */
    private boolean scrolledByUser;
    private ExecutorService executor;
    private EditText searchEditText;
    private LinearLayout searchPanel;
    private boolean searchVisible;
    private BaseBoardView boardView;
    private int boardColor;
    private String pgnPath;
    private boolean permissionGranted;
    private LinearLayoutManager layoutManager;
    /**
     * searchFen is the active position filter and is saved in preferences; initialFen is the
     * position the caller passed in the fen extra, applied when the board is tapped.
     */
    private String searchFen, initialFen;
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                scrolledByUser = true;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            onListScrolled();
        }
    };
    /**
     * Static so that loaded games, the reader and the saved list state survive recreation of this
     * activity; initGames creates it only while it is still null.
     */
    public static CommonPgnController gameController;
    /**
     * Latest initialised instance, used as the Context for toasts from the delete action and item
     * clicks.
     */
    private static GamesBrowserActivity instance;
    /**
     * Static handler created in onCreate; messages sent to it reach the current activity.
     */
    public static GameHandler handler;
    /**
     * Context menu for a selected row; its only action deletes the selected game from the PGN file
     * and from the in-memory lists.
     */
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == ViewIds.action_delete) {
                try {
                    // The game is taken from whichever list the adapter currently shows, filtered
                    // or not, at selectedPosition.
                    GameListObject oldGame = (GameListObject) adapter.currentList().get(selectedPosition);
                    int oldGameNo = oldGame.gameNo;
                    // The start line of the next game number bounds the text to remove;
                    // replacePgnLines replaces the lines from startLineNumber up to that location
                    // with an empty string and returns the new file length.
                    int location = gameController.getStartLine(oldGameNo + 1, pgnPath, oldGame.startLineNumber, oldGame.mark);
                    long newLength = FileUtils.replacePgnLines("", oldGame.startLineNumber, location, pgnPath);
                    // A result of Long.MAX_VALUE leaves the lists untouched; otherwise removeGame
                    // gets startLineNumber minus location as its line count, e.g. start 120 and
                    // location 140 give -20.
                    if (newLength != Long.MAX_VALUE) {
                        removeGame(newLength, oldGame.startLineNumber - location, oldGameNo);
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    Toast.makeText(instance, StringIds.delete_failed, Toast.LENGTH_SHORT).show();
                }
            }
            // The action mode ends after any item, deleted or not.
            mode.finish();
            return false;
        }

        // Keeps the in-memory state in step with the shortened file. It lowers the game count and
        // removes the entry from games by game number. When a filter is active and the position is
        // in range, it also removes it from filteredGames by list position. Then updateGameOffsets
        // shifts the following offsets.
        private void removeGame(long newLength, int lines, int gameNo) throws FileNotFoundException {
            AppHelpers.printLine("GBA oGD lines " + lines);
            gameController.totalGames--;
            CommonPgnController.games.remove(gameNo);
            if (adapter.isFilterActive() && CommonPgnController.filteredGames != null && selectedPosition < CommonPgnController.filteredGames.size()) {
                CommonPgnController.filteredGames.remove(selectedPosition);
            }
            CommonPgnController.updateGameOffsets(gameNo, lines, newLength, true);
            adapter.notifyDataSetChanged();
            updateTitle(pgnPath, -1);
            gameListChanged = true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(StringIds.games_context_menu, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            AppHelpers.printLine("GBA oDAM");
            // Cleared so that a later long press can select a row again, since onItemLongClick
            // refuses while an action mode is set.
            actionMode = null;
            adapter.notifyDataSetChanged();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    };
    protected Object actionMode;

    /**
     * The title shows the file name and the game total; a searchCount of -1 picks the unfiltered
     * form, and any other value adds the match count. For /sdcard/games.pgn the name given to
     * stripExtension is games.pgn; a path without a separator is used whole, because lastIndexOf
     * returns -1.
     */
    public void updateTitle(String filePath, int searchCount) {
        int slashIndex = filePath.lastIndexOf(File.separator);
        String filename = FileUtils.stripExtension(filePath.substring(slashIndex + 1));
        String title = "";
        if (searchCount > -1) {
            title = getString(StringIds.title_filtered_count, filename, searchCount, gameController.totalGames);
        } else {
            title = getString(StringIds.title_game_count, filename, gameController.totalGames);
        }
        setTitle(title);

    }

    /**
     * Only a gameNo of -1 starts loading the file. Every call records the path as current, last
     * used and recent, and sets ignoreScrollIndex so that the scroll position saved for the
     * previous file is not applied.
     */
    private void openGame(int gameNo, String filePath) {
        ignoreScrollIndex = true;
        if (gameNo == -1) {
            loadGames(filePath, -1);
        }
        pgnPath = filePath;
        saveLastPgnPath(filePath);
    }

    /**
     * Opens the file on a background thread; filePaths[0] is the path and filePaths[1] the known
     * game total as text, -1 when unknown. A file is opened only while no reader exists, so a
     * reader kept from an earlier instance is reused.
     */
    private static class GameLoadTask extends AsyncTask<String, String, String> {
        private final GamesBrowserActivity activity;
        public boolean loading;

        public GameLoadTask(GamesBrowserActivity a) {
            activity = a;
        }

        @Override
        protected String doInBackground(String... filePaths) {
            loading = true;
            String fullPathName = filePaths[0];
            // The total arrives as a string because all task parameters share one type; "-1"
            // parses to -1.
            int totalGames = Integer.parseInt(filePaths[1]);
            AppHelpers.printLine("GBA GLT totalgames " + totalGames);
            try {
                if (CommonPgnController.pgnReader == null) {
                    gameController.openUserFile(fullPathName, totalGames, activity);
                }
                // Returns the path on success, and null when the file is not found, which
                // onPostExecute treats as failure.
                return fullPathName;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String fullPathName) {
            super.onPostExecute(fullPathName);
            // On success the first load run is queued and the title is set.
            if (!TextUtils.isEmpty(fullPathName)) {
                activity.startLoading(true);
                activity.updateTitle(fullPathName, -1);
            } else {
                Toast.makeText(activity, activity.getString(StringIds.file_open_error, fullPathName), Toast.LENGTH_LONG).show();
            }
            loading = false;
        }
    }

    /**
     * Created in onCreate, so it runs on the main thread's looper. The weak reference lets a
     * finished activity be collected; messages arriving after that are dropped.
     */
    public static class GameHandler extends Handler {
        private final WeakReference<GamesBrowserActivity> activityRef;

        public GameHandler(GamesBrowserActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GamesBrowserActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Message 1, which loadGames sends 1.5 s after finding no file, opens the file
                    // browser in pick-file mode and hides the loading view.
                    case 1:
                        activity.openFileBrowser(true);
                        activity.loadingView.setVisibility(View.GONE);
                        break;
                    // Message 3 inserts the GameListObject in msg.obj into the shared games list
                    // at index arg1, so that list is changed on the main thread.
                    case 3:
                        int index = msg.arg1;
                        AppHelpers.printLine("GBA hm " + CommonPgnController.games.size() + " ctr " + index);
                        CommonPgnController.games.add(index, (GameListObject) msg.obj);
                        break;
                    // Messages 4 and 2 redraw the list; 2 also clears needsRefresh and then falls
                    // through to the empty default.
                    case 4:
                        if (activity.adapter != null) {
                            activity.adapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        AppHelpers.printLine("GBA hm needsrefresh " + activity.needsRefresh);
                        if (activity.adapter != null) {
                            activity.adapter.notifyDataSetChanged();
                            activity.needsRefresh = false;
                        }
                    default:
                        break;
                }
            }
        }
    }

    private void applyTransition() {
        overridePendingTransition(CommonAttrIds.attrAccent, CommonAttrIds.attrSecondary);
    }

    /**
     * Comma-separated regular expressions for the file browser, matching names that end in .pgn or
     * .epd.
     */
    public static String getPgnFileFilter() {
        return ".*\\.pgn,.*\\.epd";
    }

    public static GamesBrowserActivity getInstance() {
        return instance;
    }

    /**
     * Runs once storage permission is held. The text listener is added before restoreSearch sets
     * the saved term, so that setText already runs filterGames against the new adapter. Adapter,
     * layout manager and click handlers are in place before a file is chosen, because loading
     * posts work that uses them.
     */
    private void initGames() {
        setupSearchListeners();
        inflater = getLayoutInflater();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (gameController == null) {
            gameController = new CommonPgnController();
        }
        executor = Executors.newSingleThreadExecutor();
        Intent intent = getIntent();
        // A reset extra drops the cached games and the saved list state.
        if (intent.hasExtra("reset") && gameController != null) {
            AppHelpers.printLine("GBA hOC doreset ");
            clearGameCache();
        }
        currentGameNo = -1;
        if (intent.hasExtra("KEY_CURRENT_GAME_NO")) {
            currentGameNo = intent.getIntExtra("KEY_CURRENT_GAME_NO", -1);
        }
        // IGNORE_SCROLL true keeps loadRunnable from jumping to the stored scroll position.
        ignoreScrollIndex = intent.getBooleanExtra("IGNORE_SCROLL", false);
        long searchKey = readFenExtras(intent);
        // The adapter receives the position hash from readFenExtras, or -1 when no position filter
        // is stored.
        adapter = new GameListAdapter(this, ViewIds.game_title, currentGameNo, searchKey, false);
        restoreSearch(searchKey);
        // A restored filter shows the search panel straight away, with a notice when a position
        // filter is stored.
        if (adapter.isFilterActive()) {
            searchVisible = true;
            searchPanel.setVisibility(View.VISIBLE);
            if (searchFen != null) {
                Toast.makeText(this, StringIds.position_filter_active, Toast.LENGTH_LONG).show();
            }
        }
        gamesRecyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(this);
        gamesRecyclerView.setLayoutManager(layoutManager);
        ItemClickSupport.attachTo(gamesRecyclerView).setOnItemClickListener(
                new ItemClickSupport.ItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView recyclerView, int position, View v) {
                        // The keyboard is hidden only when the search box holds text.
                        if (searchEditText.getText() != null && searchEditText.getText().length() > 0) {
                            hideKeyboard();
                        }
                        if (position != -1) {
                            openGameAt(position);
                        } else {
                            Toast.makeText(instance, StringIds.game_not_found, Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
        ItemClickSupport.attachTo(gamesRecyclerView).setOnItemLongClickListener(new ItemClickSupport.ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
                // Ignored while the delete action mode is open. Otherwise the row title turns red
                // and the position is kept for the delete action, and returning true consumes the
                // long press.
                if (actionMode != null) {
                    return false;
                }
                selectedView = v;
                TextView titleTextView = (TextView) v.findViewById(ViewIds.gameTitle);
                titleTextView.setTextColor(Color.RED);
                selectedPosition = position;
                return true;
            }
        });
        gamesRecyclerView.setOnScrollListener(scrollListener);
        instance = this;
        String filePath = getLastPgnPath();
        // check if file path was passed in as a parameter, in which case open it instead of last path
        if (intent.hasExtra("KEY_FILE_PATH")) {
            final String extraPath = intent.getStringExtra("KEY_FILE_PATH");
            AppHelpers.printLine("GBA hOC " + extraPath);
            // A URL is downloaded first; FileDownloadTask later reports the local path to
            // onFileSelected, which dismisses this dialog. The target is the Download folder of
            // external storage when it exists, else the storage root.
            if (extraPath.startsWith("http")) {
                progressDialog = ProgressDialog.show(this, "", getString(StringIds.downloading));
                new FileDownloadTask(this).execute(extraPath, new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Download").exists() ? Environment.getExternalStorageDirectory().getPath() + File.separator + "Download" : Environment.getExternalStorageDirectory().getPath());
            } else {
                // The same file as last time goes through restoreLastGame so cached totals can be
                // reused; a different file is opened fresh.
                if (filePath.equals(extraPath)) {
                    restoreLastGame(filePath);
                } else {
                    openGame(-1, extraPath);
                }
            }
        } else {
            restoreLastGame(filePath);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * An empty path sets the no-file title and, after 1.5 s, has the handler open the picker;
     * otherwise GameLoadTask opens the file with totalGames passed on as text.
     */
    private void loadGames(String fullPathName, int totalGames) {
        AppHelpers.printLine("GBA lF " + fullPathName + " total from pref " + totalGames);
        if (!TextUtils.isEmpty(fullPathName)) {
            loadingView.setVisibility(View.VISIBLE);
            pgnPath = fullPathName;
            loadTask = new GameLoadTask(this);
            loadTask.execute(fullPathName, String.valueOf(totalGames));
        } else {
            setTitle(StringIds.no_file_selected);
            handler.sendEmptyMessageDelayed(1, 1500);
        }
    }

    /**
     * The cached total is trusted only when the file's modification time equals the one saved in
     * onStop. With no saved time (0) or a changed file, the total becomes -1 and the cache is
     * cleared. A missing file reports lastModified 0, so it never matches a saved time.
     */
    private void restoreLastGame(String filePath) {
        AppHelpers.printLine("GBA roLF " + filePath);
        long modTime = preferences.getLong("last_mod_time", 0);
        boolean sameFile = modTime != 0L && new File(filePath).lastModified() == modTime ? true : false;
        int totalGames = sameFile ? preferences.getInt("total_games", -1) : -1;
        if (!sameFile) {
            clearGameCache();
        }
        loadGames(filePath, totalGames);
    }

    /**
     * Stores the text filter and the position filter; a null filter text is stored as null.
     */
    private void saveSearchState() {
        if (adapter != null) {
            SharedPreferences.Editor editor = preferences.edit();
            CharSequence filterText = adapter.filterText;
            editor.putString("searchterm", filterText != null ? filterText.toString() : null);
            editor.putString("searchfen", searchFen);
            PrefsCompat.apply(editor);
        }
    }

    /**
     * Puts a saved search term back into the adapter and the search box; an empty or missing term
     * leaves both as they are.
     */
    private void restoreSearch(long searchKey) {
        String filterText = preferences.getString("searchterm", "");
        if (!TextUtils.isEmpty(filterText)) {
            adapter.filterText = filterText;
            searchEditText.setText(filterText);
        }
        if (!TextUtils.isEmpty(searchFen)) {
            searchKey = new galtetix.position.Position(searchFen).getHashKey();
        }
    }

    /**
     * Reads board orientation, colour and the caller's FEN from the intent, then the stored
     * position filter from preferences. With a stored FEN, the returned key is that position's
     * hash and the board shows it; otherwise the starting board is shown and -1 is returned.
     */
    private long readFenExtras(Intent intent) {
        boolean flipped = false;
        if (intent != null) {
            flipped = intent.getBooleanExtra("flipped", false);
            boardColor = intent.getIntExtra("color", 0);
            initialFen = intent.getStringExtra("fen");
        }
        long searchKey = -1;
        searchFen = preferences.getString("searchfen", null);
        if (!TextUtils.isEmpty(searchFen)) {
            galtetix.position.Position position = new galtetix.position.Position(searchFen);
            searchKey = position.getHashKey();
            setupFenBoard(flipped);
        } else {
            resetBoard();
        }
        return searchKey;
    }

    private void saveLastPgnPath(String filePath) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_pgn_path", filePath);
        PrefsCompat.apply(editor);
        RecentFiles.addRecentFile(filePath, preferences);
    }

    /**
     * Besides the scroll position, saves the file's modification time and game total, which
     * restoreLastGame compares on the next start.
     */
    private void saveScrollState(int index, int top) {
        if (pgnPath != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("last_scroll_index", index);
            editor.putInt("last_scroll_top", top);
            editor.putLong("last_mod_time", new File(pgnPath).lastModified());
            editor.putInt("total_games", gameController.totalGames);
            PrefsCompat.apply(editor);
        }
    }

    /**
     * The current path wins; otherwise the stored last path is used, or an empty string when none
     * was saved, so callers never get null.
     */
    public String getLastPgnPath() {
        return TextUtils.isEmpty(pgnPath) ? preferences.getString("last_pgn_path", "") : pgnPath;
    }

    public int getLastScrollIndex() {
        return preferences.getInt("last_scroll_index", 0);
    }

    public int getLastScrollTop() {
        return preferences.getInt("last_scroll_top", 0);
    }

    String getSearchCacheDir() {
        return getExternalCacheDir() + File.separator + "search";
    }


    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * True when index is at or past CommonPgnController.streamCounter; onListScrolled queues more
     * loading only in that case.
     */
    public boolean isIndexLoaded(int index) {
        return index >= CommonPgnController.streamCounter;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    public void clearSearch(View view) {
        searchEditText.setText("");
    }

    /**
     * Looks up the game number for a list position in the list the adapter currently shows. With
     * 10 games, position 10 becomes 9 and position 3 stays 3; a result at or beyond the list size
     * shows a not-found message.
     */
    public void openGameAt(int position) {
        Intent intent = new Intent();
        // adjust index so it's within total games range
        int totalGames = gameController.totalGames;
        int loadCount = position == totalGames && totalGames > 0 ? totalGames - 1 : position;
        List<GameListObject> gameList = adapter.currentList();
        if (loadCount < gameList.size()) {
            GameListObject item = gameList.get(loadCount);
            int id = item.gameNo;
            Log.d(TAG, "load pgn at list position " + loadCount + " game no " + id + " mark " + item.mark + " startline " + item.startLineNumber);
            intent.putExtra("game_no", id);
            intent.putExtra("KEY_FILE_PATH", pgnPath);
        } else {
            Toast.makeText(this, StringIds.game_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With pickFile true (no file could be opened), only the file filter and the no-new-file flag
     * are sent; otherwise the current file's folder and the recent-file list are added. The result
     * comes back to onActivityResult under request code 1.
     */
    public void openFileBrowser(boolean pickFile) {
        AppHelpers.printLine("GBA lFBA " + pickFile + " " + pgnPath);
        Intent intent = new Intent(this, FileBrowserActivity.class);
        if (!pickFile) {
            if (!TextUtils.isEmpty(pgnPath)) {
                int slashIndex = pgnPath.lastIndexOf('/');
                if (slashIndex > -1) {
                    intent.putExtra("LAST_FILE_PATH", pgnPath.substring(0, slashIndex));
                }
            }
            intent.putExtra("recent_files", preferences.getString("recent_files", null));
        }
        intent.putExtra("dontallownewfile", true);
        intent.putExtra("file_type", getPgnFileFilter());
        startActivityForResult(intent, 1);
        applyTransition();
    }

    /**
     * Runs on each scroll step. Loading is queued when the first visible row passes isIndexLoaded
     * and either the user dragged, or the row is past index 1 with no open task running and the
     * controller not interrupted. The listener is detached until loadRunnable re-attaches it.
     */
    public void onListScrolled() {
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        boolean currentItemLoaded = isIndexLoaded(firstVisiblePosition);
        if (scrolledByUser && currentItemLoaded) {
            startLoading(false);
            gamesRecyclerView.setOnScrollListener(null);
            needsRefresh = true;
        } else if (firstVisiblePosition > 1 && currentItemLoaded && loadTask != null && !loadTask.loading && !gameController.interrupted) {
            startLoading(false);
            gamesRecyclerView.setOnScrollListener(null);
            needsRefresh = true;
        }
        // Once the user has scrolled, later loads must not jump back to a saved position.
        if (scrolledByUser) {
            ignoreScrollIndex = true;
        }
    }

    /**
     * The saved layout state is dropped together with the controller data, so it cannot be
     * restored onto a different list.
     */
    public void clearGameCache() {
        gameController.savedListState = null;
        gameController.reset();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any return from the picker ends the interruption set by the open-file menu item.
        gameController.interrupted = false;
        // A null result intent leaves the current file as it is.
        if (intent != null) {
            switch (requestCode) {
                case 1:
                    gameController.savedListState = null;
                    gamesRecyclerView.setAdapter(adapter);
                    needsRefresh = true;
                    scrolledByUser = false;
                    String filename = intent.getStringExtra("KEY_FILE_PATH");

                    adapter.highlightIndex = -1;
                    gameController.reset();
                    // resultCode is passed as the game number: RESULT_OK is -1, so a successful
                    // pick loads the file, while other codes only record the path.
                    openGame(resultCode, filename);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * A null adapter or filter makes this a no-op, so text changes before setup do nothing.
     */
    public void filterGames(CharSequence s) {
        // show the loading view while the filter runs
        if (adapter != null && adapter.getFilter() != null) {
            loadingView.setVisibility(View.VISIBLE);
            adapter.getFilter().filter(s);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d(TAG, "ontext changed, s " + s);
        filterGames(s);

    }

    /**
     * Toggles the position filter. An active one is cleared and the board reset; otherwise the
     * caller's FEN becomes the filter and its hash goes to the adapter. Either way the text filter
     * runs again with the current search text, so the list reflects the change.
     */
    public void onBoardClick(View view) {
        AppHelpers.printLine("GBA oBC, filtered fen " + searchFen);
        // reset fen filter if active
        if (!TextUtils.isEmpty(searchFen)) {
            searchFen = null;
            resetBoard();
            adapter.selectedId = -1;
            adapter.notifyDataSetChanged();
        }
        // Otherwise apply current fen
        else if (!TextUtils.isEmpty(initialFen)) {
            Toast.makeText(this, StringIds.position_filter_applied, Toast.LENGTH_LONG).show();
            searchFen = initialFen;
            long searchKey = new galtetix.position.Position(searchFen).getHashKey();
            setupFenBoard(false);
            adapter.selectedId = searchKey;
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, "Please set up a position on the Main Board screen", Toast.LENGTH_LONG).show();
        }
        filterGames(searchEditText.getText());
    }

    /**
     * The long press empties both the adapter's filter text and the box; returning false lets the
     * default long-press handling continue.
     */
    public void setupSearchListeners() {
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                adapter.filterText = "";
                searchEditText.setText("");
                return false;
            }
        });
    }

    /**
     * Negative colours are clamped to 0. The FEN is turned into board bytes, which are rotated for
     * a flipped board; the blue background on the board's frame marks an active position filter,
     * and resetBoard removes it.
     */
    private void setupFenBoard(boolean flipped) {
        if (boardColor < 0) {
            boardColor = 0;
        }
        boardView.setFlipped(flipped);
        boardView.setColor(boardColor);
        byte[] board = GameHelper.fenToBoardBytes(searchFen);

        if (flipped) {
            board = BoardUtil.rotateBoard(board);
        }
        boardView.setPieceData(board);
        ((FrameLayout) boardView.getParent()).setBackgroundColor(Color.BLUE);
    }

    /**
     * Shows the starting position, clears the filter background and announces the change when
     * TalkBack is on.
     */
    private void resetBoard() {
        // A copy is handed to the view so it never holds AppConstants.INITIAL_BOARD itself.
        byte[] board = new byte[64];
        System.arraycopy(AppConstants.INITIAL_BOARD, 0, board, 0, 64);
        boardView.setColor(boardColor);
        boardView.setPieceData(board);
        ((FrameLayout) boardView.getParent()).setBackgroundResource(0);
        if (AccessibilityAnnouncer.isTalkBackActive(this)) {
            AccessibilityAnnouncer.announce(this, StringIds.board_cleared);
        }
    }

    /**
     * firstLoad is set before submission because loadRunnable reads the field rather than an
     * argument. Nothing is queued once the activity is finishing, and the single-thread executor
     * runs queued loads one after another.
     */
    private void startLoading(boolean isFirstLoad) {
        AppHelpers.printLine("GBA eLR " + isFirstLoad);
        firstLoad = isFirstLoad;
        if (!isFinishing()) {
            executor.submit(loadRunnable);
        }
    }

    void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Views and the handler are set up before initGames, which uses them. Without storage
     * permission, request code 2 is sent and initGames waits for onRequestPermissionsResult.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        AppHelpers.printLine("GBA oCr");
        setContentView(LayoutIds.activity_games_browser);
        handler = new GameHandler(this);
        searchEditText = (EditText) findViewById(ViewIds.search_text);
        searchPanel = (LinearLayout) findViewById(ViewIds.search_panel);
        loadingView = findViewById(ViewIds.loading_view);
        boardView = (BaseBoardView) findViewById(ViewIds.board_view);
        gamesRecyclerView = (FastScrollRecyclerView) findViewById(ViewIds.games_list);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        permissionGranted = PermissionUtil.hasStoragePermission(this);
        if (permissionGranted) {
            initGames();
        } else {
            PermissionUtil.requestStoragePermission(this, 2);
        }
    }


    /**
     * Receives the result of a URL download; a null path means the download failed.
     */
    @Override
    public void onFileSelected(String absolutePath) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (absolutePath != null) {
            openGame(-1, absolutePath);
        } else {
            Toast.makeText(this, StringIds.download_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Serialises the controller's items on a new thread into the search cache folder under the
     * given key; nothing is written when getItems returns null. mkdir creates only the last folder
     * level.
     */
    public void exportSearchCache(final String key) {
        Thread thread = new Thread() {
            public void run() {
                SavedGameState[] items = CommonPgnController.getItems();
                if (items != null) {
                    String cacheDir = getSearchCacheDir();
                    File file = new File(cacheDir);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    FileUtils.writeSerializedObject(items, cacheDir + File.separator + key);
                }
            }
        };
        thread.start();
    }

    /**
     * Adds the path's string hash, the file's modification time and the adapter's position key, so
     * a changed file or position gives a different cache name; -1 means no file is open.
     */
    public long computeSearchKey() {
        if (!TextUtils.isEmpty(pgnPath)) {
            final File pgnFile = new File(pgnPath);
            return pgnFile.getAbsolutePath().hashCode() + pgnFile.lastModified() + adapter.selectedId;
        } else {
            return -1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A file open that was cancelled when leaving the screen starts again. The list state
        // onStop saved meanwhile is of a list whose first load never ran, so it is not restored.
        if (loadTask != null && loadTask.isCancelled()) {
            gameController.savedListState = null;
            loadGames(pgnPath, -1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppHelpers.printLine("GBA oP");
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // A pending file open is cancelled when leaving the screen, and onResume starts it again.
            loadTask.cancel(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppHelpers.printLine("GBA oSp");
        // Without permission, initGames never ran, so the list and preferences are left alone.
        if (permissionGranted) {
            final View view = gamesRecyclerView.getChildAt(0);
            int top = (view == null) ? 0 : view.getTop();
            // Both the index/top pair and the layout manager state are kept: the state restores
            // the list within this process, while the preferences survive a restart.
            saveScrollState(layoutManager.findFirstVisibleItemPosition(), top);
            if (gameController != null) {
                Parcelable state = layoutManager.onSaveInstanceState();
                gameController.savedListState = state;
            }
            // Cleared so that the next first load restores the saved position again.
            ignoreScrollIndex = false;
            saveSearchState();
            // The search cache is written only for a position filter (selectedId not -1), with no
            // filter running and an empty text search.
            if (pgnPath != null && adapter != null && adapter.selectedId != -1 && !adapter.filtering && TextUtils.isEmpty(searchEditText.getText())) {
                final long searchKey = computeSearchKey();
                if (searchKey != -1) {
                    exportSearchCache(String.valueOf(searchKey));
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; a grant for request code 2 runs the deferred
        // initGames.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
            switch (requestCode) {
                case 2:
                    initGames();
                    break;
            }
        } else {
            Toast.makeText(this, StringIds.permission_denied, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gamesRecyclerView != null) {
            ItemClickSupport.detachFrom(gamesRecyclerView);
        }
        AppHelpers.printLine("GBA oD");
        // shutdown refuses new submissions but lets an already queued load finish.
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(StringIds.games_browser_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppHelpers.printLine("GBA oOIS " + item.getTitle());
        // The search item shows or hides the panel and the keyboard together.
        if (item.getItemId() == ViewIds.action_search) {
            if (searchVisible) {
                searchPanel.setVisibility(View.GONE);
                hideKeyboard();
            } else {
                searchPanel.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                showKeyboard();
            }
            searchVisible = !searchVisible;
        } else if (item.getItemId() == ViewIds.action_open_file) {
            // Before opening another file, setting the interrupted flag stops scroll-triggered
            // loading without a drag. A pending picker message is removed so the picker does not
            // open twice, and a running open is cancelled.
            gameController.interrupted = true;
            handler.removeMessages(1);
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
            openFileBrowser(false);
        }
        return super.onOptionsItemSelected(item);
    }
}
