/*
 * Gson fills these stream limits from snake_case JSON keys; a key missing from the JSON leaves its
 * field at the null default.
 */
package com.selmetec.plusfeature

import com.google.gson.annotations.SerializedName

data class StreamLocalGames(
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
    override val isLegacyUser: Boolean? = null
) : Quota
