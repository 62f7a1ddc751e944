/*
 * A fragment shows three stream pages in a ViewPager under custom tabs, with a back button that
 * defers to the activity. onCreateView must install the adapter before setupWithViewPager and call
 * setTabLayout after it, because the tabs being decorated are created from the adapter's count.
 * Tab listeners recolour the custom titles and hide the dot on the second tab once selected, and
 * the page listener shows a membership celebration on the third page. The adapter builds both the
 * pages and the tab views, indexing the companion's title array by position.
 */
package com.selmetec.streamgame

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
import com.dorvinex.chessapp.ui.LiveEventFragment
import com.dorvinex.chessapp.ui.MainActivity
import com.selmetec.chess.R
import com.selmetec.liveevent.BroadcastFragment
import com.selmetec.plusfeature.PlusFeatureManager

class StreamPagerFragment : Fragment() {
    private var tabLayout: TabLayout? = null
    private var pagerAdapter: StreamPagerAdapter? = null
    private var viewPager: ViewPager? = null
    private var backButton:ImageView? = null

    /**
     * Replaces each tab's view with the adapter's layout; only tab 0, the page shown first, gets
     * the selected colour, while the others keep the layout's colour until the listeners recolour
     * them.
     */
    private fun setTabLayout() {
        val tabLayout = this.tabLayout!!
        val tabCount = tabLayout.tabCount
        for (i in 0 until tabCount) {
            val tab = tabLayout.getTabAt(i)!!
            val adapter = pagerAdapter!!
            val context: Context = requireContext()
            if (i == 0) tab.customView = adapter.createTabView(i, context) else tab.customView =
                adapter.createPlainTabView(i, context)
        }
    }

    private fun setUpViewPager(viewPager: ViewPager) {
        // childFragmentManager keeps the page fragments scoped to this fragment rather than the
        // activity.
        pagerAdapter = StreamPagerAdapter(childFragmentManager)
        viewPager.setAdapter(pagerAdapter)
    }

    private fun goBack(v:View) {
        activity?.onBackPressed()
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_stream_pager, container, false)
        tabLayout = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.viewpager)
        backButton = view.findViewById(R.id.backbtn)
        view.findViewById<TextView>(R.id.title).setText(R.string.stream_games)
        backButton?.setOnClickListener {v-> goBack(v)  }
        setUpViewPager(viewPager!!)
        // With autoRefresh off the tabs are not rebuilt on adapter changes, so the custom views
        // set next are not replaced.
        tabLayout?.setupWithViewPager(viewPager, false)
        setTabLayout()
        tabLayout?.setOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab) {
                // customView is non-null only because setTabLayout gave every tab one; a tab
                // without it would throw here.
                val tabView = tab.customView!!
                val mTabTitle = tabView.findViewById<TextView>(R.id.tabtitle)
                mTabTitle.setTextColor(
                    resources.getColor(R.color.black)
                )
                // Selecting the second tab hides its dot for good, since onTabUnselected never
                // shows it again.
                if (tab.position == 1) {
                    val mTabDotIndicator = tabView.findViewById<ImageView>(R.id.dotindicator)
                    mTabDotIndicator.visibility = View.GONE
                }


            }

            override fun onTabReselected(tab: TabLayout.Tab) {}

            // Unselected tabs fall back to the tint colour, the pair to black in onTabSelected.
            override fun onTabUnselected(tab: TabLayout.Tab) {

                val tabView = tab.customView!!
                val mTabTitle = tabView.findViewById<TextView>(R.id.tabtitle)

                mTabTitle.setTextColor(
                    resources.getColor(R.color.black_tint)
                )
            }
        })

        viewPager?.setOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // The host must be a MainActivity, or the cast throws when this page is reached
                // with an active membership.
                if (position == 2 && PlusFeatureManager.getInstance().isMembershipActive()) {
                    ( activity as MainActivity).showPlusCelebration("lichess_bots")
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                //nothing
            }

            override fun onPageScrollStateChanged(state: Int) {
                //nothing
            }
        })
        return view
    }
    /**
     * The non-null assertion makes a null manager fail at construction.
     */
    class StreamPagerAdapter(manager: FragmentManager?) :
        FragmentPagerAdapter(
            manager!!
        ) {
        /**
         * Builds the first tab's view: title selected and coloured black like a selected tab, with
         * the red dot image.
         */
        fun createTabView(tabPosition: Int, context: Context): View {
            var mTabView: View? = null
            var TabTitle: TextView
            var mTabDotIndicator: ImageView
            val inflater = LayoutInflater.from(context)
            mTabView = inflater.inflate(R.layout.custom_tab_layout, null)
            TabTitle = mTabView.findViewById(R.id.tabtitle)
            TabTitle.setSelected(true)
            mTabView.setLayoutParams(
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            TabTitle.setText(getTabTitles()[tabPosition])
            TabTitle.setTextColor(
                context.resources.getColor(R.color.black)
            )
            mTabDotIndicator = mTabView.findViewById(R.id.dotindicator)
            mTabDotIndicator.setImageResource(R.drawable.red_dot)
            return mTabView
        }

        /**
         * Same as createTabView except the title colour is left to the layout until a tab listener
         * sets it.
         */
        fun createPlainTabView(tabPosition: Int, context: Context): View {
            var mTabView: View? = null
            var TabTitle: TextView
            var mTabDotIndicator: ImageView
            val inflater = LayoutInflater.from(context)
            mTabView = inflater.inflate(R.layout.custom_tab_layout, null)
            TabTitle = mTabView.findViewById(R.id.tabtitle)
            TabTitle.setSelected(true)
            mTabView.setLayoutParams(
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            TabTitle.setText(getTabTitles()[tabPosition])
            mTabDotIndicator = mTabView.findViewById(R.id.dotindicator)
            mTabDotIndicator.setImageResource(R.drawable.red_dot)
            return mTabView
        }

        override fun getCount(): Int {
            // Must not exceed the three titles, since both tab-view builders index getTabTitles by
            // position.
            return getTabCount()
        }

        override fun getItem(position: Int): Fragment {
            // Position 0 opens the live-event page on the standard starting position's FEN;
            // positions above 2 fall through to a default LiveEventFragment.
            when (position) {
                0 -> return LiveEventFragment.newInstance(
                    false,
                    "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1"
                )
                1 -> return BroadcastFragment()
                2 -> return StreamLocalGamesFragment.StreamGameFactory.newInstance(true)
                else -> {}
            }
            return LiveEventFragment()
        }
    }

    companion object {
        /**
         * Indexed by tab position, so its order must match the pages getItem returns.
         */
        private val tabTitles = intArrayOf(
            R.string.live_games,
            R.string.user_games,
            R.string.imported_games
        )
        private const val tabCount = 3
        fun getTabTitles(): IntArray {
            return tabTitles
        }

        fun getTabCount(): Int {
            return tabCount
        }
    }
}
