/*
 * Bottom-sheet dialog that reports a board search: it opens in a searching state with a looping
 * ripple and a randomly chosen trio of titles. Other code then drives it by calling setBoardType
 * when a board is found or showScanFailed when none is. Each trio takes the same index from the
 * searching, connected and failed lists, so the three titles shown in one attempt belong together.
 * Cancel flushes BleConnectionManager's scan results and dismisses the sheet, while scan again
 * restores the searching state and starts a new scan. The visible flag, set in onStart and cleared
 * in onStop, decides whether the success path waits and then dismisses itself.
 */
package com.selmetec.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager
import com.selmetec.chess.R
import com.selmetec.intro.productstatus.ProductStatusViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.Random

class ConnectionScreen : BottomSheetDialogFragment() {

    private var boardImage: ImageView? = null
    private var connectedView: LinearLayout? = null
    private var boardNameText: TextView? = null
    private var waveAnimation: LottieAnimationView? = null
    private var scanAgainButton: Button? = null
    private var greenTick: ImageView? = null
    private var titleText: TextView? = null

    // Message lists
    private var searchingMessages: List<String>? = null
    private var connectedMessages: List<String>? = null
    private var failedMessages: List<String>? = null
    private var currentMessages: List<String>? = null

    /**
     * True only between onStart and onStop; the auto-dismiss coroutine in setBoardImage checks it
     * both before and after its delay.
     */
    private var visible: Boolean? = false

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate so the no-frame style and bottom sheet theme are in place before the
        // dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_connecting_board, container, false)

        waveAnimation = view.findViewById(R.id.waveanim)
        boardNameText = view.findViewById(R.id.boardname)
        connectedView = view.findViewById(R.id.connectedview)
        boardImage = view.findViewById(R.id.boardimg)
        val cancelIcon = view.findViewById<ImageView>(R.id.cancelicon)
        scanAgainButton = view.findViewById(R.id.scanagain)
        greenTick = view.findViewById(R.id.greentick)
        titleText = view.findViewById(R.id.title)

        // Load and pick messages
        loadMessages()
        currentMessages = pickRandomMessages()
        // Index 0 of the trio is the searching title.
        titleText?.text = currentMessages?.get(0)

        // Initial searching state: scan again, board details and the tick stay hidden until a
        // result arrives.
        scanAgainButton?.visibility = View.GONE
        connectedView?.visibility = View.GONE

        waveAnimation?.apply {
            setAnimation("blue_ripple.json")
            playAnimation()
            loop(true)
        }

        greenTick?.visibility = View.GONE

        cancelIcon.setOnClickListener { onCancelClicked(it) }
        scanAgainButton?.setOnClickListener { onScanAgainClicked(it) }

        return view
    }

    /**
     * Builds three parallel lists of three entries each; pickRandomMessages reads the same index
     * from all of them.
     */
    private fun loadMessages() {
        searchingMessages = listOf(
            getString(R.string.quest_to_find_your_royal_chessbpoard),
            getString(R.string.our_knight_to_scout_for_your_chessboard),
            getString(R.string.queen_is_on_royal_mission_to_your_board)
        )

        connectedMessages = listOf(
            getString(R.string.we_have_connected_to_your_royal_chessboard),
            getString(R.string.knight_have_return_victorious),
            getString(R.string.the_queen_power_is_unmatched)
        )

        failedMessages = listOf(
            getString(R.string.alas_the_quest_gose_on_we_couldnt_find_board),
            getString(R.string.even_our_knight_came_up_short),
            getString(R.string.it_appears_our_queen_has_encountered_an_unexpected_hurdle)
        )
    }

    /**
     * Draws one index in 0 until searchingMessages.size and returns [searching, connected, failed]
     * at that index; for example, index 1 yields the second entry of each list. The other two
     * lists must be at least as long as searchingMessages.
     */
    private fun pickRandomMessages(): List<String> {
        val index = Random().nextInt(searchingMessages!!.size)
        return listOf(
            searchingMessages?.get(index)!!,
            connectedMessages?.get(index)!!,
            failedMessages?.get(index)!!
        )
    }

    /**
     * Clears the results BleConnectionManager holds, then closes the sheet.
     */
    private fun onCancelClicked(view: View) {
        BleConnectionManager.getInstance().flushScanResults()
        dismiss()
    }

    /**
     * Resets to the searching state with a new random trio, then starts a scan with arguments 8000
     * and false.
     */
    private fun onScanAgainClicked(view: View) {
        scanAgainButton?.visibility = View.GONE
        waveAnimation?.visibility = View.VISIBLE
        waveAnimation?.playAnimation()
        currentMessages = pickRandomMessages()
        titleText?.text = currentMessages?.get(0)
        BleConnectionManager.getInstance().startScan(8000, false)
    }

    /**
     * Failure state: stops the scan, shows scan again with the failed title at index 2, and hides
     * the connected view and the tick.
     */
    fun showScanFailed() {
        // Setting progress to 1 before cancelling leaves the still-visible ripple on its last
        // frame.
        waveAnimation?.progress = 1.0f
        waveAnimation?.cancelAnimation()
        waveAnimation?.visibility = View.VISIBLE
        BleConnectionManager.getInstance().stopScan()
        scanAgainButton?.visibility = View.VISIBLE
        titleText?.text = currentMessages?.get(2)
        connectedView?.visibility = View.GONE
        greenTick?.visibility = View.GONE
    }

    /**
     * Maps the name to a product index by substring, tested from top to bottom so the first match
     * wins. For example, "Neo Pro" lowercases to "neo pro", matches "pro" first and gets 4 rather
     * than 2. An unmatched name gives -1, which still shows the connected title and hides the
     * ripple but leaves the image, name, tick and scan again button unchanged.
     */
    private fun setBoardImage(boardName: String, autoClose: Boolean) {
        val lower = boardName.lowercase(Locale.getDefault())
        val boardType = when {
            lower.contains("pro") || lower.contains("square off pro") -> 4
            lower.contains("swap") -> 3
            lower.contains("neo") -> 2
            // The literals are lowercased so they can match the name, which was lowercased with
            // the default locale.
            lower.contains("KDS".lowercase(Locale.ROOT)) -> 1
            lower.contains("GKS".lowercase(Locale.ROOT)) -> 0
            else -> -1
        }

        connectedView?.visibility = View.VISIBLE
        titleText?.text = currentMessages?.get(1)
        waveAnimation?.cancelAnimation()
        waveAnimation?.visibility = View.GONE

        if (boardType > -1) {
            // The product index from the when block is passed to getProductAt, whose image and
            // name fill the connected view.
            val product = ProductStatusViewModel.getProductAt(boardType, requireContext())
            boardImage?.setImageResource(product.imageRes)
            boardNameText?.text = product.name

            scanAgainButton?.visibility = View.GONE
            greenTick?.visibility = View.VISIBLE

            // Runs on the main thread. If the sheet is visible, it waits 5000 ms and then
            // dismisses only if the sheet is still visible. If it was not visible at the start,
            // the coroutine neither waits nor dismisses.
            CoroutineScope(Dispatchers.Main).launch {
                if (visible == true) delay(5000)
                if (visible == true) dismiss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        visible = true
    }

    override fun onStop() {
        super.onStop()
        visible = false
    }

    /**
     * Entry point for a found board: the string is treated as a board name and passed on with
     * autoClose set to true.
     */
    fun setBoardType(boardType: String) {
        setBoardImage(boardType, true)
    }
}
