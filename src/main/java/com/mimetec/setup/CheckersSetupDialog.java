/*
 * Dialog that waits for the pieces on a connected board to match a fixed checkers start position
 * before a game starts. Creating the fragment sends a start-game LED command. While the fragment
 * is started, a local broadcast receiver compares each board status with the start position and
 * lights the squares that differ. A matching status, a specific data message or the start button
 * all call startTheGame, which hands the position to the listener and closes the dialog.
 */
package com.mimetec.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimetec.BoardConverter;
import com.mimetec.CheckersBoardView;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.ui.MainActivity;
import com.selmetec.ble.commands.BoardCommands;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.chess.R;
import com.selmetec.squareoffpro.FenCommandEncoder;
import com.selmetec.squareoffpro.StringDiffer;
import com.selmetec.util.MoveTracker;

import java.util.List;

public class CheckersSetupDialog extends DialogFragment {

    /**
     * Holds the last square string sent for highlighting, so an unchanged difference is not sent
     * again.
     */
    private String lastBoardStatus;
    private Button startButton;
    /**
     * True from onStart until onStop. startTheGame forwards the position to the listener only
     * while this is true.
     */
    private boolean started;
    /**
     * Set on every start request and left set, so each later onStart repeats the call to
     * startTheGame.
     */
    private boolean startPending;
    private String startPosition;
    public OnStartGameListener listener;


    public interface OnStartGameListener {
        void onStartGame(EngineGamePlay engineGamePlay, String fen);
    }

    /**
     * Handles both actions in the filter built in onStart, and runs only while registered.
     */
    BroadcastReceiver boardStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE":
                    String s = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    // Only a payload that equals "14#GO*" after trimming starts the game. Any
                    // other payload on this action is ignored.
                    if(s != null && "14#GO*".equals(s.trim())){

                        startTheGame();

                    }
                    break;
                case "com.selmetec.boardstatus":
                    {
                        // The status is read from the same extra key as the data action. A
                        // broadcast without it is dropped.
                        String status = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                        if(status != null) {
                            status = status.trim();
                        }
                        else {
                            return;
                        }
                        // Both strings go through the same encoder so they are compared in one
                        // form. Equal strings mean the board matches the start position.
                        String startpos = FenCommandEncoder.getInstance().encodeFen(startPosition);
                        String encodedStatus = FenCommandEncoder.getInstance().encodeStatus(status);
                        if(startpos.equals(encodedStatus)){

                            startTheGame();

                        }
                        else{

                            //Show LEDS
                            StringDiffer sd = new StringDiffer();
                            // Gets the indexes where the encoded status and the start position
                            // differ, then turns them into the square string the board command
                            // expects.
                            List<Integer> changed = sd.diffPositions(encodedStatus, startpos);
                            String squareString = MoveTracker.getInstance().toSquareString(changed);
                            // Skipping an unchanged square string keeps repeated identical
                            // statuses from resending the same highlight command.
                            if (!squareString.equals(lastBoardStatus)) {
                                // Show LEDs at the squares at which the pieces are missing
                                lastBoardStatus = squareString;
                                BoardCommands base = CommandBase.createCommand(MainActivity.currentDeepLink);
                                base.highlightSquares(squareString,true);
                            }

                        }
                    }

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also unregisters here, in addition to onStop.
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(boardStatusReceiver);
    }

    /**
     * Reached from a matching status, the data message or the start button.
     */
    private void startTheGame() {

        startPending = true;

        // Forwards only when a position exists and the fragment is started. Otherwise the dialog
        // just closes, provided it is still attached to an activity.
        if(startPosition != null && started) {

            if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected()) {
                takeActionOnGame(null, startPosition);
            } else {
                takeActionOnGame(null, startPosition);
            }
        }
        else{

            if(getActivity() != null)
                dismiss();

        }

    }

    /**
     * The engine game is passed through as given. The dialog closes whether or not a listener is
     * set.
     */
    private void takeActionOnGame(EngineGamePlay engineGamePlay, String fen) {


        // Only newInstance sets the listener, so after recreation it is null and the dialog only
        // closes.
        if (listener != null)
            listener.onStartGame(engineGamePlay, fen);
        dismiss();
    }


    /**
     * Attaches an empty argument bundle and stores the listener directly on the fragment.
     */
    public static CheckersSetupDialog newInstance(OnStartGameListener listener) {
        CheckersSetupDialog fragment = new CheckersSetupDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Broadcast statuses are compared against this position after encoding. The preview in
        // onCreateDialog parses the same text, so both must be changed together.
        startPosition = "1p1p1p1p/p1p1p1p1/1p1p1p1p/8/8/P1P1P1P1/1P1P1P1P/P1P1P1P1 w - - 0 1";


        BoardCommands base = CommandBase.createCommand(MainActivity.currentDeepLink);
        // Sent when the fragment is created, before the dialog view exists.
        base.sendLedCommand(CommandBase.LedCommand.startgame);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.final_checkers_setup_layout, null);

        LinearLayout setuplayout = (LinearLayout)view.findViewById(R.id.setuplayout);

        LinearLayout lCancel = (LinearLayout) view.findViewById(R.id.cancelbtn);


        TextView tosetup = (TextView) view.findViewById(R.id.checkingsetup);


        CheckersBoardView boardView = (CheckersBoardView)view.findViewById(R.id.boardView);
        TextView positionName = (TextView) view.findViewById(R.id.positionname);
        startButton = (Button) view.findViewById(R.id.getstarted);

        // Draws the start position that the board has to match.
        boardView.setBoardState(BoardConverter.parseBoard("1p1p1p1p/p1p1p1p1/1p1p1p1p/8/8/P1P1P1P1/1P1P1P1P/P1P1P1P1 w - - 0 1") , null);


        lCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // The layout depends on the last scanned board. A supported board first shows the checking
        // text, while any other board shows the setup layout and start button at once.
        if(BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)){

            // For a pro board with the setting off, the layout depends on the start position. Any
            // other supported board hides the start button.
            if(BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult) && !BoardUtils.isSettingEnabled()){

                // Matches only when the start position is this exact text. Any other position
                // shows the setup layout and start button.
                if(startPosition.equals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")) {
                    startButton.setVisibility(View.GONE);
                    setuplayout.setVisibility(View.GONE);
                    tosetup.setVisibility(View.VISIBLE);
                }
                else{

                    setuplayout.setVisibility(View.VISIBLE);
                    tosetup.setVisibility(View.GONE);
                    startButton.setVisibility(View.VISIBLE);

                }


            }
            else{
                //Hide
                startButton.setVisibility(View.GONE);
                setuplayout.setVisibility(View.GONE);
                tosetup.setVisibility(View.VISIBLE);

            }

            // Waits 3000 ms, then swaps the checking text for the setup layout on the UI thread.
            // The start button keeps the visibility set above.
            Thread t = new Thread(){
                public void run() {
                    try {
                        Thread.sleep(3000);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setuplayout.setVisibility(View.VISIBLE);
                                tosetup.setVisibility(View.GONE);
                            }
                        });
                    } catch(Exception e) {
                        // TODO: handle exception
                    }
                }
            };
            t.start();





        }
        else {
            tosetup.setVisibility(View.GONE);
            setuplayout.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);

        }



        // The button takes the same path as a matching board status.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startTheGame();

            }
        });




        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The filter lists exactly the two actions the receiver handles.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        mIntentFilter.addAction("com.selmetec.boardstatus");

        // Registered in onStart and unregistered in onStop, so after a return from the background
        // it is registered once, and broadcasts arriving while stopped are not received.
        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(boardStatusReceiver, mIntentFilter);

        // Set after registering, then a start requested earlier is run again now that forwarding
        // is allowed.
        started = true;
        if (startPending) {
            startTheGame();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here on, startTheGame only closes the dialog until the next onStart.
        started = false;
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(boardStatusReceiver);
    }


}
