/*
 * Shows a screen with a title, a back button and two swipeable tabs: the stored player's game
 * history and the locally imported stream games. onCreateView inflates the layout, then builds the
 * pager adapter, then links the TabLayout to the ViewPager, then swaps each tab for a custom view
 * and installs a listener that recolours tab titles. The adapter is held in a field because
 * setTabLayout asks it for the custom tab views and onStart notifies it. The order of those setup
 * steps matters, because linking the tabs creates them from the adapter and the custom views can
 * only be set on tabs that exist.
 */
package com.selmetec.liveevent

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.dorvinex.chessapp.pojo.GameCount
import com.dorvinex.chessapp.ui.GameHistoryFragment
import com.dorvinex.chessapp.util.ChessAppUtils
import com.dorvinex.chessmoves.model.Player
import com.selmetec.chess.R
import com.selmetec.profile.ProfileModel
import com.selmetec.streamgame.StreamLocalGamesFragment

class AnalyzeGamesFragment : Fragment() {

    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var tabAdapter: TabPagerAdapter? = null

    /**
     * Gives tab 0 the selected-style view (black title) and every other tab the plain view; both
     * tabLayout and tabAdapter must already be set, or the non-null assertions throw.
     */
    private fun setTabLayout() {
        for (i in 0 until tabLayout!!.getTabCount()) {
            val tab: TabLayout.Tab = tabLayout!!.getTabAt(i)!!
            if (i == 0) {
                tab.setCustomView(tabAdapter!!.getSelectedTabView(i))
            } else {
                tab.setCustomView(tabAdapter!!.getTabView(i))
            }
        }
    }

    /**
     * Uses the child fragment manager, so the page fragments belong to this fragment rather than
     * to the activity; viewPager must not be null.
     */
    private fun setupPager(viewPager: ViewPager?, context: Context?) {
        tabAdapter = TabPagerAdapter(getChildFragmentManager(), context)
        viewPager!!.adapter = tabAdapter
    }

    /**
     * Always has two pages, and page index n uses the title tabTitleIds[n], so the count, the
     * titles and getItem must stay in step.
     */
    class TabPagerAdapter(fragmentManager: FragmentManager?, private val context: Context?) :
        FragmentPagerAdapter(fragmentManager!!) {
        override fun getCount(): Int {
            return 2
        }

        /**
         * Position 0 builds a history page from the saved player's played count, id and display
         * name with both flags false; any other position gives the stream list. context must not
         * be null here.
         */
        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                val activityResource: ProfileModel = getProfileData(context!!)
                GameHistoryFragment.newInstance(
                    activityResource.stats.playedCnt,
                    activityResource.player.getPlayerId(),
                    activityResource.player.getDisplayName(),
                    false, false
                )
            } else {
                StreamLocalGamesFragment.newInstance(false)
            }
        }

        fun getPlayer(activity: Context): Player {
            return ChessAppUtils.loadPlayer(activity)
        }

        fun getGameCount2(activity: Context): GameCount {
            return ChessAppUtils.loadPlayerStats(activity)
        }

        /**
         * Pairs the player from loadPlayer with the stats from loadPlayerStats; both are loaded
         * again on each call, so a new history page reflects the latest saved data.
         */
        fun getProfileData(context: Context): ProfileModel {
            val playerBasic: Player = getPlayer(context)
            val gameCount: GameCount = getGameCount2(context)
            return ProfileModel(playerBasic, gameCount)
        }

        /**
         * Inflates without a parent, so layout params are set by hand to full width and wrapped
         * height; the title is forced black because the selection listener does not fire for the
         * tab that starts selected.
         */
        fun getSelectedTabView(page: Int): View {
            val layoutInflater = LayoutInflater.from(context)
            val tabView: View = layoutInflater.inflate(R.layout.custom_tab_layout, null)
            val tabViewText: TextView = tabView.findViewById(R.id.tabtitle)
            tabViewText.isSelected = true
            tabView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // page must be 0 or 1, the only indices in tabTitleIds.
            tabViewText.setText(tabTitleIds[page])
            tabViewText.setTextColor(context!!.getResources().getColor(R.color.black))
            return tabView
        }

        /**
         * Same as getSelectedTabView, but keeps the layout's own text colour for tabs that start
         * unselected.
         */
        fun getTabView(page: Int): View {
            val tabView: View =
                LayoutInflater.from(context).inflate(R.layout.custom_tab_layout, null)
            val tabViewText: TextView = tabView.findViewById(R.id.tabtitle)
            tabViewText.isSelected = true
            tabView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            tabViewText.setText(tabTitleIds[page])
            return tabView
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View =
            inflater.inflate(R.layout.layout_stream_pager, container, false)
        tabLayout = view.findViewById<TabLayout>(R.id.tabs)
        viewPager = view.findViewById(R.id.viewpager)
        val titleView: TextView = view.findViewById(R.id.title)
        val backView: ImageView = view.findViewById(R.id.backbtn)
        titleView.setText(R.string.analyze_games_title)
        backView.setOnClickListener(View.OnClickListener { v ->
            getActivity()?.onBackPressed()
        })
        setupPager(viewPager, getContext())
        // Must run after setupPager because it reads the pager's adapter to create the tabs. false
        // turns off auto-refresh, so adapter changes do not rebuild the tabs and discard the
        // custom views that setTabLayout adds next.
        tabLayout!!.setupWithViewPager(viewPager, false)
        setTabLayout()
        // Recolours the custom title view on each change: black_tint when selected,
        // text_gray_color when unselected. tab.customView is assumed non-null, which holds only
        // after setTabLayout has run.
        tabLayout!!.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val tabView: View = tab.customView!!
                val tabText: TextView = tabView.findViewById(R.id.tabtitle)
                val icon: ImageView = tabView.findViewById(R.id.icon)
                tabText.setTextColor(getResources().getColor(R.color.black_tint))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tabView: View = tab.customView!!
                val tabText: TextView = tabView.findViewById(R.id.tabtitle)
                tabText.setTextColor(getResources().getColor(R.color.text_gray_color))
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        return view
    }

    /**
     * Notifies the adapter on every start, but only once onCreateView has created it.
     */
    override fun onStart() {
        super.onStart()
        if (tabAdapter != null) {
            tabAdapter!!.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * String ids for tab titles, indexed by page position; there are two entries, matching
         * getCount.
         */
        val tabTitleIds: ArrayList<Int> = arrayListOf(
            R.string.your_games,
            R.string.imported_games
        )
    }
}
