/*
 * Holds one move and its clock value as strings for Firebase Realtime Database mapping, and toMap
 * returns those two fields under matching keys.
 */
package com.selmetec.live

import androidx.annotation.Keep

import com.google.firebase.database.Exclude
import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
@Keep
data class EventMove(
    var move: String = "",
    var clock: String = ""
) {
    @Exclude
    fun toMap(): Map<String, Any> {
        return mapOf(
            "move" to move,
            "clock" to clock
        )
    }
}
