/*
 * With player 4001 signed in, a listener is attached to player 4002's videocall node in the
 * Firebase database before the call screen is added to the main activity. The listener stores each
 * non-null call it receives and marks the node cleared when it later turns null. The test waits
 * for the call and checks that it carries the caller's display name. It then calls cancelCall and
 * waits for the node to be cleared, and finally checks that the call screen is no longer added.
 */
package com.dorvinex.chessapp.ui;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.pojo.VideoCallObj;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selmetec.chess.R;

import java.util.concurrent.atomic.AtomicReference;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A video call to a friend from the call screen: the friend's call node gets it, hanging up clears it. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallFragmentTest {

    @Test
    public void callReachesTheFriendAndHangingUpWithdrawsIt() throws Exception {
        LocalServers.start();
        new AppHost();
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), player("4001", "Alice"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AtomicReference<VideoCallObj> bobsCall = new AtomicReference<>();
        // A one-element array lets the anonymous listener write the flag, as the AtomicReference
        // does for the call.
        boolean[] cleared = {false};
        FirebaseDatabase.getInstance().getReference("conversation/4002/videocall").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                VideoCallObj call = snapshot.getValue(VideoCallObj.class);
                // A snapshot that is null before any call arrives, such as the first one after
                // attaching, leaves cleared false; only a null after a call counts as the call
                // being withdrawn.
                if (call != null) bobsCall.set(call);
                else cleared[0] = bobsCall.get() != null;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        // The callee is turned into a LocalPlayer; the first argument is passed as null.
        VideoCallFragment call = VideoCallFragment.newInstance(null, ChallengeHelper.createLocalPlayer(player("4002", "Bob")));
        // The screen is added with a back-stack entry; the last assertion checks that it is gone
        // after hanging up.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_main, call).addToBackStack(null).commit();
        await(() -> bobsCall.get() != null);
        // The call written to the callee's node carries the signed-in caller's display name.
        assertEquals("Alice", bobsCall.get().getPlayer().getDisplayName());

        call.cancelCall();
        await(() -> cleared[0]);
        assertFalse(call.isAdded());
    }
}
