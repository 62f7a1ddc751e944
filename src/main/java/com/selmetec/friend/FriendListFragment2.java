/*
 * Shows a screen with three pager tabs: friends, pending requests and blocked players. It also has
 * a search bar, an invite menu and an unread dot on the requests tab. onCreateView builds the
 * pager and then gives the tabs custom views. onKey sends an Enter-submitted query to the friends
 * or requests page through the references kept by the pager adapter. When created with another
 * player's id, onCreate calls FriendRepository.acceptRequest for that player once. Inviting shares
 * a cached short link, or first fetches one with InviteLinkTask.
 */
package com.selmetec.friend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorvinex.chessapp.fcm.NotificationHelper;
import com.dorvinex.chessapp.ui.menupop.MenuAdapter;
import com.dorvinex.chessapp.ui.menupop.MenuItem2;
import com.dorvinex.chessapp.ui.random.ChallengesPagerFragment;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.quatelio.selmetec.model.ErrorResponse;
import com.quatelio.selmetec.model.InviteResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendListFragment2 extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnKeyListener, InviteLinkTask.InviteLinkListener {

    private static final String TAG = ChallengesPagerFragment.class.getSimpleName();


    private Player currentPlayer;
    private ViewPager viewPager;

    private FriendPagerAdapter pagerAdapter;
    private boolean hasUnread;
    private TabLayout tabLayout;
    private RelativeLayout searchLayout;
    private RelativeLayout titleLayout;
    private EditText searchEditText;
    private int currentTab;
    /**
     * Set when the pager builds page 0 or 1, so that onKey can filter it; stays null until that
     * page has been built.
     */
    private FriendListFragment friendsFragment;
    private PendingFriendsFragment requestsFragment;
    /**
     * Taken from the arguments in onCreate; a non-null id triggers the accept call, and the name
     * is sent along with it.
     */
    private String otherPlayerId;
    private String otherPlayerName;

    /**
     * Stores the id and name under "hispid" and "hisname", the keys onCreate reads back. A null id
     * means no accept call is made.
     */
    public static FriendListFragment2 newInstance(String hispid, String hisName) {
        FriendListFragment2 fragment = new FriendListFragment2();

        Bundle args = new Bundle();
        args.putString("hispid", hispid);
        args.putString("hisname", hisName);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Logs the link under the "invite" event. It then opens the system chooser for a plain-text
     * ACTION_SEND, so the user picks the app to share with.
     */
    private void shareLink(String inviteLink) {
        logEvent(getContext(), "link", inviteLink);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, inviteLink);
        getContext().startActivity(Intent.createChooser(sendIntent, "Share link using"));
    }

    /**
     * Holds one title string per tab, indexed by pager position; its length must match getCount,
     * which is 3.
     */
    private static final int[] TAB_TITLES = new int[]{R.string.my_friends, R.string.pending_request, R.string.blocked_list};


    /**
     * Creates the three pages on demand and builds the custom tab views. As a FragmentPagerAdapter
     * it keeps built pages in the child FragmentManager, so getItem runs only for a page that
     * manager does not already hold.
     */
    class FriendPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public FriendPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Records the last page the pager built, which can be a neighbour of the visible page.
            // onKey uses the pager's current item instead of this value.
            currentTab = position;

            switch (position) {
                case 0:
                    friendsFragment = new FriendListFragment();
                    return friendsFragment;

                case 1:
                    requestsFragment = new PendingFriendsFragment();
                    return requestsFragment;

                case 2:
                    return new BlockedListFragment();
            }

            return null;
        }

        /**
         * Builds the view for an unselected tab: the title in the layout's default colour plus the
         * red dot image. Whether the dot is visible is left to the layout and to
         * updateUnreadIndicator.
         */
        public View getTabView(int position) {

            View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_layout, null);
            TextView tv = v.findViewById(R.id.tabtitle);
            tv.setSelected(true);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setText(TAB_TITLES[position]);
            ImageView dot = v.findViewById(R.id.dotindicator);
            dot.setImageResource(R.drawable.red_dot);

            return v;
        }

        /**
         * Matches getTabView but makes the title black; used for the tab selected at start.
         */
        public View getSelectedTabView(int position) {

            View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_layout, null);
            TextView tv = v.findViewById(R.id.tabtitle);
            tv.setSelected(true);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setText(TAB_TITLES[position]);
            tv.setTextColor(getResources().getColor(R.color.black));
            ImageView dot = v.findViewById(R.id.dotindicator);
            dot.setImageResource(R.drawable.red_dot);

            return v;
        }
    }

    /**
     * Builds the popup but does not show it; the caller adds the click listener and calls show.
     */
    private ListPopupWindow createMenuPopup(View anchorView, int width, List<MenuItem2> items) {
        ListPopupWindow menuPopup = new ListPopupWindow(getContext());
        MenuAdapter menuAdapter = new MenuAdapter(items);
        menuPopup.setAnchorView(anchorView);
        menuPopup.setWidth(width);
        menuPopup.setAdapter(menuAdapter);

        return menuPopup;

    }

    /**
     * Packs a Friend into a FriendItem, using its fields as slots. city holds the player id,
     * username the country, avatarUrl the email, country the photo URL, fullName the user name and
     * rank the age. score holds the friend status, losses the user type, and lastSeen and joinedAt
     * the sent and modified times. toPlayer and FriendRequestAdapter read these slots back, so all
     * three must change together.
     */
    public static FriendItem toFriendItem(Friend f) {

        FriendItem fi = new FriendItem();

        Player p = f.getPlayer();

        fi.setDisplayName(p.getDisplayName());
        fi.setCity(p.getPlayerId());
        fi.setUsername(p.getCountry());
        fi.setAvatarUrl(p.getEmail());
        fi.setRank(p.getAge());
        fi.setCountry(p.getPhotoUrl());
        fi.setFullName(p.getUserName());
        fi.setScore(f.getFriendStatus());
        // The casts require sentOn and lastModified to be Long or null; any other type throws
        // ClassCastException.
        fi.setLastSeen((Long) f.getSentOn());
        fi.setJoinedAt((Long) f.getLastModified());
        fi.setLosses(p.getUserType());

        return fi;
    }

    /**
     * Reverses toFriendItem for the player fields only; age, friend status and the two times are
     * not carried over.
     */
    public static Player toPlayer(FriendItem fi) {

        Player p = new Player();

        p.setPlayerId(fi.getCity());
        p.setDisplayName(fi.getDisplayName());
        p.setUserName(fi.getFullName());
        p.setCountry(fi.getUsername());
        p.setPhotoUrl(fi.getCountry());
        p.setEmail(fi.getAvatarUrl());
        p.setUserType(fi.getLosses());
        return p;
    }

    /**
     * A positive count shows the requests-tab dot and plays the message sound on every such call;
     * zero or less hides the dot. Nothing changes while the requests tab is visible, because
     * onTabSelected already hides the dot there. Needs the views from onCreateView and the tab
     * views from setTabLayout.
     */
    public void updateUnreadIndicator(int unreadCount) {

        int currentItem = viewPager.getCurrentItem();

        if (currentItem == 1)
            return;

        View requestView = tabLayout.getTabAt(1).getCustomView();
        ImageView indicator = requestView.findViewById(R.id.dotindicator);

        if (unreadCount > 0) {
            indicator.setVisibility(View.VISIBLE);
            hasUnread = true;

            NotificationHelper.playSound(getContext(), R.raw.message);
        } else {
            indicator.setVisibility(View.GONE);
            hasUnread = false;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu:
                showInviteMenu(view);
                break;

            case R.id.back:
                hideKeyboard(view);
                getActivity().onBackPressed();
                break;

            // The search bar and the title bar take the same place, so this case and cancelicon
            // each show one and hide the other.
            case R.id.searchicon:
                titleLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.cancelicon:
                searchEditText.setText("");
                titleLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                break;

        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Relies on the arguments set by newInstance; the framework restores them when it
        // recreates the fragment.
        otherPlayerId = getArguments().getString("hispid");
        otherPlayerName = getArguments().getString("hisname");

        currentPlayer = ChessAppUtils.loadPlayer(getContext());

        // savedInstanceState is null only on first creation, so recreating the fragment, for
        // example after rotation, does not repeat the accept call.
        if (otherPlayerId != null && savedInstanceState == null) {
            sendFriendRequest(otherPlayerId);
        }

    }

    /**
     * Shows a one-item popup 180 dp wide under the tapped view. Picking the item dismisses the
     * popup and passes its position to onMenuItemSelected, where 0 starts the invite.
     */
    private void showInviteMenu(View view) {

        List<MenuItem2> items = new ArrayList<>();

        items.add(new MenuItem2(getString(R.string.invite_friends), R.drawable.ic_share_icon));

        int width = (int) ChessAppUtils.dpToPixels(180, getContext());

        ListPopupWindow popup = createMenuPopup(view, width, items);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                popup.dismiss();
                onMenuItemSelected(position);
            }
        });

        popup.show();
    }

    /**
     * Returns the status of the first entry whose player id equals playerId, skipping entries that
     * have no player. It returns -1 when the list is null or nothing matches. Example: for [A with
     * status 1, B with status 2], B's id gives 2 and an unknown id gives -1.
     */
    public static int findFriendStatus(String playerId, List<Friend> friends) {

        if (friends != null) {

            for (Friend friend : friends) {

                if (friend.getPlayer() != null && friend.getPlayer().getPlayerId().equals(playerId)) {
                    return friend.getFriendStatus();
                }
            }
        }

        return -1;
    }

    /**
     * Sends one analytics event named "invite" whose only parameter is paramName set to
     * paramValue.
     */
    public static void logEvent(Context context, String paramName, String paramValue) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put(paramName, paramValue);

        ChessAppUtils.logEventWithParams(context, "invite", eventMap);
    }

    private void onMenuItemSelected(int position) {

        switch (position) {
            case 0:
                inviteFriends();
                break;
        }
    }

    private void inviteFriends() {

        fetchInviteLink(getContext());
    }

    private ProgressBar mProgressBar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.friendlist_pager, container, false);

        ChessAppUtils.launchActivity(getActivity(), "FriendListViewPager", ChallengesPagerFragment.class);

        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.viewpager);
        searchLayout = rootView.findViewById(R.id.searchLayout);
        titleLayout = rootView.findViewById(R.id.titlelayout);
        ImageView backIcon = rootView.findViewById(R.id.back);
        ImageView cancelIcon = rootView.findViewById(R.id.cancelicon);
        ImageView searchIcon = rootView.findViewById(R.id.searchicon);
        ImageView menuIcon = rootView.findViewById(R.id.menu);
        searchEditText = rootView.findViewById(R.id.friend_name);
        searchEditText.setOnKeyListener(this);

        viewPager.setOnPageChangeListener(this);


        ImageView menu = rootView.findViewById(R.id.menu);
        mProgressBar=(ProgressBar) rootView.findViewById(R.id.progressbar);
        menu.setOnClickListener(this);
        searchLayout.setVisibility(View.GONE);
        setUpViewPager(viewPager);

        backIcon.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        // autoRefresh false stops TabLayout from rebuilding its tabs when the adapter changes.
        // That way the custom views from setTabLayout survive the notifyDataSetChanged call in
        // onStart.
        tabLayout.setupWithViewPager(viewPager, false);
        // Must follow setupWithViewPager, which creates the tabs that receive the custom views.
        setTabLayout();

        // Selecting a tab turns its title black and unselecting it turns it grey; opening the
        // requests tab also hides its unread dot.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {

                View view = tab.getCustomView();

                TextView tv = view.findViewById(R.id.tabtitle);
                tv.setTextColor(getResources().getColor(R.color.black));

                if (tab.getPosition() == 1) {

                    ImageView indicator = view.findViewById(R.id.dotindicator);

                    indicator.setVisibility(View.GONE);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                View view = tab.getCustomView();

                TextView tv = view.findViewById(R.id.tabtitle);
                tv.setTextColor(getResources().getColor(R.color.text_gray_color));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return rootView;
    }

    /**
     * Gives each tab a custom view; tab 0 gets the selected style because the pager starts on page
     * 0.
     */
    private void setTabLayout() {

        TabLayout.Tab tab;

        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            tab = tabLayout.getTabAt(i);

            if (i == 0)
                tab.setCustomView(pagerAdapter.getSelectedTabView(i));
            else
                tab.setCustomView(pagerAdapter.getTabView(i));

        }
    }

    private void setUpViewPager(ViewPager viewPager) {

        pagerAdapter = new FriendPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int pageId) {

    }

    /**
     * Shares the link cached under "invitelink" when one exists. Otherwise it shows the progress
     * bar and runs InviteLinkTask on the thread pool, and onInviteLinkReceived later caches and
     * shares the result.
     */
    private void fetchInviteLink(Context context) {

        String inviteLink = ChessAppUtils.getStringPreference("invitelink", context);

        if (inviteLink == null) {
            mProgressBar.setVisibility(View.VISIBLE);
            new InviteLinkTask(currentPlayer, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            shareLink(inviteLink);
        }
    }

    @Override
    public void onInviteLinkReceived(InviteResponse response) {

        // Hidden first so the bar also disappears when the fetch failed. A null response caches
        // and shares nothing, and a detached fragment (null context) skips both, so the next tap
        // tries again.
        mProgressBar.setVisibility(View.GONE);

        if (response != null && getContext() != null) {
            ChessAppUtils.saveStringPreference("invitelink", response.getShortLink(), getContext());
            shareLink(response.getShortLink());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes the pages when the screen becomes visible again; pagerAdapter stays null until
        // onCreateView has run.
        if (this.pagerAdapter != null)
            this.pagerAdapter.notifyDataSetChanged();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {

        String searchQuery = searchEditText.getText().toString().trim();

        // Runs for every key event, down or up, so any key pressed in the search field closes the
        // keyboard.
        hideKeyboard(view);

        // Only Enter on key down filters, so each press filters once. The visible page comes from
        // the pager rather than from currentTab; the blocked page (2) has no filter.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            switch (viewPager.getCurrentItem()) {

                case 0:
                    if (friendsFragment != null) {
                        friendsFragment.filterFriends(searchQuery);
                    }
                    break;

                case 1:
                    if (requestsFragment != null) {
                        requestsFragment.onQueryChange(searchQuery);
                    }
                    break;
            }
        }

        // Returning false lets the EditText handle the key as usual.
        return false;
    }

    /**
     * Calls acceptRequest for hisPId through FriendRepository with otherPlayerName and shows a
     * toast for success or error; the list callback is left empty.
     */
    private void sendFriendRequest(String hisPId) {

        FriendRepository.getInstance().acceptRequest(currentPlayer.getPlayerId(), hisPId, otherPlayerName, new FriendCallback() {
            @Override
            public void onFriendsLoaded(List<Friend> friends) {


            }

            @Override
            public void onRequestAccepted() {
                Toast.makeText(getContext(), R.string.request_accepted, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ErrorResponse response) {

                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }

        }, getContext());

    }

}
