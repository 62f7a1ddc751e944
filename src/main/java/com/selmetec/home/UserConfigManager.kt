/*
 * Gets a per-user configuration JSON from the server, keeps the raw text in memory, and passes its
 * home banner and in-app notification objects to a ConfigListener unless a stored id shows they
 * were already shown. The first successful fetchUserConfig on the shared instance sends a Volley
 * GET, and later calls reuse cachedConfig without going to the network. processConfig also saves
 * the raw text to the "myPref" shared preferences, and getCommonBanner later reads an ad banner
 * from there. All JSON and preference keys come from NotificationListScreen.
 */
package com.selmetec.home

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.dorvinex.chessapp.helper.NetworkHelper
import com.dorvinex.chessmoves.model.Player
import org.json.JSONException
import org.json.JSONObject

class UserConfigManager {
    /**
     * Holds the last response that parsed as JSON. It stays null after a network error or an
     * unparsable body, so the next fetch asks the server again.
     */
    private var cachedConfig: String? = null

    interface ConfigListener {
        fun onInAppNotification(notification: JSONObject)
        fun onHomeBanner(banner: JSONObject)
    }

    fun fetchUserConfig(
        fwVer: String,
        hwVer: String,
        macid: String,
        player: Player,
        requestQueue: RequestQueue,
        listener: ConfigListener,
        context: Context
    ) {
        if (cachedConfig == null) {
            // The query carries firmware and hardware versions, mac id, player id and country.
            val url = "${NetworkHelper.getServerBaseUrl()}/api/getuserconfig?fw_ver=$fwVer&hw_ver=$hwVer&macid=$macid&player_id=${player.playerId}&country=${player.country}"
            val request = StringRequest(
                com.android.volley.Request.Method.GET,
                url,
                { it?.let { onConfigReceived(listener, context, it) } },
                { onConfigError(it) }
            )
            requestQueue.add(request)
        } else {
            cachedConfig?.let { processConfig(JSONObject(it), it, listener, context) }
        }
    }

    /**
     * Only text that parses as a JSON object is cached. On a JSONException the error is printed
     * and nothing is cached or delivered.
     */
    private fun onConfigReceived(listener: ConfigListener, context: Context, msg: String) {
        val jobj = try {
            JSONObject(msg)
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        cachedConfig = msg
        processConfig(jobj, msg, listener, context)
    }

    /**
     * A failed request leaves cachedConfig null, so no listener call happens and the next
     * fetchUserConfig goes back to the network.
     */
    private fun onConfigError(it: VolleyError?) {
        // Errors are ignored
    }

    /**
     * Each item is delivered only when its enable flag is true and the stored shown id is absent
     * or different from the item's id. For example, stored "7" with banner id "8" is delivered,
     * while "7" and "7" is skipped. Cached calls run this too, so a banner can be delivered again
     * until its id is stored.
     */
    private fun processConfig(jobj: JSONObject, config: String, listener: ConfigListener, context: Context) {
        try {
            val preferences = context.getSharedPreferences("myPref", Context.MODE_PRIVATE)

            // Handle home banner notifications
            if (jobj.has("homeBanner")) {
                val homeBanner = jobj.getJSONObject("homeBanner")
                val shownBannerId = preferences.getString(NotificationListScreen.bannerShownKey, null)

                // getBoolean throws if the flag key is missing. The catch below then ends
                // processing, which skips the in-app notification check and the preference save.
                if (jobj.getBoolean(NotificationListScreen.getHomeBannerKey())) {
                    if (shownBannerId != null) {
                        if (shownBannerId != NotificationListScreen.notiIdKey?.let { homeBanner.getString(it) }) {
                            listener.onHomeBanner(homeBanner)
                        }
                    } else if (shownBannerId == null) {
                        listener.onHomeBanner(homeBanner)
                    }
                }
            }

            // Handle in-app notifications
            if (jobj.has("inAppNotification")) {
                val inAppNotifiAvailable = jobj.getJSONObject("inAppNotification")
                if (jobj.getBoolean(NotificationListScreen.getInAppNotificationKey())) {
                    val shownNotifId = preferences.getString(NotificationListScreen.getShownNotifIdKey(), null)
                    val notifId = inAppNotifiAvailable.getString(NotificationListScreen.notiIdKey)

                    // Together with the next branch, this delivers the notification unless the
                    // stored id equals the current one.
                    if (shownNotifId != null && shownNotifId != notifId) {
                        listener.onInAppNotification(inAppNotifiAvailable)
                    } else if (shownNotifId == null) {
                        listener.onInAppNotification(inAppNotifiAvailable)
                    }
                }
            }

            // Save config to preferences
            val editor = preferences.edit()
            // Reached only if nothing above threw. Runs on cached calls as well, so
            // getCommonBanner reads the config last processed.
            editor.putString(NotificationListScreen.configDataKey, config)
            editor.apply()

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    companion object {
        @Volatile
        private lateinit var sInstance: UserConfigManager

        @JvmStatic
        val instance: UserConfigManager
            get() {
                // Locks on the companion so that concurrent first calls create only one instance.
                synchronized(this) {
                    if (!::sInstance.isInitialized) {
                        sInstance = UserConfigManager()
                    }
                    return sInstance
                }
            }

        /**
         * Writes into the same "myPref" file the config uses; a null item removes the key.
         */
        @JvmStatic
        fun storePreference(item: String?, key: String?, context: Context) {
            val preferences = context.getSharedPreferences("myPref", Context.MODE_PRIVATE)
            val editor = preferences?.edit()
            editor?.putString(key, item)
            editor?.apply()
        }

        /**
         * Reads the config saved by processConfig and returns null when none is stored or it has
         * no commonAdBanner. Unparsable text or a missing banner field makes the JSON calls throw
         * JSONException, which is not caught here.
         */
        @JvmStatic
        fun getCommonBanner(context: Context): CommonBanner? {
            val preferences = context.getSharedPreferences("myPref", Context.MODE_PRIVATE)
            val config = preferences.getString(NotificationListScreen.configDataKey, null) ?: return null

            val jobj = JSONObject(config)
            if (jobj.has("commonAdBanner")) {
                val commonAd = jobj.getJSONObject("commonAdBanner")
                val title = commonAd.getString(NotificationListScreen.titleKey)
                val actionTitle = commonAd.getString(NotificationListScreen.actionTitleKey)
                val notifIcon = commonAd.getString(NotificationListScreen.notifIconKey)
                val webLink = commonAd.getString(NotificationListScreen.webLinkKey)
                val notiId = commonAd.getString(NotificationListScreen.notiIdKey)
                val desc = commonAd.getString(NotificationListScreen.descriptionKey)
                // Arguments follow the constructor order, which puts webLink before notifIcon.
                return CommonBanner(title, actionTitle, webLink, notifIcon, notiId, desc)
            }
            return null
        }
    }

    /**
     * Flat holder for the common ad banner fields read by getCommonBanner.
     */
    data class CommonBanner(
        var title: String?,
        var actionTitle: String?,
        var webLink: String?,
        var notifIcon: String?,
        var notiId: String?,
        var description: String?
    )
}
