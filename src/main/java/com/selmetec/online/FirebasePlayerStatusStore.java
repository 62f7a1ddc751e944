/*
 * Writes player presence into the Firebase Realtime Database under online/<playerId>.
 */
package com.selmetec.online;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.dorvinex.chessmoves.model.Player;

class FirebasePlayerStatusStore implements PlayerStatusStore {

    private DatabaseReference getOnlineRef() {
        return FirebaseDatabase.getInstance().getReference().child("online");
    }
    @Override
    public void setStatus(String playerId, int status) {
        getOnlineRef().child(playerId).child("status").setValue(status);
    }

    @Override
    public void removePlayer(Player player) {
        // The local object is marked with status 1 before its node is deleted from the database.
        player.setStatus(1);
        getOnlineRef().child(player.getPlayerId()).removeValue();
    }

    @Override
    public void addPlayer(Player player) {
        player.setStatus(1);
        DatabaseReference playerRef = getOnlineRef().child(player.getPlayerId());
        playerRef.setValue(player);
        // The server timestamp is written after the player object because setValue on the parent
        // replaces the whole node and would wipe an earlier timeStamp child.
        playerRef.child("timeStamp").setValue(ServerValue.TIMESTAMP);
    }

}
