/*
 * Bottom sheet that shows the chess starting position with a caller-supplied list of squares
 * marked. It closes on either the cancel icon or the done button. newInstance stores the list
 * under "highlight" in the arguments, onCreate reads it back, and onCreateView draws it once the
 * board is set.
 */
package com.selmetec.switchboardside

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvinex.common.controller.GameHelper
import com.selmetec.boardview.ActualBoardView
import com.selmetec.chess.R

class PiecePlacedWrongDialog:BottomSheetDialogFragment(), View.OnClickListener {
    companion object Factory {
        fun newInstance(highlight:ArrayList<String>) : PiecePlacedWrongDialog {
            val args = Bundle()
            args.putStringArrayList("highlight",highlight)
            val frag = PiecePlacedWrongDialog()
            frag.arguments = args
            return frag
        }
    }

    private var highlight:ArrayList<String>? = null

    /**
     * Both controls only dismiss, and nothing is reported back to any caller.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.cancelicon -> dismiss()
            R.id.donebtn -> dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.AppBottomSheetDialogTheme)
        // Null when the sheet was built without the "highlight" argument.
        highlight = arguments?.getStringArrayList("highlight")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_piece_placed_wrong,container,false)
        val doneButton = view.findViewById<Button>(R.id.donebtn)
        val boardView = view.findViewById<ActualBoardView>(R.id.boardView)
        val startPositionFen = GameHelper.fenToBoardBytes("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")
        boardView?.updateBoard(startPositionFen)
        // A null list skips marking, so the board shows the bare starting position; an empty list
        // is passed through as is.
        highlight?.let {
            boardView.setMarkedSquares(it,false)
        }
        val cancelIcon = view.findViewById<ImageView>(R.id.cancelicon)
        cancelIcon.setOnClickListener(this)
        doneButton.setOnClickListener(this)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
