package com.selmetec.plusfeature

import com.google.gson.annotations.SerializedName

/**
 * Missing JSON keys yield null rather than zero or false; only currentAttempts is mutable once
 * parsed.
 */
data class TextualAnalysis(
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
