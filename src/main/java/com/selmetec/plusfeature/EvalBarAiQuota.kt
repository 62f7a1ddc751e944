package com.selmetec.plusfeature

import com.google.gson.annotations.SerializedName

/**
 * Every field but currentAttempts is read-only, so other changes need copy(). Missing JSON keys
 * deserialize to null.
 */
data class EvalBarAiQuota(
    @SerializedName("max_count")
    val maxCount: Int? = null,

    @SerializedName("free_count")
    val freeCount: Int? = null,

    @SerializedName("max_attempts")
    override val maxAttempts: Int? = null,

    @SerializedName("current_attempts")
    override var currentAttempts: Int? = null,

    @SerializedName("is_locked")
    override val isLocked: Boolean? = null,

    @SerializedName("is_legacy_user")
    override val isLegacyUser: Boolean? = null,
) : Quota
