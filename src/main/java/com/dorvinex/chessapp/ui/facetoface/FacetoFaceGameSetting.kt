/*
 * Bottom-sheet dialog that gathers settings for a face-to-face game (side, timed or untimed,
 * rated, time control, opponent name and optional broadcasting) and hands them to the parent
 * fragment, which must implement ChallengeSubmitListener. onCreate decodes an optional opponent
 * Player from the "f_r" argument, loads the local player and creates a game id. onCreateView binds
 * the views and routes their clicks to onClick and segment changes to onCheckedChanged. The time
 * grid reports taps through onIndexedMessage, which sets the selectedTimeIndex later read by
 * computeGameMinutes and computeCustomSeconds. updatePlusState uses the broadcasting quota and
 * membership to decide whether Play submits the game or opens an upgrade page, and the event
 * parameters gathered along the way are logged together in onDestroy.
 */
package com.dorvinex.chessapp.ui.facetoface

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.gson.Gson
import com.dorvinex.chessapp.util.ChessAppUtils
import com.dorvinex.chessapp.util.ChallengeSubmitListener
import com.dorvinex.chessapp.util.IndexedMessageListener
import com.dorvinex.chessapp.util.ListResultListener
import com.dorvinex.chessapp.ui.FirebaseChallengeHelper
import com.dorvinex.chessmoves.model.Player
import com.selmetec.PlusCard
import com.selmetec.chess.R
import com.selmetec.event.ChatWebViewFragment
import com.selmetec.gamesetting.TimeControlGridAdapter
import com.selmetec.plusfeature.PlusCards
import com.selmetec.plusfeature.PlusFeatureManager

import info.hoang8f.android.segmented.SegmentedGroup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

/**
 * Serves as its own click, segment-change, list-result and indexed-message listener, so all UI
 * callbacks land in the when blocks below and share the fields declared here.
 */
class FacetoFaceGameSetting : BottomSheetDialogFragment(),
    View.OnClickListener,
    RadioGroup.OnCheckedChangeListener, ListResultListener, IndexedMessageListener {
    /**
     * Index into pergameTimes or permoveTimes, set by onIndexedMessage and starting at 0. It is
     * not reset when the mode changes, so the same index is then read from the other list; both
     * lists have seven entries, so it stays in range.
     */
    private var selectedTimeIndex = 0
    /**
     * 0 means the local player takes white and 1 means black; the value is passed to
     * onChallengeSubmitted as it is.
     */
    private var selectedSide = 0
    /**
     * These starting values are replaced in onCreateView by the switches' actual states.
     */
    private var isTimed = true
    private var isRated = true
    private var opponentNameView: TextView? = null
    private var gameId: String?=null
    private var localPlayer: Player?=null
    private var segmentedGroup: SegmentedGroup? = null
    private var whiteSelectLayout: LinearLayout? = null
    private var blackSelectLayout:LinearLayout? = null
    private var timeSettingsLayout: LinearLayout? = null
    private var setupPlayer: Player? = null
    private var listener: ChallengeSubmitListener? = null

    private var shareOptionLayout: LinearLayout? = null
    private var privateListLayout:RelativeLayout? = null
    private var privateListRadio:RadioButton? = null
    private var copyLinkButton:Button? = null

    private var publicListLayout:RelativeLayout? = null
    private var publicListRadio:RadioButton? = null

    private var customMinEdit: EditText? = null
    private var customSecEdit: EditText? = null

    private var customTimeLayout: LinearLayout? = null
    private var broadcastCheckBox: CheckBox? = null
    private var timeGameSwitch: SwitchCompat? = null
    private var ratedGameSwitch: SwitchCompat? = null
    private var attemptCardView: LinearLayout?=null
    private var playButton: Button? = null
    private var opponentNameEdit: EditText? = null
    private var crownIcon: ImageView?=null
    /**
     * Stays null until the broadcast box is first toggled; updatePlusState and submitGame count
     * only true as broadcasting.
     */
    private var broadcastPlus: Boolean?=null
    private var timeRecycler: androidx.recyclerview.widget.RecyclerView? = null
    private lateinit var gridAdapter: TimeControlGridAdapter
    /**
     * Starts false, so the sheet opens on the per-move segment with permoveTimes labels; the !!
     * reads elsewhere depend on it never being set to null.
     */
    private var isPerGame: Boolean? = false


    // Helper to build labels
    private fun buildTimeLabels(isPerGame: Boolean): List<String> {
        // Builds one label per list entry, in list order, so a grid position maps straight to a
        // list index. Positive per-game entries become minute labels. Per-move entries that divide
        // by 60 are shown as minutes (120 gives 2 with base_mins), while 45 stays a seconds label.
        // Any non-positive entry becomes the Custom label.
        val arr = ArrayList<String>()
        if (isPerGame) {
            // pergameTimes includes -2 for custom
            for (t in pergameTimes) {
                if (t > 0) arr.add(String.format(getString(R.string.base_mins), t))
                else arr.add("Custom")
            }
        } else {
            for (t in permoveTimes) {
                if (t > 0) {
                    val secs = t
                    if (secs % 60 == 0) {
                        val mins = secs / 60
                        arr.add(String.format(getString(R.string.base_mins), mins))
                    } else {
                        arr.add(String.format(getString(R.string.sec), secs))
                    }
                } else {
                    arr.add("Custom")
                }
            }
        }
        return arr
    }

    /**
     * Filled by onListReceived, cleared when public listing is picked, and passed unchanged to
     * onChallengeSubmitted.
     */
    private var selectedOptions: MutableList<String> =  mutableListOf<String>()
    /**
     * Remaining broadcasting attempts as returned by the plus manager; a value of 0 or less,
     * together with an inactive membership and broadcasting ticked, switches Play to the upgrade
     * path.
     */
    private var broadcastQuota = 1
    /**
     * When true, onPlayClicked opens the upgrade page instead of submitting the game.
     */
    private var needsUpgrade = false

    private var plusManager: PlusFeatureManager? = null
    private var plusBanner: PlusCard? = null
    /**
     * Filled through logEvent and sent as one event in onDestroy. A later value for the same key
     * replaces the earlier one, so screen_status ends as whichever of locked or open was set last.
     */
    private var eventParams:HashMap<String,Any> = HashMap()


    fun logEvent(action:String,key:String){
         eventParams[action] = key
    }

    /**
     * Switching segments flips isPerGame and rebuilds the grid labels from the other list; any
     * other id is ignored.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.pergame_button -> {
                // per game
                isPerGame = true
                refreshTimeOptions(isPerGame!!)
            }
            R.id.permove_button -> {
                isPerGame = false
                refreshTimeOptions(isPerGame!!)
            }
        }
    }

    private fun refreshTimeOptions(isPerGame: Boolean) {
        // rebuild labels and reset adapter
        setupTimeOptions()
    }

    /**
     * Each row layout and the radio button inside it lead to the same handler, so tapping either
     * one selects that list. Copy and share both build a link for the current gameId, and the last
     * flag picks clipboard copy over the share chooser.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.select_white -> {
                // Player plays white
                selectWhite()
            }
            R.id.select_black -> {
                // Player plays black
                selectBlack()
            }
            R.id.cancelicon->{
                dismiss()
            }
            R.id.timegameswitch->{
                toggleTimeSettings()
            }
            R.id.ratedgameswitch->{
                toggleRated()
            }
            R.id.playgame->{
                onPlayClicked()
            }
            R.id.changebtn->{
                closeSheet()
            }
            R.id.broadcast->{
                toggleBroadcast()
            }
            R.id.privatelist->{
                selectPrivateList()
            }
            R.id.publiclist->{
                selectPublicList()
            }
            R.id.privatelistradio ->{
                selectPrivateList()
            }
            R.id.publiclistradio->{
                selectPublicList()
            }
            R.id.copylink->{
               createShareLink(gameId!!,localPlayer?.displayName!!,opponentNameEdit?.text.toString(),true)
            }
            R.id.sharelink ->{
                createShareLink(gameId!!,localPlayer?.displayName!!,opponentNameEdit?.text.toString(),false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme)
        // This cast means the sheet must be shown from a fragment that implements
        // ChallengeSubmitListener; any other parent, or none, makes it throw here.
        listener = parentFragment as ChallengeSubmitListener
        if (arguments != null) {
            // The opponent JSON is written by newInstance with Gson and read back here with
            // Jackson; a parse failure is only printed, which leaves setupPlayer null.
            val opponent = arguments?.getString("f_r", null)
            val mapper = ObjectMapper()
            if (opponent != null) {
                try {
                    setupPlayer = mapper.readValue(opponent, Player::class.java)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        localPlayer = ChessAppUtils.loadPlayer(requireContext())
        // The id stays fixed for the sheet's lifetime, so the private picker, the share links and
        // the submitted challenge all refer to the same game.
        gameId = FirebaseChallengeHelper.generateId()
       plusManager = PlusFeatureManager.getInstance()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView = inflater.inflate(R.layout.layout_f2f_gamesetting, container, false)
        val cancelicon  = contentView.findViewById<ImageView>(R.id.cancelicon)
        blackSelectLayout = contentView.findViewById(R.id.select_black)
        whiteSelectLayout = contentView.findViewById(R.id.select_white)
        timeGameSwitch = contentView.findViewById(R.id.timegameswitch)
        ratedGameSwitch = contentView.findViewById(R.id.ratedgameswitch)

        customTimeLayout = contentView.findViewById(R.id.customview)
        playButton = contentView.findViewById(R.id.playgame)
        customMinEdit = contentView.findViewById(R.id.custommin)
        customSecEdit = contentView.findViewById(R.id.customsec)
        timeSettingsLayout = contentView.findViewById(R.id.settime)
        broadcastCheckBox = contentView.findViewById(R.id.broadcast)

        shareOptionLayout = contentView.findViewById(R.id.shareoption)
        opponentNameView = contentView.findViewById(R.id.opponentName)
        segmentedGroup = contentView.findViewById(R.id.segmentedgroup)
        opponentNameEdit = contentView.findViewById(R.id.opponame)
        privateListLayout = contentView.findViewById(R.id.privatelist)
        publicListLayout =  contentView.findViewById(R.id.publiclist)
        publicListRadio = contentView.findViewById(R.id.publiclistradio)
        privateListRadio = contentView.findViewById(R.id.privatelistradio)
        copyLinkButton = contentView.findViewById(R.id.copylink)
        val shareoptionButton = contentView.findViewById<Button>(R.id.sharelink)
        attemptCardView = contentView.findViewById(R.id.attempcardView)
        crownIcon = contentView.findViewById(R.id.crownicon)

        shareOptionLayout?.visibility = View.GONE
        // The segment is checked before the listener is attached, so this first check does not
        // trigger a rebuild.
        val checkedId = if (isPerGame!!) R.id.pergame_button else R.id.permove_button
        segmentedGroup?.check(checkedId)
        customTimeLayout?.visibility = View.GONE
        segmentedGroup?.setTintColor(Color.BLACK)
        segmentedGroup?.setOnCheckedChangeListener(this)

       timeRecycler = contentView.findViewById(R.id.recyclerview)
        // Sets a three-column grid. The adapter receives this fragment as its listener, so taps
        // arrive in onIndexedMessage.
        timeRecycler?.layoutManager = androidx.recyclerview.widget.GridLayoutManager(context, 3)
        setupTimeOptions()


        privateListLayout?.setOnClickListener(this)
        publicListLayout?.setOnClickListener(this)
        blackSelectLayout?.setOnClickListener(this)
        whiteSelectLayout?.setOnClickListener(this)
        publicListRadio?.setOnClickListener(this)
        privateListRadio?.setOnClickListener(this)
        copyLinkButton?.setOnClickListener(this)
        shareoptionButton?.setOnClickListener(this)
        cancelicon.setOnClickListener(this)
        timeGameSwitch?.setOnClickListener(this)
        ratedGameSwitch?.setOnClickListener(this)
        playButton?.setOnClickListener(this)
        // Reads the switches' starting states so the flags match the layout before any toggle.
        isTimed = timeGameSwitch?.isChecked == true
        isRated = ratedGameSwitch?.isChecked == true
        broadcastCheckBox?.setOnClickListener(this)

        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // updatePlusState builds its PlusCard on the fragment's root view, so it runs here, after
        // onCreateView has returned that view.
        super.onViewCreated(view, savedInstanceState)
        // Set up initial Plus state
        updatePlusState()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Sends one analytics event holding everything logEvent collected during the sheet's life.
        sendEvent()
    }

    fun sendEvent(){
        ChessAppUtils.logEventWithParams(
            context,
            "userbroadcast_plus",
            eventParams
        )
    }


    private fun onPlayClicked(){
        // An empty name stops Play before any analytics are sent or the upgrade check runs.
        if(opponentNameEdit?.text.isNullOrEmpty()){
            opponentNameEdit?.error = "This field should not be empty"
            logEvent("disappointment","opponame_is_Empty")
            return
        }

        // Every Play tap that gets past the name check logs pluscard_explore, whether it goes on
        // to the upgrade page or to submission.
        val value = hashMapOf<String, Any>(
            "action" to "userbroadcast_plus"
        )
        ChessAppUtils.logEventWithParams(
            activity,
            "pluscard_explore",
            value )
        if (needsUpgrade) {
            // Show upgrade screen in a WebView fragment
             val manager = PlusFeatureManager.getInstance()
             val player = ChessAppUtils.loadPlayer(context)
             val membership = manager.getMembershipTier()

            var url = "https://pages.example/plus?player_id=%s&email=%s&user_type=%s&name=%s"
             // Email and user name are URI-encoded before they go into the query, while the player
             // id and membership tier are inserted as they are.
             url = String.format(url, player.playerId, Uri.encode(player.email), membership, Uri.encode(player.userName))
             val fragment: Fragment = ChatWebViewFragment.newInstance(url, false)
             // The web view replaces the activity's main content and goes on the back stack, so
             // Back returns to the earlier screen; this sheet is not dismissed.
             requireActivity().supportFragmentManager
                .beginTransaction()
                .replace(R.id.content_main, fragment)
                .addToBackStack(null)
                .commit()

        } else {
            // Normal broadcast workflow
            submitGame()
        }
    }

    private fun selectPrivateList() {
        privateListRadio?.isChecked = true
        publicListRadio?.isChecked = false
        // Picking private opens a non-cancelable sheet for this gameId in the child fragment
        // manager.
        val dialog = SelectPrivateUserSheet.newInstance(gameId)
        dialog.isCancelable = false
        dialog.show(childFragmentManager, "dialog")
    }

    private fun selectPublicList() {
        privateListRadio?.isChecked = false
        publicListRadio?.isChecked = true
        // Public listing drops any users chosen earlier for the private list.
        selectedOptions.clear()
    }
    private fun setupTimeOptions(){
        // Builds a new adapter from the current isPerGame value on each call, while
        // selectedTimeIndex keeps its value.
        val labels = buildTimeLabels(isPerGame!!)
        val adapter = com.selmetec.gamesetting.TimeControlGridAdapter(labels, this)
        gridAdapter = adapter
        timeRecycler?.adapter = adapter
    }


    private fun toggleBroadcast() {
        // Broadcasting needs an opponent name; without one the box is unticked again. Each
        // accepted change calls updatePlusState again, so the Play button reflects the quota for
        // the new choice.
        if (opponentNameEdit?.text.isNullOrEmpty()) {
            opponentNameEdit?.error = "This field should not be empty"
            broadcastCheckBox?.isChecked = false
        } else {
            if (broadcastCheckBox?.isChecked == true) {
                shareOptionLayout?.visibility = View.VISIBLE
                publicListRadio?.isChecked = true
                broadcastPlus = true
                updatePlusState()
            } else {
                shareOptionLayout?.visibility = View.GONE
                broadcastPlus = false
                publicListRadio?.isChecked = false
                updatePlusState()
            }
        }
    }


    private fun toggleRated() {
        isRated = ratedGameSwitch?.isChecked == true
    }

    private fun toggleTimeSettings() {
        // Hides the segment and grid for an untimed game; computeGameMinutes then returns 0.
        if(timeGameSwitch?.isChecked == true) {
            isTimed = true
            segmentedGroup?.visibility = View.VISIBLE
            timeSettingsLayout?.visibility = View.VISIBLE
        } else {
            isTimed = false
            timeSettingsLayout?.visibility = View.GONE
            segmentedGroup?.visibility = View.GONE

        }
    }

    fun selectBlack() {

        // Marks black and moves the highlight drawable to the black row.
        selectedSide = 1
        blackSelectLayout?.setBackgroundResource(R.drawable.red_rounded_rectangle_20)
        whiteSelectLayout?.setBackgroundResource(R.drawable.rounded_rectangle_20)

    }

    fun selectWhite() {
        selectedSide = 0
        whiteSelectLayout?.setBackgroundResource(R.drawable.red_rounded_rectangle_20)
        blackSelectLayout?.setBackgroundResource(R.drawable.rounded_rectangle_20)
    }

    private fun closeSheet(){
       dismiss()
    }

    private fun updatePlusState() {
        // Ask manager how many broadcasting attempts are left
        broadcastQuota = plusManager?.consumeFeature("broadcasting", 0, requireActivity())!!
        val isActive = plusManager?.isMembershipActive() == true

        // Show crown icon if user currently has an active membership
        if ( isActive)  {
            crownIcon?.visibility = View.VISIBLE
            attemptCardView?.visibility = View.GONE
        } else {

            crownIcon?.visibility = View.GONE
        }
        // Build the card spec from the quota number
        val spec = PlusCards.Factory.cardFor("broadcasting", broadcastQuota)
        // Broadcast attempts exhausted and user wants to broadcast
        if (broadcastQuota <= 0 && broadcastPlus == true && !isActive) {
            attemptCardView?.visibility = View.GONE
            val btnName = getString(R.string.upgrade_to_plus_to_broadcast_your_game)
            // Turn the play button into an upgrade prompt
            needsUpgrade = true
            playButton?.text = btnName
            playButton?.setBackgroundResource(R.drawable.golden_button_gradient)
            playButton?.setTextColor(resources.getColor(R.color.black))
            logEvent("screen_status","locked")
        } else {
            logEvent("screen_status","open")
            needsUpgrade = false
            playButton?.setText(R.string.lets_selmetec)
            playButton?.setBackgroundResource(R.drawable.gradient_background)
            playButton?.setTextColor(resources.getColor(R.color.white))
        }

        // The plus card is updated only for non-members, using the sheet's root view, so this must
        // run after onCreateView.
        if (!isActive)
        {
            plusBanner = PlusCard(view, (requireActivity() as AppCompatActivity), "f2fgame_plus")
            plusBanner!!.updateCard(
                spec.title,
                spec.subtitle,
                broadcastQuota,
                null,
                null,
                spec.buttonName,
                null,
                false
            )
        }
    }

    /**
     * A null list keeps the previous selection, and a non-null list replaces it by reference.
     */
    override fun onListReceived(list: MutableList<String>?){
        if (list != null) {
            selectedOptions = list
        }
    }

    private fun submitGame() {
        logEvent("action","submit")
        // The typed name overwrites the name fields of the player passed in; if none was passed,
        // setupPlayer stays null and is submitted as null.
        setupPlayer?.displayName = opponentNameEdit?.text.toString()
        setupPlayer?.userName =  opponentNameEdit?.text.toString().lowercase()

        if(broadcastPlus == true){
            logEvent("action","userbroadcast_plus")
        }

        val mins = computeGameMinutes() // handles per/permove logic
        // A timed game without usable minutes returns without dismissing, and the error stays on
        // the field. Example: Custom with an empty minutes field yields -2, so submission stops
        // here.
        if (mins <= 0 && isTimed) return // validation already set error

        val customSec = computeCustomSeconds()
        // The fifth argument negates isPerGame, so true means per-move timing.
        listener!!.onChallengeSubmitted(
            setupPlayer,
            selectedSide,
            mins,
            customSec,
            isPerGame != true,   // flipped
            isTimed,
            isRated,
            0,
            null,
            null,
            broadcastPlus == true,  // broadcasting flag
            gameId,
            selectedOptions
        )
        dismiss()
    }


    /**
     * The grid reports the tapped position. The custom inputs appear only for the last entry, and
     * notifyDataSetChanged redraws every cell for the new selection.
     */
    override fun onIndexedMessage(position: Int, message: String) {
        updateCustomTimeVisibility(position)
        selectedTimeIndex = position
        gridAdapter.notifyDataSetChanged()
    }


    private fun updateCustomTimeVisibility(position: Int) {
        // Both lists end with the custom entry, so the last index is 6 in either mode.
        val lastIndex = (if (isPerGame == true) pergameTimes.size else permoveTimes.size) - 1
        if (position == lastIndex) customTimeLayout?.visibility = View.VISIBLE else customTimeLayout?.visibility =
            View.GONE
    }

    // Helper: compute minutes depending on perGame/permove; 0 when the game is untimed
    fun computeGameMinutes(): Int {
        // Per-move entries are returned unchanged, so per-move index 2 gives 120. For Custom, the
        // minutes text replaces -2, and an empty field keeps -2 and sets an error. toInt throws on
        // text that is not a whole number.
        var mins = 0
        if (isTimed) {
            val t = if (isPerGame == true) pergameTimes[selectedTimeIndex] else permoveTimes[selectedTimeIndex]
            if (t != -1) mins = t
            if (mins == -2) { // custom
                val minText = customMinEdit?.text.toString()
                if (minText.isNotEmpty()) mins = minText.toInt() else customMinEdit?.error = "Enter game time here"
            }
        }
        return mins
    }

    // for custom time
    fun computeCustomSeconds(): Int {
        // Only a timed, per-game Custom choice reads the seconds field; every other case returns
        // 0. An empty field sets an empty error and also returns 0.
        var customSec = 0
        if (isPerGame == true) {
            val t = pergameTimes[selectedTimeIndex]
            if (isTimed && t == -2) {
                val secText = customSecEdit?.text.toString()
                if (secText.isNotEmpty()) customSec = secText.toInt() else customSecEdit?.error = ""
            }
        }
        return customSec
    }



    private fun shareLink(link: Uri){
        // Sends the link as plain text through the system chooser; it is reached only once a short
        // link has been built.
        val myIntent = Intent(Intent.ACTION_SEND)
        myIntent.type = "text/plain"
        val shareBody = link.toString()
        myIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        startActivity(Intent.createChooser(myIntent, "Share link using"))
    }

    fun createShareLink(
        forBroadcastGameID: String, userName: String, oppName: String, isCopyLink: Boolean,
    ) {
        // The deep link carries the game id, and the title, description and image below become the
        // short link's social preview.
        val deepLink =
            "https://board.example/sharegame?id=$forBroadcastGameID"

        var shareMessage = "Hey, $userName invited you to watch their game against $oppName"
        val builder = DynamicLink.SocialMetaTagParameters.Builder()
        builder.setTitle("Watch live game on BoardApp")
        builder.setDescription(shareMessage)

        val imgURL = Uri.parse("https://p1.board.example/firmwares/notif_assets/broadcast.jpg")
        builder.setImageUrl(imgURL)

        val dynamicLinkUri = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse(deepLink))
            .setDomainUriPrefix("https://links.board.example")
            .setSocialMetaTagParameters(builder.build())
            .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())
            .setIosParameters(DynamicLink.IosParameters.Builder("com.selmetec.chess").build())
            .buildShortDynamicLink()


        // The listener is tied to the activity's lifecycle and checks isAdded, so a sheet that is
        // gone by the time the link is built ignores the result.
        dynamicLinkUri.addOnCompleteListener(
            requireActivity()
        ) { task -> if (isAdded) onLinkGenerated(this, isCopyLink,task) }
    }

    companion object {
        /**
         * Puts the text on the system clipboard and shows the message as a long toast launched on
         * the main dispatcher.
         */
        fun copyLinktoShareGame(textToCopy: String?, message: String?, context: Context) {
            // get clipboard service
            val clipboardManager = ContextCompat.getSystemService(
                context,
                ClipboardManager::class.java
            ) as ClipboardManager
            val clipData = ClipData.newPlainText("simple text", textToCopy)
            clipboardManager.setPrimaryClip(clipData)
            // show the confirmation on the main thread
            CoroutineScope(Dispatchers.Main).launch {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        }

        private fun onLinkGenerated(
            f: FacetoFaceGameSetting,
            forCopyLink: Boolean,
            task: Task<ShortDynamicLink>,
        ) {
            // There are three outcomes. A failed task logs a disappointment event and shows a
            // toast; success with a null short link shows the same toast; otherwise the link is
            // copied or shared according to forCopyLink.
            if (task.isSuccessful) {
                val shortLink = task.result.shortLink
                if (shortLink == null) {
                    Toast.makeText(
                        f.requireContext(),
                        "Unable to generate link at the moment, Please try again later",
                        Toast.LENGTH_LONG
                    ).show()
                } else if (forCopyLink) {
                    copyLinktoShareGame(
                        shortLink.toString(),
                        f.getString(R.string.copy_done), f.requireContext()
                    )
                } else {
                    f.shareLink(shortLink)
                }
            } else {
                f.logEvent("disappointment", "link_generation_failed")
                Toast.makeText(
                    f.requireContext(),
                    "Unable to generate link at the moment, Please try again later",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        /**
         * The final -2 in each list is the Custom choice that reveals the minutes and seconds
         * fields. buildTimeLabels treats per-game values as minutes and per-move values as
         * seconds.
         */
        private val pergameTimes: List<Int> = listOf(5, 10, 15, 20, 30, 45, -2)
        private val permoveTimes: List<Int> = listOf(45, 60, 120, 180, 240, 300, -2)
        /**
         * Stores the opponent as JSON under "f_r". With a null opponent the bundle stays empty,
         * and onCreate leaves setupPlayer null.
         */
        fun newInstance(opponent: Player?): FacetoFaceGameSetting {
            val frag = FacetoFaceGameSetting()
            val args = Bundle()
            val gson = Gson()
            if (opponent != null) {
                args.putString("f_r", gson.toJson(opponent))
            }
            frag.arguments = args
            return frag
        }
    }
}
