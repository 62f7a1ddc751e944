/*
 * A bottom sheet that guides the user to place the physical pieces so they match a target FEN
 * before an engine game starts. Local broadcasts drive it. A board status report is compared with
 * the target; a mismatch highlights the differing squares on the board through a command and on
 * the on-screen ActualBoardView. A match, or a specific start message from the board, calls
 * startTheGame. That call only acts between onStart and onStop, and onStart retries a start that
 * arrived while the sheet was stopped. A started game goes to the listener given to newInstance,
 * and then the sheet dismisses.
 */
package com.selmetec.boardview

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager
import com.dorvinex.chessapp.pojo.EngineGamePlay
import com.dorvinex.chessapp.ui.MainActivity
import com.dorvinex.chessapp.util.GameLoader
import com.dorvinex.common.controller.GameHelper
import com.selmetec.chess.R
import com.selmetec.positionsetup.SetUpPositionOnBoard.IGamesettingDone
import com.selmetec.squareoffpro.FenCommandEncoder
import com.selmetec.squareoffpro.StringDiffer
import com.selmetec.util.MoveTracker
import com.selmetec.ble.commands.CommandBase

class ActualBoardSetupScreen : BottomSheetDialogFragment(), ActualBoardView.BoardListener {
    companion object {

        /**
         * The FEN goes into the arguments, so it survives recreation. The listener is kept only in
         * a field.
         */
        @JvmStatic
        fun newInstance(
            fen: String,
            listener: IGamesettingDone
        ): ActualBoardSetupScreen {
            val bundle = Bundle()
            bundle.putString("fen", fen)
            val gameCompleteFragment = ActualBoardSetupScreen()
            gameCompleteFragment.arguments = bundle
            gameCompleteFragment.setListener2(listener)
            return gameCompleteFragment
        }
    }

    /**
     * Read from the arguments in onCreate. While it is null, startTheGame does nothing.
     */
    private var fen: String? = null
    private var listener: IGamesettingDone? = null

    private var boardView: ActualBoardView? = null
    private var statusText: TextView? = null

    /**
     * The last set of differing squares drawn on screen, kept so an identical difference is not
     * redrawn.
     */
    private var lastPosition: String? = null
    /**
     * The last highlight string sent to the board. The "on.move.action" broadcast clears it, so
     * the next status report sends the highlight again even if it has not changed.
     */
    private var lastSentMove: String? = null
    /**
     * True only between onStart and onStop, and startTheGame acts only while it is true.
     */
    private var resumed = false
    /**
     * Set on every startTheGame call. onStart checks it to retry a start that came in while the
     * sheet was stopped.
     */
    private var startPending = false


    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.selmetec.boardstatus" -> {
                    var data =
                        intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA")
                    // Strips whitespace and control characters (anything at or below a space) from
                    // both ends.
                    data = data?.trim { it <= ' ' }
                    if (data != null) {
                        // Both the target FEN and the board report pass through the same encoder,
                        // so a plain string comparison decides whether they match.
                        val boardFEN =
                            FenCommandEncoder.getInstance()
                                .convertFen(fen)
                        val hardwareFEN = FenCommandEncoder.getInstance()
                            .convertBoardStatus(data)
                        if (boardFEN == hardwareFEN) {
                            // the pieces on the board match the requested position
                            if (boardView != null) {
                                boardView!!.setMarkedSquares(null, false)
                            }
                            startTheGame()
                        } else {
                            // The differences are computed from the current hardware position
                            // toward the target. moveStr and move are built by the same call, so
                            // they are equal.
                            val moves =
                                StringDiffer().diffPositions(hardwareFEN, boardFEN)
                            val moveStr =
                                MoveTracker.getInstance().toSquareString(moves)
                            val squares =
                                MoveTracker.getInstance().toSquareNames(moves)
                            val move =
                                MoveTracker.getInstance().toSquareString(moves)

                            // The highlight command is sent only when the difference changes, not
                            // once per status report.
                            if (lastSentMove == null || move != lastSentMove) {
                                lastSentMove = move
                                CommandBase.createCommand(MainActivity.currentDeepLink)
                                    .highlightSquares(move, true)
                            }
                            // The on-screen marks are redrawn only when the difference changes. An
                            // unchanged, empty difference clears them instead.
                            if (lastPosition == null || moveStr != lastPosition) {
                                lastPosition = moveStr
                                if (boardView != null) {
                                    boardView!!.setMarkedSquares(squares, false)
                                }
                            } else if (squares.isEmpty()) {
                                if (boardView != null) {
                                    boardView!!.setMarkedSquares(null, false)
                                }
                            }
                        }
                    }
                }

                "on.move.action" -> {
                    lastSentMove = null
                }

                "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE" -> {
                    var dataz =
                        intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA")
                    dataz = dataz?.trim { it <= ' ' }
                    // Only this exact trimmed message starts the game here, whatever the last
                    // position comparison showed.
                    if ("14#GO*" == dataz) {
                        //allow to start game
                        startTheGame()
                    }
                }
            }
        }
    }

    private fun startTheGame() {
        startPending = true
        if (fen != null && resumed) {
            CommandBase.createCommand(MainActivity.currentDeepLink)
                .finishSetup()
            val engineGamePlay: EngineGamePlay? =
                GameLoader.createEngineGamePlay(fen, context)
            if (engineGamePlay != null) {
                engineGamePlay.mode = 1
                // The result is force-unwrapped below, so a null result for this FEN throws.
                val result = GameLoader.getGameResult(fen)
                if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected()
                ) {
                    takeActionOnGame(engineGamePlay, result!!)
                } else {
                    takeActionOnGame(engineGamePlay, result!!)
                }
            } else {
                dismiss()
            }
        }
    }

    private fun takeActionOnGame(engineGamePlay: EngineGamePlay, gamestatus: String) {
        // The listener is set only through newInstance, so after recreation it is null and the
        // sheet only closes.
        listener?.onStartGame(engineGamePlay, gamestatus)
        dismiss()
    }


    override fun onSquareSelected(s: String) {}
    override fun onTouchDown(v: Float, v1: Float): Boolean {
        return false
    }

    /**
     * Shows the square name reported by the board view in the status line.
     */
    override fun onPositionChanged(s: String) {
        statusText?.setText("Please keep the piece on the center at $s" + " square")
    }


    /**
     * Not saved with instance state, so a recreated sheet has no listener.
     */
    fun setListener2(listener: IGamesettingDone?) {
        this.listener = listener
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The start-game LED command goes out when the sheet is created, before its view exists.
        CommandBase.createCommand(MainActivity.currentDeepLink)
            .sendLedCommand(CommandBase.LedCommand.startgame)
        fen = arguments?.getString("fen")
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme)
    }

    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.board_setup_layout, container, false)

        boardView = rootView.findViewById<ActualBoardView>(R.id.boardimage)
        boardView?.setListener1(this)
        val helpIcon = rootView.findViewById<TextView>(R.id.stillhaveprob)
        val cancelIcon = rootView.findViewById<ImageView>(R.id.cancelicon)
        statusText = rootView.findViewById<TextView>(R.id.invalidsquaretext)
        helpIcon.setVisibility(View.GONE)
        // The converted bytes are force-unwrapped, so a FEN that cannot be converted throws while
        // the view is being created.
        val bytes = GameHelper.fenToBoardBytes(fen)
        boardView?.updateBoard(bytes!!)
        cancelIcon.setOnClickListener(View.OnClickListener {
            dismiss()
        })

        helpIcon.setOnClickListener(View.OnClickListener {
            val helpFragment =
                HelpFragment()
            requireActivity().supportFragmentManager.beginTransaction().replace(
                R.id.content_main,
                helpFragment
            ).addToBackStack(null).commit()
        })
        // Registered together with the view and removed in onDestroyView, so broadcasts are
        // handled only while the view exists.
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")
        intentFilter.addAction("com.selmetec.boardstatus")
        intentFilter.addAction("on.move.action")
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(receiver, intentFilter)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(receiver)
    }


    override fun onStart() {
        super.onStart()
        // Set before the retry, because startTheGame checks this flag.
        resumed = true
        if (startPending) {
            startTheGame()
        }
        // The file header with the FEN is sent again every time the sheet starts.
        CommandBase.createCommand(MainActivity.currentDeepLink)
            .sendFileHeader(fen, "P3454")
    }

    override fun onStop() {
        super.onStop()
        // While the sheet is stopped, a match only sets startPending, and onStart finishes the
        // start later.
        resumed = false

    }
}
