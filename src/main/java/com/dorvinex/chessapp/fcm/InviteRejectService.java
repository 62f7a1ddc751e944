/*
 * Cancels a challenge's invite notification, sets the challenge's gameState status to 9 in
 * Firebase, then sends the same code 9 to the game server, all on the IntentService worker thread.
 */
package com.dorvinex.chessapp.fcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.database.FirebaseDatabase;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.GameServerClient;

import java.io.IOException;

public class InviteRejectService extends IntentService {
    public InviteRejectService() {
        super(InviteRejectService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String challengeId = intent.getStringExtra("challengeId");
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Only a notification whose id equals the hashCode of challengeId plus "-accept" is
        // removed.
        manager.cancel((challengeId+"-accept").hashCode());// remove the invite notification
        FirebaseDatabase.getInstance().getReference().child(AppConstants.challengesPath).child(challengeId).child("gameState").child("status").setValue(9);
        try {
            // If this call fails, the stack trace is printed and the Firebase write above stays in
            // place.
            GameServerClient.sendChallengeResponse(challengeId, 9,this);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
