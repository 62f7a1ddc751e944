/*
 * Hosts three tabbed pages of position screens (opening, middle, ending) and opens on the tab that
 * matches the title argument. Arguments from newInstance are read in onCreate. onCreateView then
 * builds the pager adapter, selects the start page, binds the tab strip and swaps each tab's view
 * for a custom one, recolouring titles as tabs are selected. A back button leaves the screen and a
 * second button opens an empty position setup screen.
 */
package com.selmetec.positionsetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selmetec.chess.R;
import com.selmetec.setting.ThemePrefs;

import java.util.List;

public class ChoosePositionViewPager extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public static final String NAME = "name";
    public static final String TITLE = "title";
    private static final String TAG = ChoosePositionViewPager.class.getSimpleName();
    /**
     * Tab labels in page order; indices 0 to 2 must match the pages built in getItem and the
     * indices returned by getPosition.
     */
    private static final int[] TITLES = {R.string.opening, R.string.middle, R.string.ending};
    public boolean isOpeninig, isMiddle, isEnding;
    private ViewPager pager;
    private TabLayout tabLayout;
    private ViewPagerAdapter adapter;
    private int mItem;
    private String name;
    private String title;
    private static final int TOTAL_FRAG_COUNT = 3;

    public ChoosePositionViewPager() {

    }

    /**
     * Maps a category name to its page index: the middle name gives 1, the ending name gives 2,
     * and null or any other text, including the opening name, falls to 0. For example, a title
     * equal to POS_TITLE.ending.getName() opens the third tab.
     */
    private int getPosition(String title) {
        int p = 0;
        if (title != null) {
            if (PositionUtil.POS_TITLE.middle.getName().equals(title)) {
                p = 1;
            } else if (PositionUtil.POS_TITLE.ending.getName().equals(title)) {
                p = 2;
            }
        }
        return p;
    }

    /**
     * Creating the fragment this way is required, because onCreate reads both values from the
     * arguments bundle, which would be null after the plain constructor.
     */
    public static ChoosePositionViewPager newInstance(String name, String title) {
        Bundle args = new Bundle();
        ChoosePositionViewPager fragment = new ChoosePositionViewPager();
        args.putString(NAME, name);
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Only the pager's current tab starts with the red title view; the other tabs start with the plain one.
     */
    private void setTabLayout() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (i == pager.getCurrentItem()) {
                tab.setCustomView(adapter.getSelectedTabView(i));
            } else {
                tab.setCustomView(adapter.getTabView(i));
            }
        }
    }

    /**
     * The adapter must be set before setCurrentItem so the requested index is applied to a pager
     * that has pages. The child fragment manager is used because the pages are nested inside this
     * fragment.
     */
    private void setUpViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(getPosition(title));
    }

    private void updatePositions() {
        pager.getAdapter().notifyDataSetChanged();

        final ThemePrefs prefs = new ThemePrefs();
        final List<String> userThemes = prefs.getUserThemes(getContext());
        for (String theme : userThemes) {
            if (theme.equals(PositionUtil.POS_TITLE.opening.getSku())) {
                isOpeninig = true;
                continue;
            }

            if (theme.equals(PositionUtil.POS_TITLE.middle.getSku())) {
                isMiddle = true;
                continue;
            }

            if (theme.equals(PositionUtil.POS_TITLE.ending.getSku())) {
                isEnding = true;
                continue;
            }
        }
    }


    /**
     * Shared handler for the back and custom-position buttons, the only views registered to it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                getActivity().onBackPressed();
                break;

            case R.id.custompositionbtn:
                // All-null arguments open the setup screen without a preset position; adding to
                // the back stack lets back return here.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, PositionSetupFragment.newInstance(null, null, null, null)).addToBackStack(null).commit();

                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values may be null; a null title opens the first tab.
        name = getArguments().getString(NAME);
        title = getArguments().getString(TITLE);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_choosepos_viewpager, container, false);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        pager = (ViewPager) v.findViewById(R.id.viewpager);
        ImageView backBtn = (ImageView) v.findViewById(R.id.back);
        ImageView customBtn = (ImageView) v.findViewById(R.id.custompositionbtn);
        customBtn.setOnClickListener(this);
        // Registered before the adapter is set. Its callbacks are empty, so selection styling is
        // handled by the tab listener below.
        pager.setOnPageChangeListener(this);
        setUpViewPager(pager);
        backBtn.setOnClickListener(this);

        // Called after the adapter is set so the tabs are built from its three pages. Passing
        // false keeps the tab strip from rebuilding tabs when the adapter changes, which would
        // drop the custom views set next.
        tabLayout.setupWithViewPager(pager, false);
        // Must follow setupWithViewPager, since the tabs only exist afterwards.
        setTabLayout();

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Relies on every tab having a custom view from setTabLayout; a tab without one
                // would make this lookup fail.
                View selTab = tab.getCustomView();
                TextView tabTitle = selTab.findViewById(R.id.tabtitle);
                tabTitle.setTextColor(getResources().getColor(R.color.red_text_color));
                // Only the middle tab hides its dot when selected; unselecting does not show it
                // again.
                if (tab.getPosition() == 1) {
                    ImageView dot = selTab.findViewById(R.id.dotindicator);
                    dot.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Only the title colour is reset here; the dot keeps whatever visibility it had.
                View selTab = tab.getCustomView();
                TextView tabTitle = selTab.findViewById(R.id.tabtitle);
                tabTitle.setTextColor(getResources().getColor(R.color.black_tint));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return v;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Pages are created on demand by the child fragment manager and kept there; the count is fixed
     * at three.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TOTAL_FRAG_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            mItem = position;

            switch (position) {
                case 0:
                    // Each page gets the host's name and a null title; for the ending page, a null
                    // title hides its own heading.
                    return OpeningPositionScreen.newInstance(name, null);

                case 1:
                    return MiddelPositionFragment.newInstance(name, null);

                case 2:
                    return EndingPositionFragment.newInstance(name, null);
                default:
            }
            return null;
        }

        /**
         * Same tab view as getTabView, except the title starts red. Both are inflated without a
         * parent, so the match-width, wrap-height params are set by hand.
         */
        public View getSelectedTabView(int position) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_layout, null);
            TextView tv = (TextView) v.findViewById(R.id.tabtitle);
            tv.setSelected(true);

            ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(lparams);

            tv.setText(TITLES[position]);
            tv.setTextColor(getResources().getColor(R.color.red_text_color));
            final ImageView indicatior = (ImageView) v.findViewById(R.id.dotindicator);
            indicatior.setImageResource(R.drawable.red_dot);
            return v;
        }

        public View getTabView(int position) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_layout, null);
            TextView tv = (TextView) v.findViewById(R.id.tabtitle);
            tv.setSelected(true);
            ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(lparams);

            tv.setText(TITLES[position]);
            final ImageView indicatior = (ImageView) v.findViewById(R.id.dotindicator);
            indicatior.setImageResource(R.drawable.red_dot);

            return v;
        }
    }
}
