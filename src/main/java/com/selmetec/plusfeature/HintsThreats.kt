/*
 * Holds a quota record that Gson decodes from snake_case JSON keys. It fills the four Quota
 * properties and adds maxCount and freeCount, and each one stays null when its key is absent.
 */
package com.selmetec.plusfeature

import com.google.gson.annotations.SerializedName

data class HintsThreats(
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
) : Quota
