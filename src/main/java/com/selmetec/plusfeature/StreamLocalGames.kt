package com.selmetec.plusfeature

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a missing key stays null; currentAttempts alone is var,
 * changeable after parsing.
 */
data class StreamLocalGames(
    @SerializedName("max_count")
    val maxCount: Int? = null,
    @SerializedName("free_count")
    val freeCount: Int? = null,
    @SerializedName("max_attempts")
    val maxAttempts: Int? = null,
    @SerializedName("current_attempts")
    var currentAttempts: Int? = null,
    @SerializedName("is_locked")
    val isLocked: Boolean? = null,
    @SerializedName("is_legacy_user")
    val isLegacyUser: Boolean? = null
)
