/*
 * Shows a board and a text area for reporting a problem with specific squares. Once the fragment
 * starts, it receives square taps from the board. Each tap toggles the square's name in
 * selectedSquares, and the whole list is then passed back to the board to be marked. The board,
 * and so the listener, is only wired up after onCreateView and onStart have run.
 */
package com.selmetec.boardview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.selmetec.chess.R

class ReportIssueFragment : Fragment(), ActualBoardView.BoardListener {

    /**
     * Holds square names in the order they were first tapped; the toggle logic keeps each name in
     * the list at most once.
     */
    private val selectedSquares: MutableList<String> = ArrayList()
    private var boardView: ActualBoardView? = null
    private var reportText: EditText? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_report_issue, container, false)
        boardView = view.findViewById(R.id.board)
        reportText = view.findViewById<EditText>(R.id.textarea)
        view.findViewById<ImageView>(R.id.back).setOnClickListener {
            goBack(it)
        }
        return view
    }

    private fun goBack(view: View) {
        requireActivity().onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the fragment becomes the board's listener again after returning
        // from the back stack.
        boardView?.setListener1(this)
    }

    // Tapping a square toggles its mark on the board
    override fun onSquareSelected(square: String) {
        // remove returns true only if the square was present. For example, tapping "e4" twice
        // gives ["e4"] and then [].
        if (selectedSquares.remove(square)) {
        } else {
            selectedSquares.add(square)
        }
        // The full list is sent on every tap, so the board redraws all marks and not just the
        // changed square.
        boardView?.setMarkedSquares(selectedSquares, true)
    }

    override fun onPositionChanged(position: String) {

    }

    override fun onTouchDown(x: Float, y: Float): Boolean {
        return false
    }


    companion object {

    }
}
