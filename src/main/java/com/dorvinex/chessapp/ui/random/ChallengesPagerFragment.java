/*
 * Hosts a three-tab pager of challenge screens, with a back button and a connect button that opens
 * a non-cancelable login-option dialog. The pages are built by the inner adapter: ongoing matches
 * (given the username read from the arguments), open challenges, and random challenges. Each tab
 * gets an inflated custom view, and a tab listener recolors titles and clears the red dot on tab
 * 1, which `updateDotIndicator` sets. The fragment is the callback target for the login dialog and
 * the Lichess login view. Sign-out dialogs report back through `onActivityResult`, which runs the
 * matching sign-out or saved-credential login and then hides the login layout.
 */
package com.dorvinex.chessapp.ui.random;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorvinex.chessapp.util.ChallengeCreateListener;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.ui.lobby.OpenChallengeFragment;
import com.dorvinex.chessapp.ui.ongoing.OngoingMatchesFragment;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.chesscom.live.ChessComLiveManager;
import com.selmetec.chesscom.ui.ChessComLoginFragment;
import com.selmetec.chesscom.ui.ChessComSignOutFragment;
import com.selmetec.kotlin.login.LoginOptionDialog;
import com.selmetec.lichess.LichessLoginView;
import com.selmetec.lichess.LichessManager;

import java.util.HashMap;

/**
 * Acts as page-change listener, challenge-create listener, login-option callback and Lichess login
 * listener at once, so every login and logout choice made in child dialogs is routed back into
 * this one fragment.
 */
public class ChallengesPagerFragment extends Fragment implements ViewPager.OnPageChangeListener, ChallengeCreateListener,
        LoginOptionDialog.ILoginOption, LichessLoginView.ILichessLoginListener {

    /**
     * Indexed by tab position, so the order must match `getItem` (0 ongoing, 1 open, 2 random) and
     * the length must stay equal to the adapter's count of 3.
     */
    private static final int[] TAB_TITLES = new int[]{R.string.online_list, R.string.open_challenge, R.string.random_challenge};
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ChallengesPagerAdapter pagerAdapter;
    /**
     * Mirrors the dot's visibility as last set by `updateDotIndicator`.
     */
    private boolean dotShown;
    private RelativeLayout loginLayout;
    /**
     * Read from the arguments in `onCreate`, which runs before `onCreateView`, so it is already
     * set when the adapter first builds page 0.
     */
    private String username;

    /**
     * Must run after `setupWithViewPager`, because that call creates the tabs from the adapter and
     * `getTabCount` is 0 before it. Tab 0 gets the selected (black) styling because the pager
     * opens on page 0, and the others get gray.
     */
    private void setTabLayout() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (i == 0) {
                tab.setCustomView(pagerAdapter.getSelectedTabView(i));
            } else {
                tab.setCustomView(pagerAdapter.getTabView(i));
            }
        }
    }

    private void setUpViewPager(ViewPager viewPager) {
        // Uses the child fragment manager so the page fragments belong to this fragment rather
        // than to the activity.
        pagerAdapter = new ChallengesPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Passes the username through the arguments bundle so it is restored with the fragment and
     * read back in `onCreate`.
     */
    public static Fragment newInstance(String username) {
        ChallengesPagerFragment fragment = new ChallengesPagerFragment();
        Bundle args = new Bundle();
        args.putString("username", username);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.challenges_pager, container, false);
        ChessAppUtils.launchActivity(getActivity(), "ChallengesViewPager", ChallengesPagerFragment.class);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        ImageView menubtn = (ImageView) rootView.findViewById(R.id.menu);

        Button connectbtn = (Button) rootView.findViewById(R.id.connectcclichessbtn);
        loginLayout = (RelativeLayout) rootView.findViewById(R.id.loginlayout);
        ImageView backbtn = (ImageView) rootView.findViewById(R.id.backbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        connectbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Made non-cancelable so the dialog can only close through one of its own choices,
                // which call back into the `ILoginOption` methods below.
                LoginOptionDialog dialogFragment = new LoginOptionDialog();
                dialogFragment.setCancelable(false);
                dialogFragment.show(getChildFragmentManager(), "dialog");
            }
        });
        viewPager.setOnPageChangeListener(this);
        setUpViewPager(viewPager);
        // The `false` argument turns off automatic refresh of the tabs when the adapter changes.
        // That matters because rebuilding the tabs would drop the custom views that `setTabLayout`
        // attaches on the next line.
        tabLayout.setupWithViewPager(viewPager, false);
        setTabLayout();

        // Text color is driven here instead of by a selector. Selecting tab 1 hides its dot, so
        // the open-challenge indicator clears once the user visits that tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                TextView title = (TextView) tabView.findViewById(R.id.tabtitle);
                title.setTextColor(getResources().getColor(R.color.black));
                if (tab.getPosition() == 1) {
                    ImageView dot = (ImageView) tabView.findViewById(R.id.dotindicator);
                    dot.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabTextView = (TextView) tab.getCustomView().findViewById(R.id.tabtitle);
                tabTextView.setTextColor(getResources().getColor(R.color.text_gray_color));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them `username` stays null and is passed as null to the
        // ongoing-matches page.
        if (getArguments() != null)
            username = getArguments().getString("username");
    }

    @Override
    public void onCreateChallenge(Player p, int time, int increment,
                                  int colortype, boolean rated, boolean sound, boolean isChess960, int randomrating, Integer minRating, Integer maxRating) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is only null if `onCreateView` has not run. Refreshing it here lets the
        // pager re-query its pages each time the fragment becomes visible.
        if (pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();
        // The login layout is hidden on every start, so it only shows between `onCreateView` and
        // the first `onStart`.
        hideLoginLayout();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A `FragmentPagerAdapter` keeps each page fragment in the child manager once created, so
     * `getItem` is only called the first time a position is needed.
     */
    class ChallengesPagerAdapter extends FragmentPagerAdapter {

        public ChallengesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int i) {

            // Each call builds a fresh fragment; only positions 0–2 are requested because
            // `getCount` returns 3.
            switch(i) {
                case 0:
                    return OngoingMatchesFragment.newInstance(username);

                case 1:
                    return new OpenChallengeFragment();

                case 2:
                    return new RandomChallengeFragment();
            }

            return null;
        }

        /**
         * Builds the styled view for the initially selected tab: black title text and the red dot
         * image attached, with its visibility left to the layout and to `updateDotIndicator`.
         */
        public View getSelectedTabView(int position) {
            View tabLayout = LayoutInflater.from(ChallengesPagerFragment.this.getContext()).inflate(R.layout.custom_tab_layout, null);
            TextView tabTextView = (TextView) tabLayout.findViewById(R.id.tabtitle);
            tabTextView.setSelected(true);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabLayout.setLayoutParams(layoutParams);
            tabTextView.setText(TAB_TITLES[position]);
            tabTextView.setTextColor(getResources().getColor(R.color.black));
            ImageView indicator = (ImageView) tabLayout.findViewById(R.id.dotindicator);
            indicator.setImageResource(R.drawable.red_dot);
            return tabLayout;
        }

        /**
         * Same layout as `getSelectedTabView` except the title starts gray. Both set
         * `setSelected(true)` on the title, so any selected-state styling in the layout applies to
         * every tab.
         */
        public View getTabView(int position) {
            View tabLayout = LayoutInflater.from(ChallengesPagerFragment.this.getContext()).inflate(R.layout.custom_tab_layout, null);
            TextView tabTextView = (TextView) tabLayout.findViewById(R.id.tabtitle);
            tabTextView.setSelected(true);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabLayout.setLayoutParams(layoutParams);
            tabTextView.setText(TAB_TITLES[position]);
            tabTextView.setTextColor(getResources().getColor(R.color.text_gray_color));
            ImageView indicator = (ImageView) tabLayout.findViewById(R.id.dotindicator);
            indicator.setImageResource(R.drawable.red_dot);
            return tabLayout;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        if (i == 1) {
            HashMap<Object, Object> attributes = new HashMap<>();
            if (dotShown)
                attributes.put("dot", "1");
            else
                attributes.put("dot", "0");
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    /**
     * Does nothing while the open-challenge tab is showing, since the user is already looking at
     * those challenges. Otherwise a count above 0 shows the dot on tab 1 and 0 or less hides it;
     * for example, a count of 2 shows it and records `dotShown` = true. Assumes `onCreateView` has
     * already run, because `viewPager` and `tabLayout` are set there.
     */
    public void updateDotIndicator(int challengeCount) {
        if (viewPager.getCurrentItem() == 1)
            return;

        TabLayout.Tab tab = tabLayout.getTabAt(1);
        View tabView = tab.getCustomView();
        ImageView indicator = (ImageView) tabView.findViewById(R.id.dotindicator);
        if (challengeCount > 0) {
            indicator.setVisibility(View.VISIBLE);
            dotShown = true;
        } else {
            indicator.setVisibility(View.GONE);
            dotShown = false;
        }
    }

    private void hideLoginLayout() {
        loginLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLichessLoginSuccess(String username) {
        // The login layout is no longer needed once a Lichess login succeeds.
        hideLoginLayout();
    }

    @Override
    public void onLichessLoginFailed() {
    }

    @Override
    public void logoutLichess() {
        // request code 3 signs out of Lichess in onActivityResult
        ChessComSignOutFragment fragment = ChessComSignOutFragment.newInstance(3);
        fragment.show(getChildFragmentManager(), "ChessComSignOutDialog");
    }

    @Override
    public void loginLichess() {
        // The listener is registered on the shared manager before the login view is added, so the
        // success callback reaches this fragment. The view goes into the activity's main container
        // on the back stack, so Back returns here.
        LichessManager.getInstance().setLoginListener(ChallengesPagerFragment.this);
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_main, new LichessLoginView()).addToBackStack(null).commit();
        }
    }

    @Override
    public void openChessComLogin() {
        // Non-cancelable, so the login dialog can only be closed through its own controls.
        DialogFragment dialogFragment = new ChessComLoginFragment();
        dialogFragment.setCancelable(false);
        dialogFragment.show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void logoutChessCom() {
        // request code 1 handles the Chess.com sign out in onActivityResult
        ChessComSignOutFragment fragment = ChessComSignOutFragment.newInstance(1);
        fragment.show(getChildFragmentManager(), "ChessComSignOutDialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 11 and 3 hide the login layout whatever the result code, and code 3 signs out of
        // Lichess first. Code 1 acts only on `RESULT_OK`: it logs back into the live manager with
        // saved credentials. Any other code is ignored.
        if (requestCode == 11) {
            hideLoginLayout();
        } else if (requestCode == 3) {
            LichessManager.getInstance().signout(getContext());
            hideLoginLayout();
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                ChessComLiveManager.getInstance(getContext()).loginWithSavedCredentials(null);
                hideLoginLayout();
            }
        }
    }
}
