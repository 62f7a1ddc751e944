/*
 * Keeps one live Firebase listener on a single player's node under "friends", caches that player's
 * friend list and starts friend-request tasks. listenFriends attaches the listener and records the
 * callback. Each data change rebuilds the list, caches it and passes it to that callback, and
 * stopListening detaches the listener. Each mutating method only starts a FriendRequestTask on the
 * thread pool with its own integer code. Its result goes to the callback given to that call, not
 * to the live listener.
 */
package com.selmetec.friend;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class FriendRepository {

    private DatabaseReference friendsRef;
    /**
     * The single callback for the live listener; listenFriends replaces it and stopListening
     * clears it, so a later caller displaces an earlier one.
     */
    private FriendCallback friendsListener;
    private ValueEventListener registration;
    private static FriendRepository instance;
    /**
     * The last list the listener delivered; attachListener hands it to callers that join an
     * existing registration.
     */
    private List<Friend> friends = new ArrayList<>();

    private DatabaseReference getFriendsReference() {

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference rootReference = firebaseDatabase.getReference();

        return rootReference.child("friends");
    }

    /**
     * Created lazily on the first call; after that, all callers share the listener state above.
     */
    public static FriendRepository getInstance() {
        if (instance == null) {
            instance = new FriendRepository();
        }
        return instance;
    }

    private boolean isValidFriend(Friend friend) {
        return friend != null && friend.getPlayer() != null;
    }

    ValueEventListener valueListener = new ValueEventListener() {

        @Override
        public void onCancelled(DatabaseError databaseError) {

            // Reports the failure with a null ErrorResponse, so onError implementations must
            // accept null.
            friendsListener.onError(null);
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            // Builds a new list and swaps it in, so a list already handed to a caller does not
            // change on later updates. Entries that fail isValidFriend are dropped.
            List<Friend> aux = new ArrayList<>();

            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                Friend friend = snapshot.getValue(Friend.class);
                if (isValidFriend(friend)) {
                    aux.add(friend);
                }
            }

            friends = aux;
            friendsListener.onFriendsLoaded(aux);
        }
    };

    public void acceptRequest(String myPlayerId, String hisPlayerId, String hisName, FriendCallback callback, Context context) {
        // acceptRequest, addFriend, rejectRequest, blockFriend, unblockFriend, removeFriend and
        // cancelRequest differ only in the code they pass to FriendRequestTask: 3, 1, 2, 4, 5, 6
        // and 7 respectively.
        FriendRequestTask task = new FriendRequestTask(3, myPlayerId, hisPlayerId, hisName, callback, context);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void removeFriend(String myPlayerId, String hisPlayerId, String hisName, FriendCallback callback, Context context) {
        FriendRequestTask task = new FriendRequestTask(6, myPlayerId, hisPlayerId, hisName, callback, context);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelRequest(String myPlayerId, String hisPlayerId, String hisName, FriendCallback callback, Context context) {
        FriendRequestTask task = new FriendRequestTask(7, myPlayerId, hisPlayerId, hisName, callback, context);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void listenFriends(String playerId, FriendCallback callback) {

        // The field is set after attaching. Firebase delivers the first value event later, on the
        // main thread, so that event finds the new callback.
        attachListener(playerId, callback);
        friendsListener = callback;
    }

    public void blockFriend(String myPlayerId, String hisPlayerId, String hisName, FriendCallback callback, Context context) {

        FriendRequestTask task = new FriendRequestTask(4, myPlayerId, hisPlayerId, hisName, callback, context);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void rejectRequest(String myPlayerId, String hisPlayerId, String hisName, FriendCallback callback, Context context) {

        FriendRequestTask task = new FriendRequestTask(2, myPlayerId, hisPlayerId, hisName, callback, context);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void addFriend(String myPlayerId, String hisPlayerId, String hisName, FriendCallback callback, Context context) {

        FriendRequestTask task = new FriendRequestTask(1, myPlayerId, hisPlayerId, hisName, callback, context);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only one registration exists at a time. While it exists for this playerId, the caller gets
     * the cached list at once, which is empty before the first load; another playerId replaces it.
     */
    void attachListener(String playerId, FriendCallback callback) {

        // getKey() returns the last path segment, which is the player id this registration was
        // made for; a different id detaches it first.
        if (registration != null && !playerId.equals(friendsRef.getKey())) {
            stopListening();
        }
        if (registration == null) {

            friendsRef = getFriendsReference().child(playerId);
            registration = friendsRef.addValueEventListener(valueListener);

        } else {
            // Already listening: hand out the last loaded list
            callback.onFriendsLoaded(this.friends);
        }
    }

    public void unblockFriend(String myPlayerId, String hisPlayerId, String hisName, FriendCallback callback, Context context) {

        FriendRequestTask task = new FriendRequestTask(5, myPlayerId, hisPlayerId, hisName, callback, context);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Detaches the listener and clears the callback, and does nothing when not listening. The
     * cached list stays until the next data change replaces it.
     */
    public void stopListening() {

        if (registration != null) {

            friendsRef.removeEventListener(valueListener);
            friendsListener = null;
            registration = null;
        }
    }
}
