/*
 * Hosts a web view that loads the stored player's league page with campaign parameters appended.
 * When the page opens a chat link, ChatUrlClient calls showPlayerInfo, and this fragment swaps in
 * a chat screen for a challenge between the local player and that opponent.
 */
package com.selmetec.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.ui.conversation.ConversationManager;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chat.ChatFragment;
import com.selmetec.chess.R;
import com.selmetec.webviews.WebViewFragment;

public class EventFragment extends WebViewFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ChessAppUtils.launchActivity(getActivity(), "EventScreen",
                EventFragment.class);

        // The handler is set after the parent's setup in onActivityCreated. It hands URLs
        // containing "chat" back to showPlayerInfo on this fragment.
        urlHandler = new ChatUrlClient(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Player player = ChessAppUtils.loadPlayer(getContext());
        String homeUrl = NetworkHelper.getLeagueUrl(player);
        // The league URL ends with its query, so the UTM parameters follow an "&".
        homeUrl += String.format("&utm_source=SQDB&utm_medium=App&utm_campaign=%s", "event");
        loadUrl(homeUrl);

        return view;
    }

    @Override
    public void showPlayerInfo(Player player) {
        super.showPlayerInfo(player);

        // The challenge pairs the player stored on this device with the opponent parsed from the
        // URL.
        ChatFragment chatFragment = ChatFragment.newInstance(ConversationManager.buildChallenge(
                ChessAppUtils.loadPlayer(getContext()), player), 64, true);

        // Replacing content_main and adding to the back stack lets the back button return to the
        // event page.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_main, chatFragment)
                .addToBackStack(null).commit();
    }
}
