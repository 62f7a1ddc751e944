/*
 * Bottom sheet for setting up a game against a bot before a challenge is created. The bot name,
 * description and avatar position come from arguments. The player arrives as JSON written by Gson
 * and is read back with Jackson. The user picks a colour, toggles timed and rated play, and taps a
 * time control in a three-column grid. The grid adapter reports taps through onIndexedMessage,
 * which stores selectedIndex and shows the custom minute and second fields for the last option.
 * Play turns these choices into a time limit and an increment and passes them to the parent
 * fragment's ChallengeCreateListener.
 */
package com.selmetec.gamesetting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.dorvinex.chessapp.util.ChallengeCreateListener
import com.dorvinex.chessapp.util.IndexedMessageListener
import com.dorvinex.chessapp.util.RoundedImageView
import com.dorvinex.chessmoves.model.Player
import com.selmetec.chess.R
import com.selmetec.lichess.lichessui.BotAdapter
import java.io.IOException


class GameSettingSheet : BottomSheetDialogFragment(), View.OnClickListener,IndexedMessageListener {

    private var timeLayout : LinearLayout? = null

    private var player : Player? = null

    private var customSecEdit : EditText? = null

    private var customMinEdit : EditText? = null

    private var customView : LinearLayout? = null

    /**
     * Position in TIME_OPTIONS and in getTimeLabels. It starts at 0, which is 5 minutes.
     */
    private var selectedIndex : Int = 0

    private var timeSwitch : SwitchCompat? = null

    private var ratedSwitch : SwitchCompat? = null

    private var callback : ChallengeCreateListener? = null

    /**
     * 0 means white and 1 means black, as set by selectWhite and selectBlack.
     */
    private var colorChoice : Int = 0

    private lateinit var gridAdapter : TimeControlGridAdapter

    private var whiteSelector: LinearLayout? = null

    private var blackSelector  : LinearLayout? = null

    /**
     * Overwritten in onCreateView from the switch states in the layout, and then by each switch
     * tap.
     */
    private var ratedGame : Boolean = true

    private var timedGame : Boolean = true

    companion object {

        /**
         * Matches getTimeLabels position by position. The last entry, -2, marks the Custom option,
         * whose value comes from the edit fields.
         */
        private val TIME_OPTIONS = listOf(5, 10, 15, 20, 30, 45, 60, -2)
        fun newInstance(botname : String,description : String,player: Player,position : Int): GameSettingSheet {
            val args = Bundle()
            args.putString("botname",botname)
            args.putString("description",description)
            args.putInt("position",position)
            // The player is stored as a JSON string under "f_r" and parsed again in onCreate.
            args.putString("f_r",Gson().toJson(player))
            val fragment = GameSettingSheet()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * With 8 options, only index 7 (Custom) shows the custom fields.
     */
    private fun updateCustomVisibility(index: Int) {
        if (index == TIME_OPTIONS.size - 1) {
            customView?.visibility = View.VISIBLE
        } else {
            customView?.visibility = View.GONE
        }
    }


    private fun closeSheet() {
        dismiss()
    }

    private fun getTimeLabels() : List<String> {
        // Must keep the same length and order as TIME_OPTIONS, because one selectedIndex indexes
        // both.
        return listOf("5 min", "10 min", "15 min", "20 min", "30 min", "45 min", "60 min", "Custom")
    }

    private fun onRatedToggled() {
        ratedGame = ratedSwitch?.isChecked == true
    }


    private fun onTimedToggled() {
        if (timeSwitch?.isChecked == true) {
            timedGame = true
            timeLayout?.visibility = View.VISIBLE
        } else {
            timedGame = false
            timeLayout?.visibility = View.GONE
        }
    }

    /**
     * A limit below 1 shows a toast and keeps the sheet open. For example, Custom with empty
     * minutes gives -2 and is rejected, while index 1 gives 10 and is accepted. On success the
     * parent listener gets the player, colour, limit, increment and both flags, and then the sheet
     * closes.
     */
    private fun createChallenge() {
        val timeLimit = getTimeLimit()
        val customInc = getCustomSeconds()
        if (timeLimit < 1) {
            Toast.makeText(context, "Please enter valid time", Toast.LENGTH_LONG).show()
        }
        else {
            callback!!.onCreateChallenge(player,colorChoice,timeLimit,customInc,false,timedGame,ratedGame,0,null,null)
            dismiss()
        }
    }

    fun selectWhite() {
        this.colorChoice = 0
        // Marks the chosen side with the red rounded background and resets the other side to the
        // plain one.
        whiteSelector?.setBackgroundResource(R.drawable.red_rounded_rectangle_20)
        blackSelector?.setBackgroundResource(R.drawable.rounded_rectangle_20)
    }

    fun selectBlack() {
        this.colorChoice = 1
        blackSelector?.setBackgroundResource(R.drawable.red_rounded_rectangle_20)
        whiteSelector?.setBackgroundResource(R.drawable.rounded_rectangle_20)
    }
    override fun onClick(v : View?) {
        when(v?.id) {
            R.id.select_white -> {
                selectWhite()
            }
            R.id.select_black ->
                selectBlack()

            R.id.cancelicon ->
                dismiss()

            R.id.timegameswitch ->
                onTimedToggled()

            R.id.ratedgameswitch ->
                onRatedToggled()

            R.id.playgame ->
                createChallenge()

            R.id.changebtn ->
                closeSheet()
        }
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.AppBottomSheetDialogTheme)
        // Requires the parent fragment to implement ChallengeCreateListener; otherwise this cast
        // throws.
        callback = parentFragment as ChallengeCreateListener
        if (this.arguments != null) {
            val x = arguments?.getString("f_r", null)
            val mapper = ObjectMapper()
            // A parse failure is only printed, so player stays null and is passed on as null.
            if (x != null) try {
                player = mapper.readValue(x, Player::class.java)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_bottom_gamesetting, container, false)
        val close = view.findViewById<ImageView>(R.id.cancelicon)
        val boticon = view.findViewById<RoundedImageView>(R.id.boticon)
        val botname = view.findViewById<TextView>(R.id.botname)
        val description = view.findViewById<TextView>(R.id.botdescription)
        val newbot = view.findViewById<Button>(R.id.changebtn)
        blackSelector = view.findViewById(R.id.select_black)
        whiteSelector = view.findViewById(R.id.select_white)
        timeSwitch = view.findViewById<SwitchCompat>(R.id.timegameswitch)
        ratedSwitch = view.findViewById<SwitchCompat>(R.id.ratedgameswitch)
        customView = view.findViewById<LinearLayout>(R.id.customview)
        val playgame = view.findViewById<Button>(R.id.playgame)
        customMinEdit = view.findViewById<EditText>(R.id.custommin)
        customSecEdit = view.findViewById<EditText>(R.id.customsec)
        timeLayout = view.findViewById(R.id.settime)
        botname.text = arguments?.getString("botname")
        description.text = arguments?.getString("description")
        // Starts hidden, which matches selectedIndex 0 not being Custom.
        customView?.visibility = View.GONE
        val position = arguments?.getInt("position")
        // getInt returns 0 when the key is missing, so position is null only when there are no
        // arguments.
        if (position != null) {
            boticon.setImageResource(BotAdapter.getAvatarImage(position))
        }
        val recycler = view.findViewById<RecyclerView>(R.id.recyclerview)

        // Three columns lay the 8 labels out in three rows.
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(context, 3)
        recycler.layoutManager = layoutManager
        gridAdapter = TimeControlGridAdapter(getTimeLabels(), this)
        recycler.adapter = gridAdapter
        blackSelector?.setOnClickListener(this)
        whiteSelector?.setOnClickListener(this)
        close.setOnClickListener(this)
        timeSwitch?.setOnClickListener(this)
        ratedSwitch?.setOnClickListener(this)
        playgame.setOnClickListener(this)
        newbot.setOnClickListener(this)
        // Syncs the flags with the switches' starting states, because the fields start as true
        // whatever the layout says.
        timedGame = timeSwitch?.isChecked == true
        ratedGame = ratedSwitch?.isChecked == true
        return view
    }

    /**
     * Gives an increment only for a timed game with Custom selected, read from the seconds field.
     * An empty field gives 0, and every other case also returns 0.
     */
    fun getCustomSeconds() : Int {
        val time : Int = TIME_OPTIONS[selectedIndex]
        if (timedGame && time == -2) {
            val secondsText = customSecEdit?.text.toString()
            return if (secondsText.isNotEmpty()) {
                secondsText.toInt()
            } else {
                0
            }
        }
        return 0
    }




    /**
     * For a timed game it returns the selected option's value, for example index 2 gives 15. For
     * Custom it first takes -2 and then replaces it with the minutes field if that is not empty.
     * An untimed game gives 0.
     */
    fun getTimeLimit(): Int {
        val selectedTime = TIME_OPTIONS[selectedIndex]
        var currentTimeSecond = 0
        if (timedGame) {
            if (selectedTime != -1) currentTimeSecond = selectedTime
            if (selectedTime == -2) {
                val minutesText = customMinEdit?.text.toString()
                if (minutesText.isNotEmpty()) currentTimeSecond = minutesText.toInt()
            }
        }
        return currentTimeSecond
    }

    /**
     * Updates visibility and the stored index first, then notifies the adapter so the grid rebinds
     * with the new selection.
     */
    override fun onIndexedMessage(index : Int,message : String?) {
        updateCustomVisibility(index)
        selectedIndex = index
        gridAdapter.notifyDataSetChanged()
    }
}
