/*
 * Shows a live list of broadcast games read from the Firebase "broadcastlist" node and lets the
 * user join one, either through a physical board setup or directly online. onStart attaches the
 * realtime listener and onStop detaches it, so the list only refreshes while the fragment is
 * started; onCreateView has already set the views and the player by then. Each update filters
 * entries by the player's private list, the game state and the game's age, then rebuilds the
 * adapter. A game id, taken from the arguments or from entered credentials, opens the stream
 * dialog, and an OK result with request code 1 loads that game from "broadcast" and starts it.
 * Analytics pairs collect in eventParams and are logged in onDestroy.
 */
package com.selmetec.liveevent

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.dorvinex.chessapp.pojo.live.Item
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager
import com.dorvinex.chessapp.ble.dfu.BoardUtils
import com.dorvinex.chessapp.ui.MainActivity
import com.dorvinex.chessapp.ui.StreamGameDialog
import com.dorvinex.chessapp.util.ChallengeUtils
import com.dorvinex.chessapp.util.ChessAppUtils
import com.dorvinex.chessmoves.model.Challenge
import com.dorvinex.chessmoves.model.Player
import com.selmetec.boardview.ActualBoardSetupScreen
import com.selmetec.ble.commands.CommandBase
import com.selmetec.challenge.ChallengeManager2
import com.selmetec.chess.R
import com.selmetec.wifisetup.WifiCredentialsListener

class BroadcastFragment : Fragment(), WifiCredentialsListener {
    private var recyclerView: RecyclerView? = null
    private var noGamesView: LinearLayout? = null
    private var player: Player? = null
    private var gameId: String? = null
    /**
     * Filled by recordEvent; a repeated key overwrites its earlier value, so only the last value
     * per key is logged.
     */
    private var eventParams: HashMap<String, Any> = HashMap()
    /**
     * Kept so onStop can detach the same listener; null while nothing is attached.
     */
    private var broadcastListener: ValueEventListener? = null

    private fun loadBroadcastList() {

        val mDatabaseRefLoadList = FirebaseDatabase.getInstance().reference.child("broadcastlist")
        // The listener fires once with the whole node when attached and again on every change, and
        // each call rebuilds the list from scratch.
        broadcastListener = mDatabaseRefLoadList.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val broadcastItems = snapshot.children
                val eventtItemArrayList = ArrayList<Item>()
                for (broadcastItem in broadcastItems) {
                    val privatePlayer = broadcastItem.child("privatelist")
                    val privatelist = ArrayList<String>()
                    if (privatePlayer.exists()) {
                        val privatelistIterator = privatePlayer.children
                        for (privateplayer in privatelistIterator) {
                            // Entries are compared as strings against the player id in
                            // containsPlayer.
                            privatelist.add(privateplayer.value.toString())
                        }
                    }

                    // An entry without a private list is shown to everyone; otherwise the current
                    // player's id must appear in it.
                    if (containsPlayer(privatelist)) {

                        val mChallengedata = broadcastItem.child("Challenge")
                        if (mChallengedata.exists()) {
                            val mChallenge = mChallengedata.getValue(Challenge::class.java)
                            var gameover = false
                            // Entries whose result equals 99 are left out of the list.
                            if (mChallenge?.gameState != null && mChallenge?.gameState!!.result != null) {
                                val result = mChallenge?.gameState!!.result
                                if (result == 99) {
                                    gameover = true
                                }
                            }
                            if (!gameover) {
                                val item = Item()
                                item.white = mChallenge?.white?.displayName
                                item.black = mChallenge?.black?.displayName
                                item.fcGameId = mChallenge?.challengeId
                                item.whiteelo = mChallenge?.white?.elo
                                item.blackelo = mChallenge?.black?.elo
                                item.result = resultNotation(mChallenge?.gameState?.result)
                                item.userresult = winnerText(mChallenge?.gameState?.result)
                                // String concatenation, so a missing creation date becomes the
                                // text "null".
                                item.lastModified = "" + mChallenge?.challengeCreateDate
                                val challengeCreatedOn = mChallenge?.challengeCreateDate
                                val gameResult = mChallenge?.gameState?.result
                                // Example: a game created 25 hours ago with a null result is
                                // dropped, while one with result 0 is kept at any age.
                                val timeAllowed = isWithinTimeLimit(challengeCreatedOn, gameResult)
                                if (timeAllowed) {
                                    eventtItemArrayList.add(item)
                                }

                            }

                        }
                    }
                }

                // Runs even when nothing passed the filters, so the empty view replaces a stale
                // list.
                displayItems(eventtItemArrayList)

            }

            // Read errors are ignored and the views keep their last state.
            override fun onCancelled(error: DatabaseError) {

            }
        })
    }

    /**
     * Checks whether a game may still be listed: a game without a final result
     * is only listed within 24 hours of its creation.
     *
     * @param challengeCreatedOn The time when the challenge was created in milliseconds.
     * @param gameResult The result of the game.
     * @return False if the game has no final result and is older than the time limit, true otherwise.
     */
    private fun isWithinTimeLimit(challengeCreatedOn: Long?, gameResult: Int?): Boolean {
        // A missing creation time skips the age check and the game is kept.
        challengeCreatedOn?.let {
            // Calculate the time elapsed since the challenge was created
            val timeElapsed = System.currentTimeMillis() - challengeCreatedOn

            // Define the time limit in milliseconds (24 hours in this case)
            val timeLimit: Long = (1000 * 60 * 60 * 24).toLong() // 24 hours in milliseconds

            // Check if the game has no final result (none, -1 or 3)
            if (gameResult == null || gameResult == -1 || gameResult == 3) {
                // Compare the elapsed time with the time limit
                return timeElapsed < timeLimit
            }
        }
        return true
    }

    /**
     * Returns true for an empty list; for a non-empty list it returns false whenever the player or
     * its id is null.
     */
    private fun containsPlayer(privatelist: ArrayList<String>): Boolean {
        if (privatelist.size > 0) {
            val iterator: Iterator<String> = privatelist.listIterator()
            while (iterator.hasNext()) {
                val playerName = iterator.next()
                if (player?.playerId != null && player?.playerId == playerName)
                    return true
            }
            return false
        } else return true
    }

    /**
     * Maps results to score notation; any other value, including -1, 3 and null, gives "*".
     */
    private fun resultNotation(result: Int?): String {
        return when (result) {
            0 -> "1-0"
            1 -> "\u00bd-\u00bd"
            2 -> "0-1"
            else -> "*"
        }
    }

    /**
     * Returns null for unmapped results, so such items carry no winner text.
     */
    private fun winnerText(result: Int?): String? {
        return when (result) {
            0 -> "White won"
            1 -> "Draw"
            2 -> "Black won"
            else -> null
        }
    }

    /**
     * A non-empty list shows the list, hides the empty view and sets a new adapter. An empty list hides the list
     * and shows the empty view instead.
     */
    private fun displayItems(eventItems: ArrayList<Item>) {
        //directly set up adapter and view

        if (eventItems.size > 0) {
            noGamesView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            // A new adapter is created on every update, and this fragment is handed to it.
            val liveEventAdapter = LiveEventAdapter(eventItems, this)
            recyclerView?.adapter = liveEventAdapter
        } else {
            recyclerView?.visibility = View.GONE
            noGamesView?.visibility = View.VISIBLE
        }

    }

    companion object {
        /**
         * The id is stored under "game_id", the key onCreate reads back.
         */
        fun newInstance(gameid: String): BroadcastFragment {
            val args = Bundle()
            args.putString("game_id", gameid)
            val fragment = BroadcastFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

   

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the fragment was created without newInstance, in which case onStart opens no
        // dialog.
        gameId = arguments?.getString("game_id")

    }

    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.layout_selmetec_broadcast, container, false)
        recyclerView = view.findViewById(R.id.broadcastevent)
        recyclerView?.setLayoutManager(LinearLayoutManager(context))
        noGamesView = view.findViewById(R.id.nogames)
        // Stays hidden until the first update decides between the list and the empty view.
        noGamesView?.visibility = View.GONE // Hide initially
        // The player loaded here is what containsPlayer checks and what the started game receives.
        val tempPlayer = ChessAppUtils.loadPlayer(context)
        player = tempPlayer
        return view
    }
    override fun onDestroy() {
        super.onDestroy()
        // Logs once per fragment instance, with whatever pairs were recorded up to this point.
        sendEvent()
    }
    
    override fun onStart() {
        super.onStart()
        loadBroadcastList()
        // Runs on every start while gameId is set, so coming back to the fragment opens the dialog
        // again.
        if (gameId != null) showStreamDialog()
    }

    override fun onStop() {
        super.onStop()
        broadcastListener?.let {
            // Removed through the same "broadcastlist" reference it was added on.
            FirebaseDatabase.getInstance().reference.child("broadcastlist").removeEventListener(it)
        }
        broadcastListener = null
    }
    

    fun sendEvent() {
        ChessAppUtils.logEventWithParams(context, "userbroadcast_plus", eventParams)
    }

    fun recordEvent(action: String, key: Any) {
        eventParams[action] = key
    }

    /**
     * Uses the board path only when the last scanned device is a supported board and onBoard is
     * true; otherwise the online game starts at once.
     */
    fun startChallenge(mChallenge: Challenge?, onBoard: Boolean) {
        val actualBoardFragment: DialogFragment

        recordEvent("action", "submit")

        if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult) && onBoard) {
            val startGameBleCommand = CommandBase.createCommand(MainActivity.currentDeepLink)
            // The command is sent before the setup screen is shown.
            startGameBleCommand.sendCommand("14#1*")
            // The setup screen is given the standard starting position, and its callback starts
            // the online game.
            actualBoardFragment = ActualBoardSetupScreen.newInstance(
                "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1"
            ) { _, _ ->
                ChallengeUtils.startOnlineGame(mChallenge, player, activity as AppCompatActivity?)
            }
            val dialogFragment = actualBoardFragment
            // Not cancelable, so the game starts only through the setup screen's callback.
            dialogFragment.setCancelable(false)
            dialogFragment.show(childFragmentManager, "dialog")
        } else
            ChallengeUtils.startOnlineGame(mChallenge, player, activity as AppCompatActivity?)
    }

    fun showStreamDialog() {
        val streamgamedialog: StreamGameDialog = StreamGameDialog.newInstance()
        streamgamedialog.show(childFragmentManager, "StreamGameDialog")
    }

    /**
     * The entered data is used as the game id; the password and user id are not used.
     */
    override fun onCredentialsEntered(data: String, password: String?, userId: Int) {
        gameId = data
        showStreamDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == AppCompatActivity.RESULT_OK && requestCode == 1) {
            // A missing extra defaults to true, meaning on board.
            val onboard = data?.getBooleanExtra("is_onboard", true)
            gameId?.let { loadChallenge(it, onboard!!) }
        }
    }

    private fun loadChallenge(gameid: String, onboard: Boolean) {
        // Reads the single game node "broadcast/<gameid>" once, not as a live listener.
        val mChallengeDatabase = FirebaseDatabase.getInstance().reference.child("broadcast").child(
           gameid
        )
        mChallengeDatabase.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val mChallenge: Challenge? = dataSnapshot.getValue(Challenge::class.java)

                // The type is set before validation, so isValid sees the updated challenge.
                mChallenge?.setChallengeType(15)
                if (ChallengeManager2.isValid(mChallenge)) {

                    startChallenge(mChallenge, onboard)
                } else {
                    // A missing or invalid game shows a message and records the disappointment
                    // pair for the onDestroy log.
                    Toast.makeText(requireContext(), getString(R.string.this_game_dose_not_exist), Toast.LENGTH_LONG).show()
                    recordEvent("disappointment", "gamenot_exist")
                }
            }

            // Read errors are ignored; no game starts and nothing is shown.
            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
    }
}
