/*
 * Bottom sheet that shows the chess starting position with squares h1 and a1 marked and, for some
 * game types, offers two radio options before closing. The game type travels in the fragment
 * arguments under "gametype". It is read in onCreate and used in onCreateView to show either the
 * radio group or a note panel. Taps on the radio buttons or on their surrounding rows all go to
 * onClick, which keeps exactly one option checked. The done button either closes the sheet or
 * swaps the radio group for the note.
 */
package com.selmetec.switchboardside

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvinex.common.controller.GameHelper
import com.selmetec.boardview.ActualBoardView
import com.selmetec.chess.R

class InterchangePieceSolutionSheet:BottomSheetDialogFragment(), View.OnClickListener {
    private var radioButton1: RadioButton? = null
    private var radioButton2: RadioButton? = null
    private var radioLayout: RadioGroup? = null
    private var noteLayout: LinearLayout? = null
    companion object Factory {
        /**
         * Stores gameType in the arguments so onCreate can read it back from there.
         */
        fun newInstance(gameType:Int) : InterchangePieceSolutionSheet {
            val args = Bundle()
            args.putInt("gametype",gameType)
            val fragment = InterchangePieceSolutionSheet()
            fragment.arguments = args
            return fragment
        }
    }

    private fun onDone() {
        // With the second option chosen, show the note instead of closing
        if(radioButton2?.isChecked == true) {
            radioLayout?.visibility = View.GONE
            noteLayout?.visibility = View.VISIBLE
            // Unchecking option two means the next press of done takes the else branch. For
            // example, the first press with option two checked shows the note, and the second
            // press dismisses.
            radioButton2?.isChecked = false
        } else {
            dismiss()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.cancelicon -> dismiss()
            R.id.radio1 -> selectRadio1()
            R.id.radio2 -> selectRadio2()
            // A tap anywhere on an option's row counts as choosing that option, the same as
            // tapping its radio button.
            R.id.shufflepieces -> selectRadio1()
            R.id.playascurrent -> selectRadio2()
            R.id.donebtn -> onDone()
        }
    }

    private var gameType:Int? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.AppBottomSheetDialogTheme)
        // A sheet built with arguments but no "gametype" key gets 0 here. With no arguments at all
        // it gets null. Either value shows the note panel below.
        gameType = arguments?.getInt("gametype")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_interchange_piece_solution,container,false)
        radioButton1 = view.findViewById<RadioButton>(R.id.radio1)
        radioButton2 = view.findViewById<RadioButton>(R.id.radio2)
        val shuffleLayout = view.findViewById<RelativeLayout>(R.id.shufflepieces)
        val samePosition = view.findViewById<RelativeLayout>(R.id.playascurrent)
        val doneButton = view.findViewById<Button>(R.id.donebtn)
        noteLayout = view.findViewById(R.id.notelayout)
        radioLayout = view.findViewById(R.id.radiolayout)
        val boardView = view.findViewById<ActualBoardView>(R.id.boardView)
        // The board always shows the standard starting position in FEN, whatever game is in
        // progress, and the marked squares are fixed at h1 and a1.
        val startPositionFen = GameHelper.fenToBoardBytes("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")
        boardView?.updateBoard(startPositionFen)
        val highlights = ArrayList<String>().apply {
            add("h1")
            add("a1")
        }
        boardView?.setMarkedSquares(highlights,false)
        val cancelIcon = view.findViewById<ImageView>(R.id.cancelicon)
        // Only game types 9 and 1 get the radio choice; any other value, including null, goes
        // straight to the note.
        if(gameType == 9 || gameType == 1) {
            radioLayout?.visibility = View.VISIBLE
            noteLayout?.visibility = View.GONE
        } else {
            radioLayout?.visibility = View.GONE
            noteLayout?.visibility = View.VISIBLE
        }
        // Option one is preselected each time the view is built, so pressing done without changing
        // the choice dismisses the sheet.
        radioButton1?.isChecked = true
        cancelIcon.setOnClickListener(this)
        radioButton1?.setOnClickListener(this)
        radioButton2?.setOnClickListener(this)
        shuffleLayout.setOnClickListener(this)
        samePosition.setOnClickListener(this)
        doneButton.setOnClickListener(this)
        return view
    }

    /**
     * Setting both buttons explicitly leaves exactly one option checked after any tap.
     */
    private fun selectRadio1() {
        radioButton1?.isChecked = true
        radioButton2?.isChecked = false
    }

    private fun selectRadio2() {
        radioButton1?.isChecked = false
        radioButton2?.isChecked = true
    }
}
