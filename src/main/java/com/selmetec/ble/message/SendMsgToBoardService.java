/*
 * Runs on the IntentService worker thread: it takes the "message" string list from the intent,
 * sends each entry through one BoardMessageSender, and reports each sent string back through the
 * "boardmsgReceiver" ResultReceiver with code 0 under "successResult".
 */
package com.selmetec.ble.message;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;

public class SendMsgToBoardService extends IntentService {
    public SendMsgToBoardService() {
        super("SendMsgToBoardService");
    }

    /**
     * The "datasendfail" marker is never passed on, so a missing or empty list produces no
     * callback at all; any other message needs a non-null receiver.
     */
    private void reportResult( final ResultReceiver receiver, String msg )
    {
        Bundle bundle = new Bundle();
        if( !"datasendfail".equals(msg) )
        {
            bundle.putString("successResult", msg);
            receiver.send(0, bundle);
        }
    }

    // Will be called asynchronously by Android on a background thread
    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<String > messageList;
        final ResultReceiver receiver;


        messageList = intent.getStringArrayListExtra("message");
        receiver = intent.getParcelableExtra("boardmsgReceiver");

        if( messageList == null || messageList.size() <= 0 ){
            reportResult(receiver,"datasendfail");
            return;
        }

        BoardMessageSender boardMessageSender = new BoardMessageSender();
        for (int i = 0; i < messageList.size() ; i++) {
            String msg = messageList.get(i);
            // The result is reported as soon as send returns, since send gives no outcome;
            // messages are sent and reported strictly in list order.
            boardMessageSender.send(msg);

            // TODO think about reportResult before send success
            reportResult(receiver,msg);
        }


    }
}
