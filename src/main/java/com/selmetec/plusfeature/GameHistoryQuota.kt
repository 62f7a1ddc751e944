/*
 * Models a game-history quota that Gson deserializes through the @SerializedName keys, with every
 * property nullable and defaulting to null.
 */
package com.selmetec.plusfeature

import com.google.gson.annotations.SerializedName

/**
 * Four properties implement Quota, and currentAttempts alone is a var, so it can be updated
 * without copy().
 */
data class GameHistoryQuota(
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
