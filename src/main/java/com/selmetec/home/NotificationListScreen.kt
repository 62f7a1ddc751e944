/*
 * Shows the player's notifications in a list fetched from the game server and handles taps on
 * rows. onCreateView binds the views, loads the player and calls ChessAppUtils.sendAuthRequest,
 * whose callback starts fetchNotificationList. That method queries GameServerApi on the IO
 * dispatcher, then switches to Main to hide the progress bar and show either the list or the "not
 * found" view. The fragment is also the adapter's WifiCredentialsListener, so row taps return to
 * onCredentialsEntered, which logs the tap and opens the link. The companion holds key strings,
 * one of which NotificationDialog uses, and the shared analytics helper.
 */
package com.selmetec.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvinex.chessapp.util.ChessAppUtils
import com.dorvinex.chessmoves.model.Player
import com.selmetec.chess.R
import com.selmetec.util.GameServerApi
import com.selmetec.wifisetup.WifiCredentialsListener
import com.quatelio.selmetec.model.AuthRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationListScreen : Fragment(), WifiCredentialsListener {

    /**
     * These are assigned in onCreateView and stay null before then, so the safe calls in the
     * coroutine skip any view that is not yet bound.
     */
    private var recyclerView: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var listNotFoundView: LinearLayout? = null
    private var backButton: ImageView? = null

    fun fetchNotificationList(player: Player, authrequest: AuthRequest) {
        // The network call runs off the main thread, and the results come back through
        // withContext(Main) because views may only be touched there.
        CoroutineScope(Dispatchers.IO).launch {
            val response = GameServerApi.fetchNotifications(player.playerId, authrequest)
            println("notification list = $response")
            withContext(Dispatchers.Main) {
                progressBar?.visibility = View.GONE
                // Any code other than 200, such as 404 or 500, is handled the same way: the "not
                // found" view shows and the list hides.
                if (response.code != 200) {
                    listNotFoundView?.visibility = View.VISIBLE
                    recyclerView?.visibility = View.GONE
                    return@withContext
                }
                // Without a context the fragment is detached, so nothing further is shown.
                context?.let {
                    // A null or empty list is handled like a failed request.
                    if (response.notificationList.isNullOrEmpty()) {
                        listNotFoundView?.visibility = View.VISIBLE
                        recyclerView?.visibility = View.GONE
                        return@withContext
                    }
                    context?.let {
                        // The empty check above smart-casts notificationList to non-null.
                        // requireContext follows a non-null context check on the same thread.
                        val adapter = NotificationAdapter(response.notificationList, this@NotificationListScreen, requireContext())
                        recyclerView?.adapter = adapter
                    }
                }
            }
        }
    }

    companion object {
        private val inAppNotificationKey = "showInAppNotification"
        private val homeBannerKey = "showHomeBanner"
        @JvmField
        public var countdownTimeKey: String = "countdown_time"
        private val shownNotifIdKey = "shownnotifid"
        @JvmField
        public var titleKey: String = "title"
        @JvmField
        public var imgLinkKey: String = "img_link"
        @JvmField
        public var actionTitleKey: String = "action_title"
        @JvmField
        public var webLinkKey: String = "web_link"
        @JvmField
        public var notifIconKey: String = "notif_icon"
        @JvmField
        public var notiIdKey: String = "noti_id"
        @JvmField
        public var descriptionKey: String = "description"
        @JvmField
        public var showCountdownKey: String = "showCountdown"
        @JvmField
        public var showActionButtonKey: String = "showActionButton"
        @JvmField
        public var configDataKey: String = "configdata"
        @JvmField
        public var bannerShownKey: String = "bannershown"

        fun getHomeBannerKey(): String {
            return homeBannerKey
        }

        fun getInAppNotificationKey(): String {
            return inAppNotificationKey
        }

        /**
         * The private key is exposed through this getter so NotificationDialog can write the last
         * shown id under the same name.
         */
        fun getShownNotifIdKey(): String {
            return shownNotifIdKey
        }

        // Logs an analytics event for an action taken on a notification
        @JvmStatic
        fun trackNotification(
            msgid: String, action: String, eventFrom: String, context: Context
        ) {
            ChessAppUtils.sendBleMessage("notification tracked id = $msgid")
            // The map carries three parameters (action, message_id, screenname) under the event
            // name "notification". The dialog passes "dialog" as the screen name and this screen
            // passes "notificationscreen".
            val bundle = HashMap<String, Any>()
            bundle.put("action", action)
            bundle.put("message_id", msgid)
            bundle.put("screenname", eventFrom)
            ChessAppUtils.logEventWithParams(context, "notification", bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ChessAppUtils.launchActivity(activity, "notificationscreen", NotificationListScreen::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_notification_list, container, false)
        recyclerView = view.findViewById(R.id.recyclerview)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        progressBar = view.findViewById(R.id.progressBar)
        listNotFoundView = view.findViewById(R.id.listnotfound)
        backButton = view.findViewById(R.id.back)
        listNotFoundView?.visibility = View.GONE
        // Although the listener checks the view id, it is attached only to the back view, so every
        // tap goes to the activity's onBackPressed.
        backButton?.setOnClickListener {
            when (it?.id) {
                R.id.back -> activity?.onBackPressed()
            }
        }
        // The fetch starts only when a context exists. Inside the callback, player!! and the
        // request it!! throw if either one is null.
        val player = ChessAppUtils.loadPlayer(context)
        context?.let {
            ChessAppUtils.sendAuthRequest {
                fetchNotificationList(player!!, it!!)
            }
        }


        return view
    }

    override fun onCredentialsEntered(link: String?, notiId: String?, position: Int) {
        // Tracking needs both a notiId and a context, but the link opens in either case.
        notiId?.let {
            context?.let {
                trackNotification(notiId, "pos_click", "notificationscreen", it)
            }
        }
        ChessAppUtils.openCustomTab(activity, link)
    }
}
