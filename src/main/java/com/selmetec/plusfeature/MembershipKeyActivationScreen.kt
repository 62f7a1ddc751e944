/*
 * Runs the screen where a user enters, or is offered, a membership activation key and has it
 * checked by a remote repository. onCreate reads the "key" and "shouldskip" arguments.
 * onCreateView either prefills that key or asks the server through checkForActivationCode for a
 * key already issued to the player's email. activateCode posts the key, and a successful reply
 * first records the membership and then starts UserConfigTask. That task reports back through
 * onMemberActivationDone, which stores the membership and swaps in a congratulations web page. The
 * isStarted flag, set in onStart and cleared in onStop, keeps asynchronous callbacks from touching
 * a stopped screen.
 */
package com.selmetec.plusfeature

import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dorvinex.chessapp.async.UserConfigTask
import com.dorvinex.chessapp.signup.SignupActivity
import com.dorvinex.chessapp.util.ChessAppUtils
import com.dorvinex.chessmoves.model.Player
import com.selmetec.analytics.AnalyticsEvents
import com.selmetec.chess.R
import com.selmetec.event.EventWebViewFragment
import com.selmetec.home.KeyActivationDialog
import com.selmetec.intro.productstatus.FirmwareInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class MembershipKeyActivationScreen  : Fragment(),
    View.OnClickListener, KeyActivationDialog.ICodeSelected, UserConfigTask.UserConfigListener {

    /**
     * Key to submit, taken from arguments, the server lookup or the dialog; while non-null it wins
     * over whatever is typed in keyInput.
     */
    private var activationKey: String? = null

    /**
     * Stays null when no arguments were supplied; only an explicit true changes the layout.
     */
    private var shouldSkip: Boolean? = null
    private var player: Player? = null
    private var progressBar: ProgressBar? = null
    var keyInput: EditText? = null
    /**
     * Passed on to EventWebViewFragment after activation; it is false whenever a key was prefilled
     * or shouldSkip is true.
     */
    private var resendVisible: Boolean = true
    /**
     * Null until the first onStart; callbacks act only when it is true, so both null and false
     * count as not started.
     */
    private var isStarted: Boolean? = null
    /**
     * Trimmed text length seen by the previous onTextChanged call, used to tell typing apart from
     * deleting.
     */
    private var previousLength = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        player = ChessAppUtils.loadPlayer(requireContext())
        if (arguments != null) {
            activationKey = arguments?.getString("key")
            // getBoolean returns false when the argument is absent.
            shouldSkip = arguments?.getBoolean("shouldskip")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.layout_code_activation_screen, container, false)

        // Initialize UI components
        keyInput = view.findViewById(R.id.keytext)
        val activateBtn = view.findViewById<Button>(R.id.activatebtn)
        val resendCode = view.findViewById<TextView>(R.id.resendcode)
        progressBar = view.findViewById(R.id.progressbar)
        val backBtn = view.findViewById<ImageView>(R.id.backbtn)
        val skip = view.findViewById<TextView>(R.id.skipbtn)
        val desc = view.findViewById<TextView>(R.id.description)
        desc.text = Html.fromHtml(getString(R.string.twelve_digit_code_desc))

        backBtn.setOnClickListener(this)
        resendCode.setOnClickListener(this)
        skip.setOnClickListener(this)

        progressBar?.visibility = View.GONE

        // A supplied key hides the back and help links and shows skip; otherwise the screen looks
        // up an existing key on the server.
        if (activationKey != null) {
            keyInput?.setText(activationKey)
            skip.visibility = View.VISIBLE
            resendCode.visibility = View.GONE
            backBtn.visibility = View.GONE
            resendVisible = false
        } else {
            skip.visibility = View.GONE
            resendCode.visibility = View.VISIBLE
            resendCode.setText(R.string.need_more_help)
            backBtn.visibility = View.VISIBLE
            resendVisible = true
            progressBar?.visibility = View.VISIBLE

            if (player == null) {
                player = ChessAppUtils.loadPlayer(requireContext())
            }

            checkForActivationCode()
        }

        // Applied after the branch above, so shouldSkip forces the prefilled-key layout even when
        // a server lookup has already been started.
        if (shouldSkip == true) {
            skip.visibility = View.VISIBLE
            resendCode.visibility = View.GONE
            backBtn.visibility = View.GONE
            resendVisible = false
        }

        addFormattingWatcher()

        // Set button listeners
        activateBtn.setOnClickListener(this)
        resendCode.setOnClickListener(this)

        return view
    }

    override fun onStart() {
        super.onStart()
        isStarted = true
    }

    override fun onStop() {
        super.onStop()
        isStarted = false
    }

    private fun submitEnteredCode() {
        // Because the stored key takes precedence, edits in the field are ignored until
        // onAddNewCode clears activationKey.
        if (activationKey != null) {
            activateCode(activationKey!!)

        } else {
            val code = keyInput?.text
            if (code != null) {
                // An empty field only shows an inline error and sends no request.
                if (TextUtils.isEmpty(code)) {
                    keyInput?.error = "This field should not be empty"
                } else {
                    activateCode(code.toString())
                }
            }
        }
    }

    private fun goToSignup() {
        val player = ChessAppUtils.loadPlayer(
            requireContext()
        )
        SignupActivity.launch(activity, player, null)
    }

    private fun showResendCodeDialog() {
        val tx = requireActivity().supportFragmentManager.beginTransaction()
        ResendCodeDialog().show(childFragmentManager, "dialog")
    }

    private fun showInvalidKey(error: String) {
        // Repository callbacks can arrive off the main thread, so view changes are moved onto
        // Dispatchers.Main.
        CoroutineScope(Dispatchers.Main).launch {
            progressBar?.visibility = View.GONE
            keyInput?.error = error
        }
    }

     /**
      * Sends the key for validation; the anonymous callback handles both the validation reply and
      * the later membership confirmation.
      */
     fun activateCode(code: String) {
         ChessAppUtils.sendBleMessage(" activate the code  =$code")
        progressBar?.visibility = View.VISIBLE
        val repo = MemberShipDetailRepo(object : MemberShipDetailRepo.PlusKeyCallback {
            override fun onResponse(response: String?) {
                if (response != null) {
                    val jsonResponse = JsonParser.parseString(response)
                    ChessAppUtils.sendBleMessage(" activation responce = $response")
                    val obj: JsonObject = jsonResponse.asJsonObject
                    // A reply without "status" does nothing, so the progress bar stays visible and
                    // no error is shown.
                    if (obj.has("status")) {
                        if (obj.get("status").asBoolean) {
                            //show congratulation dialog
                            val planName =
                                if (obj.has("plan_name")) obj.get("plan_name").asString else ""
                            val planSku =
                                if (obj.has("plan_sku")) obj.get("plan_sku").asString else ""
                            val duration =
                                if (obj.has("duration")) obj.get("duration").asString else ""
                            val startDate =
                                if (obj.has("start_date")) obj.get("start_date").asString else ""
                            val expiryDate =
                                if (obj.has("expiry_date")) obj.get("expiry_date").asString else ""

                            logNewAnalytics("success")
                            // First update membership via API
                            if (player != null) {
                                // Passes this same callback object, so the second repository's
                                // onMembershipActivated lands in the override below.
                                val memberRepo = MemberShipDetailRepo(this)
                                memberRepo.setMembershipData(
                                    player?.playerId!!, planName, planSku, duration, startDate, expiryDate, "Android", code
                                )
                            } else {
                                Toast.makeText(requireContext(), R.string.common_error_msg, Toast.LENGTH_LONG).show()
                            }

                        } else {
                            logNewAnalytics("fail")
                            if (obj.has("message")) {
                                val error = obj.get("message").asString
                                showInvalidKey(error)
                            } else {
                                showInvalidKey(getString(R.string.error))
                            }
                        }
                    }
                } else showInvalidKey("Invalid key")
            }

            override fun onMembershipActivated() {
                // Runs on the IO dispatcher; the config task reports back to this fragment through
                // UserConfigListener.
                CoroutineScope(Dispatchers.IO).launch {
                    if (isStarted == true) {
                        UserConfigTask(
                            requireContext(),
                            requireActivity(),
                            player,
                            null,
                            null,
                            null,
                            this@MembershipKeyActivationScreen
                        ).execute()
                    }
                }
            }
        }
        )
        // The request goes out only when both playerId and email are known; otherwise nothing is
        // sent.
        if (player?.playerId != null && player?.email != null) {
            progressBar?.visibility = View.VISIBLE
            repo.activatePlusKey(player?.playerId!!, code, player?.email!!, requireContext())
        }
    }

    /**
     * Asks the server, by the player's email, for a key already issued; if one comes back, it is
     * stored and offered through KeyActivationDialog, whose choices return through onUseSameCode
     * or onAddNewCode.
     */
    fun checkForActivationCode() {
        val repo = MemberShipDetailRepo(object : MemberShipDetailRepo.PlusKeyCallback {
            override fun onResponse(response: String?) {
                if (response != null) {
                    val jsonResponse = JsonParser.parseString(response)
                    val obj: JsonObject = jsonResponse.asJsonObject
                    CoroutineScope(Dispatchers.Main).launch {
                        // Responses that arrive after onStop are dropped entirely, including
                        // hiding the progress bar.
                        if (isStarted == true) {
                            if (obj.has("activation_key")) {
                                activationKey = obj.get("activation_key").asString
                                keyInput?.setText(activationKey)
                                val dialog = activationKey?.let {
                                    KeyActivationDialog.newInstance(it, player!!.email)
                                }
                                dialog?.show(childFragmentManager, "dialog")
                            }
                            progressBar?.visibility = View.GONE
                        }
                    }
                }
            }

            override fun onMembershipActivated() {
                // empty function
            }

        })
        // Without a loaded player or email no lookup is made, and the progress bar shown in
        // onCreateView stays up.
        if (player != null && player?.email != null) {
            repo.sendForgotCode(player!!.email)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(key: String?, shouldSkip: Boolean): MembershipKeyActivationScreen {
            val fragment = MembershipKeyActivationScreen()
            val bundle = Bundle()
            bundle.putString("key", key)
            bundle.putBoolean("shouldskip", shouldSkip)
            fragment.arguments = bundle
            return fragment
        }
    }

    fun addFormattingWatcher() {
        // Inserts a dash after each block of four characters as the user types.
        keyInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val input = s.toString().trim()
                val currentLength = input.length

                // Only add dash when adding characters (not deleting)
                if (previousLength < currentLength) {
                    // The trimmed lengths 4, 9 and 14 correspond to "ABCD", "ABCD-EFGH" and
                    // "ABCD-EFGH-IJKL", so a full key reads as four blocks of four separated by
                    // three dashes. The setText call fires this watcher again, but the nested call
                    // sees a length not listed here. When deleting, the check above fails, so
                    // removing a dash does not re-add it.
                    when (currentLength) {
                        4 -> {
                            val newText = "$input-"
                            keyInput?.setText(newText)
                            keyInput?.setSelection(newText.length) // Move cursor to end
                        }

                        9 -> {
                            val newText = "$input-"
                            keyInput?.setText(newText)
                            keyInput?.setSelection(newText.length) // Move cursor to end
                        }

                        14 -> {
                            val newText = "$input-"
                            keyInput?.setText(newText)
                            keyInput?.setSelection(newText.length) // Move cursor to end
                        }
                    }
                }
                // After a dash is inserted, this outer assignment runs last and records the
                // pre-dash length, for example 4 rather than 5.
                previousLength = currentLength
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun onCancelled() {
    }

    /**
     * The user chose the key found by the server, so it is submitted straight away without
     * pressing activate.
     */
    override fun onUseSameCode(activationCode: String) {
        //auto submit the code
        ChessAppUtils.sendBleMessage("on activation code received =$activationCode")
        progressBar?.visibility = View.GONE
        activationKey = activationCode
        activateCode(activationKey!!)
    }

    /**
     * Clearing activationKey makes submitEnteredCode read the text field again.
     */
    override fun onAddNewCode() {
        progressBar?.visibility = View.GONE
        keyInput?.setText("")
        activationKey = null
    }

    override fun goForRegistration() {}

    override fun onMemberActivationDone(
        membershipJson: JSONObject?,
        statTextJson: JSONObject?,
        planName: String,
    ) {
        // Both membershipJson and player are asserted non-null here.
        val manager = PlusFeatureManager.getInstance()
        manager.setUpMembership(membershipJson!!, player!!.playerId, requireActivity())
        manager.saveStatTextData(statTextJson, requireActivity())

        progressBar?.visibility = View.GONE
        // The plan name is put into the congratulations page address as the user_type query value.
        val url = String.format("https://pages.example/plus/congrats?user_type=%s", planName)
        val fragment = EventWebViewFragment.newInstance(url, resendVisible)
        // Replaces the whole content_main container, so this screen is removed once activation
        // completes.
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.content_main, fragment)
            .commit()
    }

    override fun showFwUpdateDialog(firmwareVersion: String?, hardwareVer: String?) {
        //empty function
    }

    override fun onConfigSuccess(firmwareInfo: FirmwareInfo?) {
        //empty function
    }

    /**
     * Records a plus_activation event whose server_response is "success" or "fail", as passed by
     * activateCode.
     */
    fun logNewAnalytics(serverResponse: String) {
        val params = Bundle().apply {
            putString(
                "server_response", serverResponse
            )
        }
        AnalyticsEvents.helper.logEvent("plus_activation", params, requireContext())
    }

    /**
     * All clickable views share this handler and are told apart by view id.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.activatebtn -> {
                submitEnteredCode()
            }

            R.id.resendcode -> {
                showResendCodeDialog()
            }

            R.id.backbtn -> {
                // Back is routed through the activity's back handling.
                requireActivity().onBackPressed()
            }

            R.id.skipbtn -> {
                // Skip opens signup using a freshly loaded player instead of the cached field.
                goToSignup()
            }
        }
    }

}
