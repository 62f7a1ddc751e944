/*
 * Shows a finished game for review, with a board, a list of move rows, an evaluation graph and
 * bar, and buttons to step through, play back or jump across the moves. Per-ply AnalysisObj
 * entries arrive in the arguments and later from a TutorAnalysisController taken in
 * onActivityCreated. Each update rebuilds the float evaluation list for the graph and the two-ply
 * rows for the RecyclerView. Navigation from buttons, row clicks or graph taps moves controller5's
 * game, and refreshBoard then matches the graph pointer, best-move arrow, row highlight and scroll
 * to its current ply. A popup menu can send the PGN to an external analysis app or save it to
 * Downloads.
 */
package com.selmetec.analysis;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.ui.AppDialog;
import com.dorvinex.chessapp.ui.menupop.MenuAdapter;
import com.dorvinex.chessapp.ui.menupop.MenuItem2;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.AppConstants;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.ui.AbstractBoardFragment;
import com.dorvinex.common.ui.DialogClickListener;
import com.dorvinex.common.util.PermissionUtil;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.common.views.EvaluationBarView;
import com.dorvinex.common.views.PromotionPieceView;
import com.selmetec.chatgpt.ChatGptAnalysisFragment;
import com.selmetec.chess.R;
import com.selmetec.views.AnalysisGraphView;
import com.selmetec.views.SelmeTecBoardView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own listener for board size, clicks, touches, long clicks, row clicks, graph
 * pointer, engine updates and dialog buttons, so every callback reads and writes the same fields
 * below.
 */
public class AnalysisFragment extends AbstractBoardFragment implements BaseBoardView.DimensionChangeListener, View.OnClickListener, View.OnTouchListener, AnalysisRowAdapter.OnRowClickListener, AnalysisGraphView.PointerListener, View.OnLongClickListener, TutorAnalysisController.EngineListener, DialogClickListener {


    private RecyclerView recyclerView;
    /**
     * Two plies per row, built by buildMoveRows from analysisList.
     */
    private ArrayList<AdapterObject> moveRows;
    /**
     * One entry per ply in game order, so entry i describes ply i + 1; refreshBoard relies on this
     * when it reads index playNumber - 1. onAnalysisUpdate replaces the whole list.
     */
    private ArrayList<AnalysisObj> analysisList;
    private SelmeTecBoardView boardView2;
    private EvaluationBarView evalBarView;
    private ImageView moveBackwardButton,moveForwardButton,playButton;
    private TextView brilliantMoveText;
    private AnalysisGraphView graphView;
    private HorizontalScrollView graphScrollView;
    /**
     * Holds the game being shown; its current ply decides which move the board, graph and list
     * point at.
     */
    private PgnGameHelper controller5;

    /**
     * Parallel to analysisList, with the engineEval of each entry in the same order, and fed to
     * the graph.
     */
    private List<Float> evaluations;
    /**
     * True while playRunnable keeps rescheduling itself; the play button clears it, and so does
     * reaching the end of the game.
     */
    private boolean isPlaying;
    private Handler handler;
    private ImageView   resultImage;
    private AnalysisRowAdapter adapter;

    private RelativeLayout brilliantMoveLayout;
    /**
     * Set from each engine update; until it is true, long-press jumps to the start or end are
     * refused with a toast.
     */
    private boolean isAnalysisReady;
    private boolean isVisible=true;
    private TutorAnalysisController evaluationSource;
    /**
     * True between onStart and onStop; engine updates touch the views only while it holds.
     */
    private boolean isStarted;
    private boolean dimensionsApplied;
    /**
     * Symbol table chosen by setPieceSet and passed to AppHelpers.findSquareCode to turn
     * coordinates into arrow codes.
     */
    private String[] pieceImages;
    private HashMap<String, Object> extras = new HashMap<>();
    private GameOverPojo gameOverPojo;
    private boolean isAnalyzeAppOpened;
    private boolean isFromGpt;

    /**
     * Sends the PGN and last ply through an explicit ACTION_SEND to a fixed BoardActivity, using
     * the paidApp package when it is installed and the other package otherwise. If that activity
     * cannot be started, an install dialog with code 100 is shown instead; onPositiveClick answers
     * that code by opening the store page.
     */
    private void openAnalyzeApp() {
        final String paidApp = "com.dorvinex.analysis.paid";
        // The BLE message goes out before the intent is built, so it is sent even when the launch
        // fails.
        ChessAppUtils.sendBleMessage("startAnalyzeGame");

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("application/x-chess-pgn");

            intent.putExtra(Intent.EXTRA_TEXT, gameOverPojo.pgn);

            intent.putExtra("KEY_PLY_NUM", gameOverPojo.lastPly);

            String packageName = null;

            if (!ChessAppUtils.isPackageInstalled(getContext(), paidApp)) {
                packageName = "com.dorvinex.analysis";
            } else {
                packageName = paidApp;
            }

            intent.setComponent(new ComponentName(packageName, "com.dorvinex.analysis.ui.BoardActivity"));

            startActivity(intent);

            // Set only after startActivity returns, so a failed launch leaves it unchanged.
            isAnalyzeAppOpened = true;

            logAnalyzeEvent("open");
        } catch (ActivityNotFoundException e) {
            ChessAppUtils.logDisappointment(getContext(), "no_analyze_this_app", e.getMessage());
            AppDialog appDialog = AppDialog.newInstance(this, getString(R.string.install_analyze_this_title),
                    getString(R.string.analyze_this_install_msg) + getString(R.string.analyze_this_install_msg_bold_part),
                    R.string.install, R.string.cancel, 100);
            appDialog.show(getChildFragmentManager(), "install_analyze_this_dialog");

        }

    }


    /**
     * Logs an AnalyzeThis event whose single parameter key is the action name, with an empty
     * value.
     */
    private void logAnalyzeEvent(String selectItemId) {
        HashMap<String, Object> param= new HashMap<>();
        param.put(selectItemId,"");
        ChessAppUtils.logEventWithParams(getContext(), "AnalyzeThis",param);
    }

    /**
     * Shows the button only when the remote flag is on, the game qualifies, and the main line is
     * longer than the remote ply limit. Modes 13, 7, 8 and 15 turn it off. After that, gamesubType
     * 2 turns it off and gamesubType 1 turns it back on whatever the mode.
     */
    private void updateInsightButton(Button button) {
        boolean toShow = RemoteConfigHelper.shouldShowTextualAnalysis();
        if (toShow) {
            if (gameOverPojo.mode == 13 ||
                    gameOverPojo.mode == 7 ||
                    gameOverPojo.mode == 8 ||
                    gameOverPojo.mode == 15) {
                toShow = false;
            }
            if (gameOverPojo.gamesubType == 2) {
                toShow = false;
            } else if (gameOverPojo.gamesubType == 1) {
                toShow = true;
            }
            // The test below is strictly greater: with a limit of 40, a 40-ply game hides the
            // button and a 41-ply game shows it.
            int nAllowedPlyCount = RemoteConfigHelper.getGameplyCountForTextualAnalysis();
            if (toShow) {
                try {
                    galtetix.game.Game g = GameHelper.loadGameFromPgn(gameOverPojo.pgn);
                    int playCount = g.getMainLinePlyCount();
                    if (playCount > nAllowedPlyCount) {
                        button.setVisibility(View.VISIBLE);
                    } else {
                        button.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    button.setVisibility(View.GONE);
                }

            } else {
                button.setVisibility(View.GONE);
            }
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the popup but does not show it; the caller sets the click listener and calls show.
     * The order of menuItems fixes the positions that onMenuItemSelected switches on.
     */
    private ListPopupWindow createMenuPopup(View anchorView, int popupWidthPx, List<MenuItem2> menuItems) {
        // Initialize dependencies
        ListPopupWindow listPopupWindow = new ListPopupWindow(getContext());

        MenuAdapter menuAdapter = new MenuAdapter(menuItems);

        // Set the anchor view that is used to calculate the position
        listPopupWindow.setAnchorView(anchorView);

        // Set the width
        listPopupWindow.setWidth(popupWidthPx);

        // Set adapter. The adapter set here will be filled in the ListView of the list popup window.
        listPopupWindow.setAdapter(menuAdapter);

        return listPopupWindow;
    }


    /**
     * Needs storage permission first. Without it, this requests permission with code 1 and
     * returns, and onRequestPermissionsResult calls it again if the permission is granted. The PGN
     * is normalized and the file name built from controller5's game before saving. Both toasts
     * appear only when saveToDownloads reports success.
     */
    private void downloadPgn() {
        if (PermissionUtil.hasStoragePermission(getContext())) {
            String pgn = controller5.normalizeText(gameOverPojo.pgn);
            String filename = controller5.buildPgnFileName(controller5.game);
            boolean isSaved =
                    controller5.saveToDownloads(pgn, filename);

            if (isSaved) {
                Toast.makeText(getContext(), R.string.file_downloaded, Toast.LENGTH_SHORT).show();
                Toast.makeText(getContext(), R.string.find_the_file_in_the_downloads_folder, Toast.LENGTH_LONG).show();
            }
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }

    }

    /**
     * Turns a coordinate move such as e2e4 into two square codes: characters 0 to 1 give the
     * origin, e2, and 2 to 3 the target, e4, each looked up in pieceImages. A non-empty move must
     * have at least four characters; an empty or null move yields an empty string.
     */
    private String getSquareNotation(String bestMove) {
        if (!TextUtils.isEmpty(bestMove)) {
            String bestMoveStart = bestMove.substring(0, 2);
            String bestMoveDest = bestMove.substring(2, 4);
            return AppHelpers.findSquareCode(bestMoveStart, pieceImages) + AppHelpers.findSquareCode(bestMoveDest, pieceImages);
        } else {
            return "";
        }

    }

    private void logAnalysisAction(final String event) {
        ChessAppUtils.logUiAction(getContext(), "analyze", event);
    }

    /**
     * Positions follow the list built in showOptionsMenu: 0 is the analyze entry and 1 the
     * download entry; any other position does nothing.
     */
    private void onMenuItemSelected(int position) {
        switch (position) {
            case 0:
                openAnalyzeApp();
                break;
            case 1:
                downloadPgn();
                break;
        }
    }

    public AnalysisFragment() {

    }

    /**
     * Packs the three values that onCreate reads back under the same keys; the fragment needs all
     * of them before onCreate runs.
     */
    public static AnalysisFragment newInstance(
            ArrayList<AnalysisObj> analysisList, GameOverPojo gameOverPojo, boolean isFromGpt) {

        AnalysisFragment fragment = new AnalysisFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("analysisList", analysisList);
        args.putParcelable("gameoverpojo", gameOverPojo);
        args.putBoolean("isfromgpt",isFromGpt);

        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Rebuilds the derived data from analysisList and flips the board when the user played black.
     * The adapter is created on the first call and only notified afterwards. The PGN is loaded
     * into controller5 before refreshBoard, because refreshBoard reads its current ply.
     */
    private void refreshAnalysis() {
        boolean reverseFlipLineStart = !gameOverPojo.isUserWhite;
        controller.boardFlipped = (reverseFlipLineStart);
        boardView2.setFlipped(reverseFlipLineStart);
        int gameResult= gameOverPojo.result;
        evaluations = toFloatList(analysisList);
        moveRows = buildMoveRows(analysisList);
        graphView.setData(evaluations, this, true,gameResult);
        updateResultImage(gameResult);
        if(adapter==null) {
            adapter = new AnalysisRowAdapter(moveRows, getContext(), this);
            recyclerView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
		controller5.loadGame(gameOverPojo.pgn);
		refreshBoard();
    }

    /**
     * Maps result 0 to the white-won image, 2 to black-won and 1 to draw; any other value shows
     * the ongoing image.
     */
    private void updateResultImage(int gameResult) {
        int resource=0;
      if(gameResult == 0){
          resource=R.drawable.white_won_img_analysis;
      }else if(gameResult == 2){
          resource=R.drawable.black_won_img_analysis;
      }else if(gameResult == 1){
          resource=R.drawable.draw_img_analysis;
      }else{
          resource=R.drawable.ongoing_img_analysis;
      }
      resultImage.setImageResource(resource);
    }

    private void showOptionsMenu(View anchorView) {
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem2(getString(R.string.analyze_this), R.drawable.ic_analysis_icon));
        menuItems.add(new MenuItem2(getString(R.string.download), R.drawable.ic_download_icon));

        // 180 dp, converted to pixels, sets the popup width.
        int popupWidth = (int) ChessAppUtils.dpToPixels(180, getContext());

        final ListPopupWindow popup = createMenuPopup(anchorView, popupWidth, menuItems);

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing before acting closes the popup before another activity or a
                // permission prompt can appear.
                popup.dismiss();
                onMenuItemSelected(position);
            }
        });

        popup.show();
    }

    @Override
    protected BaseBoardView getBoardView() {
        return boardView2;
    }

    /**
     * These board input hooks take no action; the shown position changes only through controller5
     * and the navigation controls.
     */
    @Override
    protected PromotionPieceView getPromotionView() {
        return null;
    }

    @Override
    protected boolean onBoardTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    protected short handleTouch(byte file, int rank, int squareIndex) {
        return 0;
    }

    @Override
    protected void onPromotionRequired(int playMode) {

    }

    /**
     * The game returned here is the same one that every navigation call in this fragment moves
     * through.
     */
    @Override
    protected galtetix.game.Game getGame() {
        return controller5.game;
    }

    @Override
    protected void afterMoveAnimation(boolean isUserMove) {

    }

    /**
     * Called by the engine once it can work. It first shows the analysis passed in the arguments,
     * then reloads the PGN into a separate Game, rewinds it and queues its moves with the starting
     * FEN. A PGN syntax or read error is only printed, so nothing is queued and the argument
     * analysis stays on screen.
     */
    @Override
    public void onEngineReady() {
        refreshAnalysis();
        try {
            galtetix.game.Game game = GameHelper.loadGameFromPgn(gameOverPojo.pgn);
            game.goToStart();
            evaluationSource.queueGameMoves(game, game.getCurrentPosition().toFen());
        } catch (galtetix.pgn.PGNSyntaxError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the evaluation bar to the board the first time its dimensions are known.
     */
    @Override
    public void onDimensionChanged(final int boardSizePx, int squareSizePx) {
        if (!dimensionsApplied) {
            dimensionsApplied = true;
            evalBarView.setHeight(boardSizePx);
            // The direction is reversed when the user played black, matching the board flip in
            // refreshAnalysis.
            evalBarView.setDirection(!gameOverPojo.isUserWhite);
        }
    }

    /**
     * Matches the widgets to controller5's current ply. A ply from 1 to analysisList.size() moves
     * the graph pointer there and draws the best move of entry playNumber - 1. Ply 0, or a ply
     * past the analysed list, falls back to row 0, the first entry's arrow, pointer 1 and an
     * evaluation of 0 posted 200 ms later.
     */
    @Override
    public void refreshBoard() {
        super.refreshBoard();
        int playNumber = controller5.game.getCurrentPly();
        if(adapter!=null) {
            if (!(analysisList.size() < playNumber || playNumber <= 0)){
                graphView.setPointer(playNumber);
                showPosition(analysisList.get(playNumber - 1).bestMove);
            }
            if (playNumber <= 0 || playNumber > analysisList.size()) {
                recyclerView.smoothScrollToPosition(0);
                adapter.setHighlight(0, true);
                if (analysisList.size() != 0) {
                    showPosition(analysisList.get(0).bestMove);
                }
                graphView.setPointer(1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        evalBarView.setEvaluation(0.0);
                    }
                }, 200);
            } else {
                // Odd plies are White's moves: ply 7 highlights entry 6 as a white move, and ply 8
                // highlights entry 7 as a black move.
                adapter.setHighlight(playNumber - 1, playNumber % 2 == 1);
                // Each row holds two moves, so the row index is (playNumber - 1) / 2. For example,
                // playNumber 7 is in row 3, which holds moves 7 and 8.
                int lastVisible = (playNumber - 1) / 2;
                // Scrolls only when that row exists in moveRows.
                if (lastVisible < moveRows.size()) {
                    recyclerView.smoothScrollToPosition(lastVisible);
                }

            }

        }
    }

    @Override
    public void onMoveFinished(boolean result) {

    }

    /**
     * Called by the graph with a horizontal offset; the graph scroller moves there, keeping a
     * vertical offset of 0.
     */
    @Override
    public void scrollTo(int scrollX) {
        System.out.println("scroll to = " + scrollX);

        logAnalysisAction("graphscroll");

        if (scrollX > 500) {
            graphScrollView.scrollTo(scrollX, 0);
        } else {
            graphScrollView.scrollTo(scrollX, 0);
        }

    }

	/**
	 * A tap on the graph jumps controller5 to that ply and refreshes every widget from it.
	 */
	@Override
	public void onPointerSelected(int moveNumber) {
        logAnalysisAction("graphclick");
		controller5.gotoPly(moveNumber);
		refreshBoard();
	}

    /**
     * Runs after onCreateView, so the views exist before the engine listener is set. It saves the
     * game's stats for the loaded player, then takes the application's analysis engine for the
     * user's colour; onDestroyView releases it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Player user = ChessAppUtils.loadPlayer(getContext());
        controller5.saveGameStats(getContext(), user, gameOverPojo);

        evaluationSource = ((MyApplication) getActivity().getApplication()).getAnalysisEngine(gameOverPojo.isUserWhite);
        evaluationSource.setListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                goBack();
                break;
            case R.id.playbtn:

                logAnalysisAction("playandpause");

                // Pausing removes the pending step, so no further move is made.
                if (isPlaying) {
                    isPlaying = false;
                    handler.removeCallbacks(playRunnable);
                    playButton.setImageResource(R.drawable.stop_button);
                } else {
                    // Playback starts only when an analysed ply lies ahead of the current one. The
                    // first step waits 1300 ms and later steps 2300 ms.
                    int lastMove = controller5.game.getCurrentPly();
                    if (lastMove < analysisList.size()) {
                        isPlaying = true;
                        playButton.setImageResource(R.drawable.start_button);
                        handler.postDelayed(playRunnable, 1300);
                    }
                }

                break;
            case R.id.moveforward:
                // goForward and goBack return false at the ends of the game, and then no refresh
                // happens.
                if (controller.goForward(controller5.game)) {
                    refreshBoard();
                }
                break;
            case R.id.movebackward:
                if (controller.goBack(controller5.game)) {
                    refreshBoard();
                }
                break;

            case R.id.menu:
                showOptionsMenu(v);
                break;

            case R.id.getmoreinsight:
                // When opened from the GPT analysis, the button just goes back. Otherwise a new
                // ChatGptAnalysisFragment replaces the content and can be popped with back.
                if(isFromGpt){
                    getActivity().onBackPressed();
                }else{
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_main, ChatGptAnalysisFragment.newInstance(gameOverPojo,""))
                        .addToBackStack(null)
                        .commit();
                }
                break;
            default:
                break;
        }
    }

    // Steps through the game one move at a time while playback is on
    Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // Each step reschedules itself only while isPlaying holds; reaching the end clears
            // isPlaying and resets the button image.
            if (controller.goForward(controller5.game)) {
                refreshBoard();
                if (isPlaying) {
                    handler.postDelayed(playRunnable, 2300);
                } else {
                    playButton.setImageResource(R.drawable.stop_button);
                }

            } else {
                isPlaying = false;
                playButton.setImageResource(R.drawable.stop_button);
            }
        }
    };

    /**
     * Reads the arguments that newInstance wrote. setPieceSet gets the inverse of isUserWhite, so
     * a white user gets BLACK_UP_SYMBOLS. The Handler is created here because both playRunnable
     * and onStop use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analysisList = getArguments().getParcelableArrayList("analysisList");
        gameOverPojo = getArguments().getParcelable("gameoverpojo");
        isFromGpt=getArguments().getBoolean("isfromgpt");
        setPieceSet(!gameOverPojo.isUserWhite);

        controller5 = new PgnGameHelper(getContext(), gameOverPojo.isUserWhite);

        ChessAppUtils.launchActivity(getActivity(), "AnalysisFragment", AnalysisFragment.class);

        handler = new Handler();

        setHasOptionsMenu(true);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.analyse_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Finds the views, sets the insight button's visibility and wires the listeners, with the
     * board reporting its size to onDimensionChanged. The touch listeners only scale the buttons,
     * while clicks and long clicks do the navigation; play has no long-click handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.normal_analysis_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        boardView2 = (SelmeTecBoardView) view.findViewById(R.id.boardView);

        evalBarView = (EvaluationBarView) view.findViewById(R.id.evalBarView);
        moveBackwardButton = (ImageView) view.findViewById(R.id.movebackward);
        moveForwardButton = (ImageView) view.findViewById(R.id.moveforward);
        playButton = (ImageView) view.findViewById(R.id.playbtn);
        brilliantMoveText = (TextView) view.findViewById(R.id.brilliantmovetext);
        brilliantMoveLayout= (RelativeLayout) view.findViewById(R.id.brilliantmovelayout);
        brilliantMoveLayout.setVisibility(View.GONE);
        graphView = (AnalysisGraphView) view.findViewById(R.id.graphview);
        graphScrollView = (HorizontalScrollView) view.findViewById(R.id.graphscrollview);
        resultImage = (ImageView) view.findViewById(R.id.resultimg);
        Button button = (Button) view.findViewById(R.id.getmoreinsight);
        updateInsightButton(button);

        boardView2.setDrawCoordinates(true);
        boardView2.setMoveListener(this);
        boardView2.setDimensionChangeListener(this);
        moveBackwardButton.setOnClickListener(this);
        moveForwardButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        moveBackwardButton.setOnTouchListener(this);
        moveForwardButton.setOnTouchListener(this);
        playButton.setOnTouchListener(this);
        moveBackwardButton.setOnLongClickListener(this);
        moveForwardButton.setOnLongClickListener(this);
        button.setOnClickListener(this);

        return view;
    }

    /**
     * Releases the engine taken in onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MyApplication) getActivity().getApplication()).releaseAnalysisEngine();
    }

    /**
     * A long press on forward jumps to the end, and on backward to the start, but only once the
     * analysis is ready. Returning true consumes the press, so the regular click does not also
     * step one move.
     */
    @Override
    public boolean onLongClick(View v) {
        if (isAnalysisReady) {
            if (v.getId() == R.id.moveforward) {
                controller.goToEnd(controller5.game);
                refreshBoard();
            } else if (v.getId() == R.id.movebackward) {
                controller.goToStart(controller5.game);
                refreshBoard();
            }

        } else {
            Toast.makeText(getContext(), R.string.analyzing, Toast.LENGTH_LONG).show();
        }

        return true;
    }

    @Override
    public void onNegativeClick(int code) {

    }

    /**
     * Every item is reported as handled, but only analyzeapp does anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.analyzeapp){
            openAnalyzeApp();
        }
        return true;
    }

    /**
     * Code 100 comes from the install dialog in openAnalyzeApp and opens the store page for the
     * analysis app. Code 101 opens the app and logs open; openAnalyzeApp itself also logs open
     * when the launch succeeds.
     */
    @Override
    public void onPositiveClick(int code) {
        if (code == 100) {
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            playStoreIntent.setData(AppHelpers.getStoreUri("com.dorvinex.analysis"));
            startActivityForResult(playStoreIntent, 100);
            logAnalyzeEvent("install");
        } else if (code == 101) {
            openAnalyzeApp();
            logAnalyzeEvent("open");
        }
    }

    /**
     * Request code 1 matches the request made in downloadPgn. A grant runs the download again, and
     * a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadPgn();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;

    }

    /**
     * Removing the callback stops playback steps while the fragment is stopped, and clearing
     * isStarted makes engine updates skip the view work.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(playRunnable);
        isStarted = false;

    }

    /**
     * Shrinks a pressed button to 90% and restores it on release. Returning false lets the click
     * and long-click listeners still run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.moveforward:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moveForwardButton.setScaleX((float) 0.9);
                    moveForwardButton.setScaleY((float) 0.9);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    moveForwardButton.setScaleX((float) 1.0);
                    moveForwardButton.setScaleY((float) 1.0);
                }
                break;
            case R.id.movebackward:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moveBackwardButton.setScaleX((float) 0.9);
                    moveBackwardButton.setScaleY((float) 0.9);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    moveBackwardButton.setScaleX((float) 1.0);
                    moveBackwardButton.setScaleY((float) 1.0);
                }
                break;
            case R.id.playbtn:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    playButton.setScaleX((float) 0.9);
                    playButton.setScaleY((float) 0.9);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    playButton.setScaleX((float) 1.0);
                    playButton.setScaleY((float) 1.0);
                }
                break;
        }
        return false;
    }


    /**
     * The fields are replaced at once, and the view work is posted through runOnUiThread, so the
     * callback can come from any thread. The adapter and graph are rebuilt only when the fragment
     * is started, so an update that arrives while it is stopped leaves the old rows on screen
     * until a later update.
     */
    @Override
    public void onAnalysisUpdate(ArrayList<AnalysisObj> analysisObjs, boolean isReady) {
        analysisList = analysisObjs;
        evaluations = toFloatList(analysisList);
        moveRows = buildMoveRows(analysisObjs);
        isAnalysisReady = isReady;
        if (isStarted) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    adapter = new AnalysisRowAdapter(moveRows, getContext(), AnalysisFragment.this);
                    recyclerView.setAdapter(adapter);
                    graphView.setData(evaluations, AnalysisFragment.this, true, gameOverPojo.result);
                }
            });
        }

    }

    /**
     * Pops only when there is a back stack entry; otherwise it does nothing.
     */
    public void goBack() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * A null list gives an empty list; otherwise the result holds one engineEval per entry, in the
     * same order.
     */
    List<Float> toFloatList(ArrayList<AnalysisObj> analysisList) {
        List<Float> evaluations = new ArrayList<>();
        if (analysisList != null) {
            for (int i = 0; i < analysisList.size(); i++) {
                AnalysisObj obj = analysisList.get(i);
                evaluations.add(obj.engineEval);
            }
        }
        return evaluations;
    }

    /**
     * Pairs consecutive entries into rows, white move first and black second; the list must not be
     * null. For example, five entries give three rows, and the third row has only its white fields
     * set.
     */
    ArrayList<AdapterObject> buildMoveRows(ArrayList<AnalysisObj> analysisList) {
        ArrayList<AdapterObject> moveRows = new ArrayList<>();
        int numMoves = analysisList.size();
        for (int i = 0; i < numMoves; i += 2) {
            AdapterObject adapterObject = new AdapterObject();
            AnalysisObj moveObject = analysisList.get(i);
            adapterObject.whiteMove = moveObject.move;
            adapterObject.whiteBestMove = moveObject.bestMoveNotation;
            adapterObject.whiteTime = moveObject.timeTaken;
            adapterObject.whiteAction = moveObject.action;
            adapterObject.whiteMovingPiece = moveObject.movingPiece;
            adapterObject.whiteStatistic=moveObject.statistic;
            if (numMoves > i + 1) {
                moveObject = analysisList.get(i + 1);
                adapterObject.blackMove = moveObject.move;
                adapterObject.blackTime = moveObject.timeTaken;
                adapterObject.blackAction = moveObject.action;
                adapterObject.blackMovingPiece = moveObject.movingPiece;
                adapterObject.blackBestMove = moveObject.bestMoveNotation;
                adapterObject.blackStatistic=moveObject.statistic;
            }


            moveRows.add(adapterObject);
        }
        return moveRows;
    }

    /**
     * The row and side are passed to controller5, which picks the ply, and then every widget is
     * refreshed from it.
     */
    @Override
    public void onRowClick(int row, boolean isWhiteClicked) {
        controller5.gotoMoveForSide(row, isWhiteClicked);
        logAnalysisAction("moveonclick");
        refreshBoard();
    }


    public void setPieceSet(boolean isWhite) {
        if (isWhite) {
            pieceImages = AppConstants.WHITE_UP_SYMBOLS;
        } else {
            pieceImages = AppConstants.BLACK_UP_SYMBOLS;
        }
    }

    /**
     * Draws the best move as arrow slot 0 on the board; an empty move passes an empty arrow
     * string.
     */
    public void showPosition(String bestMove) {
        String arrows = getSquareNotation(bestMove);
        boardView2.setArrow(0, arrows);
    }

}
