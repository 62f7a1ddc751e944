/*
 * Callbacks ProfileAdapter fires when a profile menu row is tapped, one per row type string.
 */
package com.selmetec.profile

interface ProfileActionListener {
    fun onLeaderboard()
    fun onIchess()
    fun onGameHistory()
    fun onPrivacy()
    fun onTermsAndCondition()
    fun onAppGuide()
    fun onBoardCenter()
    fun onSupport()
    fun onSetting()
    fun onShop()
    fun onPlus()
}
