/*
 * Screen operations the presenter calls: navigation choices, the menu rows, friend count, wallet
 * balance and Lichess connection states.
 */
package com.selmetec.profile

import com.quatelio.wallet.model.Balance

interface ProfileView {

    fun showCreateProfileScreen()
    fun showProfileScreen()

    fun showProfileItems(items: ArrayList<ProfileItem>)

    fun showFriendCount(count: Int)
    fun onIchessEnabled()
    fun onWallet(wallet: Balance)
    fun showWalletScreen()
    fun showLichessConnect()
    fun showLichessStatus()
    fun showLichessSignIn()
    fun showLichessAccount()
    fun showCreateProfileForWallet()
}
