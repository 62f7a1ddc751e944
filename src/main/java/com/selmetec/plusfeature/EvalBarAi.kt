package com.selmetec.plusfeature

import com.google.gson.annotations.SerializedName

/**
 * Every field is read-only, currentAttempts included, so new counts need copy(). Missing JSON keys
 * deserialize to null.
 */
data class EvalBarAi(
    @SerializedName("max_count")
    val maxCount: Int? = null,

    @SerializedName("free_count")
    val freeCount: Int? = null,

    @SerializedName("max_attempts")
    val maxAttempts: Int? = null,

    @SerializedName("current_attempts")
    val currentAttempts: Int? = null,

    @SerializedName("is_locked")
    val isLocked: Boolean? = null,

    @SerializedName("is_legacy_user")
    val isLegacyUser: Boolean? = null,
)
