/*
 * Shows the games saved under DatabaseProvider.MY_GAMES_URI as a list, adds more from a PGN file
 * or a pasted PGN string, and lets the user either stream a chosen game or open it for analysis,
 * depending on the shouldstream argument. A CursorLoader feeds onLoadFinished, which parses each
 * stored PGN into an Item and gives the list to LiveEventAdapter. A tap comes back through
 * onObjectReceived, which turns the Item into a LiveGameRelay. Imports return through
 * onActivityResult, write a row on an IO coroutine and re-attach the loader on the UI thread.
 * PlusFeatureManager counts drive the header card and the add icon, and analytics keys gathered in
 * analyticsParams are sent once from onDestroy.
 */
package com.selmetec.streamgame

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager
import com.dorvinex.chessapp.ble.dfu.BoardUtils
import com.dorvinex.chessapp.database.DatabaseProvider
import com.dorvinex.chessapp.pojo.EngineGamePlay
import com.dorvinex.chessapp.pojo.GameOverPojo
import com.dorvinex.chessapp.pojo.GamePlay
import com.dorvinex.chessapp.pojo.LocalChallenge
import com.dorvinex.chessapp.pojo.LocalPlayer
import com.dorvinex.chessapp.pojo.live.Item
import com.dorvinex.chessapp.pojo.live.LiveGameRelay
import com.dorvinex.chessapp.pojo.live.Pgn
import com.dorvinex.chessapp.ui.GameStartFragment
import com.dorvinex.chessapp.ui.LiveEventAdapter
import com.dorvinex.chessapp.ui.MainActivity
import com.dorvinex.chessapp.ui.StreamGameDialog
import com.dorvinex.chessapp.util.GameLoader
import com.dorvinex.chessapp.util.ObjectCallback
import com.dorvinex.chessapp.util.ChessAppUtils
import com.dorvinex.common.controller.GameHelper
import com.selmetec.PlusCard
import com.selmetec.analysis.AnalysisObj
import com.selmetec.analysispro.ui.AnalysisPagerFragment
import com.selmetec.ble.commands.CommandBase
import com.selmetec.boardview.ActualBoardSetupScreen
import com.selmetec.chess.R
import com.selmetec.plusfeature.PlusCards
import com.selmetec.plusfeature.PlusFeatureManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException
import java.io.InputStream

class StreamLocalGamesFragment: Fragment(), View.OnClickListener,
    LoaderManager.LoaderCallbacks<Cursor>,
    ObjectCallback {
    private var recyclerView: RecyclerView? = null
    private var emptyHolder: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var loadingDialog: ValidationDialogFragment? = null
    /**
     * Analytics keys gathered by trackEvent. A repeated key keeps only its last value, so
     * trackEvent("action", "submit") replaces an earlier "open" or "locked". The map is sent by
     * sendEvent from onDestroy.
     */
    private var analyticsParams: HashMap<String, Any>? = HashMap()
    /**
     * Stays true unless the arguments say otherwise. It picks streaming over analysis in
     * onObjectReceived and chooses the card and dialog texts.
     */
    private var shouldStream = true
    private var plusFeatureManager: PlusFeatureManager? = null
    /**
     * Assigned only in startStreamGame. startBoardSetup and openBoardFragment read it, so calling
     * either one first throws UninitializedPropertyAccessException.
     */
    private lateinit var mGamePlay: LiveGameRelay
    private var addIcon: ImageView? = null
    /**
     * Last count returned by consumeFeature for stream_local_games. It is null whenever
     * plusFeatureManager is null.
     */
    private var gameCount: Int? = null
    /**
     * Header card built in onCreateView and refreshed by updateStreamButton after each load.
     */
    private var listHelper: PlusCard? = null

    companion object StreamGameFactory {
        fun newInstance(stream: Boolean): StreamLocalGamesFragment {
            val bundle = Bundle()
            // Stores the flag under the shouldstream key, which onCreate reads back.
            bundle.putBoolean("shouldstream", stream)
            val frag = StreamLocalGamesFragment()
            frag.arguments = bundle
            return frag
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The layout manager and fall-down animation are set once the host exists. showGameList
        // replays the animation for each new adapter.
        recyclerView?.layoutManager = LinearLayoutManager(context)

        val animation =
            AnimationUtils.loadLayoutAnimation(context, R.anim.layout_aniamtion_fall_down)
        recyclerView?.layoutAnimation = animation
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results act. Request 1 starts board setup and needs non-null data, with
        // is_onboard defaulting to true. Request 0 imports the picked file URI, request 2 loads a
        // pasted PGN string, and any other code is ignored.
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                startBoardSetup(data!!.getBooleanExtra("is_onboard", true))
            } else {
                if (requestCode == 0) {
                    importPgnFile(data?.data)
                } else if (2 == requestCode) {
                    startSharedGame(data?.getStringExtra("pgnstr"))
                }
            }
        }
    }

    private fun importPgnFile(fileUri: Uri?) {
        val activity = this
        // The bar shown here is hidden by scheduleReload after a successful insert, by the check
        // after the loop when nothing was inserted, or by the error handler.
        progressBar?.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            var inputstream: InputStream? = null
            try {

                inputstream = activity.activity?.contentResolver?.openInputStream(fileUri!!)
                // An empty file makes readNextGame return null at once, so nothing is inserted and
                // the bar is hidden after the loop.
                val games = galtetix.pgn.PGNReader(inputstream, "cry")
                var bulkInsertCount: Int? = null
                val contentValues = ArrayList<ContentValues>()
                while (true) {
                    val gameObj = games.readNextGame() ?: break
                    gameObj.goToStart()
                    // Each row holds only the re-exported PGN text, in the pgn column that
                    // onLoadFinished reads back.
                    val gamePgn = GameHelper.gameToPgn(gameObj)
                    val values = ContentValues()
                    values.put("pgn", gamePgn)
                    contentValues.add(values)
                    // The insert runs as soon as one row is queued; reload happens only if at least
                    // one row was inserted.
                    if (contentValues.size == 1) {
                        bulkInsertCount = context?.contentResolver?.bulkInsert(
                            DatabaseProvider.MY_GAMES_URI,
                            contentValues.toTypedArray()
                        )
                        contentValues.clear()

                        if (bulkInsertCount != null && bulkInsertCount > 0)
                            // scheduleReload calls requireActivity, so a detached fragment throws
                            // here. The exception lands in the catch below instead of causing a
                            // reload.
                            scheduleReload()
                        // Only the first game of the file is stored.
                        break
                    }
                }
                if (bulkInsertCount == null || bulkInsertCount <= 0)
                    activity.activity?.runOnUiThread { progressBar?.visibility = View.GONE }
            } catch (e: Exception) {
                // Any exception, including a null fileUri or a missing host activity, ends the
                // import with an error message and no reload.
                activity.activity?.let { host ->
                    host.runOnUiThread {
                        progressBar?.visibility = View.GONE
                        Toast.makeText(host, R.string.error_pgn, Toast.LENGTH_LONG).show()
                    }
                }
                return@launch
            } finally {
                // Close errors are swallowed so they cannot replace the outcome already reported.
                try {
                    inputstream?.close()
                } catch (e: IOException) {
                }
            }
        }
    }

    private fun scheduleReload() {
        // Runs on the UI thread, resets the feature counter and re-attaches loader 0. initLoader
        // reuses an existing loader with that id rather than creating a new one.
        requireActivity().runOnUiThread {
            plusFeatureManager?.resetStreamLocalGames()
            progressBar?.visibility = View.GONE
            LoaderManager.getInstance(this).initLoader(0, null, this)
        }
    }

    private fun showGameList(games: ArrayList<Item>) {
        emptyHolder?.visibility = View.GONE
        dismissLoadingDialog()
        // Passes the list size to the plus card, so three stored games lead to
        // updateStreamButton(3).
        updateStreamButton(games.size)
        // A new adapter is built on every load, with this fragment as the tap callback.
        val adapter = LiveEventAdapter(games, this)
        recyclerView!!.visibility = View.VISIBLE
        recyclerView!!.adapter = adapter
        recyclerView!!.scheduleLayoutAnimation()
    }

    private fun showImportDialog() {
        var title = ""
        var description = ""
        // The streaming variant takes its texts from string resources, while the analysis variant
        // uses fixed English text.
        if (shouldStream) {
            title = getString(R.string.bring_your_chess_saga_to_life)
            description = getString(R.string.analyze_every_move_and_gain_strategic_insight)
        } else {
            title = "Unlock your Chess Wisdom"
            description =
                "Replay your chess games on the app or see them come alive. Import a file or paste the PGN directly."
        }
        ImportPgnDialog.newInstance(title, description).show(childFragmentManager, "dialog")
    }

    fun startStreamGame(liveGameplayobj: LiveGameRelay) {
        mGamePlay = liveGameplayobj
        // Marks the passed relay as game type 2 before the dialog opens. The same object stays in
        // mGamePlay for the board-setup paths that follow.
        mGamePlay.gametype = 2
        val gameStartDialog = StreamGameDialog.newInstance()
        gameStartDialog.show(childFragmentManager, "StreamGameDialog")
    }

    private fun startBoardSetup(isOnBoard: Boolean) {
        trackEvent("action", "submit")
        // The physical-board path needs both the on-board choice and a supported board in the last
        // BLE scan result. Otherwise the game opens on screen through GameStartFragment.
        if (isOnBoard && BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            val command = CommandBase.createCommand(MainActivity.currentDeepLink)
            command.sendCommand("14#1*")
            // The setup screen starts from the standard initial FEN. Its completion callback opens
            // the game through openBoardFragment.
            val dialog = ActualBoardSetupScreen.newInstance(
                "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1"
            ) { gamePlay: EngineGamePlay?, oartnername: String? ->
                openBoardFragment(
                    this@StreamLocalGamesFragment,
                    gamePlay,
                    oartnername
                )
            }
            // Back presses and outside taps do not dismiss the setup screen.
            dialog.isCancelable = false
            dialog.show(childFragmentManager, "dialog")
        } else if (activity != null) {
            val newBoardFragment: Fragment =
                GameStartFragment.newInstance(mGamePlay, 0)
            // Replaces content_main and records a HomeScreen back-stack entry, so Back returns to
            // this list.
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
                .addToBackStack("HomeScreen")
            transaction.replace(R.id.content_main, newBoardFragment, "NewBoardFragment").commit()
        }
    }

    private fun updateStreamButton(gameCount: Int) {
        val cards = PlusCards.Factory
        // Texts come from the stream_local_games spec and are overwritten with the
        // imported_game_analyze texts in analysis mode. statText stays the stream_local_games one
        // in both modes.
        var spec = cards.cardFor("stream_local_games", gameCount ?: 0)
        var titleText = spec.title
        var descText = spec.subtitle
        var cardTitle = spec.cardTitle
        var cardDesc = spec.cardSubtitle
        var buttonTitle = spec.buttonName
        val statText = PlusFeatureManager.getInstance().getStatTextForCard("stream_local_games")
        if (!shouldStream) {
            spec = cards.cardFor("imported_game_analyze", gameCount ?: 0)
            titleText = spec.title
            descText = spec.subtitle
            cardTitle = spec.cardTitle
            cardDesc = spec.cardSubtitle
            buttonTitle = spec.buttonName
        }


        // this.gameCount is non-null only when plusFeatureManager is non-null. So inside the
        // branch below, membershipIsActive comes from a real call rather than from the safe-call
        // null.
        this.gameCount = plusFeatureManager?.consumeFeature("stream_local_games", gameCount ?: 0, requireActivity())
        val membershipIsActive = plusFeatureManager?.isMembershipActive()
        if (this.gameCount != null) {
            listHelper?.updateCard(
                titleText,
                descText,
                this.gameCount,
                cardTitle,
                cardDesc,
                buttonTitle,
                statText,
                membershipIsActive
            )
            // Worked cases: a count of 3 shows the add icon. A count of 0 hides it only without an
            // active membership; with one, the icon keeps its current visibility.
            if (this.gameCount !!> 0) {
                addIcon?.visibility = View.VISIBLE
            } else
                if (!membershipIsActive!!)
                    addIcon?.visibility = View.GONE

        } else {
            // Without a count the icon is hidden and the bottom card is shown instead.
            addIcon?.visibility = View.GONE
            listHelper?.showBottomCard()
        }
    }

    private fun dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
            // Clearing the reference makes later calls do nothing.
            loadingDialog = null
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Queries every column and row in the provider's default order. The id is not checked, so
        // any id gets the same query.
        return CursorLoader(requireContext(), DatabaseProvider.MY_GAMES_URI, null, null, null, null)
    }

    override fun onLoadFinished(loader: Loader<Cursor?>, data: Cursor?) {
        if (data != null) {
            val games = ArrayList<Item>()
            // Rewinds before reading because onResume and scheduleReload call initLoader with the
            // same id. A reused loader can deliver a cursor that was already iterated.
            data.moveToPosition(-1)
            while (data.moveToNext()) {
                val pgnStr =
                    data.getString(data.getColumnIndex("pgn"))
                // Each stored PGN is parsed and then re-exported by toLiveItem, so list items hold
                // regenerated PGN rather than the stored text.
                val pgnGame = GameHelper.loadGameFromPgn(pgnStr)
                val liveItem = toLiveItem(pgnGame!!)
                games.add(liveItem)
            }
            // An empty table shows the placeholder, and the recycler view keeps whatever
            // visibility it had.
            if (games.size > 0) {
                showGameList(games)
            } else
                emptyHolder?.visibility = View.VISIBLE
        } else {
            // A null cursor only records an analytics event; the list and placeholder stay
            // unchanged.
            trackEvent("disappointment","loaddataerror")
        }
    }

    private fun toLiveItem(pgnGame: galtetix.game.Game): Item {
        val item = Item()
        item.black = pgnGame.getBlack()
        item.white = pgnGame.getWhite()
        // The content hash serves as both fcGameId and trnCode, so identical games map to the same
        // ids.
        item.fcGameId = pgnGame.getContentHash().toString()
        item.blackelo = pgnGame.getBlackElo()
        item.whiteelo = pgnGame.getWhiteElo()
        item.result = pgnGame.getResultCode().toString()
        item.trnCode = pgnGame.getContentHash().toString()
        // lastModified is the conversion time, not a stored value, so it changes on every load.
        item.lastModified = System.currentTimeMillis().toString()
        item.pgn = Pgn()
        item.pgn.value = GameHelper.gameToPgn(pgnGame)
        return item
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        plusFeatureManager = PlusFeatureManager.getInstance()
        val args = arguments
        // With no arguments shouldStream stays true. With arguments that lack the key, getBoolean
        // yields false.
        if (args != null) shouldStream = args.getBoolean("shouldstream")
    }

    fun trackEvent(action: String, key: Any) {
        // Only records the pair; nothing is sent until sendEvent.
        analyticsParams?.put(action, key)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_stream_localgames, container, false)

        addIcon = view.findViewById(R.id.addicon)
        recyclerView = view.findViewById(R.id.recyclerview)
        progressBar = view.findViewById(R.id.progressbar)
        emptyHolder = view.findViewById(R.id.emptyholder)
        val placeHolderTV = view.findViewById<TextView>(R.id.placeholdertext)

        // Both views start hidden. importPgnFile shows the bar, and onLoadFinished decides whether
        // the placeholder appears.
        progressBar?.visibility = View.GONE
        emptyHolder?.visibility = View.GONE

        val cards = PlusCards.Factory
        // Header texts use a count of 0 until the first load calls updateStreamButton with the
        // real size.
        val spec = cards.cardFor("stream_local_games", 0)
        var headerText = PlusFeatureManager.getInstance().getStatTextForCard("stream_local_games")
        var titleText = spec.title
        var descText = spec.subtitle

        if (!shouldStream) {
            val analyzeSpec = cards.cardFor("imported_game_analyze", 0)

            headerText = PlusFeatureManager.getInstance().getStatTextForCard("stream_local_games")
            titleText = analyzeSpec.title
            descText = analyzeSpec.subtitle

            placeHolderTV.text =
                "Unlock chess wisdom! Import your chess games to perform analysis on each move and gain strategic insights. Click '+' to begin Import!"
        }


        listHelper =
            PlusCard(view, requireActivity() as AppCompatActivity, "importedgame_plus")
        // isLocked ends up true when membership is active. Otherwise it holds the result of
        // isFeatureLocked for stream_local_games, or null if the manager is null.
        var isLocked = plusFeatureManager?.isMembershipActive()
        if (isLocked != true)
            isLocked = plusFeatureManager?.isFeatureLocked("stream_local_games")

        // consumeFeature runs here and again below with the same arguments. Only the second result
        // is kept in this.gameCount.
        val gameCount = plusFeatureManager?.consumeFeature("stream_local_games", 0, requireActivity())

        listHelper?.updateCard(
            titleText,
            descText,
            gameCount,
            null,
            null,
            spec.buttonName,
            headerText,
            isLocked
        )

        if (gameCount != null)
            // Example: a count of 0 with isLocked false records action=locked. Any other non-null
            // count records action=open, and a null count records nothing.
            if (gameCount<= 0 && isLocked == false)
                trackEvent("action","locked")
            else
                trackEvent("action","open")

        this.gameCount = plusFeatureManager?.consumeFeature("stream_local_games", 0, requireActivity())
        addIcon?.setOnClickListener(this)

        return view
    }

    private fun openBoardFragment(
        importPgns: StreamLocalGamesFragment,
        gamePlay: EngineGamePlay?,
        partnerName: String?
    ) {
        // Opens GameStartFragment for mGamePlay in content_main with a HomeScreen back-stack
        // entry, the same as the on-screen branch of startBoardSetup. Nothing happens if the
        // fragment is detached.
        if (activity != null) {
            val newBoardFragment: Fragment =
                GameStartFragment.newInstance(this@StreamLocalGamesFragment.mGamePlay, 0)
            val transaction =
                requireActivity().supportFragmentManager.beginTransaction().addToBackStack("HomeScreen")
            transaction.replace(R.id.content_main, newBoardFragment, "NewBoardFragment").commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sends the collected analytics once, when the fragment is destroyed.
        sendEvent()
    }

    override fun onLoaderReset(loader: Loader<Cursor?>) {}
    override fun onResume() {
        super.onResume()
        // Each resume resets the feature counter and re-attaches loader 0, so the list and card
        // refresh after returning from another screen.
        plusFeatureManager?.resetStreamLocalGames()
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    fun sendEvent() {
        ChessAppUtils.logEventWithParams(context,"importedgame_plus",analyticsParams)
    }

    override fun onClick(v: View?) {
        // Only the add icon is handled; it opens the import dialog.
        if (v?.id == R.id.addicon)
            showImportDialog()
    }

    fun startSharedGame(pgnStr: String?) {
        // A null or empty string is ignored without feedback, and unparsable text shows a toast. A
        // parsed game takes the same path as a tapped list item.
        if (pgnStr != null && !TextUtils.isEmpty(pgnStr)) {
            val pgnGame = GameLoader.loadGame(pgnStr)
            if (pgnGame != null) {
                onObjectReceived(toLiveItem(pgnGame!!))
            } else Toast.makeText(requireContext(), requireContext().getString(R.string.incorrect_pgn_fen), Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun onObjectReceived(o: Any?) {
        // The cast means any object other than an Item throws ClassCastException. A null relay
        // means the PGN failed to parse, and then nothing happens.
        val liveGameRelay = toLiveGameRelay(o as Item)
        if (liveGameRelay != null)
            if (shouldStream) {
                dismissLoadingDialog()
                startStreamGame(liveGameRelay)
            } else {
                // The analysis screen starts with an empty list of analysis objects.
                val analysisObjs: ArrayList<AnalysisObj> = ArrayList<AnalysisObj>()
                val gameOverPojo = toGameOverPojo(liveGameRelay)
                try {
                    // The PGN is parsed again from the pojo. Syntax or IO errors are only printed,
                    // with no message to the user.
                    val game = GameHelper.loadGameFromPgn(gameOverPojo.pgn)
                    // Analysis opens only when getMainLinePlyCount() on the reloaded game is positive; otherwise a
                    // toast and an invalid-PGN event follow.
                    if (game.getMainLinePlyCount() > 0) {
                        requireActivity().supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.content_main,
                                AnalysisPagerFragment.newInstance(
                                    analysisObjs,
                                    gameOverPojo,
                                    false
                                ),
                                "analysisfrag"
                            ).addToBackStack(null).commit()
                    } else {
                        Toast.makeText(
                            context,
                            R.string.error_pgn,
                            Toast.LENGTH_LONG
                        ).show()
                        trackEvent("disappointment", "invalid_pgn_fen")
                    }
                } catch (e: galtetix.pgn.PGNSyntaxError) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
    }

    private fun toGameOverPojo(liveGameRelay: LiveGameRelay): GameOverPojo {
        val pojo = GameOverPojo()
        pojo.challengeId = liveGameRelay.challengeId
        // The pojo carries the relay's raw result code and is marked completed. Its pgn comes from
        // the challenge set in toLiveGameRelay.
        pojo.result = liveGameRelay.result
        mapResult(liveGameRelay.result, liveGameRelay)
        pojo.mode = liveGameRelay.mode
        pojo.pgn = liveGameRelay.challenge?.pgn
        pojo.isFromP1 = liveGameRelay.isUserP1
        pojo.isUserWhite = liveGameRelay.isUserWhite
        pojo.whitePlayer = liveGameRelay.white
        pojo.blackPlayer = liveGameRelay.black
        pojo.gametype = liveGameRelay.gametype
        pojo.isCompleted = true
        return pojo
    }

    private fun mapResult(result: Int, gamePlay: GamePlay): Int {
        // Traces: a white user with result 0 gives 1, and a black user with result 2 gives 1. A
        // white user with 2 or a black user with 0 gives -1. 99 stays 99, 1 gives 0, and any other
        // code gives 3.
        return if (gamePlay.isUserWhite && result == 0) 1
        else if (!gamePlay.isUserWhite && result == 2) 1
        else if (gamePlay.isUserWhite && result == 2) -1
        else if (!gamePlay.isUserWhite && result == 0) -1
        else if (result == 99) 99
        else if (result == 1) 0
        else 3
    }

    fun toLiveGameRelay(event: Item): LiveGameRelay? {
        // Stays null if parsing throws before the relay is created, which onObjectReceived treats
        // as failure.
        var liveGameRelay: LiveGameRelay? = null
        try {
            val gameObj = GameHelper.loadGameFromPgn(event.pgn.value)

            liveGameRelay = LiveGameRelay()
            // p1 gets white's name and rating and p2 gets black's, matching the user being white
            // and first player below.
            val opponetPlayer = LocalPlayer()
            opponetPlayer.displayName = gameObj.getWhite()

            val player = LocalPlayer()
            player.displayName = gameObj.getBlack()
            player.elo = gameObj.getBlackElo()
            opponetPlayer.elo = gameObj.getWhiteElo()

            val wplayer = LocalPlayer()
            wplayer.displayName =  gameObj.getWhite()
            val bplayer = LocalPlayer()
            bplayer.displayName = gameObj.getBlack()
            bplayer.elo = gameObj.getBlackElo()
            wplayer.elo = gameObj.getWhiteElo()

            val challenge = LocalChallenge()
            challenge.p1 = opponetPlayer
            challenge.p2 = player
            challenge.pgn = event.pgn.value

            // Appending the current time gives each conversion of the same game a distinct
            // challengeId, while fcGameId stays the content hash.
            liveGameRelay.challengeId = event.fcGameId + "-" + System.currentTimeMillis()
            // The user is always treated as white and first player, whatever the PGN says.
            liveGameRelay.isUserWhite = true
            liveGameRelay.isUserP1 = true
            liveGameRelay.white = wplayer
            liveGameRelay.black = bplayer
            liveGameRelay.fcGameId = event.fcGameId
            liveGameRelay.trnCode = event.trnCode
            liveGameRelay.challenge = challenge
            liveGameRelay.mode = 7
        } catch (e: galtetix.pgn.PGNSyntaxError) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return liveGameRelay
    }
}
