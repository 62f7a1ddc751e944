/*
 * Shows a bottom sheet of online Lichess bots, limits which ones a non-member can pick, and turns
 * a pick into a game-settings sheet, then a challenge, then an online game. onCreateView wires the
 * views, registers this sheet as the LichessManager listener and reads the bot limit and
 * membership state. onStart fetches the bots on an IO coroutine and hands them to showList on the
 * main thread. onCreateChallenge forwards the chosen settings to LichessManager, whose callback
 * onLichessChallengeReceived either shows a waiting dialog or starts the game. eventMap collects
 * analytics keys over the sheet's life and is logged once in onDestroy.
 */
package com.selmetec.lichess.lichessui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager
import com.dorvinex.chessapp.ble.dfu.BoardUtils
import com.dorvinex.chessapp.ui.MainActivity
import com.dorvinex.chessapp.util.ChallengeCreateListener
import com.dorvinex.chessapp.util.ChallengeUtils
import com.dorvinex.chessapp.util.ChessAppUtils
import com.dorvinex.chessmoves.model.Challenge
import com.dorvinex.chessmoves.model.GameState
import com.dorvinex.chessmoves.model.Player
import com.selmetec.PlusCard
import com.selmetec.analytics.AnalyticsEvents
import com.selmetec.ble.commands.CommandBase
import com.selmetec.boardview.ActualBoardSetupScreen
import com.selmetec.chess.R
import com.selmetec.gamesetting.GameSettingSheet
import com.selmetec.lichess.LichessClient
import com.selmetec.lichess.LichessManager
import com.selmetec.plusfeature.PlusCards
import com.selmetec.plusfeature.PlusFeatureManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LichessBotListScreen : BottomSheetDialogFragment(), IBotSelected, LichessManager.ILichessListener, ChallengeCreateListener, View.OnClickListener {
    private var mAttempUiHandler: PlusCard? = null
    private var recyclerView: RecyclerView? = null
    private var progressbar: ProgressBar? = null
    private var scrollView: NestedScrollView? = null
    /**
     * Filled from the newInstance arguments; when id and username are both present, onCreateView
     * goes straight to selecting that bot.
     */
    private var id: String? = null
    private var username: String? = null
    private var description: String? = null
    private var adapterPosition: Int? = null
    private var currentPlayer: Player? = null
    private var botChalDialog: BotChalCreatedDialog? = null
    private val eventMap = HashMap<String, Any?>()
    /**
     * Stays null until onCreateView reads the bot limit; while it is null, showList sets no
     * adapter.
     */
    private var count :Int? = null
    /**
     * Starts false, so the sheet behaves as locked until onCreateView reads the real membership
     * state.
     */
    private var mPaid: Boolean? = false
    /**
     * Set in onCreateChallenge and sent as the level name once the game starts.
     */
    private var mBotName : String? = null

    /**
     * This method will show the list of Bots where user can
     * select one of them to start challenge
     */
    private fun getBotList() {
        // The fetch runs on IO, and the result is then posted to Main because the adapter and
        // progress bar can only be touched there.
        CoroutineScope(Dispatchers.IO).launch {
            val botList = LichessManager.getInstance().getOnlineBots()
            CoroutineScope(Dispatchers.Main).launch {
                // isAdded guards against the sheet closing during the network call; a null list
                // leaves the progress bar spinning.
                if (botList != null && isAdded) {
                    showList(botList)
                }
            }
        }
    }

    private fun setBottomSheetUi() {
        // Replaces the placeholder card text set in onCreateView with the configured text for
        // "lichess_bots".
        val config = PlusCards.cardFor("lichess_bots", 0)
        val title: String? = config.cardTitle
        val description: String? = config.cardSubtitle
        val button: String? = config.buttonName
        val textBottom = PlusFeatureManager.getInstance().getStatTextForCard("lichess_bots")
        mAttempUiHandler?.updateCard(null, null, 0, title, description, button, textBottom, false)
    }

    private fun showChallengeCreatedDialog(lichessChallenge: Challenge) {
        var playerId: String? = null
        val isWhiteFromLichess = lichessChallenge.isWhite

        // When isWhite is 1 the dialog gets the black side's playerId; for 0, null or any other
        // value it gets the white side's.
        if (isWhiteFromLichess != null && isWhiteFromLichess == 1) {
            playerId = lichessChallenge.black.playerId
        } else {
            playerId = lichessChallenge.white.playerId
        }
        // playerId!! throws if the chosen side has no playerId.
        botChalDialog = BotChalCreatedDialog.newInstance(playerId!!)
        botChalDialog?.show(childFragmentManager, "dialog")
    }

    internal fun showList(botList: List<BotItem>) {
        if (mPaid == false) {
            setBottomSheetUi()
        } else {
            (activity as MainActivity).showPlusCelebration("lichess_bots")
        }
        // With no limit known yet, only the card is refreshed; no list is shown, but the progress
        // bar is still hidden below.
        if (count == null) {
            setBottomSheetUi()
        }
        if (count != null) {
            // Trims the list to the bots limit, e.g. a limit of 5 with 12 online bots shows bots 0
            // to 4; a limit above the number of bots shows them all.
            val list = botList.subList(0, minOf(count!!, botList.size))
            // The adapter receives mPaid as well as the trimmed list.
            val botAdapter = BotAdapter(list, this@LichessBotListScreen, mPaid)
            recyclerView?.adapter = botAdapter
        }
        progressbar?.visibility = View.GONE
    }

    /**
     * A repeated action overwrites its earlier key, so only the last value per action is logged.
     */
    fun logEvent(action: String, key: String) {
        eventMap[action] = key
    }

    fun logNewAnalytics(level: String?) {
        val bundle1 = Bundle()
        bundle1.putString("level_name", level)
        AnalyticsEvents.logEvent("level_start", bundle1, requireContext())
    }

    override fun onBotSelected(id: String, username: String, description: String, position: Int) {
        eventMap["action"] = "submit"
        // This gate checks the position, not count. For a non-member, positions 0 to 4 go ahead
        // and position 5 or higher only scrolls the sheet. The scroll is posted so it runs after
        // the current layout pass.
        if (mPaid == false && position > 4) {
            scrollView?.post { scrollView?.fullScroll(130) }
        } else {
            val player = Player()
            player.playerId = id
            player.userName = username
            player.displayName = username
            player.userType = 3
            if (activity != null) {
                val appCompatActivity = activity as AppCompatActivity?
                if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
                    CommandBase.createCommand(MainActivity.currentDeepLink).sendCommand("14#1*")
                    val boardSetupDialog: DialogFragment = ActualBoardSetupScreen.newInstance("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1") { _, _ ->
                        GameSettingSheet.newInstance(username, description, player, position).show(childFragmentManager, "dialog")
                    }
                    // Without cancelling, back press or an outside touch cannot close the setup
                    // screen, so the flow continues only through its callback.
                    boardSetupDialog.setCancelable(false)
                    boardSetupDialog.show(childFragmentManager, "dialog")
                } else {
                    // Any other board goes straight to the game settings.
                    GameSettingSheet.newInstance(username, description, player, position).show(childFragmentManager, "dialog")
                }
            }
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            // The cancel icon and the back button both just close the sheet.
            R.id.cancelicon -> {
                dismiss()
            }

            R.id.backbtn -> dismiss()
        }
    }

    companion object {
        const val TAG = "LichessBotListScreen"
        @JvmField
        var LICHESSBOT = 1
        const val USERNAME = "username"
        const val DESCRIPTION = "desc"
        const val ID = "id"
        const val ADAPTER_POS = "adappos"

        /**
         * The keys must match the ones onCreate reads; adapterPos travels as an Int.
         */
        @JvmStatic
        fun newInstance(
            id: String, username: String,
            description: String, adapterPos: Int,
        ): LichessBotListScreen {
            val bundle = Bundle()
            bundle.putString(ID, id)
            bundle.putString(USERNAME, username)
            bundle.putString(DESCRIPTION, description)
            bundle.putInt(ADAPTER_POS, adapterPos)
            val fragment = LichessBotListScreen()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme)
        if (arguments != null) {
            id = arguments?.getString(ID)
            username = arguments?.getString(USERNAME)
            description = arguments?.getString(DESCRIPTION)
            // getInt yields 0 if the key is absent.
            adapterPosition = arguments?.getInt(ADAPTER_POS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.layout_botlist, container, false)
        val cancelSymbol: ImageView = view.findViewById(R.id.cancelicon)
        val backBtn: ImageView = view.findViewById(R.id.backbtn)
        progressbar = view.findViewById(R.id.progressbar)
        recyclerView = view.findViewById(R.id.recyclerview)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        scrollView = view.findViewById(R.id.scrollview)
        // The saved player becomes the challenger in onCreateChallenge and the local player in
        // startOnlineGame.
        currentPlayer = ChessAppUtils.loadPlayer(context)
        // Makes this sheet the receiver of challenge and error callbacks from LichessManager.
        LichessManager.getInstance().setListener(this)
        cancelSymbol.setOnClickListener(this)
        backBtn.setOnClickListener(this)
        mAttempUiHandler = PlusCard(view, requireActivity() as AppCompatActivity, "lichessbot_plus")
        mAttempUiHandler!!.updateCard(
            null,
            null,
            0,
            "Upgrade to Square Off Plus",
            "Your Next Move in Chess Mastery! Unleash unlimited access to top Lichess bots with Square Off Plus.",
            "Know more",
            "84% users already playing",
            true
        )
        val analyticsManager = PlusFeatureManager.getInstance()
        // These values are read before the direct selection below, so its position gate uses the
        // real membership state.
        count = analyticsManager.getLichessBotsLimit()
        mPaid = analyticsManager.isMembershipActive()
        if (id != null && username != null) {
            // Only id and username are checked, so description and adapterPosition must also be
            // non-null here or the !! throws.
            onBotSelected(id!!, username!!, description!!, adapterPosition!!)
        }
        // Records whether the sheet opened for a member ("open") or a non-member ("locked").
        if (mPaid == true) {
            eventMap["screen_status"] = "open"
        } else {
            eventMap["screen_status"] = "locked"
        }
        return view

    }

    override fun onDestroy() {
        super.onDestroy()
        // The collected eventMap is logged here, once, when the fragment is destroyed.
        sendEvent()
    }

    override fun onLichessChallengeCancel(action_flag: LichessClient.ACTIONS, error_message: String?) {
        // action_flag is ignored; an error reaches the dialog only when one is showing and a
        // message exists.
        if (botChalDialog != null && error_message != null) {
            botChalDialog?.onErrorOccured(error_message)
        }
    }

    override fun onLichessChallengeReceived(challenge: Challenge?) {
        // Callbacks can arrive after the sheet is detached, and requireActivity below would then
        // throw.
        if (!isAdded) return
        var isWaitingForOpponent = false
        if (challenge != null) {
            val gameState: GameState? = challenge.gameState
            if (gameState != null) {
                val status = gameState.status
                if (status != null) {
                    // Status 0 alone means waiting. A null challenge, gameState or status, or any
                    // other status, takes the start-game branch.
                    if (status == 0) {
                        isWaitingForOpponent = true
                    }
                }
            }
        }
        if (isWaitingForOpponent) {
            // isWaitingForOpponent is only true when challenge is non-null, so this !! holds.
            showChallengeCreatedDialog(challenge!!)
        } else {
            // Starting a game uses up one "lichess_bots" use, logs level_start with the bot name,
            // and then closes the sheet.
            PlusFeatureManager.getInstance().consumeFeature("lichess_bots", 1, requireActivity())
            logNewAnalytics(mBotName)
            ChallengeUtils.startOnlineGame(challenge, currentPlayer, requireActivity() as AppCompatActivity)
            dismiss()
        }
    }

    /**
     * Game state updates are not used by this sheet.
     */
    override fun onLichessGameState(gameState: GameState?) {}

    override fun onCreateChallenge(
        opponent: Player?,
        time: Int,
        timeIncr: Int,
        color: Int,
        isRated: Boolean,
        restrict: Boolean,
        openGame: Boolean,
        rating: Int,
        range1: Int?,
        range2: Int?,
    ) {
        // Remembered so onLichessChallengeReceived can log which bot was played.
        mBotName = opponent?.userName
        LichessManager.getInstance().createChallenge(currentPlayer, opponent, activity as AppCompatActivity?, time, timeIncr, color, isRated,
            restrict, openGame, rating, range1, range2)
    }

    override fun onStart() {
        super.onStart()
        // The fetch runs on every start, so the list reloads each time the sheet becomes visible
        // again.
        getBotList()
    }

    fun sendEvent() {
        // Sends all keys collected in eventMap as parameters of one "lichessbot_plus" event.
        ChessAppUtils.logEventWithParams(context, "lichessbot_plus", eventMap)
    }
}
