/*
 * Opens ChatFragment between two players in a fresh activity, with the sender saved as the current
 * player. It then checks three outcomes: the receiver's conversation list from
 * ConversationManager, the input state after a block made through BlockApi, and the menu popup.
 * Waiting uses FriendChallengeTest's await, which pumps the main looper until a condition holds.
 */
package com.selmetec.chat;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.chessapp.pojo.MessageConversation;
import com.dorvinex.chessapp.ui.conversation.ConversationManager;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.blockuser.BlockApi;
import com.selmetec.chess.R;

import java.util.HashMap;
import java.util.Map;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

/** A message typed in the chat with a friend reaches the friend's conversations with its unread count. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    private static AppCompatActivity openChat(Player me, Player friend) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Saved before the fragment is committed; commitNow attaches the fragment at once, so its
        // views can be found right after this returns.
        ChessAppUtils.savePlayer(activity, me);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ChatFragment.newInstance(ConversationManager.buildChallenge(me, friend), 60, true))
                .commitNow();
        return activity;
    }

    @Test
    public void sentMessageShowsInFriendsConversationsAsUnread() throws Exception {
        LocalServers.start();
        Player alice = player("1001", "Alice");
        Player bob = player("1002", "Bob");
        AppCompatActivity activity = openChat(alice, bob);

        // Two messages, so the expected unread count is 2 and the last message must be "your
        // move".
        for (String text : new String[]{"hello", "your move"}) {
            ((EditText) activity.findViewById(R.id.messageEditText)).setText(text);
            activity.findViewById(R.id.sendButton).performClick();
            // Idling after each click runs the posted send before the next text is typed.
            shadowOf(Looper.getMainLooper()).idle();
        }

        Map<String, MessageConversation> bobs = new HashMap<>();
        ConversationManager conversations = ConversationManager.getInstance();
        // Stopped first, so the singleton starts again for the friend with the new listener.
        conversations.stop();
        conversations.setListener(bobs::putAll);
        conversations.start(bob);
        // The key joins the two ids with a dash, sender first here, as in "1001-1002".
        await(() -> bobs.containsKey("1001-1002") && bobs.get("1001-1002").getUnreadMsgCnt() == 2);
        assertEquals("your move", bobs.get("1001-1002").getChatMsg().getMessage());
        assertEquals("Alice", bobs.get("1001-1002").getPlayer().getDisplayName());
    }

    @Test
    public void aPlayerWhoBlockedMeCannotBeWritten() throws Exception {
        LocalServers.start();
        Player alice = player("1003", "Alice");
        Player bob = player("1004", "Bob");
        // Bob blocked Alice from his chat
        String[] answer = {null};
        // The blocker comes first and the blocked player second, as in BlockApiTest, where b-1's
        // list shows b-2.
        BlockApi.getInstance().blockUser(bob.getPlayerId(), alice.getPlayerId(), json -> answer[0] = json);
        await(() -> answer[0] != null);
        AppCompatActivity activity = openChat(alice, bob);

        EditText input = activity.findViewById(R.id.messageEditText);
        // The block shows as a replaced input hint; the send button's visibility is checked next.
        await(() -> activity.getString(R.string.cant_send_msg_since_you_are_blocked).equals(String.valueOf(input.getHint())));
        assertEquals(View.GONE, activity.findViewById(R.id.sendButton).getVisibility());
    }

    @Test
    public void menuOpensOnItsIconNotWhenTheBlockListComes() throws Exception {
        LocalServers.start();
        Player alice = player("1005", "Alice");
        AppCompatActivity activity = openChat(alice, player("1006", "Bob"));
        // the app's requests run one after another: this answer comes after the chat's own ask for the block list
        String[] answer = {null};
        BlockApi.getInstance().fetchBlockList(alice.getPlayerId(), json -> answer[0] = json);
        await(() -> answer[0] != null);
        // The block list has arrived by now, and it must not have opened the menu by itself.
        assertNull(ShadowListPopupWindow.getLatestListPopupWindow());

        activity.findViewById(R.id.menuicon).performClick();
        // The click shows the popup at once, with no looper idling.
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().isShowing());
    }
}
