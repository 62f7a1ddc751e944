/*
 * Shows the signed-in user's profile: identity, game stats, wallet balances, membership state and
 * Chess.com/Lichess link status. Taps lead to other screens, which mostly replace this one in
 * R.id.content_main. onCreate builds ProfilePresenter2 with this fragment as its view.
 * onCreateView binds the views, fills them from the presenter's ProfileModel and starts the
 * presenter's loads. The presenter answers through the ProfileView callbacks (show*, onWallet),
 * which relabel buttons, open dialogs or fill the list. onStart picks which membership card to
 * show, and onDestroy sends the actions collected by logEvent as a single analytics event.
 */
package com.selmetec.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.auth.FirebaseAuth
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager
import com.dorvinex.chessapp.signup.SignupActivity
import com.dorvinex.chessapp.ui.AppDialog
import com.dorvinex.chessapp.ui.EditProfileFragment
import com.dorvinex.chessapp.ui.GameHistoryFragment
import com.dorvinex.chessapp.ui.leaderboard.LeaderboardFragment
import com.dorvinex.chessapp.util.ChessAppUtils
import com.dorvinex.chessmoves.model.Player
import com.dorvinex.common.ui.DialogClickListener
import com.dorvinex.fed.FedVO
import com.selmetec.BannerRenderer
import com.selmetec.achievement.AchievementsFragment
import com.selmetec.chess.R
import com.selmetec.chesscom.live.ChessComLiveManager
import com.selmetec.chesscom.ui.ChessComLoginFragment
import com.selmetec.chesscom.ui.ChessComSignOutFragment
import com.selmetec.dialogs.NoInternetDialog
import com.selmetec.event.BasicWebViewFragment
import com.selmetec.event.ChatWebViewFragment
import com.selmetec.friend.FriendListFragment2
import com.selmetec.intro.productstatus.FirmwareUpdater
import com.selmetec.lichess.LichessLoginView
import com.selmetec.lichess.LichessLoginView.ILichessLoginListener
import com.selmetec.lichess.LichessManager
import com.selmetec.online.OnlinePlayerManager
import com.selmetec.plusfeature.EmailActivationFragment
import com.selmetec.plusfeature.MembershipKeyActivationScreen
import com.selmetec.plusfeature.PlusFeatureManager
import com.selmetec.setting.AppSettingsFragment
import com.selmetec.setting.BoardCenterFragment
import com.selmetec.store.StoreFragment
import com.quatelio.wallet.model.Balance
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * One instance serves as the click listener for every view, the presenter's view, the list
 * adapter's action listener, the AppDialog listener and the Lichess login listener, so all results
 * come back to these methods.
 */
class ProfileScreen : Fragment(), View.OnClickListener, ProfileView, ProfileActionListener, DialogClickListener, ILichessLoginListener {
    private var userFlag: CircleImageView? = null
    private var userImage: CircleImageView? = null
    private var displayName: TextView? = null
    private var username: TextView? = null
    private var joiningDate: TextView? = null
    private var goldCount: TextView? = null
    private var diamondCount: TextView? = null
    private var friendCount: TextView? = null
    private var achievementCount: TextView? = null
    private var friendsBtn: LinearLayout? = null
    private var achievementBtn: LinearLayout? = null
    private var loginId: TextView? = null
    /**
     * Keyed by logEvent's first argument, so a later action overwrites an earlier one under the
     * same key. Every caller uses "action" except the no-internet case ("disappointment"), so the
     * map holds at most two entries when onDestroy sends it.
     */
    private val eventParams = HashMap<String, Any>()
    private var presenter: ProfilePresenter2? = null
    /**
     * Null until onStart runs; onSupport reads it to tag the support email.
     */
    private var plusEnabled: Boolean? = null
    private var diamondImage: ImageView? = null
    private var validityCard: RelativeLayout? = null
    private var bottomMembershipCard: RelativeLayout? = null
    private var validityLogo: ImageView? = null
    private var validityTitle: TextView? = null
    private var validityDateStr: TextView? = null
    private var validityGoldCard: RelativeLayout? = null
    private var validityGoldCardDesc: TextView? = null
    private var validityManageButton: Button? = null
    /**
     * Set by bindProfile and stays null when there is no context. Most readers use safe calls, but
     * onGameHistory forces the stats with !!.
     */
    private var profile: ProfileModel? = null
    private var backImage: ImageView? = null
    private var editImage: ImageView? = null
    private var eloRating: TextView? = null
    private var wonCount: TextView? = null
    private var lostCount: TextView? = null
    private var drawnCount: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var ccLoginText: TextView? = null
    private var lichessLoginText: TextView? = null
    private var ccButton: Button? = null
    private var lichessButton: Button? = null
    /**
     * Request code passed to the sign-out AppDialog and checked again in onPositiveClick.
     */
    private val DIALOG_REQUEST = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must exist before onCreateView, which calls the presenter right away.
        presenter = ProfilePresenter2(this)
        ChessAppUtils.launchActivity(activity, "profilescreen", ProfileScreen::class.java)
    }

    /**
     * Finds and wires the views first, then calls bindProfile, and only then starts presenter work
     * that reads profile. Moving the presenter calls above bindProfile would make them see a null
     * profile and skip player attachment, list loading and the firmware check.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_profile_screen, container,false)
        backImage = view.findViewById(R.id.back) as ImageView?
        editImage = view.findViewById(R.id.edit) as ImageView?
        editImage?.setOnClickListener(this)
        backImage?.setOnClickListener(this)
        userImage =view.findViewById(R.id.userimage) as CircleImageView?
        userFlag =view.findViewById(R.id.userflag) as CircleImageView?
        displayName =view.findViewById(R.id.displayname) as TextView?
        username =view.findViewById(R.id.username) as TextView?
        joiningDate =view.findViewById(R.id.joiningdate) as TextView?
        goldCount =view.findViewById(R.id.goldcount) as TextView?
        diamondCount =view.findViewById(R.id.diamondcount) as TextView?
        friendCount =view.findViewById(R.id.friendcount) as TextView?
        achievementCount =view.findViewById(R.id.achievementcount) as TextView?
        friendsBtn =view.findViewById(R.id.friendsbtn) as LinearLayout?
        achievementBtn =view.findViewById(R.id.achievementbtn) as LinearLayout?
        loginId =view.findViewById(R.id.loginid) as TextView?
        val exploreBtn =view.findViewById(R.id.explore) as Button?
        val activateBtn = view.findViewById(R.id.activatebtn) as TextView?
        bottomMembershipCard = view.findViewById(R.id.bottommembershipcard) as RelativeLayout?
        bottomMembershipCard?.visibility = View.GONE
        diamondImage = view.findViewById(R.id.diamondimg) as ImageView?
        (view.findViewById(R.id.activatenow) as RelativeLayout).visibility = View.VISIBLE
        val membershipTitle = view.findViewById(R.id.membershiptitle) as TextView?
        membershipTitle!!.text =
            Html.fromHtml(getString(R.string.enhance_your_experince))
        validityCard = view.findViewById(R.id.validitycard) as RelativeLayout?
        validityGoldCard = view.findViewById(R.id.validitygoldcard) as RelativeLayout?
        validityManageButton = view.findViewById(R.id.validitymanagebtn) as Button?
        validityLogo = view.findViewById(R.id.validitylogo) as ImageView?
        validityTitle = view.findViewById(R.id.validitytitle) as TextView?
        validityDateStr = view.findViewById(R.id.validitydatestr) as TextView?
        validityGoldCardDesc = view.findViewById(R.id.validitygoldcarddesc) as TextView?
        validityManageButton?.setOnClickListener(this)
        friendsBtn?.setOnClickListener(this)
        achievementBtn?.setOnClickListener(this)
        exploreBtn?.setOnClickListener(this)
        activateBtn?.setOnClickListener(this)
        ccLoginText = view.findViewById(R.id.cclogintext) as TextView?
        lichessLoginText =
            view.findViewById(R.id.lichesslogintext) as TextView?
        ccButton = view.findViewById(R.id.ccbtn) as Button?
        lichessButton =
            view.findViewById(R.id.lichessbtn) as Button?
        ccButton?.setOnClickListener(this)
        lichessButton?.setOnClickListener(this)
        eloRating = view.findViewById(R.id.elorating) as TextView?
        wonCount = view.findViewById(R.id.woncount) as TextView?
        lostCount = view.findViewById(R.id.lostcount) as TextView?
        drawnCount = view.findViewById(R.id.drawncount) as TextView?
        val bannerRenderer = BannerRenderer()
        // The banner is bound against the inflated view and the host activity, which is cast to
        // AppCompatActivity.
        bannerRenderer.bindBanner(view, context, activity as AppCompatActivity?)
        recyclerView = view.findViewById(R.id.recyclerview) as RecyclerView?
        recyclerView?.layoutManager = LinearLayoutManager(context)
        val logout = view.findViewById(R.id.logout) as TextView?
        logout!!.setOnClickListener(this)
        bindProfile()
        // Each of these calls answers through the ProfileView callbacks below
        // (showLichessAccount/showLichessSignIn, showWalletScreen/showCreateProfileForWallet,
        // onWallet).
        presenter?.checkLichessSignIn(context)
        presenter?.openWalletOrCreate(context)
        // Player attachment and item loading are skipped when the profile has no player id or no
        // played count.
        val playerId = profile?.player?.playerId
        if (playerId != null) presenter?.attachPlayer(playerId)
        presenter?.loadWallet(context)
        val playedCnt = profile?.stats?.playedCnt
        // false is the iChess flag; onIchessEnabled calls the same load again with true.
        if (playedCnt != null) presenter?.loadProfileItems(context, playedCnt, false)
        // Board versions come from cached board info. With a cached software version, all three
        // values are passed on. Otherwise empty strings are sent. With no player, no firmware
        // check starts.
        if (context != null) {
            val firmwareUpdater = FirmwareUpdater()
            val product = firmwareUpdater.readCachedBoardInfo(context)
            if (profile?.player != null && product.swVersion != null) {
                presenter?.startFirmwareCheck(
                    requireContext(), requireActivity(),
                    profile?.player!!, product.swVersion, product.hwVersion, product.macId
                )
            } else if (profile?.player != null) {
                presenter?.startFirmwareCheck(
                    requireContext(), requireActivity(),
                    profile?.player!!, "", "", ""
                )
            }
        }
        return view
    }

    private fun bindProfile() {
        profile = context?.let { presenter?.buildProfileModel(it) }
        val player = profile?.player
        // The placeholder drawable is shown until Picasso loads the photo URL into the round
        // image.
        Picasso.with(context).load(player?.photoUrl).placeholder(R.drawable.ic_blank_profile).into(userImage)
        val country = player?.country
        if (country != null) setCountryFlag(country)
        displayName?.text = player?.displayName
        username?.text = "@" + player?.userName
        loginId?.text = "Email Id: " + player?.email
        val playerStats = profile?.stats
        eloRating?.text = playerStats?.elo.toString()
        wonCount?.text = playerStats?.wonCnt.toString()
        lostCount?.text = playerStats?.lostcount.toString()
        drawnCount?.text = playerStats?.drawCnt.toString()
    }

    /**
     * Finds the first federation entry whose ISO2 code or country name equals the given value, so
     * either form matches. It then loads the drawable named by that ISO2 in lower case. For
     * example, ISO2 "in" resolves R.drawable "in". A country with no match gets the R.drawable.xyz
     * image instead.
     */
    private fun setCountryFlag(countryName: String) {
        val fedCountries = ChessAppUtils.loadFedTable(context)
        var countryVO: FedVO? = null
        // The table is forced with !!, so a null table throws here.
        for (vo in fedCountries!!.values) {
            if (vo.ISO2 == countryName || vo.countryName == countryName) {
                countryVO = vo
                break
            }
        }
        if (countryVO != null) {
            var country = countryVO.ISO2
            // Only an ISO2 of exactly "do" is changed, giving the drawable name "dom".
            if ("do" == country) country = country + "m"
            val identifier =
                resources.getIdentifier(country!!.lowercase(Locale.ROOT), "drawable", requireContext().packageName)
            userFlag?.setImageResource(identifier)
        } else {
            userFlag?.setImageResource(R.drawable.xyz)
        }
    }

    /**
     * Runs on every start, so returning from membership screens re-evaluates the cards. Active
     * membership shows the validity card with the end date and hides the diamond count. Classic
     * and backer users get the plan label plus an upgrade card that opens the explore page. Anyone
     * else sees only the bottom membership card. The classic and backer branches do not touch
     * validityCard's visibility, so it keeps whatever the layout or an earlier pass set.
     */
    override fun onStart() {
        super.onStart()
        val instance = PlusFeatureManager.getInstance()
        plusEnabled = instance.isMembershipActive()
        if (plusEnabled == true) {
            validityGoldCard?.visibility = View.GONE
            bottomMembershipCard?.visibility = View.GONE
            validityCard?.visibility = View.VISIBLE
            diamondCount?.visibility = View.GONE
            diamondImage?.visibility = View.GONE
            val endDate = instance.getMembershipPlan()
            // getMembershipPlan supplies the end date string; without one the label shows "---".
            if (endDate != null) validityDateStr?.text = formatValidityDate(endDate) else validityDateStr?.text =
                "---"
        } else if (PlusFeatureManager.getInstance().isClassic()) {
            validityLogo?.setImageResource(R.drawable.classic_name)
            validityTitle?.text = getString(R.string.you_are_on_selmetec)
            validityDateStr?.text = getString(R.string.classic_plan)
            validityManageButton?.text = getString(R.string.see_benifits)
            validityGoldCard?.visibility = View.VISIBLE
            validityGoldCardDesc?.text = getString(R.string.upgrade_now_to_get_more_feature)
            validityGoldCard?.setOnClickListener { openPlusExplore() }
        } else if (PlusFeatureManager.getInstance().isBacker()) {
            validityLogo?.setImageResource(R.drawable.backers_name)
            validityTitle?.text = getString(R.string.you_are_on_selmetec)
            validityDateStr?.text = getString(R.string.backers_special_plan)
            validityManageButton?.text = getString(R.string.see_benifits)
            validityGoldCard?.visibility = View.VISIBLE
            validityGoldCardDesc?.text = getString(R.string.upgrade_now_to_get_more_feature)
            validityGoldCard?.setOnClickListener { openPlusExplore() }
        } else {
            bottomMembershipCard?.visibility = View.VISIBLE
            validityCard?.visibility = View.GONE
            validityGoldCard?.visibility = View.GONE
        }
    }

    /**
     * Routes clicks by view id. Ids not listed here, including views that share this listener, do
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ccbtn -> presenter?.openProfileOrCreate(context)
            R.id.lichessbtn -> presenter?.checkLichessConnection(context)
            R.id.back -> activity?.onBackPressed()
            R.id.edit -> openEditProfile()
            R.id.achievementbtn -> openAchievements()
            R.id.friendsbtn -> openFriends()
            R.id.logout -> confirmSignOut()
            R.id.explore -> openPlusExplore()
            R.id.activatebtn -> openActivatePlus()
            R.id.validitymanagebtn -> openValidityManage()
            else -> {
            }
        }
    }

    /**
     * Replace plus addToBackStack means Back returns here. The view is then rebuilt, so
     * onCreateView and its presenter loads run again.
     */
    private fun openEditProfile() {
        val editFragment: Fragment = EditProfileFragment.newInstance()
        requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_main, editFragment, "editprofile")
            .commit()
    }

    /**
     * The start date comes from getMembershipStatus, the end date from getMembershipPlan and the
     * user type from getMembershipTier. The page opens inside ChatWebViewFragment rather than an
     * external browser.
     */
    private fun openValidityManage() {
        val manager = PlusFeatureManager.getInstance()
        val endDate = manager.getMembershipPlan()
        val starDate = manager.getMembershipStatus()
        val userType = manager.getMembershipTier()
        val player: Player? = profile?.player
        // E-mail and name are URL-encoded; null fields appear as "null" in the query.
        val url = String.format(
            "https://app-pages.example/plus/profile?start_date=%s&end_date=%s&player_id=%s&email=%s&name=%s&user_type=%s",
            starDate,
            endDate, player?.playerId, Uri.encode(player?.email), Uri.encode(player?.userName), userType
        )
        // Only recorded in eventParams; it is sent when this fragment is destroyed.
        logEvent("action", "manage")
        val fragment: Fragment = ChatWebViewFragment.newInstance(url, false)
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.content_main, fragment).addToBackStack(null).commit()
    }

    private fun openFriends() {
        logEvent("action", "friend")
        val fragment =
            FriendListFragment2.newInstance(null, null) as Fragment
        val transaction: FragmentTransaction =
            requireActivity().supportFragmentManager.beginTransaction()
        // Tagged "friendlist" so the fragment can be found by that tag later.
        transaction.replace(R.id.content_main, fragment, "friendlist")
            .addToBackStack(null).commit()
    }

    private fun openActivatePlus() {
        logEvent("action", "activate")
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.content_main, MembershipKeyActivationScreen())
            .addToBackStack(null).commit()
    }

    private fun openAchievements() {
        // Any non-zero result from isNetworkConnected counts as online. Zero shows the no-internet
        // dialog and logs that under "disappointment".
        if (ChessAppUtils.isNetworkConnected(context) != 0) {
            logEvent("action", "achievements")
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.content_main, AchievementsFragment.newInstance())
                .addToBackStack(null).commit()
        } else {
            logEvent("disappointment", "nointernet")
            NoInternetDialog.newInstance(
                getString(R.string.no_internet),
                getString(R.string.there_is_no_internet_available_please_check_the_internet_connection),
                getString(R.string.game_loss_expression)
            ).show(childFragmentManager, "nointernet")
        }
    }

    /**
     * Builds a mailto URI with the subject and body percent-encoded; the recipient is inserted as
     * given. Any failure starting the chooser, such as no email app, is shown as a long toast with
     * the exception message.
     */
    private fun sendEmail(to: String, subject: String, body: String) {
        val intent = Intent(
            Intent.ACTION_SENDTO,
            Uri.parse("mailto:$to?subject=${Uri.encode(subject)}&body=${Uri.encode(body)}")
        )
        try {
            startActivity(Intent.createChooser(intent, "Choose Email Client..."))
        } catch (ex: Exception) {
            Toast.makeText(context, ex.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Argument 1 matches the request code that onActivityResult treats as a Chess.com sign-out.
     */
    override fun showProfileScreen() {
        val confirmdialog = ChessComSignOutFragment.newInstance(1)
        confirmdialog.show(childFragmentManager, "ChessComSignOutDialog")
    }

    /**
     * Presenter callback for an unlinked Chess.com account: the button offers linking.
     */
    override fun showCreateProfileForWallet() {
        ccLoginText?.text = getText(R.string.not_linked)
        ccButton?.text = getText(R.string.link_now)
    }

    /**
     * Linked state: the same button now reads sign out, and a tap goes through openProfileOrCreate
     * again.
     */
    override fun showWalletScreen() {
        ccLoginText?.text = "Linked"
        ccButton?.text = getText(R.string.sign_out)
    }

    override fun showCreateProfileScreen() {
        ChessComLoginFragment().show(childFragmentManager, "dialog")
    }

    override fun showLichessAccount() {
        lichessLoginText?.text = "Linked"
        lichessButton?.text = getText(R.string.sign_out)
    }

    /**
     * The friend count is not displayed on this screen.
     */
    override fun showFriendCount(fCount: Int) {}
    override fun showProfileItems(actionList: ArrayList<ProfileItem>) {
        // A new adapter is built for every list, with this fragment as the listener, so item taps
        // arrive at onPlus, onShop, onSetting and the other action callbacks.
        val adapter = ProfileAdapter(actionList, this)
        recyclerView?.adapter = adapter
    }

    override fun showLichessSignIn() {
        lichessButton?.text = getText(R.string.link_now)
        lichessLoginText?.text = getText(R.string.not_linked)
    }

    /**
     * The listener is registered before the login view is added. Using add rather than replace
     * keeps this fragment's view underneath, and onLichessLoginSuccess re-checks the sign-in
     * state.
     */
    override fun showLichessConnect() {
        LichessManager.getInstance().setLoginListener(this)
        requireActivity().supportFragmentManager.beginTransaction().add(
            R.id.content_main,
            LichessLoginView()
        ).addToBackStack(null).commit()
    }

    override fun showLichessStatus() {
        // Argument 3 matches the request code that onActivityResult treats as a Lichess sign-out.
        val confirmdialog = ChessComSignOutFragment.newInstance(3)
        confirmdialog.show(childFragmentManager, "ChessComSignOutDialog")
    }

    /**
     * Uses only the first ten characters of the trimmed input, parsed as yyyy-MM-dd. Input shorter
     * than ten characters throws StringIndexOutOfBoundsException, and a bad date throws
     * ParseException.
     */
    private fun formatValidityDate(rawDate: String): String {
        val parsedDate = rawDate.trim().substring(0, 10)
        val originalFormat = SimpleDateFormat("yyyy-MM-dd")
        val date: Date = originalFormat.parse(parsedDate)
        // Ordinal suffix is chosen from the day-of-month part
        val day = parsedDate.substring(8)
        // The month name follows the device's default locale, because these formatters are built
        // without one.
        val dateFormatter = when {
            day.endsWith("1") && day != "11" -> SimpleDateFormat("d'st' MMM, yyyy")
            day.endsWith("2") && day != "12" -> SimpleDateFormat("d'nd' MMM, yyyy")
            day.endsWith("3") && day != "13" -> SimpleDateFormat("d'rd' MMM, yyyy")
            else -> SimpleDateFormat("d'th' MMM, yyyy")
        }
        return dateFormatter.format(date)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sends every action collected by logEvent as one "profile_plus" event.
        logProfileEvent("profile_plus")
    }

    /**
     * Code 1 logs out of Chess.com only when the result is RESULT_OK, then refreshes the link
     * label. Code 3 signs out of Lichess whatever the result code. Code 11 just refreshes the
     * wallet/link state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                ChessComLiveManager.getInstance(context).logout()
                presenter?.openWalletOrCreate(context)
            }
        } else if (requestCode == 3) {
            LichessManager.getInstance().signout(context)
            presenter?.checkLichessSignIn(context)
        } else if (requestCode == 11) {
            presenter?.openWalletOrCreate(context)
        }
    }

    /**
     * Stores rather than sends, and overwrites any earlier value under the same key.
     */
    fun logEvent(action: String, key: String) {
        eventParams[action] = key
    }

    fun logProfileEvent(event: String) {
        ChessAppUtils.logEventWithParams(context, event, eventParams)
    }

    /**
     * Opens email activation in place of this screen, with Back returning here.
     */
    override fun onPlus() {
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.content_main, EmailActivationFragment())
            .addToBackStack(null).commit()
    }

    /**
     * Adds the store on top of this fragment, tagged "store", so this view stays underneath.
     * Offline, the no-internet dialog appears instead, and nothing is logged.
     */
    override fun onShop() {
        if (ChessAppUtils.isNetworkConnected(context) != 0) {
            val storeFragment = StoreFragment.newInstance()
            requireActivity().supportFragmentManager.beginTransaction()
                .add(R.id.content_main, storeFragment, "store")
                .addToBackStack(null).commit()
        } else {
            NoInternetDialog.newInstance(
                getString(R.string.no_internet),
                getString(R.string.there_is_no_internet_available_please_check_the_internet_connection),
                getString(R.string.game_loss_expression)
            ).show(childFragmentManager, "nointernet")
        }
    }

    /**
     * Same page family as openValidityManage, but without dates. Unlike the other actions, its
     * analytics event is sent immediately rather than stored in eventParams.
     */
    private fun openPlusExplore() {
        val plusFeatureManager = PlusFeatureManager.getInstance()
        val player: Player? = profile?.player
        val userType = plusFeatureManager.getMembershipTier()
        val url = String.format(
            "https://app-pages.example/plus?player_id=%s&email=%s&user_type=%s&name=%s",
            player?.playerId, Uri.encode(player?.email), userType, Uri.encode(player?.userName)
        )
        val fragment: Fragment = ChatWebViewFragment.newInstance(url, false)
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.content_main, fragment).addToBackStack(null).commit()
        val params = HashMap<String, Any>()
        params["action"] = "profile_plus"
        ChessAppUtils.logEventWithParams(context, "pluscard_explore", params)
    }

    override fun onLeaderboard() {
        val fragment = LeaderboardFragment.newInstance()
        requireActivity().supportFragmentManager.beginTransaction().replace(R.id.content_main, fragment)
            .addToBackStack(null).commit()
    }

    /**
     * playedCnt is forced with !!, so this throws when the profile or its stats are null.
     */
    override fun onGameHistory() {
        val fragment: Fragment = GameHistoryFragment.newInstance(
            profile?.stats?.playedCnt!!,
            profile?.player?.playerId,
            getString(R.string.you),
            true,
            true
        )
        requireActivity().supportFragmentManager.beginTransaction().replace(R.id.content_main, fragment)
            .addToBackStack(null).commit()
    }

    /**
     * The labels are updated in a coroutine on the main dispatcher, so they change on the UI
     * thread whichever thread delivers the balance. The coroutine runs in GlobalScope, which is
     * not tied to this fragment's lifecycle.
     */
    override fun onWallet(wallet: Balance) {
        GlobalScope.launch(Dispatchers.Main) {
            goldCount?.text = wallet.coins.toString()
            diamondCount?.text = wallet.diamonds.toString()
        }
    }

    override fun onSetting() {
        val settingsFragment: Fragment = AppSettingsFragment()
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.content_main, settingsFragment).addToBackStack(null).commit()
    }

    override fun onPrivacy() {
        // Both legal pages open through ChessAppUtils.openCustomTab with fixed URLs.
        ChessAppUtils.openCustomTab(activity, "http://vendor.example/docs/privacy")
    }

    override fun onTermsAndCondition() {
        ChessAppUtils.openCustomTab(activity, "http://vendor.example/docs/terms-and-conditions")
    }

    /**
     * Opens only when a board MAC id is stored or a GATT connection is live. Otherwise a short
     * toast asks the user to connect.
     */
    override fun onBoardCenter() {
        if (PreferenceManager.getDefaultSharedPreferences(context).getString("macid", null) != null
            || BleConnectionManager.getInstance().isGattConnected
        ) {
            val boardSettingsFragment: Fragment = BoardCenterFragment.newInstance()
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.content_main, boardSettingsFragment)
                .addToBackStack(null).commit()
        } else {
            Toast.makeText(context, R.string.connect_to_board, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Does nothing when no "ichesslink" is stored. When one exists, the web view is added on top
     * of this screen.
     */
    override fun onIchess() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val ichesslink = sharedPreferences.getString("ichesslink", null)
        if (ichesslink != null) {
            val fragment: Fragment = BasicWebViewFragment.newInstance(ichesslink)
            requireActivity().supportFragmentManager.beginTransaction()
                .add(R.id.content_main, fragment).addToBackStack(null).commit()
        }
    }

    /**
     * Reloads the profile items with the iChess flag set to true, so the list is rebuilt through
     * showProfileItems.
     */
    override fun onIchessEnabled() {
        val playedCnt = profile?.stats?.playedCnt
        if (playedCnt != null) presenter?.loadProfileItems(context, playedCnt, true)
    }

    override fun onAppGuide() {}
    /**
     * The tags build up in order: an Amazon user with Plus gets "(AMZ)(PLUS)". The tags go into
     * the body's Id line, not the subject. The subject is "Support & help to " plus the user name.
     */
    override fun onSupport() {
        var emailSubject: String? = ""
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val isAmazonUser = sharedPreferences.getBoolean("is_amz_user", false)
        if (isAmazonUser) emailSubject = "$emailSubject(AMZ)"
        if (plusEnabled == true) emailSubject = "$emailSubject(PLUS)"
        val player = profile?.player
        val emailMessage = "Put your query/ feedback here\n\n\n\n\n..........................................................\n" +
                "Please don't edit/ remove following information.\nAndroid Version:" + Build.VERSION.SDK_INT +
                "\nDevice: " + Build.MANUFACTURER +
                " " + Build.MODEL + "\nApp Version: 6.0.13(816)\n" +
                "Id: " + player?.playerId + " " + emailSubject + "\n" +
                "Sub: " + player?.regToken + "\n\n"
        sendEmail("hello@vendor.example", "Support & help to " + player?.userName, emailMessage)
    }

    /**
     * The dialog reports back through onPositiveClick with DIALOG_REQUEST, since this fragment is
     * its listener. It is shown on the activity's fragment manager.
     */
    private fun confirmSignOut() {
        logEvent("action", "signout")
        AppDialog.newInstance(
            this,
            getString(R.string.sign_out),
            getString(R.string.logout_message),
            R.string.sign_out, R.string.cancel, DIALOG_REQUEST
        )
            .show(requireActivity().supportFragmentManager, "logout")
    }

    override fun onLichessLoginSuccess(token: String?) {
        presenter?.checkLichessSignIn(context)
    }

    override fun onLichessLoginFailed() {}
    /**
     * Clears all default shared preferences, which also removes the "macid" and "ichesslink"
     * values read elsewhere here. It then resets PlusFeatureManager, removes the player from
     * OnlinePlayerManager and signs out of Firebase. Finally it closes the activity and opens
     * SignupActivity.
     */
    override fun onPositiveClick(requestCode: Int) {
        if (requestCode == DIALOG_REQUEST) {
            val editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
            editor.clear()
            editor.apply()
            PlusFeatureManager.clearInstance()

            val onlinePlayerManager = OnlinePlayerManager.getInstance()
            onlinePlayerManager.removePlayer(profile?.player)
            FirebaseAuth.getInstance().signOut()
            requireActivity().finish()
            val loginIntent = Intent(activity, SignupActivity::class.java)
            startActivity(loginIntent)
        }
    }

    /**
     * Cancelling sign-out needs no action.
     */
    override fun onNegativeClick(requectCode: Int) {}

    companion object
}
