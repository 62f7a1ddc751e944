/*
 * Shows a bottom sheet with a progress bar and a percentage for an automatic analysis run, fed by
 * local broadcasts. The receiver is registered in onStart and removed in onStop, so progress only
 * arrives while the sheet is started, and the started flag tracks the same window. Reaching 100
 * closes the sheet by itself. The cancel icon and stop button instead report to the parent
 * fragment before closing.
 */
package com.selmetec.analysispro.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.selmetec.chess.R

class AutoAnalysisPercentDialog : BottomSheetDialogFragment(), View.OnClickListener {

    private var progressBar: ProgressBar? = null
    private var percentText: TextView? = null
    private var stopCloseView: TextView? = null
    private var started: Boolean = false

    /**
     * Expects the action auto.analysis.percent with the percent carried as the string extra
     * percentdata; a missing extra leaves the display unchanged. For example, "42" sets the bar to
     * 42 and the label to 42%.
     */
    private val progressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val isProgressAction = intent?.action == "auto.analysis.percent"

            if (isProgressAction) {
                val progress = intent?.getStringExtra("percentdata")

                if (progress != null) {
                    progressBar?.progress = progress.toInt()
                    percentText?.text = "$progress%"

                    // The comparison is on the string, so only the exact text "100" closes the
                    // sheet.
                    if (progress == "100" && started) {
                        dismiss()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            DialogFragment.STYLE_NO_FRAME,
            R.style.AppBottomSheetDialogTheme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(
            R.layout.layout_analysis_percent,
            container,
            false
        )

        val cancelIcon = rootView.findViewById<ImageView>(R.id.cancelicon)
        progressBar = rootView.findViewById(R.id.progressbar)
        percentText = rootView.findViewById(R.id.percenttext)
        stopCloseView = rootView.findViewById(R.id.stopclose)

        cancelIcon.setOnClickListener(this)
        stopCloseView?.setOnClickListener(this)

        return rootView
    }

    override fun onStart() {
        super.onStart()
        started = true

        val filter = IntentFilter()
        filter.addAction("auto.analysis.percent")

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(progressReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        started = false
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(progressReceiver)
    }

    /**
     * Passes Activity.RESULT_OK in the request-code position and 3 as the result code to the
     * parent's onActivityResult; with no parent fragment it only dismisses.
     */
    private fun notifyParentAndDismiss() {
        val parent = parentFragment
        parent?.onActivityResult(Activity.RESULT_OK, 3, null)
        dismiss()
    }

    /**
     * Both buttons take the same path, and clicks on any other view are ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cancelicon -> {
                notifyParentAndDismiss()
            }

            R.id.stopclose -> {
                notifyParentAndDismiss()
            }
        }
    }
}
