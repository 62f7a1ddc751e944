/*
 * Shows a screen where the user types an email and asks the server, through
 * MemberShipDetailRepo.sendForgotCode, for a membership activation code. onCreateView binds the
 * nullable view fields, makes this fragment the click listener for back, verify and help, and
 * loads the stored player. A verify click runs checkForActivationCode, which checks the input,
 * shows the progress bar and sends the typed email together with the stored player's email. The
 * repo callback parses the JSON reply and moves to the main dispatcher. There it opens the key
 * activation screen, shows a toast and goes home, or puts an error on the email field.
 */
package com.selmetec.plusfeature

import android.os.Bundle
import android.text.TextUtils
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
import com.google.gson.JsonParser
import com.dorvinex.chessapp.handler.KeyBoardViewHandler
import com.dorvinex.chessapp.util.ChessAppUtils
import com.dorvinex.chessmoves.model.Player
import com.selmetec.chess.R
import com.selmetec.home.HomeFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EmailActivationFragment : Fragment(), View.OnClickListener, KeyBoardViewHandler.KeyboardListener {
    private var player: Player? = null

    private var emailInput: EditText? = null

    private var verifyButton: Button? = null
    private var helpLink: TextView? = null

    private var progressBar: ProgressBar? = null

    /**
     * Picks the action by the clicked view's id; ids other than these three are ignored.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.verify) {
            checkForActivationCode()
        } else if (id == R.id.backbtn) {
            requireActivity().onBackPressed()
        } else if (id == R.id.needmorehelp) {
            showHelpDialog()
        }
    }

    override fun onKeyboardVisibilityChanged(isVisible: Boolean) {
    }

    private fun showHelpDialog() {
        // Uses the child fragment manager, so the sheet belongs to this fragment, with the tag
        // "dialog".
        NeedHelpBottomSheet().show(childFragmentManager, "dialog")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val itemView = inflater.inflate(R.layout.layout_email_activation_screen, container, false)
        emailInput = itemView.findViewById(R.id.emailtext)
        verifyButton = itemView.findViewById(R.id.verify)
        helpLink = itemView.findViewById(R.id.needmorehelp)
        progressBar = itemView.findViewById(R.id.progressbar)
        // The bar starts hidden and is shown only while a request is in flight.
        progressBar?.visibility = View.GONE
        val back = itemView.findViewById<ImageView>(R.id.backbtn)

        back.setOnClickListener(this)
        verifyButton?.setOnClickListener(this)
        helpLink?.setOnClickListener(this)

        // Loaded once each time the view is created; its email is the second argument of the
        // request.
        player = ChessAppUtils.loadPlayer(requireContext())

        return itemView
    }

    fun checkForActivationCode() {
        // TextUtils.isEmpty is true for null or zero-length text, so a whitespace-only entry
        // passes and is sent.
        if (TextUtils.isEmpty(emailInput?.text)) {
            emailInput?.error = "This field should not be empty"
        } else {
            progressBar?.visibility = View.VISIBLE
            val email: String = emailInput?.text.toString()
            val memberShipDetailRepo = MemberShipDetailRepo(object : MemberShipDetailRepo.PlusKeyCallback {
                override fun onWebResponce(response: String?) {
                    if (response != null) {
                        // Gson throws here if the body is not a JSON object.
                        val obj = JsonParser.parseString(response).asJsonObject
                        // The repo may call back off the main thread, so all view and fragment
                        // work is posted to Dispatchers.Main.
                        CoroutineScope(Dispatchers.Main).launch {
                            // A present "activation_key" wins over "status". For example,
                            // {"status":true,"message":"Sent"} shows "Sent" and goes home, while
                            // {"status":false} shows "This email not valid".
                            if (obj.has("activation_key")) {
                                requireActivity().supportFragmentManager.beginTransaction()
                                    .replace(
                                        R.id.content_main,
                                        MembershipKeyActivationScreen.newInstance(
                                            obj.get("activation_key").asString,
                                            false
                                        )
                                    ).commit()
                            } else {
                                if (obj.get("status").asBoolean) {

                                    Toast.makeText(
                                        requireContext(),
                                        obj.get("message").asString,
                                        Toast.LENGTH_LONG
                                    ).show()
                                    navigateHome()

                                } else {
                                    if (obj.has("message")) {

                                        emailInput?.error = obj.get("message").asString

                                    } else {
                                        emailInput?.error = "This email not valid"

                                    }
                                }
                            }
                        }
                        // Hides the bar whatever branch was taken, but only when a non-null
                        // response arrived.
                        CoroutineScope(Dispatchers.Main).launch {
                            progressBar?.visibility = View.GONE
                        }
                    }
                }

                override fun onMembershipActivated() {
                }

            })
            // Without a stored player no request is sent.
            if (player != null) {
                memberShipDetailRepo.sendForgotCode(
                    email, player?.email!!
                )
            }
        }
    }

    /**
     * Pops once for each back stack entry counted now. With 3 entries, 3 pops are queued. It then
     * replaces the content with HomeFragment tagged "HomeScreen". commitAllowingStateLoss lets the
     * commit go ahead even after the activity state is saved.
     */
    fun navigateHome() {
        val supportFragmentManager = requireActivity().supportFragmentManager

        val entryCount = supportFragmentManager.backStackEntryCount
        for (i in 0 until entryCount) {
            supportFragmentManager.popBackStack()
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_main, HomeFragment.newInstance(false, null), "HomeScreen")
            .commitAllowingStateLoss()
    }

    companion object
}
