/*
 * Hosts a two-tab pager whose first page is the chess game settings screen and whose second is the
 * checkers setup screen. newInstance packs shareGame, gamePlay and fromPosition into the
 * arguments, which onCreate reads back. The listener is set directly on a field and is not part of
 * the arguments. onCreateView builds the adapter, links the tabs to the pager, and then swaps in
 * custom tab views. That order matters because the tabs only exist once setupWithViewPager has
 * read them from the adapter. A tab listener colours the selected title red and unselected titles
 * black.
 */
package com.selmetec.gamesetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mimetec.CheckersSetupFragment;
import com.google.android.material.tabs.TabLayout;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.selmetec.chess.R;

public class EngineGameTabsFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private static final String TAG = EngineGameTabsFragment.class.getSimpleName();
    //array of the custom tab icons
    private int tabIcons[] = {R.drawable.chess_gametype,
            R.drawable.checkers_gametype

    };
    /**
     * Handed to the chess settings page when the adapter creates it.
     */
    GameSettingFragment.ChoosePositionListener listener;
    private boolean shareGame;
    private EngineGamePlay gamePlay;
    private boolean fromPosition;

    /**
     * This method is used to set the tab layout
     */
    private void setTabLayout() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Only position 0 gets the red selected view, matching the pager's starting page;
            // every other tab gets the plain view.
            if (i == 0) {
                tab.setCustomView(customTabLayout.getSelectedTabView(i));
            } else {
                tab.setCustomView(customTabLayout.getTabView(i));
            }
        }
    }

    /**
     * Method to setup viewpager
     *
     * @param mViewPager the pager that gets the tab adapter
     */
    private void setUpViewPager(ViewPager mViewPager) {
        // Uses the child fragment manager so the page fragments belong to this fragment rather
        // than to the activity.
        customTabLayout = new TabPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(customTabLayout);
    }


    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter customTabLayout;

    public static EngineGameTabsFragment newInstance(GameSettingFragment.ChoosePositionListener listener, boolean shareGame, EngineGamePlay gamePlay, boolean fromPosition) {
        EngineGameTabsFragment fragment = new EngineGameTabsFragment();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putBoolean("issharegame", shareGame);
        args.putParcelable("gamePlay", gamePlay);
        args.putBoolean("isfromposition", fromPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: false, null and false.
        if (getArguments() != null) {
            shareGame = getArguments().getBoolean("issharegame");
            gamePlay = getArguments().getParcelable("gamePlay");
            fromPosition = getArguments().getBoolean("isfromposition");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.engine_game_pager, container, false);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);
        ((ImageView) view.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        viewPager.setOnPageChangeListener(this);
        // The adapter must exist before setupWithViewPager, and setTabLayout must come after it,
        // since it reads tabs created from the adapter and calls customTabLayout.
        setUpViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager, false);
        setTabLayout();
        // Colours the title when selection changes; the custom view is the one installed by
        // setTabLayout, so it always has a tabtitle view.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View mView = tab.getCustomView();
                TextView title = (TextView) mView.findViewById(R.id.tabtitle);
                ImageView image = (ImageView) mView.findViewById(R.id.icon);
                title.setTextColor(getResources().getColor(R.color.red_text_color));
            }


            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView title = (TextView) view.findViewById(R.id.tabtitle);
                title.setTextColor(getResources().getColor(R.color.black_tint));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return view;
    }

    /**
     * Titles by pager position, parallel to tabIcons.
     */
    private static final int[] TAB_TITLES = new int[]{
            R.string.chess,
            R.string.checkers
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the pager to rebuild its pages each time the fragment starts; the null check skips
        // this when no view was ever created.
        if (customTabLayout != null) {
            customTabLayout.notifyDataSetChanged();
        }
    }

    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);
        }

        @Override
        public int getCount() {
            // Fixed at two; getSelectedTabView and getTabView index the two arrays with positions
            // up to this count.
            return 2;
        }

        /**
         * The same as getTabView except that the title is coloured red, which marks the tab as
         * initially selected.
         */
        public View getSelectedTabView(int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_layout_with_image, null);
            TextView title = (TextView) view.findViewById(R.id.tabtitle);
            title.setSelected(true);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            title.setText(TAB_TITLES[position]);
            title.setTextColor(getResources().getColor(R.color.red_text_color));
            ((ImageView)view.findViewById(R.id.icon)).setImageResource(tabIcons[position]);
            return view;
        }

        public View getTabView(int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_layout_with_image, null);
            TextView title = (TextView) view.findViewById(R.id.tabtitle);
            title.setSelected(true);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            title.setText(TAB_TITLES[position]);
            ((ImageView)view.findViewById(R.id.icon)).setImageResource(tabIcons[position]);
            return view;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 builds a fresh GameSettingFragment from the stored listener, shareGame
            // and gamePlay, passing false as its last argument; position 1 builds a checkers setup
            // page; any other position returns null.
            switch (position) {
                case 0:
                    return GameSettingFragment.newInstance(listener, shareGame, gamePlay, false);
                case 1:
                    return new CheckersSetupFragment();
            }
            return null;
        }
    }
}
