/*
 * Gathers data for the profile screen and reports it through a ProfileDataCallback. attach
 * registers this object as the friend listener for a player, while fetchWallet and
 * runFirmwareCheck start work whose results come back through callbacks. The player and stats
 * getters read stored data directly. buildProfileItems builds the menu rows, whose type strings
 * must match the ones ProfileAdapter dispatches on. Of the seven FriendCallback and
 * UserConfigListener overrides here, only the friend list and config success callbacks act; the
 * other five are empty.
 */
package com.selmetec.profile

import android.app.Activity
import android.content.Context

import com.dorvinex.chessapp.async.UserConfigTask
import com.dorvinex.chessapp.pojo.GameCount
import com.dorvinex.chessapp.util.ChessAppUtils
import com.dorvinex.chessmoves.model.Player
import com.selmetec.chess.R
import com.selmetec.friend.Friend
import com.selmetec.friend.FriendCallback
import com.selmetec.friend.FriendItem
import com.selmetec.friend.FriendListFragment2
import com.selmetec.friend.FriendRepository
import com.selmetec.friend.FriendStatus
import com.selmetec.intro.productstatus.FirmwareInfo
import com.selmetec.wallet.WalletManager
import com.quatelio.selmetec.model.ErrorResponse

import org.json.JSONObject

import java.util.Locale

class ProfileInteractor(
    private var iPresenter: ProfileDataCallback
) : FriendCallback, UserConfigTask.UserConfigListener {


    override fun goForRegistration() {

    }

    /**
     * A null list reports nothing, so the view keeps its last count. For example, three friends
     * with one accepted report 1.
     */
    override fun onFriendsLoaded(friends: List<Friend>?) {
        friends?.let {

            // Only accepted friends are counted
            val friendList = ArrayList<FriendItem>()
            it.forEach { friend ->
                val friendItem = FriendListFragment2.toFriendItem(friend)
                // The status is stored as an int, so it is compared with the enum's ordinal.
                if (friend.friendStatus == FriendStatus.ACCEPTED.ordinal) {
                    friendList.add(friendItem)
                }
            }
            iPresenter.setFriendCount(friendList.size)
        }
    }

    override fun onRequestAccepted() {
    }

    /**
     * The friend listener is registered before iPresenter is replaced, so any result delivered
     * during listenFriends itself goes to the earlier callback.
     */
    fun attach(playerid: String, iPresenter: ProfileDataCallback) {
        FriendRepository.getInstance().listenFriends(
            playerid,
            this
        )
        this.iPresenter = iPresenter
    }

    fun getCurrentPlayer2(context: Context): Player {
        return ChessAppUtils.loadPlayer(context)
    }

    fun getGameCount3(context: Context): GameCount {
        return ChessAppUtils.loadPlayerStats(context)
    }

    override fun onError(errorResponse: ErrorResponse?) {
    }

    /**
     * The balance goes to the iPresenter argument, not the stored field. The lambda asserts the
     * result is non-null, so a null balance throws inside the callback.
     */
    fun fetchWallet(
        player: Player,
        context: Context,
        iPresenter: ProfileDataCallback,
    ) {
        WalletManager.getInstance().refreshBalance(player, {
            iPresenter.onWallet(it!!)
        }, context)
    }

    /**
     * Rows come in display order: ichess first only when showIchess is true, then leaderboard,
     * shop, board center, game history, support, settings, terms and privacy. That gives 8 rows
     * with showIchess false and 9 with it true.
     */
    fun buildProfileItems(context: Context, historyCount: Long, showIchess: Boolean): ArrayList<ProfileItem> {

        val items = ArrayList<ProfileItem>()
        if (showIchess) {
            items.add(
                ProfileItem(
                    "ichess",
                    R.drawable.ic_profile_ichess,
                    context.getString(R.string.ichess),
                    context.getString(R.string.ichess_subtitle)
                )
            )
        }
        items.add(
            ProfileItem(
                "leaderboard",
                R.drawable.ic_trofy_icon,
                context.getString(R.string.leaderboard),
                context.getString(R.string.leaderboard_subtitle)
            )
        )

        items.add(
            ProfileItem(
                "shop",
                R.drawable.ic_shopping_bag,
                context.getString(R.string.shop),
                context.getString(R.string.shop_subtitle)
            )
        )
        items.add(
            ProfileItem(
                "boardcenter",
                R.drawable.ic_profile_brd,
                context.getString(R.string.board_center),
                context.getString(R.string.board_center_subtitle)
            )
        )

        items.add(
            ProfileItem(
                "gamehistory",
                R.drawable.ic_profile_history,
                context.getString(R.string.games_history),
                context.getString(R.string.history_subtitle, historyCount)
            )
        )
        items.add(
            ProfileItem(
                "support",
                R.drawable.ic_profile_support,
                context.getString(R.string.support_help),
                context.getString(R.string.support_help_subtitle)
            )
        )

        items.add(
            ProfileItem(
                "setting",
                R.drawable.ic_profile_setting,
                context.getString(R.string.app_settings),
                context.getString(R.string.settings_subtitle)
            )
        )
        items.add(
            ProfileItem(
                "termsandcondition",
                R.drawable.ic_profile_file,
                context.getString(R.string.terms_condition),
                context.getString(R.string.term_subtitle)
            )
        )
        items.add(
            ProfileItem(
                "privacy",
                R.drawable.ic_profile_lock,
                context.getString(R.string.privacy_policy),
                context.getString(R.string.privacy_subtitle)
            )
        )

        return items
        }

    /**
     * Option strings are lowercased with the device locale before matching, so "IChess" also
     * matches. A null config or options list does nothing, and a repeated matching option calls
     * onIchessEnabled once per match.
     */
    override fun onConfigSuccess(config: FirmwareInfo?) {

        val data = config?.options

        data?.forEach {
            when (it.lowercase(Locale.getDefault())) {
                "ichess" -> {
                    iPresenter.onIchessEnabled()
                }
            }
        }
    }

    override fun onMemberActivationDone(
        responseJson: JSONObject?,
        payload: JSONObject?,
        planName: String?
    ) {
    }

    override fun showFwUpdateDialog(title: String?, message: String?) {
    }

    /**
     * UserConfigTask gets this object as its listener, so its outcome arrives in onConfigSuccess
     * or the other listener overrides.
     */
    fun runFirmwareCheck(
        context: Context,
        activity: Activity,
        player: Player,
        firmware: String,
        hardware: String,
        macid: String
    ) {

        UserConfigTask(
            context, activity, player, firmware, hardware, macid, this

        ).execute()
    }
}
