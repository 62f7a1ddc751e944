/*
 * Shows a target chess position from a FEN string in a dialog, waits for the connected board to
 * reach it, then hands an engine game to a listener. newInstance puts the FEN and name into the
 * arguments and sets the listener. onCreate reads them back, and onCreateDialog draws the board
 * and picks which panels to show. onStart registers a receiver for two local broadcasts. That
 * receiver starts the game when it gets a go message or a matching board status, and otherwise
 * highlights the squares that differ. A start request made while the fragment is stopped is kept
 * in mStartGame and replayed by the next onStart.
 */
package com.selmetec.positionsetup;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.GameLoader;
import com.dorvinex.common.controller.GameHelper;
import com.selmetec.chess.R;
import com.selmetec.squareoffpro.FenCommandEncoder;
import com.selmetec.squareoffpro.StringDiffer;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.util.MoveTracker;
import com.selmetec.views.SelmeTecBoardView;

import java.util.List;

public class SetUpPositionOnBoard extends DialogFragment {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String FEN = "fen";
    private static final String NAME = "name";
    private static final String TAG = "SetUpPositionOnBoard";
    private Button getStart;
    private String fen, name;
    private String mPath;
    private SelmeTecBoardView boardView;
    /**
     * mFragmentAvailable is true only between onStart and onStop. mStartGame records that a start
     * was requested, whether or not it could run then.
     */
    private boolean mFragmentAvailable, mStartGame;
    public IGamesettingDone listener;

    /**
     * The FEN and name go into the arguments Bundle, but the listener is set only as a field.
     */
    public static SetUpPositionOnBoard newInstance(String positon, String name, IGamesettingDone listener) {

        Bundle args = new Bundle();
        args.putString(FEN, positon);
        args.putString(NAME, name);

        SetUpPositionOnBoard fragment = new SetUpPositionOnBoard();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Sets mStartGame before checking anything, so a request that arrives while fen is null or the
     * fragment is stopped is retried by onStart. After that flag is set, calling again repeats the
     * whole start sequence.
     */
    private void startTheGame() {
        mStartGame = true;
        if (fen == null || !mFragmentAvailable) {
            return;
        }
        // The finish-setup command goes to the board before the game is built, so the board
        // receives it even when game creation fails.
        CommandBase.createCommand(MainActivity.currentDeepLink).finishSetup();
        String fenResult = fen;
        //Start game
        final EngineGamePlay game = GameLoader.createEngineGamePlay(fenResult, getContext());//game with which user want to play with engine
        if (game != null) {
            game.mode = 1;
            final String setupGameResult = GameLoader.getGameResult(fen);

            if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected()) {
                takeActionOnGame(game, setupGameResult);
            } else {
                takeActionOnGame(game, setupGameResult);
            }
        } else {
            // With no game created, the dialog closes without notifying the listener.
            dismiss();
        }
    }

    private void takeActionOnGame(final EngineGamePlay game, String setupGameResult) {

        // Only newInstance sets the listener, so after recreation it is null and the dialog only
        // closes.
        if (listener != null)
            listener.onStartGame(game, setupGameResult);
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes creation through newInstance. Without arguments, getArguments() is null and
        // these reads throw.
        fen = getArguments().getString(FEN);
        name = getArguments().getString(NAME);

        // Runs on every onCreate, so a recreated fragment sends the start-game LED command again.
        CommandBase.createCommand(MainActivity.currentDeepLink).sendLedCommand(CommandBase.LedCommand.startgame);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.finalsetup_layout, null);
        LinearLayout setupLayout = view.findViewById(R.id.setuplayout);
        LinearLayout cancelbtn = view.findViewById(R.id.cancelbtn);
        TextView checking = view.findViewById(R.id.checkingsetup);
        boardView = view.findViewById(R.id.boardView);
        TextView positionname = view.findViewById(R.id.positionname);
        getStart = view.findViewById(R.id.getstarted);

        // With no FEN supplied, the standard starting position is used. Because this sets the
        // field, startTheGame and the status comparison both use it afterwards.
        if (fen == null) {
            fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
        }

        byte[] data = GameHelper.fenToBoardBytes(fen);
        boardView.setPieceData(data);

        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // On a supported board there are two cases. On a pro board with the setting off, the
        // standard start FEN shows only the checking text, while any other FEN shows the setup
        // panel with its start button. Every other supported board shows only the checking text.
        // On an unsupported board, setup and start appear at once.
        if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            if (BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult) && !BoardUtils.isSettingEnabled()) {
                if (fen.equals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")) {
                    getStart.setVisibility(View.GONE);
                    setupLayout.setVisibility(View.GONE);
                    checking.setVisibility(View.VISIBLE);
                } else {
                    setupLayout.setVisibility(View.VISIBLE);
                    checking.setVisibility(View.GONE);
                    getStart.setVisibility(View.VISIBLE);
                }
            } else {
                getStart.setVisibility(View.GONE);
                setupLayout.setVisibility(View.GONE);
                checking.setVisibility(View.VISIBLE);
            }
            // After 3000 ms the setup panel replaces the checking text, and the start button's
            // visibility is left as it was. Any exception, including a null getActivity() once the
            // fragment is detached, is caught and ignored.
            new Thread() {
                @Override
                public void run() {
                    try {
                        this.sleep(3000); // wait for 3sec
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setupLayout.setVisibility(View.VISIBLE);
                                checking.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception aE) {
                    }
                }
            }.start();
        } else {
            checking.setVisibility(View.GONE);
            setupLayout.setVisibility(View.VISIBLE);
            getStart.setVisibility(View.VISIBLE);
        }

        positionname.setText(name);

        getStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTheGame();
            }
        });

        builder.setView(view);
        return builder.create();
    }

    /**
     * Registered in onStart but removed only in onDestroy, so broadcasts still arrive while the
     * fragment is stopped. A start triggered then only sets mStartGame, and the game actually
     * starts at the next onStart.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            switch (action) {

                case "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE":
                    final String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");

                    if (data != null) {
                        // Only this exact message, after trimming, starts the game.
                        if ("14#GO*".equals(data.trim())) {
                            startTheGame();
                        }
                    }
                    break;

                case "com.selmetec.boardstatus":

                    // This local shadows the field, so the wanted position is read through
                    // SetUpPositionOnBoard.this.fen.
                    String fen = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    if (fen != null) {
                        fen = fen.trim();
                        // Both the wanted FEN and the board's status are turned into
                        // FenCommandEncoder's format, so the comparison is a plain string
                        // equality.
                        String expectedFen = FenCommandEncoder.getInstance().encodeFen(SetUpPositionOnBoard.this.fen);
                        String actualFen = FenCommandEncoder.getInstance().parseBoardStatus(fen);
                        if (expectedFen.equals(actualFen)) {
                            startTheGame();
                        } else {
                            // light up the squares that still differ from the wanted position
                            List<Integer> pathsE = new StringDiffer().diffPositions(actualFen, expectedFen);
                            String path = MoveTracker.getInstance().toSquareString(pathsE);
                            // mPath holds the last square string that was sent. Two consecutive
                            // statuses that differ on the same squares produce the same path, so
                            // the second one updates neither the view nor the board.
                            if (!path.equals(mPath)) {
                                mPath = path;
                                boardView.setHighlightList(pathsE);
                                CommandBase.createCommand(MainActivity.currentDeepLink).highlightSquares(path, true);
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onStart, which can happen several times over the
        // fragment's life.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.selmetec.boardstatus");

        // Unregistering first keeps repeated onStart calls from registering the receiver twice.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, intentFilter);
        mFragmentAvailable = true;
        // Replays a start that was requested while the fragment was stopped or before the FEN was
        // set.
        if (mStartGame) {
            startTheGame();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Makes startTheGame defer until the next onStart.
        mFragmentAvailable = false;
    }

    /**
     * Receives the built game and the result string computed from the setup FEN.
     */
    public interface IGamesettingDone {
        void onStartGame(EngineGamePlay game, String setupGameResult);
    }
}
