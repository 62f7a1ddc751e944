/*
 * Every request goes through post, which sends form parameters to a path on the server base URL
 * from a new IO-dispatcher coroutine. It then hands the body, or null, to a lambda. The public
 * methods differ only in path, parameters and which PlusKeyCallback method that lambda calls, so
 * callbacks run on a background thread, not the main thread.
 */
package com.selmetec.plusfeature

import android.content.Context
import android.util.Log
import com.dorvinex.chessapp.helper.NetworkHelper
import com.dorvinex.common.HttpUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Plus membership calls on the backend: key activation, saving the activated plan, and looking up
 * the key sent to an email. Each answer (null when the call fails) goes to the callback.
 */
class MemberShipDetailRepo(private val callback: PlusKeyCallback) {

    /**
     * Only onMembershipActivated must be implemented; the two response methods default to doing
     * nothing.
     */
    interface PlusKeyCallback {
        fun onResponse(response: String?) {}
        fun onWebResponce(response: String?) {}
        fun onMembershipActivated()
    }

    fun activatePlusKey(playerId: String, code: String, email: String, context: Context) {
        // The app's package name is sent along with the player id, key and email.
        post("/api/activateplus", hashMapOf("player_id" to playerId, "code" to code, "email" to email,
            "package" to context.packageName)) { callback.onResponse(it) }
    }

    fun setMembershipData(playerId: String, planName: String, planSku: String, duration: String,
                          startDate: String, expiryDate: String, platform: String, code: String) {
        // A null response skips the callback, so the caller hears of success only and a failure is
        // silent.
        post("/api/setmembership", hashMapOf("player_id" to playerId, "plan_name" to planName, "plan_sku" to planSku,
            "duration" to duration, "start_date" to startDate, "expiry_date" to expiryDate,
            "platform" to platform, "code" to code)) { if (it != null) callback.onMembershipActivated() }
    }

    fun sendForgotCode(email: String) {
        post("/api/forgotcode", hashMapOf("email" to email)) { callback.onResponse(it) }
    }

    fun sendForgotCode(email: String, accountEmail: String) {
        // Uses the same path as the one-argument overload, but adds account_email and sends the
        // answer to onWebResponce instead.
        post("/api/forgotcode", hashMapOf("email" to email, "account_email" to accountEmail)) { callback.onWebResponce(it) }
    }

    private fun post(path: String, params: HashMap<String, String>, answer: (String?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val response = try {
                HttpUtils.postText(NetworkHelper.getServerBaseUrl() + path, HttpUtils.buildQuery(params))
            } catch (e: Exception) {
                Log.d("MemberShipDetailRepo", "$path failed: $e")
                null
            }
            answer(response)
        }
    }
}
