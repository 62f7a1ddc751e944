/*
 * Lets the user pick how many seconds to spend per move in automatic analysis and whether to
 * include commentary, then starts the run on the parent AnalysisFragment. Thread count and hash
 * size come in through the arguments bundle built by newInstance. The last seconds and commentary
 * choices are read from default shared preferences when the view is created. The seek bar updates
 * seconds and both time labels live, and onPause writes the choices back if they changed.
 */
package com.selmetec.analysispro.ui

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvinex.common.controller.GameHelper
import com.dorvinex.common.util.PrefsCompat
import com.selmetec.chess.R
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltipUtils

class AutoAnalysisSettingsDialog : BottomSheetDialogFragment() {
    private val SETTINGS_NAME = "AnalysisSetting"
    private val SHAREDPREF_SECONDS = "sec"
    private val SHAREDPREF_ENGINE_INDEX = "eidx"
    private val WITH_COMMENTARY_SHARED_PREF = "withcomm"
    private val MAX_SECONDS = 30
    private val DEFAULT_SHAREDPREF_SECONDS = 5

    /**
     * initialSeconds and initialWithCommentary keep the values loaded from preferences, so onPause
     * can tell whether anything changed.
     */
    private var initialSeconds = 3
    private var initialWithCommentary: Boolean = false
    private var threadCount: Int = 0
    private var hashSize: Int = 0
    private var engineIndex: Int = 0
    private var secondsText: TextView? = null
    private var totalTimeText: TextView? = null
    private var seconds: Int = DEFAULT_SHAREDPREF_SECONDS
    private var withCommentaryCheckBox: SwitchCompat? = null
    private var engineSpinner: Spinner? = null
    private var tooltip: SimpleTooltip.Builder? = null
    private var moveCount: Int? = null

    private var preferences: SharedPreferences? = null
    private val SHAREDPREF_SECONDS_AAS = "aaspm"
    private val WITH_COMMENTARY_SHARED_PREF1 = "withcomm"
    private val TAG = "AnalysisActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme)

        // The !! requires arguments to be set, which newInstance does; missing keys fall back to 1
        // thread and a hash of -1.
        threadCount = arguments?.getInt("threads", 1)!!
        hashSize = arguments?.getInt("hash", -1)!!
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.layout_auto_analysis, container, false)

        secondsText = rootView.findViewById(R.id.txtTimeInSeconds)
        totalTimeText = rootView.findViewById(R.id.txtTimeInMins)
        val seekBar = rootView.findViewById<SeekBar>(R.id.seekSeconds)
        engineSpinner = rootView.findViewById(R.id.spinnerEngine)
        withCommentaryCheckBox = rootView.findViewById(R.id.chkBoxWithCommentary)

        // The engine spinner stays hidden and engineIndex is never reassigned here, so every run
        // started from this dialog passes 0.
        engineSpinner?.visibility = View.GONE

        val startButton = rootView.findViewById<Button>(R.id.start)
        val cancelIcon = rootView.findViewById<ImageView>(R.id.cencelicon)
        val helpIcon = rootView.findViewById<ImageView>(R.id.helpicon)
        val rootContainer = rootView.findViewById<RelativeLayout>(R.id.rootview)

        // When nothing has been saved yet under the key aaspm, the seconds default to 5.
        initialSeconds = preferences?.getInt(SHAREDPREF_SECONDS_AAS, DEFAULT_SHAREDPREF_SECONDS)!!
        seconds = initialSeconds
        initialWithCommentary = preferences?.getBoolean(WITH_COMMENTARY_SHARED_PREF1, false) == true
        withCommentaryCheckBox?.isChecked = initialWithCommentary
        // moveCount stays null when there is no current game, and estimateTotalMinutes then
        // counts no moves.
        val game = GameHelper.currentGame
        if (game != null) {
            moveCount = game.getMainLineEndPly()
        }

        // This runs after moveCount is set, because the total estimate multiplies by it.
        updateTimeLabels(initialSeconds)
        seekBar.progress = initialSeconds
        setupSeekBar(seekBar)

        startButton.setOnClickListener {
            onStartAnalysis(rootView)
        }

        rootView.setOnClickListener {
            // Intentionally empty.
        }

        helpIcon.setOnClickListener {
            // A new tooltip is built on every tap. The later dismissOnOutsideTouch and
            // dismissOnInsideTouch calls override the earlier false values, so a touch inside or
            // outside closes it.
            tooltip = SimpleTooltip.Builder(requireContext())
                .anchorView(helpIcon)
                .text(R.string.tool_text_auto_analysis_tip)
                .gravity(Gravity.TOP)
                .dismissOnOutsideTouch(false)
                .dismissOnInsideTouch(false)
                .modal(true)
                .animated(false)
                .showArrow(false)
                .animationDuration(2000L)
                .animationPadding(SimpleTooltipUtils.pxFromDp(50f))
                .contentView(R.layout.tooltip_custom, R.id.textview)
                .focusable(true)
                .dismissOnOutsideTouch(true)
                .dismissOnInsideTouch(true)

            tooltip?.build()?.show()
        }

        cancelIcon.setOnClickListener {
            dismiss()
        }

        return rootView
    }

    override fun onPause() {
        super.onPause()

        val currentWithCommentary = withCommentaryCheckBox?.isChecked == true

        // Saves only when seconds or the switch differ from their starting values, and both keys
        // are written together.
        if (initialSeconds != seconds || initialWithCommentary != currentWithCommentary) {
            val editor = preferences?.edit()
            editor?.putInt(SHAREDPREF_SECONDS_AAS, seconds)
            editor?.putBoolean(WITH_COMMENTARY_SHARED_PREF1, currentWithCommentary)
            PrefsCompat.apply(editor)
        }
    }

    /**
     * Uses the seconds last set by the seek bar, not the stored value. Dismissing afterwards still
     * runs onPause, which saves the choices.
     */
    fun onStartAnalysis(view: View) {
        val withCommentary = withCommentaryCheckBox?.isChecked == true

        // The dialog must be shown as a child of AnalysisFragment, or this cast throws.
        val fragment = parentFragment as AnalysisFragment
        fragment.startAutoAnalysisService(
            withCommentary,
            seconds,
            threadCount,
            hashSize,
            engineIndex
        )

        dismiss()
    }

    protected fun getSeconds(): Int {
        return seconds
    }

    protected fun setSeconds(seconds: Int) {
        this.seconds = seconds
    }

    private fun updateTimeLabels(seconds: Int) {
        // Because of the !!, this may only run after onCreateView has found both labels.
        secondsText!!.text = String.format(getString(R.string.auto_analysis_seconds), seconds)
        totalTimeText!!.text = String.format(
            getString(R.string.auto_analysis_total_time),
            estimateTotalMinutes(seconds)
        )
    }

    private fun setupSeekBar(seekBar: SeekBar) {
        // The bar runs from 0 to 29 and maps to 1 to 30 seconds through progress + 1, so a stored
        // 5 seconds shows as progress 4. The progress is set before the listener is attached, so
        // this initial placement does not call setSeconds.
        seekBar.progress = initialSeconds - 1
        seekBar.max = MAX_SECONDS - 1
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                setSeconds(progress + 1)
                updateTimeLabels(getSeconds())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Intentionally empty.
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Intentionally empty.
            }
        })
    }

    // Estimated total analysis time in minutes, never less than one.
    private fun estimateTotalMinutes(seconds: Int): Int {
        // Integer division by 60 truncates. At 5 seconds with moveCount 40, the result is 200 / 60
        // = 3 minutes; with moveCount 10 it is 0, which the next check raises to 1.
        var totalMinutes = seconds * (moveCount ?: 0) / 60
        if (totalMinutes == 0) {
            totalMinutes = 1
        }

        return totalMinutes
    }

    companion object {
        @JvmStatic
        fun newInstance(threads: Int, hash: Int): AutoAnalysisSettingsDialog {
            val args = Bundle()
            args.putInt("threads", threads)
            args.putInt("hash", hash)

            val fragment = AutoAnalysisSettingsDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
