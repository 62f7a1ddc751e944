/*
 * Sits between the profile screen and ProfileInteractor. The screen starts work through these
 * methods, and results come back through the ProfileDataCallback overrides, each forwarding to one
 * ProfileView method. Some checks are decided here, choosing between two view methods by whether
 * chess.com credentials or a stored Lichess token exist. As a ViewModel it holds the view given to
 * its constructor.
 */
package com.selmetec.profile

import android.app.Activity
import android.content.Context

import androidx.lifecycle.ViewModel

import com.dorvinex.chessapp.util.ChessAppUtils
import com.dorvinex.chessmoves.model.Player
import com.selmetec.createprofile.ProfileValidator
import com.selmetec.lichess.LichessUtil
import com.quatelio.wallet.model.Balance

class ProfilePresenter2(
    private val listener: ProfileView
) :ViewModel(), ProfileDataCallback{

    /**
     * The interactor starts with this as its callback; attachPlayer passes it in again.
     */
    private var interactor = ProfileInteractor(this)

    fun openProfileOrCreate(context: Context?) {

        if (ProfileValidator.hasChesscomCredentials(context)) {
            listener.showProfileScreen()
        } else {
            listener.showCreateProfileScreen()
        }
    }

    fun startFirmwareCheck(
        context: Context,
        activity: Activity,
        player: Player,
        firmware: String,
        hardware: String,
        macid: String
    ) {
        interactor.runFirmwareCheck(context, activity, player, firmware, hardware, macid)
    }

    fun loadProfileItems(
        context: Context?,
        historyCount: Long,
        showIchess: Boolean
    ) {
        // A null context skips the build, and the view is not called.
        val items = context?.let {
            interactor.buildProfileItems(
                it,
                historyCount,
                showIchess
            )
        }
        items?.let {
            listener.showProfileItems(it)
        }
    }

    override fun onIchessEnabled() {
        listener.onIchessEnabled()
    }

    override fun setFriendCount(count: Int) {
        listener.showFriendCount(count)
    }

    fun attachPlayer(playerid: String) {
        interactor.attach(playerid, this)
    }

    override fun onWallet(wallet: Balance) {
        listener.onWallet(wallet)
    }

    fun buildProfileModel(context: Context): ProfileModel {
        val player = interactor.getCurrentPlayer2(context)
        val stats = interactor.getGameCount3(context)
        return ProfileModel(player, stats)
    }

    fun loadWallet(context: Context?) {
        if (context != null) {
            val player = ChessAppUtils.loadPlayer(context)
            // The loaded player is asserted non-null, so this throws when no player is stored.
            interactor.fetchWallet(player!!, context, this)
        }
    }

    fun checkLichessConnection(context: Context?) {
        val token = LichessUtil.getAccessTokenFromPreference(context)
        // Only a null token counts as not connected; any other stored value shows the status
        // screen.
        if (token == null) {
            listener.showLichessConnect()
        } else {
            listener.showLichessStatus()
        }
    }

    fun openWalletOrCreate(context: Context?) {
        if (ProfileValidator.hasChesscomCredentials(context)) {
            listener.showWalletScreen()
        } else {
            listener.showCreateProfileForWallet()
        }
    }

    fun checkLichessSignIn(context: Context?) {
        val token = LichessUtil.getAccessTokenFromPreference(context)
        if (token == null) {
            listener.showLichessSignIn()
        } else {
            listener.showLichessAccount()
        }
    }
}
