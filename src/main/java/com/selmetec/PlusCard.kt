/*
 * Drives a membership promotion panel inside an existing view hierarchy. The panel has an attempt
 * card with a count, title and subtitle, a bottom membership card, and an explore button. The
 * constructor looks up each child view from rootView and hides the bottom card, so the attempt
 * card is the one that shows first. Callers push text and a visibility decision through
 * updateCard, which can switch to the bottom card through showBottomCard. The explore button logs
 * an event tagged with eventName and opens a web page for the stored player inside the activity's
 * content container.
 */
package com.selmetec

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorvinex.chessapp.util.ChessAppUtils
import com.selmetec.chess.R
import com.selmetec.event.ChatWebViewFragment
import com.selmetec.plusfeature.PlusFeatureManager

class PlusCard(
    private val rootView: View?,
    private val activity: AppCompatActivity,
    private val eventName: String
) {
    private var membershipAttemptCard: LinearLayout? = null
    private var attemptCountText: TextView? = null
    private var messageTitle: TextView? = null
    private var subtitleText: TextView? = null
    private var bottomMembershipCard: LinearLayout? = null
    private var bottomSubText: TextView? = null
    private var membershipTitle: TextView? = null
    private var membershipSubtitle: TextView? = null
    private var exploreButton: Button? = null

    /**
     * If rootView is null, every field stays null, and each later view access becomes a no-op
     * because it goes through a safe call.
     */
    init {
        attemptCountText = rootView?.findViewById(R.id.atteptcount)
        messageTitle = rootView?.findViewById(R.id.messagetitle)
        subtitleText = rootView?.findViewById(R.id.subtitle)
        membershipAttemptCard = rootView?.findViewById(R.id.membershipattemptcard)
        bottomMembershipCard = rootView?.findViewById(R.id.bottommembershipcard)
        bottomSubText = rootView?.findViewById(R.id.bottomsubtext)
        membershipTitle = rootView?.findViewById(R.id.membershiptitle)
        membershipSubtitle = rootView?.findViewById(R.id.membershipsubtitle)
        exploreButton = rootView?.findViewById(R.id.explore)

        bottomMembershipCard?.visibility = View.GONE

        exploreButton?.setOnClickListener { openPlusPage(it) }
    }

    /**
     * Only visibility changes here; the card texts stay whatever updateCard last set.
     */
    fun showBottomCard() {
        bottomMembershipCard?.visibility = View.VISIBLE
        membershipAttemptCard?.visibility = View.GONE
    }

    fun updateCard(
        title: String?,
        subtitle: String?,
        attemptCount: Int?,
        membershipTitle: String?,
        membershipSubtitle: String?,
        exploreLabel: String?,
        bottomSubText: String?,
        hide: Boolean?
    ) {
        // A true hide overrides every other argument except exploreLabel, which is still applied
        // at the end; null or false takes the show path.
        if (hide == true) {
            bottomMembershipCard?.visibility = View.GONE
            membershipAttemptCard?.visibility = View.GONE
        } else {
            // A null value leaves the bottom sub-text's previous text and visibility unchanged,
            // whereas title and subtitle are hidden when they are null or empty.
            if (bottomSubText != null) {
                this.bottomSubText?.visibility = View.VISIBLE
                this.bottomSubText?.text = bottomSubText
            }

            membershipAttemptCard?.visibility = View.VISIBLE

            if (subtitle != null && !TextUtils.isEmpty(subtitle)) {
                subtitleText?.text = subtitle
                subtitleText?.visibility = View.VISIBLE
            } else {
                subtitleText?.visibility = View.GONE
            }

            if (title != null && !TextUtils.isEmpty(title)) {
                messageTitle?.text = title
                messageTitle?.visibility = View.VISIBLE
            } else {
                messageTitle?.visibility = View.GONE
            }

            if (membershipTitle != null) {
                this.membershipTitle?.text = membershipTitle
            }

            if (membershipSubtitle != null) {
                this.membershipSubtitle?.text = membershipSubtitle
            }

            attemptCountText?.text = attemptCount.toString()

            // Switches to the bottom card only when both membership texts are given and no
            // attempts remain. For example, both texts with attemptCount 0 or null hide the
            // attempt card that was just shown, while attemptCount 2 keeps it.
            if (
                membershipTitle != null &&
                membershipSubtitle != null &&
                (attemptCount == null || attemptCount <= 0)
            ) {
                showBottomCard()
            }
        }

        if (exploreLabel != null) {
            exploreButton?.text = exploreLabel
        }
    }

    private fun openPlusPage(view: View) {
        val featureManager = PlusFeatureManager.getInstance()
        val player = ChessAppUtils.loadPlayer(activity)
        val membershipTier = featureManager.getMembershipTier()

        // Email and user name are percent-encoded with Uri.encode, while the player id and tier go
        // into the query as formatted.
        val url = String.format(
            "https://plus-pages.example/plus?player_id=%s&email=%s&user_type=%s&name=%s",
            player?.playerId,
            Uri.encode(player?.email),
            membershipTier,
            Uri.encode(player?.userName)
        )

        val params = HashMap<String, Any>()
        params["action"] = eventName

        ChessAppUtils.logEventWithParams(activity, "pluscard_explore", params)

        val fragment = ChatWebViewFragment.newInstance(url, false)

        // Replacing content_main and adding the transaction to the back stack lets the back button
        // return to the screen that held this card.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.content_main, fragment)
            .addToBackStack(null)
            .commit()
    }
}
