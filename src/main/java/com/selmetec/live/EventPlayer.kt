/*
 * Holds a player's fed, name and rating as strings for Firebase mapping; the rating defaults to
 * "0", and toMap returns all three under matching keys.
 */
package com.selmetec.live

import androidx.annotation.Keep

import com.google.firebase.database.Exclude
import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
@Keep
data class EventPlayer(
    var fed: String = "",
    var name: String = "",
    var rating: String = "0"
) {
    @Exclude
    fun toMap(): Map<String, Any> {
        return mapOf(
            "fed" to fed,
            "name" to name,
            "rating" to rating
        )
    }
}
