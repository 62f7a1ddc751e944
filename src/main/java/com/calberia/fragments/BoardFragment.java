/*
 * Runs the connect four screen. A tap on the animation view picks a column, which AiPlayer must
 * accept before the disc drops through Connect4Controller, and AiPlayer's own moves arrive through
 * onMove and drop the same way on the main thread. Each drop is animated from a position built
 * from the grid. The animation's onMoveMade callback then sends the disc to the physical board
 * when one is connected, reopens taps when red is to move, and redraws the cells and the score.
 */
package com.calberia.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calberia.Board2;
import com.calberia.BoardSetup;
import com.calberia.Connect4Controller;
import com.calberia.GameController;
import com.calberia.GameGridAnimation;
import com.calberia.GameGridShowPointer;
import com.calberia.MoveListener;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ui.MainActivity;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.chess.R;
import com.selmetec.java.ParkingPathPlanner;
import com.selmetec.java.autoreset.PathFinder;
import com.selmetec.java.autoreset.PathGenerator;

import java.util.ArrayList;
import java.util.List;

import galtetix.position.Position;

/**
 * The connect four screen: the user (red) taps a column, AiPlayer answers with the yellow discs,
 * and each disc dropped is also carried to its square on the board.
 */
public class BoardFragment extends Fragment implements GameCallback, MoveListener {

    private static final String TAG = "BoardFragment";

    private GameController gameController;
    private Connect4Controller controller;
    private AiPlayer aiPlayer;
    private GameGridAnimation animation;
    private GameGridShowPointer pointer;
    private GridLayout grid;
    private TextView statusText;
    private TextView scoreText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Closed when the user's drop starts and reopened only in onMoveMade; volatile, so a write
     * from one thread is seen by reads on another.
     */
    private volatile boolean userTurn = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_four, container, false);
        MainActivity activity = (MainActivity) requireActivity();
        // Both controllers are shared objects taken from the activity rather than built here, and
        // registering the fragment lets the game controller call back into it.
        gameController = activity.getConnect4Board();
        controller = activity.getConnect4Controller();
        gameController.setBoardFragment(this);
        statusText = view.findViewById(R.id.c4_status);
        scoreText = view.findViewById(R.id.c4_score);
        grid = view.findViewById(R.id.c4_grid);
        animation = view.findViewById(R.id.c4_animation);
        pointer = view.findViewById(R.id.c4_pointer);
        grid.setColumnCount(controller.getColumnCount());
        // One plain View per cell, added row by row. Zero size with weight 1 in both specs shares
        // the grid's space equally, and refresh relies on this order to find a cell by index.
        for (int i = 0; i < controller.getRowCount() * controller.getColumnCount(); i++) {
            View cell = new View(getContext());
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            params.height = 0;
            params.setMargins(5, 5, 5, 5);
            grid.addView(cell, params);
        }
        animation.setGameController(controller);
        animation.setListener(this);
        pointer.setGameController(controller);
        animation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Maps the touch x to a column by proportion: with a width of 800 and 8 columns, x
                // = 350 gives 350 * 8 / 800 = 3.5, cut to column 3. The value is not range-checked
                // here; onColumnTapped rejects columns outside the board.
                int column = (int) (event.getX() * controller.getColumnCount() / v.getWidth());
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    pointer.setPointerColumn(-1);
                    onColumnTapped(column);
                } else {
                    pointer.setPointerColumn(column);
                }
                return true;
            }
        });
        aiPlayer = new AiPlayer(this, 1, controller.getLevel());
        refresh();
        return view;
    }

    /**
     * The user's move: AiPlayer must take it first, then the disc drops on the screen.
     */
    void onColumnTapped(int column) {
        // The checks run in order, so AiPlayer hears of the move only when it is the user's turn,
        // the game is active and the column lies on the board. A result of 0 from makeMove ends
        // the tap with no disc placed.
        if (!userTurn || !controller.isActive() || column < 0 || column >= controller.getColumnCount()
                || aiPlayer.makeMove(column) == 0) {
            return;
        }
        // Taps stay blocked from here until onMoveMade finds red to move again.
        userTurn = false;
        dropDisc(column);
    }

    private void dropDisc(int column) {
        // play returns -1 for a full column or a finished game, and then nothing is shown and the
        // turn is not passed. Otherwise the position handed to the animation already holds the new
        // disc, and the turn passes only after it is built.
        int row = controller.play(column);
        if (row >= 0) {
            showMove(column);
            animation.animateDrop(row, column, true, BoardSetup.buildPosition(controller.getGrid()));
            controller.nextPlayer();
        }
    }

    @Override
    public void onMove(final int move) throws InterruptedException {
        // AiPlayer's moves are dropped on the main looper, where the views may be touched.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dropDisc(move);
            }
        });
    }

    @Override
    public void waitForTurn() throws InterruptedException {
        // Paces the caller's polling with a 50 ms sleep on the caller's own thread.
        Thread.sleep(50);
    }

    @Override
    public void onGameEnd(int endState) throws InterruptedException {
        Log.d(TAG, "onGameEnd: " + endState);
    }

    @Override
    public void onMoveMade(int row, int column, Position engine) {
        sendToBoard(row, column, engine);
        // Taps reopen only when the controller has red to move at this point.
        userTurn = controller.getCurrentPlayer() == Board2.RED;
        refresh();
        showScore(gameController.getEngineScore());
    }

    @Override
    public void onMoveUndone(int row, int column, Position engine) {
        refresh();
    }

    /**
     * Carries a disc (a pawn of the mover's colour) from the side of the board to the square.
     */
    private void sendToBoard(int row, int column, Position engine) {
        // Without a connected board link, the disc is shown only on screen.
        if (BleConnectionManager.getInstance() == null || !BleConnectionManager.getInstance().isConnected()) {
            return;
        }
        List<List<PathGenerator.Point2>> paths = new ArrayList<>();
        // A single path, from BoardSetup's coordinates for this cell, is formatted and sent as one
        // command.
        paths.add(new BoardSetup().findCoordinates(row, column, engine));
        CommandBase.createCommand(MainActivity.currentDeepLink)
                .send(null, new PathFinder().formatPaths(paths), null, null, 0, ParkingPathPlanner.MODE_DEFAULT);
    }

    public void showStatus(int status) {
        statusText.setText(String.valueOf(status));
    }

    public void showMove(int move) {
        pointer.setPointerColumn(move >= 0 ? move : -1);
    }

    public void refresh() {
        int[][] cells = controller.getGrid();
        for (int row = 0; row < controller.getRowCount(); row++) {
            for (int column = 0; column < controller.getColumnCount(); column++) {
                int cell = cells[row][column];
                // Children were added in row-major order, so cell (2, 3) on an 8-column grid is
                // child 2 * 8 + 3 = 19. Empty cells are dark gray.
                grid.getChildAt(row * controller.getColumnCount() + column).setBackgroundColor(
                        cell == Board2.RED ? 0xFFF67E59 : cell == Board2.YELLOW ? 0xFFECD06C : Color.DKGRAY);
            }
        }
    }

    public void showResult(boolean result) {
        statusText.setText(result ? gameController.getUserLabel() : gameController.getEngineLabel());
    }

    public void displayEngineMove(int color) {
        pointer.setPointerColumn(-1);
    }

    public void showScore(int score) {
        scoreText.setText(gameController.getEngineLabel() + ": " + score);
    }

    public void clearScore() {
        scoreText.setText("");
    }

    public void onGameFinished(boolean gameOver) {
        refresh();
        // The label follows the controller's current player; the gameOver flag is not read.
        statusText.setText(controller.getCurrentPlayer() == Board2.RED
                ? gameController.getUserLabel() : gameController.getEngineLabel());
    }
}
