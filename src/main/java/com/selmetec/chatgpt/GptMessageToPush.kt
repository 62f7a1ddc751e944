/*
 * Firebase Realtime Database model of one chat message; the default values give deserialization
 * its no-argument constructor, and toMap, which is excluded from mapping, lists the same four
 * fields for writes.
 */
package com.selmetec.chatgpt

import androidx.annotation.Keep
import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
@Keep
data class GptMessageToPush(
    var message: String="",
    var type: Int=0,
    var quetion: String="",
    var likedislike:Int=0
)
{
    @com.google.firebase.database.Exclude
    fun toMap(): Map<String, Any> {
        return mapOf(
            "message" to message,
            "type" to type,
            "quetion" to quetion,
            "likedislike" to likedislike
        )
    }
}
