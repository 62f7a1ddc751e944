/*
 * A bottom sheet that shows a bot's name with a progress bar while a challenge is pending.
 * newInstance puts the name into the fragment's arguments, onCreate reads it back, and
 * onCreateView shows it. Later, onErrorOccured swaps the progress bar for an info icon and the
 * reason in orange. Tapping cancel only dismisses the sheet.
 */
package com.selmetec.lichess.lichessui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.selmetec.chess.R

class BotChalCreatedDialog : BottomSheetDialogFragment(), View.OnClickListener {
    private var mBotName: String? = null
    private var mProgressbar: ProgressBar? = null
    private var infoIcon: ImageView? = null
    private var errorText: TextView? = null

    override fun onClick(v: View?) {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // Without the argument the name stays null, and the toString call later shows it as the
        // text null.
        mBotName = bundle?.getString(BOTNAME)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_bot_chal_created, container, false)
        val cancelButton = view.findViewById<Button>(R.id.cancelbtn)
        val botname = view.findViewById<TextView>(R.id.botname)
        infoIcon = view.findViewById(R.id.infoicon)
        errorText = view.findViewById(R.id.errorinfo)
        mProgressbar = view.findViewById(R.id.progressbar)
        // Starts in the neutral state, with the icon hidden and black text; onErrorOccured
        // switches to the error look.
        infoIcon?.setVisibility(View.GONE)
        errorText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
        botname.setText(mBotName.toString())
        cancelButton.setOnClickListener(this)
        return view
    }

    /**
     * It may be called off the main thread, so the view updates are posted to the UI thread. If
     * the fragment has no activity, the error is dropped.
     */
    fun onErrorOccured(reason: String) {
        val activity = getActivity()
        if (activity != null) {
            activity.runOnUiThread {
                mProgressbar?.setVisibility(View.GONE)
                infoIcon?.setVisibility(View.VISIBLE)
                errorText?.setText(reason)
                errorText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_orange))
            }
        }
    }

    companion object {
        const val BOTNAME = "botname"
        const val TAG = "BotChalCreatedDialog"
        /**
         * Passing the name through arguments rather than a field lets it survive when the fragment
         * is recreated, because the fragment manager restores arguments.
         */
        fun newInstance(botName: String): BotChalCreatedDialog {
            val args = Bundle()
            args.putString(BOTNAME, botName)
            val fragment = BotChalCreatedDialog()
            fragment.setArguments(args)
            return fragment
        }
    }
}
