/*
 * Lets the user set up an automatic analysis of the current game, then starts AutoAnalysisService
 * with those settings. On creation it reads the thread count and hash size from the launching
 * intent, and the saved seconds per move and commentary flag from default shared preferences, then
 * wires up a seek bar, a commentary checkbox and an engine spinner. The seek bar keeps
 * secondsPerMove and the time labels in step. onPause writes changed settings back, and
 * onStartAnalysis packs the settings into the service intent and closes the screen.
 */
package com.selmetec.analysispro.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.PrefsCompat;
import com.selmetec.analysispro.BoardController;
import com.selmetec.analysispro.autoanalysis.AutoAnalysisService;
import com.selmetec.analysispro.util.AppUtils;
import com.selmetec.chess.R;

import java.util.ArrayList;
import java.util.List;

public class AutoAnalysisActivity
        extends AppCompatActivity {
    private boolean withCommentary;
    private CheckBox commentaryCheckBox;
    private int engineIndex;
    private boolean isFreeVersion;
    private SharedPreferences prefs;
    private TextView secondsText;
    /**
     * Seconds per move as loaded from preferences; onPause compares against it to decide whether
     * to save.
     */
    private int savedSeconds;
    protected int secondsPerMove;
    /**
     * Holds the main line's end ply from the current game, and stays 0 when there is no game.
     */
    private int moveCount;
    private TextView totalTimeView;
    private int threadCount;
    private int hashSize;

    /**
     * Only sets the exit transition; callers finish or go back first, so the override applies to
     * the transition that finishing starts.
     */
    private void finishWithAnimation() {
        overridePendingTransition(R.anim.fade_in, R.anim.right_slide_out);
    }

    /**
     * Integer division rounds down and the result is raised to at least 1 minute, e.g. 5 seconds
     * over 40 plies gives 200 / 60 = 3, while 5 over 10 gives 0, shown as 1.
     */
    private int estimateMinutes(int secondsPerMove) {
        int totalTime = secondsPerMove * this.moveCount / 60;
        if (totalTime == 0) {
            totalTime = 1;
        }
        return totalTime;
    }

    private void setupViews() {
        this.secondsText = ((TextView) findViewById(R.id.txtTimeInSeconds));
        this.totalTimeView = ((TextView) findViewById(R.id.txtTimeInMins));
        SeekBar seekBar = ((SeekBar) findViewById(R.id.seekSeconds));

        this.secondsPerMove = (this.savedSeconds = this.prefs.getInt("aaspm", 5));
        this.withCommentary = this.prefs.getBoolean("withcomm", true);
        this.commentaryCheckBox = ((CheckBox) findViewById(R.id.chkBoxWithCommentary));
        this.commentaryCheckBox.setChecked(withCommentary);
        galtetix.game.Game game = GameHelper.currentGame;
        if (game != null) {
            this.moveCount = game.getMainLineEndPly();
        }
        updateTimeLabels(this.savedSeconds);
        setupSeekBar(seekBar);
        setupEngineSpinner();
    }

    /**
     * The spinner is hidden and holds a single name, but its listener still records the selected
     * position in engineIndex, which stays 0 until a selection is reported.
     */
    private void setupEngineSpinner() {
        Spinner spinEngine = (Spinner) findViewById(R.id.spinnerEngine);
        spinEngine.setVisibility(View.GONE);
        spinEngine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AutoAnalysisActivity.this.engineIndex = position;
            }

            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        ArrayAdapter<String> aa = new ArrayAdapter(this, 17367048, getEngineNames());

        aa.setDropDownViewResource(17367049);

        spinEngine.setAdapter(aa);

        List<Integer> _activeEngineIndexes = BoardController.activeEngineIndexes;
        if ((_activeEngineIndexes != null) && (_activeEngineIndexes.size() > 0)) {
            // Picks the last index in the active engine list.
            int selEngineIndex = ((Integer) _activeEngineIndexes.get(_activeEngineIndexes.size() - 1)).intValue();
            spinEngine.setSelection(selEngineIndex);
        }
    }

    private void updateTimeLabels(int secondsPerMove) {
        this.secondsText.setText(String.format(getString(R.string.auto_analysis_seconds), new Object[] { Integer.valueOf(secondsPerMove) }));
        this.totalTimeView.setText(String.format(getString(R.string.auto_analysis_total_time), new Object[] { Integer.valueOf(estimateMinutes(secondsPerMove)) }));
    }

    private void setupSeekBar(SeekBar seekBar) {
        // Progress 0..29 stands for 1..30 seconds, so the saved value is shifted down by one, e.g.
        // the default 5 seconds becomes progress 4.
        seekBar.setProgress(this.savedSeconds - 1);

        seekBar.setMax(29);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Maps progress back to seconds, e.g. progress 9 gives 10 seconds per move.
                AutoAnalysisActivity.this.secondsPerMove = (progress + 1);
                AutoAnalysisActivity.this.updateTimeLabels(AutoAnalysisActivity.this.secondsPerMove);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}

            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // When isFreeVersion is set, a choice above 5 seconds is clamped back to 5 once
                // the drag ends, with progress 4 matching it.
                if ((AutoAnalysisActivity.this.isFreeVersion) && (AutoAnalysisActivity.this.secondsPerMove > 5))
                {
                    Toast.makeText(AutoAnalysisActivity.this.getApplicationContext(), R.string.auto_analysis_free_version, 1).show();

                    AutoAnalysisActivity.this.secondsPerMove = 5;
                    seekBar.setProgress(4);
                    AutoAnalysisActivity.this.updateTimeLabels(AutoAnalysisActivity.this.secondsPerMove);
                }
            }
        });
    }

    List getEngineNames() {
        List<String> engineNames = new ArrayList();

        // Only the first entry of BoardController.engineInfo is listed, so engineInfo must not be
        // empty.
        String mainDescIB = BoardController.engineInfo.get(0).displayName;
        engineNames.add(mainDescIB);

        return engineNames;
    }

    public void onBackPressed() {
        super.onBackPressed();
        finishWithAnimation();
    }

    public void onClose(View v) {
        finish();
        finishWithAnimation();
    }

    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences mPrefsSP = PreferenceManager.getDefaultSharedPreferences(this);
        boolean nightThemeEnabled = mPrefsSP.getBoolean("key_dark_theme", false);

        super.onCreate(savedInstanceState);

        AppUtils.logIfEnabled("AAA oC");

        AppUtils.trackScreen(this, "AutoAnalysisActivity", getClass());
        setContentView(R.layout.layout_auto_analysis);
        this.isFreeVersion = AppUtils.isOfficialBuild(this);
        Intent intent = getIntent();
        // Defaults apply when the launching intent has no such extra: one thread and a hash size
        // of -1, both passed on unchanged to the service.
        this.threadCount = intent.getIntExtra("threads", 1);
        this.hashSize = intent.getIntExtra("hash", -1);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Preferences must be assigned before setupViews, which reads the saved seconds and
        // commentary flag from them.
        setupViews();
    }

    protected void onPause() {
        super.onPause();
        boolean withCommentary = this.commentaryCheckBox.isChecked();
        // Writes only when the seconds or the checkbox differ from the values loaded in
        // setupViews.
        if ((this.savedSeconds != this.secondsPerMove) || (this.withCommentary != withCommentary)) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt("aaspm", this.secondsPerMove);
            editor.putBoolean("withcomm", withCommentary);
            PrefsCompat.apply(editor);
        }
    }

    public void onStartAnalysis(View view) {
        boolean withCommentary = this.commentaryCheckBox.isChecked();
        AppUtils.logIfEnabled("AAA oSA sec:" + this.secondsPerMove + ", threads: " + this.threadCount + ", hash: " + this.hashSize + ", currengine: " + this.engineIndex + " withcomm " + withCommentary);

        Intent intent = new Intent(this, AutoAnalysisService.class);
        intent.putExtra("sec", this.secondsPerMove);
        intent.putExtra("threads", this.threadCount);
        intent.putExtra("hash", this.hashSize);
        intent.putExtra("eidx", this.engineIndex);
        // The commentary extra is added only when the box is checked; an unchecked box sends no
        // such extra.
        if (withCommentary) {
            intent.putExtra("withcomm", withCommentary);
        }
        startService(intent);
        finish();
        finishWithAnimation();

        MyApplication app = (MyApplication) getApplication();

        AppUtils.reportEvent("AnalysisActivity", "AnalysisSetting", "sec", app, String.valueOf(this.secondsPerMove));

        AppUtils.reportEvent("AnalysisActivity", "AnalysisSetting", "withcomm", app, String.valueOf(withCommentary));
    }
}
