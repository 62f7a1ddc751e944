/*
 * Hosts a game board on page 0 and a chat on page 1 of a ViewPager, with overlay icons for chat,
 * video call, new messages and mover messages, plus a swipe hint. The adapter builds the board
 * from the "gp" argument and the chat from the online challenge, if any, keeping references in
 * boardFragment and chatController. Local broadcasts, received between onStart and onStop, switch
 * pages, toggle the indicators and icons, and forward call requests to the board. Icon visibility
 * is recomputed on each page change from the board's back-allowed state and the game mode.
 */
package com.dorvinex.chessapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.OnlineGamePlay;
import com.dorvinex.chessapp.ui.boardscreen.BoardFragment;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.ui.boardscreen.VideoCallBoardFragment;
import com.selmetec.chat.ChatFragment;
import com.selmetec.chess.R;

public class BoardViewFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public ViewPager pager;
    private FrameLayout slideLayout;
    /**
     * Assigned by the adapter's getItem, so it can be null until page 0 is created. Callers check
     * it before use, except refreshBoardChat.
     */
    public GameBoardFragment2 boardFragment;
    public ImageView msgIndicator;
    public ImageView moversIndicator;
    public ImageView videoCallIcon;
    public BoardPagerAdapter pagerAdapter;
    private RelativeLayout chatIconView;
    private GamePlay gamePlay;
    private ChatFragment chatController;

    /**
     * Used when a video call starts or is ongoing: returns to the board and hides the chat and
     * video icons.
     */
    private void showBoardView() {
            pager.setCurrentItem(0);
            if (chatController != null) {
                chatController.hideVideoIcon();
            }
            chatIconView.setVisibility(View.GONE);
            videoCallIcon.setVisibility(View.GONE);
    }

    /**
     * Used when a call stops: restores the icons without changing the page.
     */
    private void showChatView() {
        chatIconView.setVisibility(View.VISIBLE);
        videoCallIcon.setVisibility(View.VISIBLE);
        if (chatController != null) {
            chatController.showVideoIcon();
        }
    }

    /**
     * Acts only when a view holds focus, because hideSoftInputFromWindow needs that view's window
     * token.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Switches to the board first, then asks the chat controller to start the call. The icons are
     * hidden only when it reports true. Does nothing once detached.
     */
    private void onVideoCallClick() {
        if (getActivity() == null)
            return;

        pager.setCurrentItem(0);
        if (chatController != null && chatController.onVideoCallClicked()) {
            chatIconView.setVisibility(View.GONE);
            videoCallIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The game is stored as a parcelable under "gp" and read back in onCreate, so it survives
     * fragment recreation.
     */
    public static BoardViewFragment newInstance(GamePlay gamePlay) {

        BoardViewFragment fragment = new BoardViewFragment();
        Bundle args = new Bundle();
        args.putParcelable("gp", gamePlay);
        fragment.setArguments(args);
        return fragment;
    }

    public void refreshBoardChat() {

        // Requires boardFragment to be non-null. Its controller2 is cast to VideoCallBoardFragment
        // and hung up if present.
        VideoCallBoardFragment fragment = (VideoCallBoardFragment) boardFragment.controller2;
        if (fragment != null)
            fragment.hangUpVideoCall();

    }

    /**
     * Acts only while chat is shown: swaps the message indicator for the mover indicator, which
     * leads back to the board.
     */
    public void onNewMessage() {

        int currItem = pager.getCurrentItem();

        if (currItem == 1) {
            msgIndicator.setVisibility(View.GONE);
            moversIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only on the board page. It shows the message indicator and passes the text to
     * showResult with -2 and null. Text longer than 15 characters is cut: a 20-character message
     * becomes its first 15 characters plus an ellipsis, 16 in all.
     */
    public void showMoverMessage(String mover_msg) {

        int currItem = pager.getCurrentItem();

        if (currItem == 0) {

            msgIndicator.setVisibility(View.VISIBLE);
            moversIndicator.setVisibility(View.GONE);
            if (boardFragment != null) {
                String message = mover_msg;
                int length = message.length();
                if (length > 15) {
                    message = message.substring(0, 15) + "\u2026";

                }
                boardFragment.showResult(message, -2, null);
            }
        }
    }

    /**
     * A state adapter, so getItem runs whenever a page fragment must be created, and boardFragment
     * and chatController are reassigned each time. getCount is 2, so getItem sees only positions 0
     * and 1.
     */
    private class BoardPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public BoardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    boardFragment = GameBoardFragment2.createBoardFragment(gamePlay);
                    return boardFragment;

                case 1:
                    // The challenge stays null for games that are not OnlineGamePlay.
                    LocalChallenge challenge = null;
                    if (gamePlay instanceof OnlineGamePlay)
                        challenge = ((OnlineGamePlay) gamePlay).challenge;

                    chatController = ChatFragment.newInstance(challenge, 48, false);
                    return chatController;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

    }

    /**
     * The hint shows while the "isswipetochatlayoutshown" preference is false. It is re-checked on
     * creation and on every return to the board.
     */
    public void updateSlideHint() {

        if (com.dorvinex.chessapp.util.ChessAppUtils.getBooleanPreference(getContext(), "isswipetochatlayoutshown") == false) {
            slideLayout.setVisibility(View.VISIBLE);
        } else {
            slideLayout.setVisibility(View.GONE);

        }
    }

    public void setVideoCallIcon(int res) {
        videoCallIcon.setImageResource(res);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // The chat icon logs through the board's controller when a board exists, clears the
            // message indicator and opens the chat page.
            case R.id.chaticon:
                if (boardFragment != null)
                    boardFragment.controller2.logDebug("chat");
                msgIndicator.setVisibility(View.GONE);
                pager.setCurrentItem(1);
                break;
            
            case R.id.videocallicon:
                onVideoCallClick();
                break;

            case R.id.moversvd:
                moversIndicator.setVisibility(View.GONE);
                pager.setCurrentItem(0);
                break;

            case R.id.slidelayout:
                slideLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance.
        gamePlay = getArguments().getParcelable("gp");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_boardview_pager, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // The child fragment manager ties the board and chat fragments to this fragment's
        // lifecycle.
        pagerAdapter = new BoardPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        slideLayout = (FrameLayout) rootView.findViewById(R.id.slidelayout);

        msgIndicator = (ImageView) rootView.findViewById(R.id.msgrsvdindi);

        moversIndicator = (ImageView) rootView.findViewById(R.id.moversvd);
        chatIconView = (RelativeLayout) rootView.findViewById(R.id.chaticon);
        chatIconView.setVisibility(View.VISIBLE);

        videoCallIcon = (ImageView) rootView.findViewById(R.id.videocallicon);

        msgIndicator.setVisibility(View.GONE);
        moversIndicator.setVisibility(View.GONE);

        chatIconView.setOnClickListener(this);
        moversIndicator.setOnClickListener(this);
        slideLayout.setOnClickListener(this);

        videoCallIcon.setOnClickListener(this);

        updateSlideHint();

        // Video call is only offered in modes 2 and 14
        switch (gamePlay.mode) {
            case 2:
            case 14:
                videoCallIcon.setVisibility(View.VISIBLE);
                break;

            default:
                videoCallIcon.setVisibility(View.GONE);

        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageSelected(int position) {

        // On the board page, the chat icon returns only when the board allows going back, and the
        // video icon too in modes 2 and 14. The keyboard left open by chat is hidden, and the
        // screen is logged. On the chat page, every overlay is hidden.
        if (position == 0) {
            moversIndicator.setVisibility(View.GONE);
            if (boardFragment != null && boardFragment.isBackAllowed()) {
                chatIconView.setVisibility(View.VISIBLE);
                switch (gamePlay.mode) {
                    case 2:
                    case 14:
                        videoCallIcon.setVisibility(View.VISIBLE);
                }
            }
            updateSlideHint();
            hideKeyboard();
            com.dorvinex.chessapp.util.ChessAppUtils.launchActivity(getActivity(),"BaseBoardFragment",GameBoardFragment2.class);
        } else if (position == 1) {
            slideLayout.setVisibility(View.GONE);
            chatIconView.setVisibility(View.GONE);
            videoCallIcon.setVisibility(View.GONE);
            msgIndicator.setVisibility(View.GONE);
            com.dorvinex.chessapp.util.ChessAppUtils.launchActivity(getActivity(),"ChatFragment",ChatFragment.class);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.msgrsvd");
        filter.addAction("com.moversvd");
        filter.addAction("com.videocall.start");
        filter.addAction("com.videocall.stop");
        filter.addAction("com.startcall");
        filter.addAction("clickonreply");
        filter.addAction("ongoingcall");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Checked before the switch, since switching on a null String throws.
            if (intent.getAction() == null)
                return;

            String action = intent.getAction();

            switch (action) {

                case "clickonreply":
                    msgIndicator.setVisibility(View.GONE);
                    pager.setCurrentItem(1);
                    break;

                case "com.msgrsvd":
                    onNewMessage();
                    break;

                case "com.moversvd":
                    String mover = intent.getStringExtra("message");
                    showMoverMessage(mover);
                    break;

                case "com.videocall.start":
                    showBoardView();
                    break;

                case "com.videocall.stop":
                    showChatView();
                    break;

                case "com.startcall":
                    // Forwards a call start to the board's requestRecordAudio when the board page
                    // exists.
                    BoardFragment fragment = (BoardFragment) boardFragment;
                    if (fragment != null) {
                        fragment.requestRecordAudio();
                    }
                    break;

                case "ongoingcall":
                    showBoardView();
                    break;
            }
        }
    };
}
