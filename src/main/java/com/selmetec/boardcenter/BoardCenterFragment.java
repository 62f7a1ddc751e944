/*
 * Hosts a referral web page inside the shared WebViewFragment and routes the page's link callbacks
 * to native actions. ReferralWebClient turns page links into calls to showMessage, which copies a
 * code to the clipboard, and showTitle, which opens a share sheet; both log an analytics event
 * first. A player shown by the page opens a chat carrying a challenge to that player.
 */
package com.selmetec.boardcenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.ui.conversation.ConversationManager;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chat.ChatFragment;
import com.selmetec.chess.R;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.selmetec.webviews.WebViewFragment;

import java.util.HashMap;

public class BoardCenterFragment extends WebViewFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = super.onCreateView(inflater, container, savedInstanceState);
        Context mContext = getContext();

        // Membership is passed as "1" when active and "0" otherwise. The tracking query is
        // appended directly to ref_url with no separator added.
        String ref_url = NetworkHelper.getReferralUrl(ChessAppUtils.loadPlayer(mContext),
                PlusFeatureManager.getInstance().isMembershipActive() ? "1" : "0");
        String url = ref_url + String.format("utm_source=SQDB&utm_medium=App&utm_campaign=%s", "boardcenter");

        loadUrl(url);

        return mView;

    }

    @Override
    public void showPlayerInfo(Player player) {
        super.showPlayerInfo(player);

        Context mContext = getContext();
        ChatFragment frag;
        // 64 and true are passed unchanged to ChatFragment.newInstance. The chat replaces
        // content_main and is added to the back stack, so back returns here.
        frag = ChatFragment.newInstance(ConversationManager.buildChallenge(ChessAppUtils.loadPlayer(mContext), player), 64, true);

        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, frag).addToBackStack(null).commit();
    }

    /**
     * Stores the action both as a key and under message_id. For example, ("copyReferralCode",
     * "click") gives copyReferralCode=click, message_id=copyReferralCode, action=click.
     */
    public void trackEvent(Context context, String action, String label) {

        HashMap<String, Object> map = new HashMap<>();
        map.put(action, label);
        map.put("message_id", action);
        map.put("action", label);
        ChessAppUtils.logEventWithParams(context, "messaging", map);

    }

    @Override
    public void showTitle(String code) {
        Context mContext = getContext();
        trackEvent(mContext, "shareReferralCode", "click");

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Get Your Rookwise Chess Board Now!");
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("Get $25 off on the world's smartest chessboard. Use the code %s to avail this offer.", code));
        Intent shareIntent = Intent.createChooser(sendIntent, "Share via");

        getActivity().startActivity(shareIntent);
    }

    @Override
    public void showMessage(String code) {
        Context mContext = getContext();
        trackEvent(mContext, "copyReferralCode", "click");

        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", code);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getContext(), "Code copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Replaces the inherited urlHandler with a ReferralWebClient that calls back into this
        // fragment.
        super.onActivityCreated(savedInstanceState);
        urlHandler = new ReferralWebClient(this);
    }

}
