/*
 * Bottom sheet offering two choices, wrong piece moved and interchange places, that reports the
 * chosen one to its parent fragment through ISwitchBoardSide and then closes. The highlight list
 * comes in through newInstance arguments and is handed on unchanged with onWrongPieceMoved. The
 * cancel icon closes the sheet without any callback.
 */
package com.selmetec.switchboardside

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.selmetec.chess.R

class SwitchBoardSideDialog:BottomSheetDialogFragment(), View.OnClickListener {
    companion object Factory {
        fun newInstance(highlight:ArrayList<String>) : SwitchBoardSideDialog {
            val args = Bundle()
            args.putStringArrayList("highlight",highlight)
            val frag = SwitchBoardSideDialog()
            frag.arguments = args
            return frag
        }
    }

    private var highlight:ArrayList<String>? = null

    /**
     * Set in onCreate from the parent fragment; the safe calls below skip the callback if it is
     * null.
     */
    private var listener:ISwitchBoardSide? = null

    /**
     * Passes on the list the sheet was created with, which is null if no "highlight" argument was
     * given.
     */
    private fun notifyWrongPieceMoved() {
        listener?.onWrongPieceMoved(highlight)
        dismiss()
    }

    private fun notifyInterchangePlaces() {
        listener?.onInterchangePlaces()
        dismiss()
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.cancelicon -> dismiss()
            R.id.wrongpiecemoved -> notifyWrongPieceMoved()
            R.id.interchangePlaces -> notifyInterchangePlaces()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.AppBottomSheetDialogTheme)
        highlight = arguments?.getStringArrayList("highlight")
        // Requires the sheet to be shown as a child of a fragment implementing ISwitchBoardSide;
        // with no parent fragment, or one of another type, this cast throws.
        listener = parentFragment as ISwitchBoardSide
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_switchboardside_base_dialog,container,false)
        val piecePlacedWrongDialog = view.findViewById<RelativeLayout>(R.id.wrongpiecemoved)
        val interchangePlaces = view.findViewById<RelativeLayout>(R.id.interchangePlaces)
        val cancelIcon = view.findViewById<ImageView>(R.id.cancelicon)
        cancelIcon.setOnClickListener(this)
        piecePlacedWrongDialog.setOnClickListener(this)
        interchangePlaces.setOnClickListener(this)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }


}
