package com.selmetec.plusfeature

/**
 * The counters every feature quota carries: how often it was used, its limit, and whether it is
 * unlocked or free for the user.
 */
interface Quota {
    val maxAttempts: Int?
    var currentAttempts: Int?
    val isLocked: Boolean?
    val isLegacyUser: Boolean?

    var used: Int?
        get() = currentAttempts
        set(value) { currentAttempts = value }
    val limit: Int? get() = maxAttempts
    val unlocked: Boolean? get() = isLocked?.not()
    val flag: Boolean? get() = isLegacyUser
}
