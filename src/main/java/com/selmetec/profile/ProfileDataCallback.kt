/*
 * Results ProfileInteractor hands back to its presenter: friend count, wallet balance and ichess
 * availability.
 */
package com.selmetec.profile

import com.quatelio.wallet.model.Balance

interface ProfileDataCallback {

    fun setFriendCount(count: Int)
    fun onWallet(wallet: Balance)

    fun onIchessEnabled()
}
