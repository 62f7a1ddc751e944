/*
 * Lists the engines held in BoardController.engineInfo as a multiple-choice list whose check marks
 * mirror each engine's isActive flag, and lets the user toggle, delete and add engines. onCreate
 * loads the shared list from the engine database when it is still null, builds a parallel list of
 * display names for the adapter, and starts a background check task. A file picked in the file
 * browser returns through onActivityResult and is copied into app storage, made executable and
 * started as a UCI engine to learn its name. onPause writes the list back and saves it to the
 * database, so edits reach storage through that step.
 */
package com.selmetec.analysispro.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.ui.CommonActivity;
import com.dorvinex.common.ui.DialogClickListener;
import com.dorvinex.common.ui.FileBrowserActivity;
import com.dorvinex.common.util.FileUtils;
import com.dorvinex.common.util.PrefsCompat;
import com.selmetec.analysispro.BoardController;
import com.selmetec.analysispro.EngineInfo;
import com.selmetec.analysispro.db.EngineDatabaseHelper;
import com.selmetec.analysispro.engine.EngineInstallService;
import com.selmetec.analysispro.engine.UciEngine;
import com.selmetec.analysispro.util.AppUtils;
import com.selmetec.chess.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements DialogClickListener so dialog button presses arrive in onPositiveClick and
 * onNegativeClick as integer type codes.
 */
public class ManageEnginesActivity extends CommonActivity implements DialogClickListener {

    public static final String TAG = "ManageEnginesActivity";

    private ProgressDialog progressDialog;
    private EngineListAdapter adapter;
    /**
     * Display names kept index-aligned with engines, because list positions index both lists;
     * every add or remove must touch both at the same index.
     */
    List<String> engineNames = new ArrayList<String>();
    private ListView listView;
    protected ActionMode actionMode;
    /**
     * Row that was long-pressed while the action mode is open; reset to -1 when the mode ends,
     * which tintCheckedView and the delete action treat as no selection.
     */
    protected int selectedPosition;
    /**
     * Text colours of the long-pressed row, saved before it is turned blue so tintCheckedView can
     * restore them.
     */
    protected ColorStateList originalTextColors;
    private List<EngineInfo> engines;
    private SharedPreferences prefs;
    private EngineStatusReceiver statusReceiver;
    private String engineHash;

    /**
     * Static monitor on which probeEngine waits for at most 10 seconds after starting an engine;
     * being static, it is shared by every instance of this activity.
     */
    public static Object engineLock = new Object();

    /**
     * Engine most recently started by probeEngine; its name is read after the wait, and onPause
     * closes it.
     */
    private UciEngine engineProcess;

    /**
     * Opens engine management from the analysis screen; the result comes back to the activity
     * under requestCode.
     */
    public static void startForResult(DialogClickListener l, AppCompatActivity a, int requestCode) {
        a.startActivityForResult(new Intent(a, ManageEnginesActivity.class), requestCode);
        a.overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
    }

    /**
     * Can be called from any thread; the name is appended at the end, so the caller must append
     * the matching EngineInfo to engines as well.
     */
    private void addEngineName(final String name) {

        // The adapter's backing list may only change on the UI thread, so the add is posted there.
        ManageEnginesActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                engineNames.add(name);
                adapter.notifyDataSetChanged();
            }

        });

    }

    /**
     * Clearing the field after unregistering makes any later call do nothing.
     */
    public void unregisterStatusReceiver() {
        if (statusReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so install broadcasts are only received
        // while the screen is visible.
        final IntentFilter statusIntentFilter = new IntentFilter(
                new String(EngineInstallService.INSTALL_ACTION));
        statusReceiver = new EngineStatusReceiver();
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(statusReceiver, statusIntentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterStatusReceiver();
    }

    /**
     * Receives local broadcasts carrying EngineInstallService.INSTALL_ACTION.
     */
    private class EngineStatusReceiver extends BroadcastReceiver {

        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "on receive, engine status");
            if (intent != null) {
                intent.getIntExtra("status", 0);
                intent.getStringExtra("displayname");
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.trackScreen(this, "ManageEnginesActivity",
                this.getClass());

        AppUtils.logIfEnabled("MEA oC");

        setContentView(R.layout.manage_engines);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        listView = findViewById(R.id.lstManageEngines);

        Intent i = getIntent();

        engineHash = i.getStringExtra("key_engine_hash");

        // The database is read only when no other screen has filled the shared list yet; helper
        // and database are closed right after loading.
        if (BoardController.engineInfo == null) {

            EngineDatabaseHelper helper = new EngineDatabaseHelper(this);

            SQLiteDatabase ddd = helper.getReadableDatabase();

            BoardController.engineInfo = EngineDatabaseHelper.loadEngines(ddd);

            helper.close();
            if (ddd != null) {
                ddd.close();
            }


        }

        // engines refers to the same list object as BoardController.engineInfo, so toggles and
        // deletes change the shared list at once, before onPause saves it.
        engines = BoardController.engineInfo;

        // Names are added in the same order as engines to keep the two lists aligned.
        for (int i1 = 0; i1 < engines.size(); i1++) {
            EngineInfo enginefile = engines.get(i1);
            engineNames.add(enginefile.displayName);
        }

        setupAdapter();

        // The ListView toggles a row's check mark on tap, but syncCheckedState then sets every
        // mark again from isActive, so the engine flags decide what is shown.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // A tap while the action mode is open ends the mode and restores the row's colour,
                // and the tap still toggles that engine.
                if (actionMode != null) {
                    actionMode.finish();
                    tintCheckedView(view);
                }

                EngineInfo e = engines.get(position);

                int isactive = e.isActive;

                // Any value other than 1 becomes 1, and the check marks are set from the engines
                // again. The change is saved in onPause.
                isactive = isactive == 1 ? 0 : 1;

                e.isActive = isactive;
                syncCheckedState();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    e.fileName.contains("critter");
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // Stored even when the action mode is already open, so a second long press moves
                // the delete target without starting a new mode.
                selectedPosition = position;

                if (actionMode != null) {
                    return true;
                }

                actionMode = ManageEnginesActivity.this
                        .startSupportActionMode(actionModeCallback);
                // The original colours are saved before the row is turned blue so they can be put
                // back later.
                if (view instanceof CheckedTextView) {
                    TextView textView = (CheckedTextView) view;
                    originalTextColors = textView.getTextColors();
                    textView.setTextColor(Color.BLUE);
                }

                return true;
            }

        });

        // Initial check marks from the engines' isActive flags.
        syncCheckedState();

        // One spinner is shared by the check and install tasks: each shows it in onPreExecute and
        // dismisses it in onPostExecute.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.install_please_wait));


        // Runs on the thread pool executor, so it is not queued behind other AsyncTasks on the
        // serial executor.
        new EngineCheckTask(this).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.right_slide_out);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the file browser started by openEngineFilePicker; its result carries
        // the chosen path under KEY_FILE_PATH.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String selectedFile = data.getStringExtra("KEY_FILE_PATH");

            EngineInstallTask t = new EngineInstallTask(this, selectedFile);
            t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The folder is the path up to its last slash, for example "/sdcard/engines/sf" gives
            // "/sdcard/engines", and it is passed as LAST_FILE_PATH the next time the browser
            // opens.
            String dir = selectedFile.substring(0, selectedFile.lastIndexOf('/'));
            SharedPreferences.Editor e = prefs.edit();
            e.putString("last_engine_path", dir);
            PrefsCompat.apply(e);
        }

    }


    class EngineListAdapter extends ArrayAdapter<String> {

        public EngineListAdapter(Context context, int simpleListItemMultipleChoice, List<String> engineNames) {
            super(context, simpleListItemMultipleChoice, engineNames);
        }
    }

    /**
     * Also called when the action mode ends, so a new adapter over the same engineNames list
     * produces fresh rows; check marks must be reapplied afterwards.
     */
    private void setupAdapter() {
        adapter = new EngineListAdapter(this,
                android.R.layout.simple_list_item_multiple_choice,
                engineNames);
        listView.setAdapter(adapter);

    }

    /**
     * Restores the saved colours only while a row is selected and colours were saved on long
     * press.
     */
    private void tintCheckedView(View view) {
        if (selectedPosition > -1) {
            if (view instanceof CheckedTextView) {
                if (originalTextColors != null) {
                    ((CheckedTextView) view).setTextColor(originalTextColors);
                }
            }
        }
    }

    private final ActionModeCallback actionModeCallback = new ActionModeCallback();

    /**
     * Click listener for action mode items
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        @SuppressLint("NewApi")
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            final int itemId = item.getItemId();

            // Removes the same index from both lists to keep them aligned; the engine leaves the
            // shared list at once and the database on the next onPause.
            if (itemId == R.id.menu_context_delete) {
                if (selectedPosition > -1) {
                    engineNames.remove(selectedPosition);

                    engines.remove(selectedPosition);

                    adapter.notifyDataSetChanged();
                }
            }

            // Finishing the mode runs onDestroyActionMode, which clears the selection and rebuilds
            // the rows.
            mode.finish();

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            selectedPosition = -1;
            actionMode = null;
            // New adapter, check marks from isActive, then a redraw, in that order, so the rebuilt
            // rows show the current flags.
            setupAdapter();
            syncCheckedState();
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Row j is checked only when engines.get(j).isActive is exactly 1; any other value leaves it
     * unchecked.
     */
    private void syncCheckedState() {
        for (int j = 0; j < engines.size(); j++) {
            if (engines.get(j).isActive == 1) {
                listView.setItemChecked(j, true);
            } else {
                listView.setItemChecked(j, false);
            }
        }
    }

    @Override
    public void onPositiveClick(int type) {

        // Type 4 opens a help web page through AppHelpers.openUriIfNotEmpty; other types do
        // nothing here.
        if (type == 4) {

            AppHelpers.openUriIfNotEmpty(this,
                    "https://engines.example/2020/11/android-10-security-and-installing-new-engine-files.html");

        }

    }

    @Override
    public void onNegativeClick(int type) {

    }

    /**
     * Result codes handled in onPostExecute: 5 shows dialog 2, 1 refreshes check marks and rows, 2
     * and 3 change nothing.
     */
    public static class EngineCheckTask extends AsyncTask<String, Integer, Integer> {

        private final ManageEnginesActivity activity;

        public EngineCheckTask(ManageEnginesActivity a) {
            activity = a;
        }

        @Override
        protected Integer doInBackground(String... params) {

            // 2 is kept when the lookup throws, which onPostExecute treats as nothing to do.
            int i = 2;
            try {
                i = activity.getEngineVersion();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return i;
        }

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // onDestroy sets progressDialog to null, so the null check covers a task that finishes
            // after the activity is destroyed.
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }

            if (result == 2 || result == 3) {
            } else {

                if (result == 5) {
                    activity.showDialog(2);
                } else {
                    if (result == 1) {
                        activity.syncCheckedState();
                        activity.adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.progressDialog.show();
        }

    }

    /**
     * Installs one engine file. Results: 3 means the file name is already listed and nothing was
     * copied, 2 means the engine reported no name and the copy was deleted, and 1 means it was
     * added.
     */
    public static class EngineInstallTask extends AsyncTask<String, Integer, Integer> {

        private final String enginePath;
        private final ManageEnginesActivity activity;

        public EngineInstallTask(ManageEnginesActivity a, String selectedFile) {
            activity = a;
            enginePath = selectedFile;
        }

        @Override
        protected Integer doInBackground(String... params) {

            // The file name is the text after the last slash, for example "/sdcard/engines/sf14"
            // gives "sf14"; it names the copy in getFilesDir and is the key for the duplicate
            // check.
            String name = enginePath.substring(enginePath.lastIndexOf('/') + 1);

            if (activity.hasEngine(name)) {
                return 3;
            }


            File file = new File(activity.getFilesDir(), name);
            FileUtils.copyFile(activity.getApplicationContext(), file, new File(enginePath));

            // A failure to mark the file executable only shows an error toast; the engine is still
            // probed afterwards.
            try {
                AppUtils.setFileExecutable(file);
            } catch (IOException e) {
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });

            }

            // probeEngine receives the bare file name, not the full path of the copied file.
            final String engineName = probeEngine(activity, name);

            // An empty name means the engine gave no name before the wait ended, so the copied
            // file is removed.
            if (!TextUtils.isEmpty(engineName)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.addEngineName(engineName);
                        // engines and engineNames are both extended together on the UI thread.
                        activity.engines.add(new EngineInfo(engineName, name, 1, 1, 1));
                    }
                });
            } else {
                file.delete();
                return 2;
            }

            return 1;
        }

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }

            // Check marks are reapplied whatever the result, but the rows are redrawn only when an
            // engine was added.
            activity.syncCheckedState();

            if (result == 2 || result == 3) {
            } else {
                activity.adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.progressDialog.show();
        }

    }

    /**
     * Starts the engine, blocks the calling background thread on engineLock for up to 10 seconds,
     * then returns the engine's name field. IOException and InterruptedException are logged, and
     * the name is still read, so it may be empty.
     */
    private static String probeEngine(ManageEnginesActivity activity, String path) {
        UciEngine engine = activity.engineProcess = new UciEngine(path, activity.getApplicationContext());
        try {
            engine.start3();
            // Wait up to 10 seconds for the engine to report back
            synchronized (engineLock) {
                // wait releases the monitor while blocked and returns on notify, on timeout or on
                // a spurious wakeup.
                engineLock.wait(10000);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String engineName = activity.engineProcess.name;
        return engineName;
    }

    private int getEngineVersion() throws PackageManager.NameNotFoundException {
        return 0;

    }

    /**
     * Linear scan comparing file names with equals, so the match is exact and case-sensitive.
     */
    private boolean hasEngine(final String name) {

        for (int i = 0; i < engines.size(); i++) {
            EngineInfo e = engines.get(i);
            if (e.fileName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Later onPostExecute calls see null and skip dismissing the dialog.
        progressDialog = null;
    }

    /**
     * Opens the file browser with new-file creation disabled, starting in the last used engine
     * folder and in the current theme; the pick returns to onActivityResult with request code 1.
     */
    private void openEngineFilePicker() {
        Intent goToFileBrowser = new Intent(this, FileBrowserActivity.class);

        goToFileBrowser.putExtra("dontallownewfile", true);

        goToFileBrowser.putExtra("LAST_FILE_PATH", prefs.getString("last_engine_path", ""));

        goToFileBrowser.putExtra("extra_dark_theme", darkThemeEnabled);
        startActivityForResult(goToFileBrowser, 1);
        overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a granted request 1 opens the engine file
        // picker.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (requestCode == 1) {
                openEngineFilePicker();
            }

        }
    }

    /**
     * Id 1 builds the paid-feature install dialog, makes links in its message clickable and
     * reports an analytics event; id 2 uses another message; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == 1) {
            dialog = buildProDialog(R.string.paid_feature_install_engine);

            try {
                // The message view can be found here because buildProDialog has already shown the
                // dialog.
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            AppUtils.reportEvent("ManageEngines", "ProOnly", "install", (MyApplication) getApplication(), null);

        } else if (id == 2) {
            dialog = buildProDialog(R.string.msg_pro_dialog_open_exch_engine);
        }

        return dialog;
    }

    /**
     * Builds an AlertDialog with the given message, shows it at once and returns it. The positive
     * button opens the paid app's store page if an activity can handle it, or shows a toast
     * otherwise.
     */
    private AlertDialog buildProDialog(int messageResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(messageResId))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(1);
                    }
                })
                .setPositiveButton(getString(R.string.btn_more_details),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(AppUtils.getStoreUri("com.example.analysis.paid"));
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivityForResult(intent, 2);
                                } else {
                                    Toast.makeText(
                                            ManageEnginesActivity.this,
                                            R.string.app_not_found,
                                            Toast.LENGTH_LONG).show();
                                }
                                removeDialog(1);
                            }
                        });

        AlertDialog alert = builder.create();

        alert.show();
        return alert;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stores the list in the shared field and saves it to the database in the background, then
        // closes any probed engine process.
        BoardController.engineInfo = engines;

        EngineDatabaseHelper helper = new EngineDatabaseHelper(this);

        SQLiteDatabase ddd = helper.getWritableDatabase();

        EngineDatabaseHelper.saveEnginesInBackground(engines, getApplicationContext(), ddd);


        if (engineProcess != null) {
            engineProcess.close();
        }

    }

}
