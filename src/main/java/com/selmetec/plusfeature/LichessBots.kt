/*
 * Holds the same quota record shape, decoded by Gson from snake_case keys, with an extra botLimit
 * accessor.
 */
package com.selmetec.plusfeature

import com.google.gson.annotations.SerializedName

data class LichessBots(
    @SerializedName("max_count")
     var maxCount: Int?=null,
    @SerializedName("free_count")
    var freeCount: Int?=null,
    @SerializedName("max_attempts")
    override var maxAttempts: Int?=null,
    @SerializedName("current_attempts")
    override var currentAttempts: Int?=null,
    @SerializedName("is_locked")
     override var isLocked: Boolean?=null,
    @SerializedName("is_legacy_user")
    override var isLegacyUser: Boolean?=null
) : Quota {
    /**
     * Read on each access, so it follows later changes to maxCount and is null whenever maxCount
     * is.
     */
    val botLimit: Int? get() = maxCount
}
