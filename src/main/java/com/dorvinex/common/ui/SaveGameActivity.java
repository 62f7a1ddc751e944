/*
 * Lets the user edit PGN header fields and writes the game to a PGN file, either appending it as a
 * new game or replacing an existing game's lines in place. Intent extras bring the file path, the
 * game's number, start line and byte mark, the header map and the move text; header views in
 * headersLayout are matched to PGN tags through their view tags. Without a usable path the file
 * browser opens with request code 1, and its result sets the target and resets the game position
 * so the save becomes an append. Saving rebuilds the PGN text from the views, writes it, shifts
 * the stored offsets of later games after a replacement, and returns the status and the new
 * position in the result intent before finishing.
 */
package com.dorvinex.common.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.CommonAttrIds;
import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.StringIds;
import com.dorvinex.common.ViewIds;
import com.dorvinex.common.controller.CommonPgnController;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.EcoFinder;
import com.dorvinex.common.util.FileUtils;
import com.dorvinex.common.util.RecentFiles;
import com.dorvinex.eco.ECOVO;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SaveGameActivity extends CommonActivity {

    protected static final String TAG = "SaveGameActivity";
    private EditText titleEditText, ecoEditText;
    private Spinner resultSpinner;
    private Button saveConfirmButton;
    private HashMap<String, String> pgnHeaders;
    private String pgnNotation;
    private RelativeLayout headerLayout;
    private Button browseButton;
    private String filePathToSave;
    /**
     * Index of the game within the file, or -1 when there is none.
     */
    int currentGameNo = -1;
    /**
     * Line where the game starts; for an append it is the old line count plus one.
     */
    private int currentGameStartLine = -1;
    /**
     * Byte offset of the game in the file; -1 marks a game not yet in the file (see isNewGame).
     */
    private long currentGameMark = -1;
    private SharedPreferences preferences;
    /**
     * The seven standard tags, written first and in this order whatever the map holds.
     */
    public static final String[] standardTags = {
            "Event", // 1
            "Site", // 2
            "Date", // 3
            "Round", // 4
            "White", // 5
            "Black", // 6
            "Result" // 7
    };

    private static final List<String> standardTagList = Arrays.asList(standardTags);

    /**
     * Written only when they hold a value other than "?".
     */
    private static final String[] extraTags = {
            "ECO", "WhiteElo", "BlackElo"
    };

    private static final List<String> extraTagList = Arrays.asList(extraTags);

    /**
     * Produces one tag pair line, for example [Event "Club match"].
     */
    private void appendTag(StringBuilder sb, String tag, String tagValue) {
        sb.append('[');
        sb.append(tag);
        sb.append(' ');
        sb.append("\"");
        sb.append(tagValue);
        sb.append("\"");
        sb.append(']');
        sb.append('\n');
    }

    private void applyExitTransition() {
        overridePendingTransition(CommonAttrIds.attrPrimary, CommonAttrIds.attrBorder);
    }

    private void openFileBrowser() {
        Intent intent = new Intent(this, FileBrowserActivity.class);
        // Regular expression passed to the browser to limit it to .pgn files.
        intent.putExtra("file_type", ".*\\.pgn");
        String recentFilesString = PreferenceManager.getDefaultSharedPreferences(this).getString("recent_files", null);

        intent.putExtra("recent_files", recentFilesString);
        intent.putExtra("extra_dark_theme", darkThemeEnabled);
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1);
        overridePendingTransition(CommonAttrIds.attrAccent, CommonAttrIds.attrSecondary);
    }

    /**
     * Values typed in the views overwrite the incoming headers; an empty field becomes "?". The
     * spinner's choice is stored as its tag and also ends the move text, and "*" is used when no
     * tagged spinner is found.
     */
    private String buildPgnText() {
        String headerVal;
        StringBuilder sb = new StringBuilder();
        String result = "*";

        for (int i = 0; i < headerLayout.getChildCount(); i++) {
            if (headerLayout.getChildAt(i) instanceof TextView) {
                TextView child = (TextView) headerLayout.getChildAt(i);
                String tag = (String) child.getTag();

                if (tag != null) {
                    headerVal = child.getText().toString();

                    if (TextUtils.isEmpty(headerVal)) {
                        headerVal = "?";
                    }
                    pgnHeaders.put(tag, headerVal);
                }
            } else if (headerLayout.getChildAt(i) instanceof Spinner) {
                Spinner child = (Spinner) headerLayout.getChildAt(i);
                if (((String) child.getTag()) != null) {
                    result = (String) child.getSelectedItem();
                    //game result - replace half a half with text for escape
                    if (result.equals("½-½")) {
                        result = "1/2-1/2";
                    }
                    pgnHeaders.put((String) child.getTag(), result);
                }
            }
        }

        //appname
        if (TextUtils.isEmpty(pgnHeaders.get("Source"))) {
            String appName = getAppLabel(getApplicationContext());
            if (appName != null) {
                pgnHeaders.put("Source", appName);
            }
        }

        for (int i = 0; i < standardTagList.size(); i++) {
            appendTag(sb, standardTagList.get(i), pgnHeaders.get(standardTagList.get(i)));
        }

        for (int i = 0; i < extraTagList.size(); i++) {
            String val = pgnHeaders.get(extraTagList.get(i));
            if (!TextUtils.isEmpty(val) &&
                    !"?".equals(val)) {
                appendTag(sb, extraTagList.get(i), val);
            }
        }

        // Any other tags follow in HashMap iteration order, skipping null values and the literal
        // text "null".
        Set<String> set = pgnHeaders.keySet();
        for (String header : set) {
            String val = pgnHeaders.get(header);
            if (header != null &&
                    !standardTagList.contains(header) &&
                    !extraTagList.contains(header) &&
                    val != null && !"null".equals(val)) {
                appendTag(sb, header, val);

            }
        }

        // The blank line separates the tag pairs from the move text.
        sb.append('\n');

        sb.append(pgnNotation);
        sb.append(' ');
        sb.append(result);
        sb.append('\n');
        sb.append('\n');
        return sb.toString();
    }

    /**
     * Counts lines with readLine: "a\nb\n" and "a\nb" both give 2, and an empty string gives 0.
     */
    protected static int countLines(String str) {
        BufferedReader reader = new BufferedReader(new StringReader(str));
        int lines = 0;
        try {
            while (reader.readLine() != null) lines++;
        } catch (IOException ex) {
            Log.d(TAG, "IOException " + ex.getMessage());
        } finally {
            try {
                reader.close();
            } catch (IOException ex) {
                //ignore
            }
        }

        return lines;
    }

    private void bindViews() {
        titleEditText = (EditText) findViewById(ViewIds.titleEdit);
        ecoEditText = (EditText) findViewById(ViewIds.ecoEdit);

        resultSpinner = (Spinner) findViewById(ViewIds.resultSpinner);


        saveConfirmButton = (Button) findViewById(ViewIds.saveButton);
        // Views are looked up before readIntentExtras, which sets the button text and gives the
        // title field focus.
        setupSaveListener();

        browseButton = (Button) findViewById(ViewIds.browseButton);
        setupBrowseButton();

        readIntentExtras();
    }

    private boolean isNewGame() {
        return (currentGameMark == -1);
    }

    private boolean hasValue(String str) {
        return (str != null && !"?".equals(str));
    }


    /**
     * Reads the target file and game position, fills the header views, sets the result spinner and
     * may start the ECO lookup; it can open the file browser right away.
     */
    private void readIntentExtras() {
        String fileName = "";
        Intent intent = getIntent();
        if (intent != null) {
            Log.d(TAG, "has filepath " + intent.hasExtra("KEY_FILE_PATH"));
            if (intent.hasExtra("KEY_FILE_PATH")) {
                filePathToSave = intent.getStringExtra("KEY_FILE_PATH");
                Log.d(TAG, "mFilePathToSave " + filePathToSave);
                //filename from title
                if (!TextUtils.isEmpty(filePathToSave) && new File(filePathToSave).exists()) {
                    String fn = filePathToSave;
                    int lastOccurence = fn.lastIndexOf(File.separator);
                    // Keeps the part after the last separator: "games/club.pgn" gives "club.pgn".
                    fileName = fn.substring(lastOccurence + 1);
                    Log.d(TAG, "replace filename " + fileName);
                    updateTitle(StringIds.replaceGameIn, fileName);
                } else {
                    //filepath not valid
                    openFileBrowser();
                }
            }

            if (intent.hasExtra("KEY_CURRENT_GAME_NO")) {
                currentGameNo = intent.getIntExtra("KEY_CURRENT_GAME_NO", -1);
                currentGameStartLine = intent.getIntExtra("KEY_CURRENT_GAME_START_LINE", -1);
                currentGameMark = intent.getLongExtra("KEY_CURRENT_GAME_MARK", -1);
                Log.d(TAG, "mCurrentGameNo " + currentGameNo + " fileName " + fileName +
                        " mCurrentmark " + currentGameMark +
                        " startline " + currentGameStartLine);

                // A game number without a byte mark means a new game, so the title and button
                // switch to saving and the title field gets focus.
                if (isNewGame()) {
                    Log.d(TAG, "is new game, show Save");
                    updateTitle(StringIds.saveGameTo, fileName);
                    saveConfirmButton.setText(StringIds.save);
                    titleEditText.requestFocus();
                }
            }

            pgnHeaders = (HashMap<String, String>) intent.getSerializableExtra("pgn_headers");
            pgnNotation = intent.getStringExtra("pgn_notation");

            // Kept in a field because buildPgnText walks the same child views on save.
            headerLayout = (RelativeLayout) findViewById(ViewIds.headersLayout);

            for (int i = 0; i < headerLayout.getChildCount(); i++) {
                if (headerLayout.getChildAt(i) instanceof TextView) {
                    TextView child = (TextView) headerLayout.getChildAt(i);
                    String tag = (String) child.getTag();

                    // Null and "?" values are skipped, leaving the view's layout text.
                    String headerVal = pgnHeaders.get(tag);
                    if (hasValue(headerVal)) {
                        child.setText(headerVal);
                    }
                }
            }

            String result = pgnHeaders.get("Result");
            Log.d(TAG, "result " + result);
            // Spinner positions: 0 is 1-0, 1 is 0-1, 2 a draw, 3 any other result; position 3 is
            // set only for a game already in the file.
            if ("1-0".equals(result)) {
                resultSpinner.setSelection(0);
            } else if ("0-1".equals(result)) {
                resultSpinner.setSelection(1);
            } else if ("1/2-1/2".equals(result) || "½-½".equals(result)) {
                resultSpinner.setSelection(2);
            } else {
                if (currentGameNo != -1) {
                    resultSpinner.setSelection(3);
                }
            }


            // eco
            if (TextUtils.isEmpty(pgnHeaders.get("ECO"))) {
                // Runs on the thread pool, not the serial executor, and searches
                // GameHelper.currentGame rather than the move text from the intent.
                new EcoLookupTask(SaveGameActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Finds the ECO code off the main thread and writes it into the ECO field unless the activity
     * is finishing.
     */
    public static class EcoLookupTask extends AsyncTask<String, String, ECOVO> {
        private final SaveGameActivity activity;

        public EcoLookupTask(SaveGameActivity activity) {
            this.activity = activity;
        }

        @Override
        protected ECOVO doInBackground(String... params) {
            ECOVO result;
            EcoFinder ecoFinder = EcoFinder.getInstance(activity.getApplicationContext());
            if (ecoFinder != null && GameHelper.currentGame != null) {
                result = ecoFinder.findEco(GameHelper.currentGame);
            } else {
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ECOVO ecoResult) {
            super.onPostExecute(ecoResult);
            if (ecoResult != null && activity != null &&
                    !activity.isFinishing()) {
                activity.ecoEditText.setText(ecoResult.eco);
            }
        }
    }

    private void setupBrowseButton() {
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileBrowser();
            }
        });
    }

    private void updateTitle(int resid, String fileName) {
        // In narrow portrait a name with no space and more than 10 characters is cut:
        // "openingsbook.pgn" shows as "openingsbo...".
        if (AppHelpers.isNarrowPortrait(this)) {
            //append ... to filename
            if (fileName.indexOf(' ') == -1 && fileName.length() > 10) {
                fileName = fileName.substring(0, 10) + "...";
            }
        }
        String atitle = getString(resid, fileName);
        setTitle(atitle);
        Log.d(TAG, "setTitle " + atitle);
    }


    private void setupSaveListener() {
        saveConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no target the browser is opened instead; its result sets the path, and the
                // user presses save again.
                if (TextUtils.isEmpty(filePathToSave)) {
                    openFileBrowser();
                    return;
                }
                String pgnPayload = buildPgnText();
                boolean newGame = isNewGame();
                boolean status = true; // optimism
                Log.d(TAG, "mFilepath " + filePathToSave +
                        " final pgnpayload " + pgnPayload +
                        " mCurrentGameMark " + currentGameMark +
                        " newgame " + newGame +
                        " startline " + currentGameStartLine);

                long prevLength = 0;
                int startLine;
                // For an append the old byte length and line count become the game's mark and
                // start line, stored only when the write succeeds, so a failed append leaves the
                // game new.
                if (newGame) {
                    prevLength = new File(filePathToSave).length();
                    startLine = FileUtils.countLines(filePathToSave) + 1;

                    status = FileUtils.appendText(filePathToSave, pgnPayload);
                    Log.d(TAG, "appendPGN success " + status);

                    if (status) {
                        currentGameStartLine = startLine;
                        currentGameMark = prevLength;
                        Log.d(TAG, "saved game, startline " + startLine + " mark " + prevLength);
                    }
                } else {
                    // Reuses the game list from the games browser when present, otherwise a new
                    // controller.
                    CommonPgnController pgnController = GamesBrowserActivity.gameController;
                    if (pgnController == null) {
                        pgnController = new CommonPgnController();
                    }
                    int nextGameStartLine = -1;
                    // The next game's start line ends the range being replaced; it stays -1 when
                    // no game number is known.
                    if (currentGameNo != -1) {
                        nextGameStartLine = pgnController.getStartLine(currentGameNo + 1, filePathToSave, currentGameStartLine,
                                currentGameMark);
                    }
                    Log.d(TAG, "replace pgn " + filePathToSave + " startline " + currentGameStartLine +
                            " mark " + currentGameMark + " nextgamestartline " + nextGameStartLine +
                            " mcurrentgameno " + currentGameNo);
                    long changes = FileUtils.replacePgnLines(pgnPayload, currentGameStartLine,
                            nextGameStartLine, filePathToSave);
                    Log.d(TAG, "bytes changed " + changes);
                    // replacePgnLines returns Long.MAX_VALUE on failure; any other value is the
                    // change in bytes passed on below.
                    status = (changes != Long.MAX_VALUE) ? true :
                            false;
                    if (status) {
                        int diff = calculateLineDelta(pgnPayload);
                        // Integer.MAX_VALUE means there is no later game, so no later offsets need
                        // shifting.
                        if (diff != Integer.MAX_VALUE) {
                            CommonPgnController.updateGameOffsets(currentGameNo + 1, diff,
                                    changes,
                                    false);
                        }
                    }
                }

                // On failure the save details and payload go to printLine.
                if (!status) {
                    AppHelpers.printLine("newgame=" + newGame + "\nmfilepathtosave=" + filePathToSave +
                            "\nmcurrentgamenum=" + currentGameNo + "\nmCurrentGameStartLine=" + currentGameStartLine);
                    AppHelpers.printLine(pgnPayload);
                }

                // The result is RESULT_OK even when writing failed; the caller must read the
                // status extra.
                Intent intent = new Intent();
                intent.putExtra("status", status);
                intent.putExtra("KEY_FILE_PATH", filePathToSave);
                intent.putExtra("KEY_CURRENT_GAME_NO", currentGameNo);
                intent.putExtra("KEY_CURRENT_GAME_START_LINE", currentGameStartLine);
                intent.putExtra("KEY_CURRENT_GAME_MARK", currentGameMark);
                intent.putExtra("pgn_headers", pgnHeaders);
                Log.d(TAG, "setResult gameNo " + currentGameNo + " startline " + currentGameStartLine +
                        " mark " + currentGameMark + " success " + status);

                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }


    public int calculateLineDelta(String pgnPayload) {
        //return if marker or other games are not there
        int diff = Integer.MAX_VALUE;
        if (currentGameNo + 1 < CommonPgnController.games.size()) {
            // one greater than current
            int nextStartLine = CommonPgnController.games.get(currentGameNo + 1).startLineNumber;
            // old/original pgn file
            int existingGamePgnLines = nextStartLine - currentGameStartLine;
            int pgnLineCount = countLines(pgnPayload);
            diff = pgnLineCount - existingGamePgnLines;
            Log.d(TAG, "existingpgngamelines " + existingGamePgnLines + " newpgnlines " + pgnLineCount +
                    " delta " + diff + " nextstartline was " + nextStartLine);
        }
        return diff;
    }

    public String getAppLabel(Context context) {
        ApplicationInfo applicationInfo = null;
        String appName = null;
        if (context != null) {
            applicationInfo = context.getApplicationInfo();
            // The name comes from the application's label resource.
            appName = context.getString(applicationInfo.labelRes);
        }
        return appName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A chosen file resets the position to -1, so the next save appends to it; the file is
        // also added to the recent files list.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String chosenFile = data.getStringExtra("KEY_FILE_PATH");
            Log.d(TAG, "chosen file " + chosenFile);

            currentGameNo = -1;
            currentGameStartLine = -1;
            currentGameMark = -1;
            String fn = chosenFile;
            int lastOccurence = fn.lastIndexOf(File.separator);
            String fileName = fn.substring(lastOccurence + 1);
            updateTitle(StringIds.saveGameTo, new File(fileName).getPath());
            filePathToSave = chosenFile;
            saveConfirmButton.setText(StringIds.save);
            RecentFiles.addRecentFile(chosenFile, preferences);
        } else {
            // Cancelled with no target at all, the screen closes since there is nowhere to save.
            if (TextUtils.isEmpty(filePathToSave)) {
                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has started finishing, so the custom transition applies
        // to leaving this screen.
        applyExitTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.saveGame);

        bindViews();
        // Read only in onActivityResult, which runs after onCreate returns, so setting it after
        // bindViews is still in time.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }
}
