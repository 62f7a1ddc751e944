/*
 * Bottom sheet for choosing between a Lichess bot and an AI opponent. The choice is reported to
 * the parent fragment through onActivityResult with RESULT_OK and null data, using
 * LichessBotListScreen.LICHESSBOT for the bot option and 13 for the AI option. If there is no
 * parent fragment, nothing is reported. All three views that can be tapped, the two options and
 * the cancel icon, route through onClick. The crown icon reflects the current membership state
 * each time the view is built.
 */
package com.selmetec.gamesetting

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.selmetec.chess.R
import com.selmetec.lichess.lichessui.LichessBotListScreen
import com.selmetec.plusfeature.PlusFeatureManager

class BotSelectionSheet : BottomSheetDialogFragment(),View.OnClickListener {

    /**
     * Reports the choice first and then dismisses the sheet.
     */
    private fun selectBotOption() {
        parentFragment?.onActivityResult(LichessBotListScreen.LICHESSBOT,Activity.RESULT_OK,null)
        dismiss()
    }

    /**
     * Unlike the bot option, this does not call dismiss, so the sheet stays open after reporting.
     */
    private fun selectAiOption() {
        parentFragment?.onActivityResult(13,Activity.RESULT_OK,null)
    }

    override fun onClick(v : View?) {
        when(v?.id) {
            R.id.lichessbot ->
                selectBotOption()

            R.id.sqfaibot -> {
                selectAiOption()
            }

            R.id.cancelicon -> {
                dismiss()
            }


        }
    }
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog is built, so the frameless style and the bottom sheet
        // theme take effect.
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.AppBottomSheetDialogTheme)

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_bot_ai_selection, container, false)
        val sqfLichessbotLayout = view.findViewById<RelativeLayout>(R.id.lichessbot)
        val aiLayout = view.findViewById<RelativeLayout>(R.id.sqfaibot)
        val cancel = view.findViewById<ImageView>(R.id.cancelicon)
        val crown = view.findViewById<ImageView>(R.id.crownicon)
        // INVISIBLE rather than GONE keeps the crown's space in the layout when there is no
        // membership.
        if (PlusFeatureManager.getInstance().isMembershipActive()) {
            crown.visibility = View.VISIBLE
        }
        else  crown.visibility = View.INVISIBLE
        sqfLichessbotLayout.setOnClickListener(this)
        aiLayout.setOnClickListener(this)
        cancel.setOnClickListener(this)
        // Inflate the layout for this fragment
        return view
    }



    override fun onDestroy() {
        super.onDestroy()
    }
}
