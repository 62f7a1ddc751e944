/*
 * Shows the signed-in player's conversations as a list sorted newest first, switches to an
 * empty-state layout when there are none, and opens a chat for a conversation id passed in the
 * arguments. onCreate loads the current player and the pending chat id, and onCreateView wires the
 * buttons. onStart registers this fragment with the online player and conversation managers, which
 * later call onPlayersUpdated and onConversations; onStop releases both. Each conversation update
 * builds a fresh ConversationAdapter with the latest online player list, and the header buttons
 * lead to friend search or to a share sheet for an invite link.
 */
package com.dorvinex.chessapp.ui.conversation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.MessageConversation;
import com.dorvinex.chessapp.pojo.MessagePlayer;
import com.dorvinex.chessapp.ui.menupop.MenuAdapter;
import com.dorvinex.chessapp.ui.menupop.MenuItem2;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chat.ChatFragment;
import com.selmetec.chess.R;
import com.selmetec.online.OnlinePlayerListener;
import com.selmetec.online.OnlinePlayerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationFragment extends Fragment implements ConversationManager.ConversationListener, View.OnClickListener, OnlinePlayerListener {

    /**
     * Static flag, true from onStart until onStop, so it can be read without a reference to the
     * fragment.
     */
    public static boolean isActive;
    private RecyclerView recyclerView;
    private Player currentPlayer;
    private RelativeLayout chatLayout;
    private RelativeLayout mapLayout;
    /**
     * Conversation to open once its data arrives. openChat clears it so that later updates don't
     * open it again.
     */
    private String chatId;
    private ProgressBar progressBar;
    private ConversationAdapter conversationAdapter;
    /**
     * Latest list from onPlayersUpdated, null until the first callback, and handed by reference to
     * each new adapter.
     */
    private List<Player> onlinePlayers;

    /**
     * Logs an "invite" event whose single parameter maps value to param, for example "link" to the
     * shared URL.
     */
    public static void trackInvite(Context ctx, String value, final String param) {
        HashMap<String, Object> eventParam = new HashMap<>();
        eventParam.put(value, param);
        ChessAppUtils.logEventWithParams(ctx, "invite", eventParam);
    }

    /**
     * The menu built in showInviteMenu has one item, so only position 0 does anything.
     */
    private void onInviteMenuItem(int pos) {
        if (pos == 0) {
            shareInviteLink();
        }
    }

    public static ConversationFragment newInstance(String chatId) {
        ConversationFragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putString("chatId", chatId);
        fragment.setArguments(args);
        return fragment;
    }

    private void shareInviteLink() {
        // Sends the link as plain text through a chooser, so the user picks the app to share with.
        final String link = buildInviteLink(getContext());
        trackInvite(getContext(), "link", link);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, link);
        getContext().startActivity(Intent.createChooser(share, "Share link using"));
    }

    private void showInviteMenu(View anchor) {
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem2(getString(R.string.invite_friends), R.drawable.ic_share_icon));
        // 180 dp is converted to pixels so that the popup width follows the screen density.
        int menuWidth = (int) ChessAppUtils.dpToPixels(180, getContext());
        ListPopupWindow popup = createInvitePopup(anchor, menuWidth, menuItems);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListPopupWindow does not close itself on an item click, so it is dismissed here
                // before the choice is handled.
                popup.dismiss();
                onInviteMenuItem(position);
            }
        });
        popup.show();
    }

    private void openPendingChat(Map<String, MessageConversation> chatMessages) {
        // Runs on every conversation update while chatId is set. An id not yet present in the map
        // just waits for a later update.
        if (chatId != null) {
            MessageConversation targetChat = chatMessages.get(chatId);
            if (targetChat != null) {
                openChat(targetChat);
            }
        }
    }

    private ListPopupWindow createInvitePopup(View anchor, int width, List<MenuItem2> menuItems) {
        ListPopupWindow popup = new ListPopupWindow(getContext());
        MenuAdapter adapter = new MenuAdapter(menuItems);
        popup.setAnchorView(anchor);
        popup.setWidth(width);
        popup.setAdapter(adapter);
        return popup;
    }

    /**
     * Same lookup as the adapter's, but without the display name check. Returns 3 when the list is
     * null or no id matches.
     */
    private int findPlayerStatus(String playerId) {
        if (onlinePlayers != null) {
            for (Player player : onlinePlayers) {
                if (player.getPlayerId() != null && player.getPlayerId().equals(playerId)) {
                    return player.getStatus();
                }
            }
        }
        return 3;
    }

    private String buildInviteLink(Context ctx) {
        // The player id and trimmed user name are encoded into the inner link, and then the whole
        // inner link is encoded again as the outer link parameter. This keeps its own ?, & and =
        // inside that parameter instead of splitting the outer query. The current player and its
        // user name must be non-null here.
        String innerLink = "https://invite-links.example/app-invite?id=" + Uri.encode(currentPlayer.getPlayerId()) +
                "&name=" + Uri.encode(currentPlayer.getUserName().trim());
        return "https://invite-links.example/?" +
                "link=" + Uri.encode(innerLink) +
                "&apn=ANDROID_PACKAGE_NAME" +
                "&ibi=IOS_BUNDLE_ID" +
                "&ipbi=IPAD_BUNDLE_ID" +
                "&isi=APP_STORE_ID";
    }


    private void hideKeyboard() {
        // Nothing is hidden when no view has focus, since the window token comes from the focused
        // view.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void subscribeToManager() {
        // The listener is set before start so that updates produced by starting reach this
        // fragment.
        final ConversationManager manager = ConversationManager.getInstance();
        OnlinePlayerManager.getInstance().watchOnlinePlayers(this);
        manager.setListener(this);
        manager.start(currentPlayer);
    }

    private void openChat(MessageConversation conversation) {
        // Cleared first so that openPendingChat won't open the same conversation again on the next
        // update.
        chatId = null;
        MessagePlayer chatPlayerData = conversation.getPlayer();
        Player chatPlayer = MessagePlayer.getPlayer(chatPlayerData);
        // The rebuilt player gets its status from the fragment's online list and user type 1, as
        // in the adapter's tap handler, before the challenge is built.
        chatPlayer.setStatus(findPlayerStatus(chatPlayer.getPlayerId()));
        chatPlayer.setUserType(1);
        LocalChallenge challenge = ConversationManager.buildChallenge(currentPlayer, chatPlayer);
        ChatFragment chatFragment = ChatFragment.newInstance(challenge, 65, true);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, chatFragment)
                .addToBackStack(null).commit();
    }

    public void trackEvent(final String value) {
        ChessAppUtils.logUiAction(getContext(), "conversation", value);
    }

    @Override
    public void onPlayersUpdated(List<Player> players) {
        this.onlinePlayers = players;
    }

    @Override
    public void onError(String message) {

    }



    @Override
    public void onStatusChanged(Integer status) {

    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        // Attached here, after onCreateView has set recyclerView and before onStart subscribes, so
        // the layout manager exists before onConversations sets any adapter.
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                trackEvent("back");
                getActivity().onBackPressed();
                break;
            // Both add buttons and the search icon open the same friend search screen; only the
            // tracked event name differs.
            case R.id.addnewuser:
            case R.id.addfirstnewuser:
                trackEvent("newchat");
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_main, FriendSearchFragment.newInstance(true))
                        .addToBackStack(null).commit();
                break;

            case R.id.search:
                trackEvent("search");
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_main, FriendSearchFragment.newInstance(true))
                        .addToBackStack(null).commit();
                break;

            case R.id.menu:
                trackEvent("invitelink");
                showInviteMenu(v);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Loaded once per fragment instance; the invite link and every opened chat use it.
        currentPlayer = ChessAppUtils.loadPlayer(getContext());
        if (getArguments() != null) {
            chatId = getArguments().getString("chatId");
        }
        ChessAppUtils.launchActivity(getActivity(), "ConversationFragment", ConversationFragment.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.conversation_layout, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.conversation);
        ImageView backButton = (ImageView) v.findViewById(R.id.back);
        ImageView searchIcon = (ImageView) v.findViewById(R.id.search);
        Button addButton = (Button) v.findViewById(R.id.addnewuser);
        chatLayout = v.findViewById(R.id.conversationview);
        mapLayout = v.findViewById(R.id.maplayout);
        Button alt_add = v.findViewById(R.id.addfirstnewuser);
        ImageView menuIcon = v.findViewById(R.id.menu);
        progressBar = v.findViewById(R.id.progressbar);
        // Starts on the list layout; onConversations switches to the empty-state layout when there
        // are no conversations.
        chatLayout.setVisibility(View.VISIBLE);
        mapLayout.setVisibility(View.GONE);
        menuIcon.setOnClickListener(this);
        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        alt_add.setOnClickListener(this);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        subscribeToManager();
        hideKeyboard();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both subscriptions are dropped while stopped and are made again in onStart through
        // subscribeToManager.
        OnlinePlayerManager.getInstance().release();
        ConversationManager.getInstance().stop();
        isActive = false;
    }

    @Override
    public void onConversations(Map<String, MessageConversation> chatMessages) {
        // The map's values are copied into a new list, so sorting never reorders anything the
        // manager holds.
        List<MessageConversation> items = new ArrayList<>(chatMessages.values());
        Collections.sort(items, new MessageTimeComparator());
        progressBar.setVisibility(View.GONE);
        // A new adapter is built on each update instead of changing the old one, so the rows pick
        // up whatever onlinePlayers refers to at that moment.
        if (items.size() > 0) {
            chatLayout.setVisibility(View.VISIBLE);
            mapLayout.setVisibility(View.GONE);
            conversationAdapter = new ConversationAdapter(items, onlinePlayers, currentPlayer, getContext(), (AppCompatActivity) getActivity());
            conversationAdapter.notifyDataSetChanged();
            recyclerView.setAdapter(conversationAdapter);
        } else {
            chatLayout.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);
        }
        // Runs after the list is shown, so a pending chat opens on top of it and back returns to
        // this list.
        openPendingChat(chatMessages);
    }

    // Newest conversation first
    public static class MessageTimeComparator implements Comparator<MessageConversation> {
        @Override
        public int compare(MessageConversation o1, MessageConversation o2) {
            // The arguments are swapped to sort in descending order. With times 100 and 200,
            // compare(itemAt100, itemAt200) is Long.compare(200, 100) = 1, so the item at 200
            // comes first. Times must be numeric text, as in the adapter.
            return Long.compare(Long.parseLong(o2.getMessageTime().toString()), Long.parseLong(o1.getMessageTime().toString()));
        }
    }
}
