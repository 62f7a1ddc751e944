/*
 * Shows the screen that follows a finished chess game: result banner, player cards, ratings, an
 * engine-evaluation graph, a five-star feedback row, coach-question shortcuts and buttons for
 * analysis, rematch or a new game. onCreate reads the bundle that newInstance builds and creates a
 * GameOverPresenter plus an OngoingChallengeController. onCreateView binds views and calls
 * presenter.setup; the presenter then fills the screen through the GameOverView callbacks. onStart
 * and onStop switch receivers, listeners and the isAttached/active flags, which gate navigation.
 * Every route to a new game goes through startGameFlow or startChallenge; with a supported board
 * connected, a board-setup dialog has to report back before the game starts.
 */
package com.dorvinex.chessapp.ui.aftergame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galtetix.pgn.PGNSyntaxError;

import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.helper.ControllerFactory;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.ui.ChallengeSettingsDialog;
import com.dorvinex.chessapp.ui.GameSettingsDialog;
import com.dorvinex.chessapp.ui.GameStartFragment;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.VideoCallFragment;
import com.dorvinex.chessapp.ui.conversation.VideoCallManager;
import com.dorvinex.chessapp.ui.facetoface.FacetoFaceGameSetting;
import com.dorvinex.chessapp.ui.ongoing.OnlinePlayer;
import com.dorvinex.chessapp.ui.ongoing.OngoingChallengeController;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChallengeCreateListener;
import com.dorvinex.chessapp.util.ChallengeSubmitListener;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.RoundedImageView;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.BannerRenderer;
import com.selmetec.analysis.AnalysisObj;
import com.selmetec.analysispro.ui.AnalysisPagerFragment;
import com.selmetec.analytics.AnalyticsEvents;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.boardview.ActualBoardSetupScreen;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chatgpt.ChatGptAnalysisFragment;
import com.selmetec.chatgpt.GptQuetionobject;
import com.selmetec.chess.R;
import com.selmetec.chesscom.live.ChessComLiveManager;
import com.selmetec.dialogs.HelpUsToGrowDialog;
import com.selmetec.gamesetting.GameSettingFragment;
import com.selmetec.home.HomeFragment;
import com.selmetec.home.HomePresenter;
import com.selmetec.lichess.lichessui.LichessBotListScreen;
import com.selmetec.online.OnlinePlayerManager;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.selmetec.positionsetup.ChoosePositionViewPager;
import com.selmetec.positionsetup.PositionSetupFragment;
import com.selmetec.positionsetup.SetUpPositionOnBoard;
import com.selmetec.stats.GameAnalytics;
import com.selmetec.streamgame.StreamPagerFragment;
import com.selmetec.views.AnalysisGraphView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is the GameOverView for its presenter and the callback target for challenge,
 * position-choice, challenge-submit and review dialogs. All clicks go to the presenter through
 * onClick. Its view fields hold nothing until onCreateView (and bindViews for the rating row) has
 * run.
 */
public class GameOverFragment extends Fragment implements View.OnClickListener,
        GameOverView, OngoingChallengeController.OngoingCallbacks, ChallengeCreateListener,
        GameSettingFragment.ChoosePositionListener, ChallengeSubmitListener, HelpUsToGrowDialog.ReviewDialogListener {
    /**
     * Tag for the Log.d calls in this fragment.
     */
    private static final String TAG = "c";

    /**
     * Bound in onCreateView from layout_after_game; the presenter fills them through the view
     * callbacks.
     */
    private TextView mistakeCount, wldTitle, liveTimeTaken,
            whiteElo, blackElo, whiteEloChange, blackEloChange,
            liveWhiteName, liveBlackName, whiteLiveElo, blackLiveElo;
    TextView timeTaken, aiLevelText, resultText, earnedPointText, whiteUsername, blackUsername;
    private LinearLayout analyseView;
    private TextView wonCount, lostCount, drawCount, goldCoinCount;
    private ProgressBar progressBar;
    RelativeLayout resultBackground;
    private LinearLayout drawView, favoriteLayout, coinCountLayout;
    LinearLayout gameInfoLayout, liveInfoLayout, wldLayout;
    LinearLayout buttonsLayout;
    RoundedImageView whitePlayerImage, blackPlayerImage;
    Button resetBoardButton, rematchButton, submitButton;
    private Button playNewGameButton;
    ImageView winnerIcon, loserImage, winnerImage, favoriteIcon;
    private ImageView liveWhiteEloIcon, liveBlackEloIcon;
    EditText feedbackText;
    LinearLayout whiteEloInfo, blackEloInfo;
    private Button continueButton;
    private TextView ratingMessage;
    RelativeLayout loserView;
    /**
     * True between onStart and onStop. rematchWithChallenge only clears the back stack while it is
     * true, and showIncomingChallenges and showRegistrationInfo only show dialogs while it is
     * true.
     */
    public boolean isAttached;
    /**
     * showIncomingChallenges sets hasChallenge, and showChallenges starts nothing until it is set.
     */
    private boolean hasChallenge, rematchDialogShown;
    /**
     * Remembered by startGameFlow so that onDataAvailable can start the engine game later.
     */
    private EngineGamePlay enginePlay;
    private LinearLayout chatGptCard;
    private RecyclerView questionsRecycler;
    /**
     * Set by startGameFlow, showIncomingChallenges and onActivityResult. When onDataAvailable
     * runs, a non-null pendingChallenge wins over enginePlay.
     */
    private Challenge pendingChallenge;
    /**
     * Both controllers are created in onCreate. They are cleaned up in onDestroy and start or stop
     * listening in onStart and onStop.
     */
    private GameOverPresenter presenter;
    private OngoingChallengeController ongoingPresenter;
    private ChessComLiveManager liveClient;
    private AnalysisGraphView analysisGraph;
    /**
     * Read from the arguments in onCreate. ratings and ratingChanges are null when the
     * single-argument newInstance built the fragment.
     */
    private ArrayList<AnalysisObj> analysisList;
    private GameOverPojo gameOverPojo;
    private Player localPlayer;
    private ArrayList<Integer> ratings, ratingChanges;
    /**
     * Instance flag: level_end is logged on the first onCreateView only, so a view rebuilt when
     * returning from the back stack does not log it again.
     */
    private boolean levelEndLogged;


    /**
     * Puts each value under the key that onCreate reads back. onViewCreated reads index 0 of
     * ratings and ratingChanges as White's values and index 1 as Black's.
     */
    public static GameOverFragment newInstance(ArrayList<AnalysisObj> list, GameOverPojo gameOverPojo, ArrayList<Integer> ratings, ArrayList<Integer> ratingChanges) {
        GameOverFragment fragment1 = new GameOverFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putParcelableArrayList("analysisList", list);
        bundle1.putParcelable("gameoverpojo", gameOverPojo);
        bundle1.putIntegerArrayList("ratings", ratings);
        bundle1.putIntegerArrayList("ratingchanges", ratingChanges);
        fragment1.setArguments(bundle1);
        return fragment1;
    }

    /**
     * Gets the prompt text from remote config and lets the presenter parse it into question
     * objects. The recycler shows one label per question. Runs in onCreateView after the presenter
     * exists and the recycler has its horizontal layout manager.
     */
    private void setupQuestionList() {
        String prompts = RemoteConfigHelper.getTextualAnalysisQuestionList();
        List<GptQuetionobject> questions = presenter.getCoachPrompts(prompts);
        List<String> labelsList = makeQuestionLabels(questions);
        // This uses the same gate as analyseGame: the chat opens only when the parsed game's getMainLinePlyCount()
        // is positive. position indexes questions directly, which relies on makeQuestionLabels
        // keeping one label per prompt in order. Parse errors are only printed, and the user sees
        // nothing.
        QuestionAdapter adapter = new QuestionAdapter(labelsList, (s, e, position) -> {
            try {
                if (GameHelper.loadGameFromPgn(gameOverPojo.pgn).getMainLinePlyCount() > 0) {

                    // The chosen question's key goes to the chat screen together with the game
                    // data. The transaction is added to the back stack, so Back returns here.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_main,
                                    ChatGptAnalysisFragment.Companion.newInstance(gameOverPojo,
                                            questions.get(position).getKey()))
                            .addToBackStack(null)
                            .commit();
                } else {
                    // A PGN that parses but has no main-line plies gets the same error toast that
                    // analyseGame shows.
                    Toast.makeText(getContext(), R.string.error_pgn, Toast.LENGTH_LONG).show();
                }
            } catch (PGNSyntaxError ex) {
                ex.printStackTrace();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
        });
        questionsRecycler.setAdapter(adapter);
    }

    private List<String> makeQuestionLabels(List<GptQuetionobject> prompts) {
        List<String> labels = new ArrayList<>();
        for (GptQuetionobject p : prompts) labels.add("Q. " + p.getUserquetion());
        return labels;
    }

    /**
     * Star views of the feedback row. bindViews binds them and setStarRating fills or empties
     * them.
     */
    ImageView star5, star1, star2, star3, star4;

    /**
     * Modes 7 and 15 give the graph a fixed 300dp height with layout weight 2; any other mode
     * keeps the layout's own sizing. analysisList must not be null at this point. The
     * single-argument newInstance supplies an empty list, which gives an empty graph.
     */
    private void setupAnalysisGraph() {
        if (gameOverPojo.mode == 7 || gameOverPojo.mode == 15) {
            int height = (int) ChessAppUtils.dpToPixels(300, getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height, 2);
            analysisGraph.setLayoutParams(params);
        }

        analysisGraph.setData(extractEvals(analysisList), null, false, gameOverPojo.result);
    }

    @Override
    public void onChallengesCleared() {
    }

    /**
     * Zero is shown as "NA", so a game with no counted mistakes looks the same as one with no
     * count. For example, 3 shows "3".
     */
    @Override
    public void showMistakeCount(int i) {
        if (i == 0)
            mistakeCount.setText("NA");
        else
            mistakeCount.setText(String.valueOf(i));
    }

    /**
     * Copies each entry's engineEval into a new list in the same order. Nothing is filtered, so
     * the graph gets one point per analysis entry.
     */
    List<Float> extractEvals(ArrayList<AnalysisObj> list) {
        List<Float> dataList1 = new ArrayList<>();
        for (int i1 = 0; i1 < list.size(); i1++) {
            dataList1.add(list.get(i1).engineEval);
        }
        return dataList1;
    }

    /**
     * Without a new pair, both rating rows are hidden first. In mode 1 only one row comes back:
     * the white row with the user's elo when the user is White, otherwise the black row with the
     * opponent's elo, each without a change value. With a new pair, the rows stay as onViewCreated
     * left them. The user always goes on the white card and the opponent on the black card.
     */
    @Override
    public void showPlayerCards(LocalPlayer user, LocalPlayer opp, boolean isNewPair) {
        if (!isNewPair) {
            whiteEloInfo.setVisibility(View.GONE);
            blackEloInfo.setVisibility(View.GONE);
            if (gameOverPojo.mode == 1) {
                if (gameOverPojo.isUserWhite) {
                    whiteEloInfo.setVisibility(View.VISIBLE);
                    whiteElo.setText(String.valueOf(user.elo));
                    whiteEloChange.setVisibility(View.GONE);
                } else {
                    blackEloInfo.setVisibility(View.VISIBLE);
                    blackElo.setText(String.valueOf(opp.elo));
                    blackEloChange.setVisibility(View.GONE);
                }
            }
        }
        whiteUsername.setText(ChessAppUtils.formatName(user.displayName, false));
        blackUsername.setText(ChessAppUtils.formatName(opp.displayName, false));
        // An empty photoUrl uses the blank profile image and the literal "aiimage" uses the AI
        // drawable. Any other value is loaded by Picasso, with the blank profile as both
        // placeholder and error image.
        if (TextUtils.isEmpty(user.photoUrl))
            whitePlayerImage.setImageResource(R.drawable.ic_blank_profile);
        else if (user.photoUrl.equals("aiimage"))
            whitePlayerImage.setImageResource(R.drawable.ai_image);
        else
            Picasso.with(getContext()).load(user.photoUrl).placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(whitePlayerImage);

        if (TextUtils.isEmpty(opp.photoUrl))
            blackPlayerImage.setImageResource(R.drawable.ic_blank_profile);
        else if (opp.photoUrl.equals("aiimage"))
            blackPlayerImage.setImageResource(R.drawable.ai_image);
        else
            Picasso.with(getContext()).load(opp.photoUrl).placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(blackPlayerImage);
    }

    /**
     * Filled star for a favourite game, empty star otherwise.
     */
    @Override
    public void setFavourite(boolean isFav) {
        if (isFav)
            favoriteIcon.setImageResource(R.drawable.filled_yellow_star);
        else
            favoriteIcon.setImageResource(R.drawable.empty_yellow_star);
    }

    /**
     * Posts to the UI thread so that callers on other threads can use it. When the fragment has no
     * activity, the update is dropped.
     */
    @Override
    public void showCoins(final int coins) {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Zero or more shows the gold coin icon with the count. A negative value shows
                    // the loss icon with its absolute value: -15 shows "15" next to the loss icon,
                    // and 0 shows "0" with the gold icon.
                    if (coins >= 0) {
                        coinIcon.setImageResource(R.drawable.gold_coin_icon);
                        goldCoinCount.setText(String.valueOf(coins));
                    } else {
                        coinIcon.setImageResource(R.drawable.ic_coin_lose_icon);
                        int x = coins * -1;
                        goldCoinCount.setText(String.valueOf(x));
                    }
                }
            });
    }

    /**
     * Hides the rematch button and does nothing else.
     */
    @Override
    public void showBonusDialog() {
        rematchButton.setVisibility(View.GONE);
    }

    /**
     * Bound in onCreateView; showCoins switches it between the gain and loss drawables.
     */
    private ImageView coinIcon;

    /**
     * Swaps the won/lost/draw block for the level text and changes the title to match. Levels
     * below 1000 are shown as numbers and higher values as "-": 850 shows "850", 1200 shows "-".
     */
    @Override
    public void showGameLevel(int level) {
        wldLayout.setVisibility(View.GONE);
        aiLevelText.setVisibility(View.VISIBLE);
        if (level < 1000)
            aiLevelText.setText(String.valueOf(level));
        else
            aiLevelText.setText("-");
        wldTitle.setText(R.string.level_played_against);
    }

    /**
     * Stores both inputs so that onDataAvailable can resume. A challenge always takes precedence
     * over the engine game. When the last BLE scan result is a supported board, the game starts
     * only after the board-setup dialog calls onStartGame; otherwise it starts at once.
     */
    public void startGameFlow(Challenge challenge, EngineGamePlay enginePlay1) {
        pendingChallenge = challenge;
        enginePlay = enginePlay1;


        if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            // The command goes to the board before the setup dialog opens.
            CommandBase.createCommand(MainActivity.currentDeepLink).sendCommand("14#1*");
            if (BoardUtils.isSettingEnabled() && BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)) {
                // Standard chess starting position in FEN, which the setup dialog expects the
                // physical board to match. Whether or not the setting and pro-board checks pass,
                // the same dialog with this position is shown.
                String fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
                ActualBoardSetupScreen.newInstance(fen, new SetUpPositionOnBoard.IGamesettingDone() {
                    @Override
                    public void onStartGame(EngineGamePlay enginePlayy, String position) {
                        // The callback uses the method's parameters, not the
                        // pendingChallenge/enginePlay fields, so later changes to the fields do
                        // not affect what starts here.
                        if (challenge != null)
                            rematchWithChallenge(challenge);
                        else
                            startEngineGame(enginePlay1);
                    }
                }).show(getChildFragmentManager(), "dialog");
            } else {
                String fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
                ActualBoardSetupScreen.newInstance(fen, new SetUpPositionOnBoard.IGamesettingDone() {
                    @Override
                    public void onStartGame(EngineGamePlay enginePlayy, String position) {
                        if (challenge != null)
                            rematchWithChallenge(challenge);
                        else
                            startEngineGame(enginePlay1);
                    }
                }).show(getChildFragmentManager(), "dialog");
            }
        } else {
            // No supported board: start right away with no setup step.
            if (challenge != null)
                rematchWithChallenge(challenge);
            else
                startEngineGame(enginePlay1);
        }
    }

    /**
     * popBackStack is asynchronous, so the entry count stays fixed during the loop and one pop is
     * queued per entry. The analysis engine is released before the online game starts. The pops
     * and the release need an activity and a started fragment, but the online game start runs
     * either way.
     */
    private void rematchWithChallenge(Challenge challenge) {
        if (getActivity() != null && isAttached) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            for (int i1 = 0; i1 < fragmentManager.getBackStackEntryCount(); i1++) {
                fragmentManager.popBackStack();
            }
            MyApplication myApplication = (MyApplication) getActivity().getApplication();
            myApplication.releaseAnalysisEngine();
        }
        ChallengeUtils.startOnlineGame(challenge, localPlayer, (AppCompatActivity) getActivity());
    }

    /**
     * Clears the back stack and releases the analysis engine like rematchWithChallenge, without
     * the isAttached check. GameStartFragment replaces content_main without a back-stack entry, so
     * Back from the new game does not return to this screen.
     */
    private void startEngineGame(EngineGamePlay enginePlay1) {
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            for (int i1 = 0; i1 < fragmentManager.getBackStackEntryCount(); i1++) {
                fragmentManager.popBackStack();
            }
            MyApplication myApplication = (MyApplication) getActivity().getApplication();
            myApplication.releaseAnalysisEngine();
            if (getActivity() != null) {
                GameStartFragment gameStartFragment = GameStartFragment.newInstance(enginePlay1, 0);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, gameStartFragment, "NewBoardFragment").commit();
            }
        }
    }

    /**
     * Stores the rating for submitFeedback. Ratings of 1 to 3 show the feedback box and submit
     * button, and 4 or 5 hide them. submitFeedback runs at once, so the rating is sent with the
     * box's current text and the stars are disabled after the first tap. A value outside 1 to 5 is
     * still submitted and logged, but no star changes.
     */
    @Override
    public void setStarRating(int i) {
        selectedRating = i;
        if (i <= 3) {
            feedbackText.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
        } else {
            feedbackText.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }
        submitFeedback();
        logNewAnalytics(String.valueOf(i));

        // Fills the first i stars and empties the rest. Ratings 1 to 3 ask for more feedback; 4
        // and 5 say it was received.
        switch (i) {
            case 1:
                star1.setImageResource(R.drawable.filled_yellow_star);
                star2.setImageResource(R.drawable.empty_yellow_star);
                star3.setImageResource(R.drawable.empty_yellow_star);
                star4.setImageResource(R.drawable.empty_yellow_star);
                star5.setImageResource(R.drawable.empty_yellow_star);
                ratingMessage.setText("Thank you! We would love to know more");
                break;
            case 2:
                star1.setImageResource(R.drawable.filled_yellow_star);
                star2.setImageResource(R.drawable.filled_yellow_star);
                star3.setImageResource(R.drawable.empty_yellow_star);
                star4.setImageResource(R.drawable.empty_yellow_star);
                star5.setImageResource(R.drawable.empty_yellow_star);
                ratingMessage.setText("Thank you! We would love to know more");
                break;
            case 3:
                star1.setImageResource(R.drawable.filled_yellow_star);
                star2.setImageResource(R.drawable.filled_yellow_star);
                star3.setImageResource(R.drawable.filled_yellow_star);
                star4.setImageResource(R.drawable.empty_yellow_star);
                star5.setImageResource(R.drawable.empty_yellow_star);
                ratingMessage.setText("Thank you! We would love to know more");
                break;
            case 4:
                star1.setImageResource(R.drawable.filled_yellow_star);
                star2.setImageResource(R.drawable.filled_yellow_star);
                star3.setImageResource(R.drawable.filled_yellow_star);
                star4.setImageResource(R.drawable.filled_yellow_star);
                star5.setImageResource(R.drawable.empty_yellow_star);
                ratingMessage.setText("Thank you! Your feedback is received.");
                break;
            case 5:
                star1.setImageResource(R.drawable.filled_yellow_star);
                star2.setImageResource(R.drawable.filled_yellow_star);
                star3.setImageResource(R.drawable.filled_yellow_star);
                star4.setImageResource(R.drawable.filled_yellow_star);
                star5.setImageResource(R.drawable.filled_yellow_star);
                ratingMessage.setText("Thank you! Your feedback is received.");
                break;

        }
    }

    /**
     * Wraps the single challenge in a list and hands it to showIncomingChallenges on the UI
     * thread. isRemovedChallenge is not consulted.
     */
    @Override
    public void onChallengeInvite(final Challenge challenge, boolean isRemovedChallenge) {
        Log.d(TAG, "startChallenge: on challenge sent = " + challenge);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Challenge> list = new ArrayList<>();
                list.add(challenge);
                showIncomingChallenges(list);
            }
        });

    }

    @Override
    public void onRandomChallengeFailed() {
        //  no op
    }

    /**
     * Releases the analysis engine before opening the stream pager. That pager is added to the
     * back stack.
     */
    @Override
    public void continueWatching() {
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        myApplication.releaseAnalysisEngine();
        StreamPagerFragment fragment = new StreamPagerFragment();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).addToBackStack(null).commit();
    }

    /**
     * Logs the message through the presenter, then shows it.
     */
    @Override
    public void showPointsMessage(String message) {
        presenter.logDebug("earned point = " + message);
        earnedPointText.setText(message);
    }

    /**
     * Non-cancelable bot list dialog, shown in the child fragment manager.
     */
    @Override
    public void startOnlineRematch() {
        DialogFragment fragment = new LichessBotListScreen();
        fragment.setCancelable(false);
        fragment.show(getChildFragmentManager(), "dialog");

    }

    /**
     * Resumes whatever start was left pending. A stored challenge is preferred; with neither a
     * challenge nor an engine game stored, nothing happens.
     */
    @Override
    public void onDataAvailable() {
        if (pendingChallenge != null) {
            rematchWithChallenge(pendingChallenge);
        } else if (enginePlay != null) {
            startEngineGame(enginePlay);
        }
    }

    /**
     * Panel for the live-game result, shown by showGameResult and hidden by showDefaultResult.
     */
    RelativeLayout afterLiveGameLayout;

    /**
     * Switches to the live-game layout: standard info, result background, draw view, favourites
     * and rematch are hidden. playType 0 picks the White-won background, 1 draw, 2 Black-won, and
     * any other value the ongoing-game background. Continue is shown only when the game is not
     * over.
     */
    @Override
    public void showGameResult(int playType, boolean isGameOver) {
        buttonsLayout.setVisibility(View.VISIBLE);
        gameInfoLayout.setVisibility(View.GONE);
        liveInfoLayout.setVisibility(View.VISIBLE);
        resultBackground.setVisibility(View.GONE);
        drawView.setVisibility(View.GONE);
        afterLiveGameLayout.setVisibility(View.VISIBLE);
        favoriteLayout.setVisibility(View.GONE);
        rematchButton.setVisibility(View.GONE);

        if (playType == 1)
            afterLiveGameLayout.setBackgroundResource(R.drawable.aftergame_live_draw);
        else if (playType == 0) {

            afterLiveGameLayout.setBackgroundResource(R.drawable.aftergame_livewhite_won);

        } else if (playType == 2) {

            afterLiveGameLayout.setBackgroundResource(R.drawable.aftergame_liveblack_won);
        } else {
            afterLiveGameLayout.setBackgroundResource(R.drawable.after_live_ongoinggame);
        }

        if (isGameOver)
            continueButton.setVisibility(View.GONE);
        else
            continueButton.setVisibility(View.VISIBLE);


    }

    /**
     * Sizes come from 16dp margins and a 40dp button height. With fromBT, both buttons share the
     * row with weight 1. The first params go on the play-new-game button and the second on the
     * reset button. At 3 pixels per dp that gives new-game margins of 48, 12, 24, 24 px. Without
     * fromBT, reset is hidden and new game takes weight 2 with 16dp side margins.
     */
    @Override
    public void setResetBoard(boolean fromBT) {
        int margins = (int) ChessAppUtils.dpToPixels(16, getContext());
        int buttonHeight = (int) ChessAppUtils.dpToPixels(40, getContext());
        if (fromBT) {
            LinearLayout.LayoutParams restartButtonParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight, 1);
            LinearLayout.LayoutParams newgameButtonParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight, 1);

            restartButtonParam.setMargins(margins, margins / 4, margins / 2, margins / 2);
            newgameButtonParam.setMargins(margins / 2, margins / 4, margins, margins);
            playNewGameButton.setLayoutParams(restartButtonParam);
            resetBoardButton.setLayoutParams(newgameButtonParam);
        } else {
            resetBoardButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams restartButtonParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight, 2);

            restartButtonParam.setMargins(margins, margins / 4, margins, margins / 2);
            playNewGameButton.setLayoutParams(restartButtonParam);
        }
    }


    /**
     * A comment is sent only when it has at least two characters; otherwise the literal string
     * "null" is sent. So "ok" is sent as "ok" and "k" as "null". selectedRating is still 0 if no
     * star has been tapped. The stars are disabled before sending.
     */
    @Override
    public void submitFeedback() {
        CharSequence string = feedbackText.getText();
        String comment;
        if (string != null && string.length() > 1)
            comment = string.toString();
        else
            comment = "null";
        disableStars();
        presenter.requestAndSendCommand(comment, selectedRating);

    }

    /**
     * Writes the same text to the standard and the live info blocks, so whichever block is visible
     * is current.
     */
    @Override
    public void showTimeTaken(String msg) {
        timeTaken.setText(msg);
        liveTimeTaken.setText(msg);
    }

    /**
     * The order of the branches matters. result 1 shows the winner view with the king of
     * currentPlayer's colour (0 is White). Any other result with currentPlayer 1 takes the draw
     * view, so result -1 reaches the loss view only when currentPlayer is not 1. 99 and 3 also
     * show a draw. Other combinations change only the text.
     */
    @Override
    public void showResultMessage(boolean isGameOver, int currentPlayer, int result, int message) {
        resultText.setText(getString(message));
        if (result == 1) {
            loserView.setVisibility(View.GONE);
            drawView.setVisibility(View.GONE);
            winnerIcon.setVisibility(View.VISIBLE);
            resultBackground.setBackgroundResource(R.drawable.sunrise_back);
            if (currentPlayer == 0) {
                winnerIcon.setImageResource(R.drawable.after_white_king);
            } else {
                winnerIcon.setImageResource(R.drawable.after_black_king);
            }
        } else if (currentPlayer == 1) {
            loserView.setVisibility(View.GONE);
            winnerIcon.setVisibility(View.GONE);
            drawView.setVisibility(View.VISIBLE);
            resultBackground.setBackgroundResource(R.drawable.after_draw_game_back);
        } else if (result == -1) {
            loserView.setVisibility(View.VISIBLE);
            winnerIcon.setVisibility(View.GONE);
            drawView.setVisibility(View.GONE);
            resultBackground.setBackgroundResource(R.drawable.sunset_back);
            // In the loss view, currentPlayer 0 puts the white king as winner and the black king
            // as loser; any other value swaps them.
            if (currentPlayer == 0) {
                winnerImage.setImageResource(R.drawable.after_white_king);
                loserImage.setImageResource(R.drawable.after_black_king);
            } else {
                loserImage.setImageResource(R.drawable.after_white_king);
                winnerImage.setImageResource(R.drawable.after_black_king);

            }

        } else if (result == 99 || result == 3) {
            loserView.setVisibility(View.GONE);
            winnerIcon.setVisibility(View.GONE);
            drawView.setVisibility(View.VISIBLE);
            resultBackground.setBackgroundResource(R.drawable.sunset_back);
        }
    }

    /**
     * Acts only after showIncomingChallenges has set hasChallenge. Each challenge is then passed
     * to startGameFlow in list order. A null or empty list does nothing.
     */
    @Override
    public void showChallenges(List<Challenge> challenges) {
        if (challenges != null && challenges.size() > 0) {
            if (hasChallenge) {
                for (int i = 0; i < challenges.size(); i++) {
                    Challenge challenge = challenges.get(i);
                    if (getActivity() != null) {
                        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
                        if (appCompatActivity != null) {
                            ChessAppUtils.logError("startChallenge");
                            startGameFlow(challenge, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * An elo of zero or less hides that side's icon and rating text. A positive elo shows the icon
     * and sets the text, but does not make the text visible again.
     */
    @Override
    public void showCustomPlayers(LocalPlayer user, LocalPlayer opp) {
        liveWhiteName.setText(ChessAppUtils.formatName(user.displayName, false));
        liveBlackName.setText(ChessAppUtils.formatName(opp.displayName, false));
        if (user.elo > 0) {
            liveWhiteEloIcon.setVisibility(View.VISIBLE);
            whiteLiveElo.setText(String.valueOf(user.elo));
        } else {

            liveWhiteEloIcon.setVisibility(View.GONE);
            whiteLiveElo.setVisibility(View.GONE);
        }
        if (opp.elo > 0) {
            liveBlackEloIcon.setVisibility(View.VISIBLE);
            blackLiveElo.setText(String.valueOf(opp.elo));
        } else {
            liveBlackEloIcon.setVisibility(View.GONE);
            blackLiveElo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onServerMessage(int mainMessage, String subMessage) {
        //ignore
    }

    /**
     * Analysis opens only when the parsed PGN's getMainLinePlyCount() is positive; otherwise an error toast is
     * shown. The transaction is added to the back stack, so Back returns to this screen. A PGN
     * syntax error shows the same toast; IO errors are only printed.
     */
    @Override
    public void analyseGame() {
        Log.d(TAG, "showAnalyseFragment:");
        try {
            if (GameHelper.loadGameFromPgn(gameOverPojo.pgn).getMainLinePlyCount() > 0) {
                // The analysis pager gets the full analysis list and game data; "analysisfrag" is
                // its tag.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_main, AnalysisPagerFragment.newInstance(analysisList,
                                gameOverPojo, false), "analysisfrag")
                        .addToBackStack(null)
                        .commit();
            } else {
                Toast.makeText(getContext(), R.string.error_pgn, Toast.LENGTH_LONG).show();
            }
        } catch (PGNSyntaxError e) {
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.error_pgn, Toast.LENGTH_LONG).show();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * A null url does nothing: the review tap is not reported and no tab opens. Otherwise the tap
     * is reported before the custom tab opens.
     */
    @Override
    public void openReviewUrl(String url) {
        if (url != null) {
            presenter.requestAndSubmitReview(
                    GameTypeMapper.StoreChannel.STORE,
                    GameTypeMapper.ReviewAction.TAPPED_ON_REVIEW
            );
            ChessAppUtils.openCustomTab(getActivity(), url);
        }
    }

    /**
     * Reports a skipped review on the AMAZON channel.
     */
    @Override
    public void onRemindLater() {
        presenter.requestAndSubmitReview(
                GameTypeMapper.StoreChannel.AMAZON,
                GameTypeMapper.ReviewAction.SKIPPED
        );
    }

    /**
     * Challenge settings dialog for the given player, shown in the child fragment manager.
     */
    @Override
    public void rematchAgainst(Player player) {
        ChallengeSettingsDialog fragment = ChallengeSettingsDialog.newInstance(player,
                getResources().getString(R.string.game_settings),
                getResources().getString(R.string.lets_selmetec));
        fragment.show(getChildFragmentManager(), "dialog");
    }

    /**
     * Kept so that a later showIncomingChallenges while the fragment is stopped can mark this
     * dialog as declined.
     */
    private ChallengeSentDialog challengeSentDialog;

    /**
     * While started, only the first challenge in the list is used. It becomes pendingChallenge and
     * sets hasChallenge. When the presenter allows a rematch for it, a non-cancelable sent dialog
     * appears; otherwise a non-cancelable received dialog does. An empty list does nothing.
     */
    @Override
    public void showIncomingChallenges(List<Challenge> list) {
        if (isAttached) {
            if (list.size() > 0) {
                hasChallenge = true;
                Challenge invite = list.get(0);
                pendingChallenge = invite;
                LocalChallenge challenge = ChallengeHelper.createLocalChallenge(invite);
                if (presenter.canRematch(challenge, localPlayer)) {
                    rematchDialogShown = true;
                    challengeSentDialog = ChallengeSentDialog.newInstance(challenge, false);
                    challengeSentDialog.setCancelable(false);
                    challengeSentDialog.show(getChildFragmentManager(), "dialog");

                    Log.d(TAG, "startChallenge: on challenge sent = " + invite);
                } else {
                    ChallengeReceivedDialog fragment = ChallengeReceivedDialog.newInstance(challenge);
                    fragment.setCancelable(false);
                    fragment.show(getChildFragmentManager(), "dialog");

                    Log.d(TAG, "startChallenge: on challenge received = " + invite);
                }
            }
        } else if (getActivity() != null && challengeSentDialog != null && challengeSentDialog.isAdded()) {
            challengeSentDialog.setChallengeDeclined(true);
        }
    }

    /**
     * The game type is mapped together with whether a BLE GATT link is up, and the enum name is
     * logged as game_type. requireContext throws if the fragment is detached.
     */
    void logNewAnalytics(String rating) {

        GameTypeMapper.GameTypeMode mode = GameTypeMapper.fromGameType(gameOverPojo.gametype, BleConnectionManager.getInstance().isGattConnected());


        Bundle params = new Bundle();
        params.putString("game_type", mode.name());
        params.putString("rating", rating);

        AnalyticsEvents.helper.logEvent("game_end_rating", params, requireContext());
    }


    /**
     * Sends a level_end event with the given name and success "true".
     */
    void logLevelEnd(String gameType) {
        Bundle params = new Bundle();
        params.putString("level_name", gameType);
        params.putString("success", "true");
        AnalyticsEvents.helper.logEvent("level_end", params, requireContext());
    }

    /**
     * The dialog is shown only while the fragment is started.
     */
    @Override
    public void showRegistrationInfo(String message) {
        if (isAttached) {
            HelpUsToGrowDialog fragment = HelpUsToGrowDialog.newInstance(message);
            fragment.show(getChildFragmentManager(), "dialog");
        }
    }

    /**
     * Sets user type 2 on the passed object itself before opening the settings dialog, so the
     * caller's Player is changed too.
     */
    @Override
    public void startRematchWith(Player opp) {
        opp.setUserType(2);
        GameSettingsDialog fragment = GameSettingsDialog.newInstance(opp, getResources().getString(R.string.game_settings),
                getResources().getString(R.string.lets_selmetec), true);
        fragment.show(getChildFragmentManager(), "dialog");
    }

    /**
     * An updated challenge goes through the same start path as a new one.
     */
    @Override
    public void onChallengeUpdate(Challenge challenge) {
        startGameFlow(challenge, null);
    }

    /**
     * Only hides the feedback box and submit button.
     */
    @Override
    public void saveGame() {
        feedbackText.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
    }

    /**
     * Undoes showGameResult: the live panel and info are hidden, the standard info and result
     * background are shown.
     */
    @Override
    public void showDefaultResult() {
        afterLiveGameLayout.setVisibility(View.GONE);
        liveInfoLayout.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.VISIBLE);
        gameInfoLayout.setVisibility(View.VISIBLE);
        resultBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the reset button's text and enabled state, which prepareForReset changed, and then
     * hides it. The new-game button gets the same full-width layout as setResetBoard(false).
     */
    @Override
    public void showWaitingForBoard() {
        resetBoardButton.setText(R.string.exit);
        resetBoardButton.setEnabled(true);
        int margins = (int) ChessAppUtils.dpToPixels(16, getContext());
        int buttonHeight = (int) ChessAppUtils.dpToPixels(40, getContext());
        resetBoardButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams restartButtonParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight, 2);

        restartButtonParam.setMargins(margins, margins / 4, margins, margins / 2);
        playNewGameButton.setLayoutParams(restartButtonParam);


    }

    /**
     * Clears the active-challenge flag and sends the endgame system command to the board once the
     * host activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ChessAppUtils.logError("GOV ACT created");
        ChallengeManager2.getInstance().setActiveChallengeFlag(false);
        CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.endgame);
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        GameAnalytics.getInstance();

    }

    /**
     * Request code 0 handles a rejected rematch, 1 an accepted one, 2 exits. Codes 0 and 1 need
     * data with a "challengeobj" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            ChessAppUtils.logUiAction(getContext(), "gameover", "rematchreject");
            LocalChallenge lChal = data.getParcelableExtra("challengeobj");
            Challenge challenge = ChallengeUtils.toChallenge(lChal);
            ongoingPresenter.handleInvitation(challenge, (AppCompatActivity) getActivity(), 9);
        }
        // An accepted rematch waits for the board-setup dialog when the last scan result is a
        // supported board, like startGameFlow. The dialog callback captures the local challenge.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            LocalChallenge lChal = data.getParcelableExtra("challengeobj");
            Challenge challenge = ChallengeUtils.toChallenge(lChal);
            pendingChallenge = challenge;
            if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
                CommandBase.createCommand(MainActivity.currentDeepLink).sendCommand("14#1*");
                if (BoardUtils.isSettingEnabled() &&
                        BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)) {
                    String fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
                    ActualBoardSetupScreen.newInstance(fen, new SetUpPositionOnBoard.IGamesettingDone() {
                        @Override
                        public void onStartGame(EngineGamePlay enginePlayy, String position) {
                            ChessAppUtils.logUiAction(getContext(), "gameover", "rematchaccept");
                            ongoingPresenter.acceptChallenge(challenge, (AppCompatActivity) getActivity());
                        }
                    }).show(getChildFragmentManager(), "dialog");
                } else {
                    String fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
                    ActualBoardSetupScreen.newInstance(fen, new SetUpPositionOnBoard.IGamesettingDone() {
                        @Override
                        public void onStartGame(EngineGamePlay enginePlayy, String position) {
                            ChessAppUtils.logUiAction(getContext(), "gameover", "rematchaccept");
                            ongoingPresenter.acceptChallenge(challenge, (AppCompatActivity) getActivity());
                        }
                    }).show(getChildFragmentManager(), "dialog");
                }
            } else {
                ChessAppUtils.logUiAction(getContext(), "gameover", "rematchaccept");
                ongoingPresenter.acceptChallenge(challenge, (AppCompatActivity) getActivity());
            }
        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            exitGame();
        }
    }


    /**
     * A message equal to the localized "custom" string opens position setup seeded with the game's
     * FEN. Any other message, null included, opens the position chooser. Both go on the back
     * stack.
     */
    @Override
    public void onChoosePosition(String message, String title) {
        if (message != null && message.equals(getString(R.string.custom))) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_main, PositionSetupFragment.newInstance(gameOverPojo.fen,
                            "custom", "custom", null))
                    .addToBackStack(null)
                    .commit();
        } else {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_main, ChoosePositionViewPager.newInstance(message, title))
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * The presenter tells the buttons, stars and icons apart by the view passed in.
     */
    @Override
    public void onClick(View v) {
        presenter.handleClick(v);
    }

    /**
     * Binds the rating row and hides the feedback box and submit button until setStarRating asks
     * for them. Must run before any setStarRating or submitFeedback call; onCreateView calls it
     * near its end.
     */
    public void bindViews(View mView) {
        star1 = (ImageView) mView.findViewById(R.id.star1);
        star2 = (ImageView) mView.findViewById(R.id.star2);
        star3 = (ImageView) mView.findViewById(R.id.star3);
        star4 = (ImageView) mView.findViewById(R.id.star4);
        star5 = (ImageView) mView.findViewById(R.id.star5);

        ratingMessage = (TextView) mView.findViewById(R.id.msgafterrating);

        submitButton = (Button) mView.findViewById(R.id.submit);

        feedbackText = (EditText) mView.findViewById(R.id.textArea_information);
        feedbackText.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);

        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
        submitButton.setOnClickListener(this);


    }

    /**
     * getArguments and getActivity must be non-null here, so the fragment has to come from
     * newInstance and be attached. Rating arguments may be null; onViewCreated checks ratings for
     * that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localPlayer = ChessAppUtils.loadPlayer(getContext());
        analysisList = getArguments().getParcelableArrayList("analysisList");
        gameOverPojo = getArguments().getParcelable("gameoverpojo");
        ratings = getArguments().getIntegerArrayList("ratings");
        ratingChanges = getArguments().getIntegerArrayList("ratingchanges");

        presenter = new GameOverPresenter(this, gameOverPojo, analysisList);
        ongoingPresenter = new OngoingChallengeController(getContext(), getActivity(), localPlayer, this);
        Activity activity = getActivity();
        liveClient = ChessComLiveManager.getInstance(activity.getApplicationContext());

        ChessAppUtils.launchActivity(getActivity(), "GameOverFragment", GameOverFragment.class);
        ChessAppUtils.sendBleMessage("game over pojo = " + gameOverPojo.toString());
        // Asks the board for slower status updates. Boards that support swapping also get their
        // speed setting set to "0".
        CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.slowerstatus);
        if (BoardUtils.isSwapBoardSupported(BleConnectionManager.getInstance().lastScanResult, MainActivity.currentDeepLink))
            CommandBase.createCommand(MainActivity.currentDeepLink).sendSetting("0", CommandBase.BoardSetting.boardspeed);
    }

    /**
     * Takes the challenger from the presenter rather than from the stored localPlayer.
     */
    @Override
    public void onCreateChallenge(Player opp, int type, int time, int increment,
                                  boolean isCustomPos, boolean customPosRandom, boolean customPosUpload,
                                  int side, Integer gameTime, Integer minPerMove) {
        Player info = presenter.getPlayerInfo();
        ongoingPresenter.createNewChallenge(info, opp, type, time, increment, isCustomPos, customPosRandom,
                customPosUpload, side, gameTime, minPerMove, (AppCompatActivity)
                        getActivity(), getContext());

    }

    /**
     * Views are bound before anything reads them: the chat card check, the graph setup and
     * presenter.setup all use fields bound above. The star row is bound later by bindViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.layout_after_game, container, false);
        analysisGraph = (AnalysisGraphView) mView.findViewById(R.id.graphview);

        Button analyzeButton = (Button) mView.findViewById(R.id.analyzebtn);
        resultBackground = (RelativeLayout) mView.findViewById(R.id.resultviewback);
        winnerIcon = (ImageView) mView.findViewById(R.id.winner);
        loserView = (RelativeLayout) mView.findViewById(R.id.losser);
        loserImage = (ImageView) mView.findViewById(R.id.losserimage);
        winnerImage = (ImageView) mView.findViewById(R.id.winnerimage);
        resultText = (TextView) mView.findViewById(R.id.resulttext);

        whiteUsername = (TextView) mView.findViewById(R.id.whiteusername);
        blackUsername = (TextView) mView.findViewById(R.id.blackusername);
        whitePlayerImage = (RoundedImageView) mView.findViewById(R.id.whiteplayerimage);
        blackPlayerImage = (RoundedImageView) mView.findViewById(R.id.blackplayerimage);

        whiteEloInfo = (LinearLayout) mView.findViewById(R.id.whiteeloinfo);
        blackEloInfo = (LinearLayout) mView.findViewById(R.id.blackeloinfo);

        resetBoardButton = (Button) mView.findViewById(R.id.resetboard);
        rematchButton = (Button) mView.findViewById(R.id.rematch);


        timeTaken = (TextView) mView.findViewById(R.id.timetaken);
        wldLayout = (LinearLayout) mView.findViewById(R.id.wldlayout);
        aiLevelText = (TextView) mView.findViewById(R.id.ailevel);
        mistakeCount = (TextView) mView.findViewById(R.id.mistakecount);
        wldTitle = (TextView) mView.findViewById(R.id.wldtitle);

        buttonsLayout = (LinearLayout) mView.findViewById(R.id.buttonslayout);
        liveInfoLayout = (LinearLayout) mView.findViewById(R.id.liveinfolayout);
        gameInfoLayout = (LinearLayout) mView.findViewById(R.id.gameinfolayout);

        liveTimeTaken = (TextView) mView.findViewById(R.id.livetimetaken);
        earnedPointText = (TextView) mView.findViewById(R.id.earnedpointtext);

        wonCount = (TextView) mView.findViewById(R.id.woncount);
        drawCount = (TextView) mView.findViewById(R.id.drawcount);
        lostCount = (TextView) mView.findViewById(R.id.lostcount);

        analyseView = (LinearLayout) mView.findViewById(R.id.analyseview);
        playNewGameButton = (Button) mView.findViewById(R.id.playnewgame);

        liveWhiteName = (TextView) mView.findViewById(R.id.livewhitename);
        liveBlackName = (TextView) mView.findViewById(R.id.liveblackname);
        whiteLiveElo = (TextView) mView.findViewById(R.id.whiteliverating);
        blackLiveElo = (TextView) mView.findViewById(R.id.blackliverating);

        afterLiveGameLayout = (RelativeLayout) mView.findViewById(R.id.afterlivegame);
        TextView countryName = (TextView) mView.findViewById(R.id.usergamecomment);
        TextView opponentName = (TextView) mView.findViewById(R.id.gamequalitysubtext);
        goldCoinCount = (TextView) mView.findViewById(R.id.goldcoincount);
        continueButton = (Button) mView.findViewById(R.id.continuebtn);
        drawView = (LinearLayout) mView.findViewById(R.id.drawview);
        whiteElo = (TextView) mView.findViewById(R.id.whiteelo);
        blackElo = (TextView) mView.findViewById(R.id.blackelo);
        whiteEloChange = (TextView) mView.findViewById(R.id.whiteelochange);
        blackEloChange = (TextView) mView.findViewById(R.id.blackelochange);
        favoriteIcon = (ImageView) mView.findViewById(R.id.favicon);
        favoriteLayout = (LinearLayout) mView.findViewById(R.id.favoritelayout);
        coinIcon = (ImageView) mView.findViewById(R.id.coinicon);
        coinCountLayout = (LinearLayout) mView.findViewById(R.id.coincountview);
        liveWhiteEloIcon = (ImageView) mView.findViewById(R.id.livewhiteeloimg);
        liveBlackEloIcon = (ImageView) mView.findViewById(R.id.liveblackeloimg);

        LinearLayout gameCountLayout = (LinearLayout) mView.findViewById(R.id.gamecountlayout);
        LinearLayout mistakeCountLayout = (LinearLayout) mView.findViewById(R.id.mistakecoutlayout);
        View sep1 = mView.findViewById(R.id.seperator1);
        View sep2 = mView.findViewById(R.id.seperator2);

        progressBar = mView.findViewById(R.id.progressbar);
        questionsRecycler = mView.findViewById(R.id.gptquetions);
        chatGptCard = mView.findViewById(R.id.chatgptcard);

        progressBar.setVisibility(View.GONE);


        TextView chatgptcardtext = (TextView) mView.findViewById(R.id.chatgptbottomtext);
        chatgptcardtext.setText(PlusFeatureManager.getInstance().getStatTextForCard("textual_analysis_game_over"));

        // Needs gameOverPojo from onCreate and chatGptCard bound just above.
        updateChatGptVisibility();
        questionsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        setupAnalysisGraph();

        analyseView.setOnClickListener(this);
        playNewGameButton.setOnClickListener(this);
        analyzeButton.setOnClickListener(this);
        rematchButton.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        resetBoardButton.setOnClickListener(this);

        presenter.setup(getContext(), (AppCompatActivity) getActivity());
        setupQuestionList();
        // Mode 11 hides the game counts, the mistake count and both separators. Mode 12 hides only
        // the counts and the first separator. Every other mode shows all four.
        if (gameOverPojo.mode == 11) {
            sep1.setVisibility(View.GONE);
            sep2.setVisibility(View.GONE);
            gameCountLayout.setVisibility(View.GONE);
            mistakeCountLayout.setVisibility(View.GONE);
        } else if (gameOverPojo.mode == 12) {
            gameCountLayout.setVisibility(View.GONE);
            sep1.setVisibility(View.GONE);
        } else {
            gameCountLayout.setVisibility(View.VISIBLE);
            mistakeCountLayout.setVisibility(View.VISIBLE);
            sep1.setVisibility(View.VISIBLE);
            sep2.setVisibility(View.VISIBLE);
        }
        // The presenter returns a string resource id, shown in the view bound as countryName
        // (usergamecomment).
        int gameMessage = presenter.pickRandomMessage(gameOverPojo.subResult,
                gameOverPojo.userResult);
        countryName.setText(gameMessage);
        // The category indexes AppConstants.winMessages directly, so it must lie within that
        // array.
        int resultType = presenter.getResultCategory(gameOverPojo.userResult,
                presenter.getGoodMoveRatio(), gameOverPojo.isUserWhite,
                presenter.hasBigSwings());
        opponentName.setText(AppConstants.winMessages[resultType]);

        BannerRenderer renderer = new BannerRenderer();
        renderer.bindBanner(mView, getContext(), (AppCompatActivity) getActivity());
        bindViews(mView);

        // Mode 1 logs "SF-" plus the level, so level 5 logs "SF-5". Mode 16 logs the opponent's
        // user name: Black's when the user is White, otherwise White's.
        boolean firstView = !levelEndLogged;
        levelEndLogged = true;
        if (firstView && gameOverPojo.mode == 1) {
            logLevelEnd(String.format("SF-%s", gameOverPojo.level));
        } else if (firstView && gameOverPojo.mode == 16) {
            if (gameOverPojo.isUserWhite)
                logLevelEnd(gameOverPojo.blackPlayer.userName);
            else
                logLevelEnd(gameOverPojo.whitePlayer.userName);
        }
        return mView;
    }


    /**
     * The rating block fills only for modes 2, 5, 10, 14 and 16, and only when ratings holds any
     * (a lichess game's are empty). Only mode 2 shows real won/lost/draw counts; the others show "-". A change gets a
     * "+" only when it is positive: 12 becomes "+12", 0 becomes "0" and -8 becomes "-8".
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if ((gameOverPojo.mode == 2 || gameOverPojo.mode == 5 || gameOverPojo.mode == 10 ||
                gameOverPojo.mode == 14 || gameOverPojo.mode == 16) && ratings != null && !ratings.isEmpty()) {
            if (gameOverPojo.mode == 5 ||
                    gameOverPojo.mode == 10 ||
                    gameOverPojo.mode == 14 ||
                    gameOverPojo.mode == 16) {

                wonCount.setText("-");
                lostCount.setText("-");
                drawCount.setText("-");
            } else {
                wonCount.setText(String.valueOf(gameOverPojo.won));
                lostCount.setText(String.valueOf(gameOverPojo.lost));
                drawCount.setText(String.valueOf(gameOverPojo.draw));
            }
            // Index 0 is White and 1 is Black. ratingChanges is read without a null check, so it
            // needs two entries whenever ratings is non-empty.
            whiteElo.setText(String.valueOf(ratings.get(0)));
            String whiteStr = String.valueOf(ratingChanges.get(0));
            if (ratingChanges.get(0) > 0) {
                whiteStr = "+" + whiteStr;
            }

            whiteEloChange.setText(whiteStr);

            String blackStr = String.valueOf(ratingChanges.get(1));
            if (ratingChanges.get(1) > 0) {
                blackStr = "+" + blackStr;
            }

            blackElo.setText(String.valueOf(ratings.get(1)));
            blackEloChange.setText(blackStr);
        }


    }

    @Override
    public void onChallengeAccepted(Challenge challenge) {
        // not required
    }

    /**
     * Starts from a default game play carrying the finished game's position name and title.
     * Passing this as listener sends the settings screen's position choices back to
     * onChoosePosition.
     */
    @Override
    public void startLocalRematch() {
        EngineGamePlay gp = HomePresenter.newDefaultGamePlay();
        gp.name = gameOverPojo.posName;
        gp.title = gameOverPojo.posTitle;
        GameSettingFragment gameSettingFragment = GameSettingFragment.newInstance(this, false, gp, true);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, gameSettingFragment).addToBackStack(null).commit();
    }

    /**
     * Hides the coin count block.
     */
    @Override
    public void showSpecialResult() {
        coinCountLayout.setVisibility(View.GONE);
    }

    /**
     * The button stays disabled with "resetting" text until showWaitingForBoard enables it again.
     */
    @Override
    public void prepareForReset() {
        ChessAppUtils.sendBleMessage("resetTheBoard");
        resetBoardButton.setEnabled(false);
        resetBoardButton.setText(R.string.resetting);
    }

    /**
     * Tells the board to go to its home screen and queues one pop per back-stack entry. An active
     * video stream reopens the call screen on the back stack; otherwise the player status is set
     * to 1 and Home replaces the content. commitAllowingStateLoss lets this run after the state is
     * saved, for example from onActivityResult.
     */
    @Override
    public void exitGame() {
        CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.gohomescreen);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        for (int i1 = 0; i1 < fragmentManager.getBackStackEntryCount(); i1++) {
            fragmentManager.popBackStack();
        }

        if (VideoCallManager.getInstance().streamActive) {
            VideoCallFragment fragment = VideoCallFragment.newInstance(null, null);
            fragmentManager.beginTransaction().replace(R.id.content_main, fragment, "videocall").addToBackStack(null).commitAllowingStateLoss();
        } else {
            OnlinePlayerManager.getInstance().setPlayerStatus(localPlayer.getPlayerId(), 1);
            fragmentManager.beginTransaction().replace(R.id.content_main, HomeFragment.newInstance(false, null), "HomeScreen").commitAllowingStateLoss();
        }
    }

    /**
     * Opens the face-to-face setup dialog with an anonymous opponent.
     */
    @Override
    public void startLocalMatch() {
        Player player = ChessAppUtils.createAnonymousPlayer();
        FacetoFaceGameSetting fragment = FacetoFaceGameSetting.Companion.newInstance(player);
        fragment.show(getChildFragmentManager(), "dialog");
    }

    /**
     * Last star value chosen. Stays 0 until setStarRating runs.
     */
    private int selectedRating;

    /**
     * The controller for challenge type 11 builds the challenge with 0 passed in the side
     * position. The type and the given ID are then set on it before it goes through startGameFlow.
     */
    @Override
    public void onChallengeSubmitted(Player opponent, int time, int increment, int minPerMove, boolean isCustomPos, boolean customPosRandom, boolean customPosUpload, int side, Integer gameTime, Integer minPerMove2, boolean autoRematch, String challengeID, List<String> tags) {
        Player player = ChessAppUtils.loadPlayer(getContext());
        Integer challengeType = 11;
        Challenge challenge = ControllerFactory
                .createController(challengeType, getContext())
                .createChallenge(
                        player,
                        opponent,
                        (AppCompatActivity) getActivity(),
                        time,
                        increment,
                        minPerMove,
                        isCustomPos,
                        customPosRandom,
                        customPosUpload,
                        0,
                        gameTime,
                        minPerMove2
                );
        challenge.setChallengeType(challengeType);
        challenge.setChallengeId(challengeID);
        startGameFlow(challenge, null);
    }

    /**
     * The remote-config flag is the first gate. Modes 13, 7, 8 and 15 are excluded, but
     * gamesubType 1 re-allows them and gamesubType 2 always excludes. The card shows only when the
     * parsed game's getMainLinePlyCount() exceeds the configured count. With a count of 10, a getMainLinePlyCount() of 10 hides the card
     * and 11 shows it. Any exception while parsing hides it.
     */
    private void updateChatGptVisibility() {
        boolean allowed = RemoteConfigHelper.shouldShowTextualAnalysis();
        if (allowed) {
            int mode = gameOverPojo.mode;
            if (mode == 13 || mode == 7 || mode == 8 || mode == 15)
                allowed = false;
            if (gameOverPojo.gamesubType == 2)
                allowed = false;
            else if (gameOverPojo.gamesubType == 1)
                allowed = true;
            int count = RemoteConfigHelper.getGameplyCountForTextualAnalysis();
            // When allowed ends up false for an enabled flag, the card keeps the visibility the
            // layout gave it.
            if (allowed) {
                try {
                    int moves = GameHelper.loadGameFromPgn(gameOverPojo.pgn).getMainLinePlyCount();
                    if (moves > count) {
                        chatGptCard.setVisibility(View.VISIBLE);
                    } else
                        chatGptCard.setVisibility(View.GONE);
                } catch (Exception e) {
                    chatGptCard.setVisibility(View.GONE);
                }
            }
        } else{
            chatGptCard.setVisibility(View.GONE);
        }

    }

    /**
     * Undoes the receiver registration from onStart and cleans up the challenge controller.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unregisterMoveReceiver(getContext());
        ongoingPresenter.cleanup(getActivity());
    }

    /**
     * Sets both started flags before registering, so callbacks that arrive right away already see
     * the fragment as attached.
     */
    @Override
    public void onStart() {
        super.onStart();
        isAttached = true;
        active = true;
        presenter.registerMoveReceiver(getActivity());
        ongoingPresenter.startListening(getActivity());
        ongoingPresenter.startChessComAndLichess();

        // A Handler made with no arguments posts to the current thread's looper. The LED stop
        // command is sent 500 ms after start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommandBase.createCommand(MainActivity.currentDeepLink).sendLedCommand(CommandBase.LedCommand.stopstatus);
            }
        }, 500);
    }

    /**
     * presenter.finishGame runs on every stop, including when the app goes to the background, not
     * only when the screen is left.
     */
    @Override
    public void onStop() {
        super.onStop();
        isAttached = false;
        active = false;
        presenter.finishGame(getContext());
        ongoingPresenter.stopListening();
    }

    /**
     * Disables the star1 to star5 views so a rating can be sent only once.
     */
    private void disableStars() {
        star1.setEnabled(false);
        star2.setEnabled(false);
        star3.setEnabled(false);
        star4.setEnabled(false);
        star5.setEnabled(false);
    }


	/**
	 * Second set of view fields; bindRatingViews fills the star images, ratingMsg and
	 * feedbackInput.
	 */
	private TextView liveWhiteNameText, liveBlackNameText, whiteEloText, whiteEloChangeText, blackEloChangeText,
			blackEloText, mistakeCountText, wonCountText, lostCountText, drawCountText, wldTitleText, liveTimeTakenText, whiteLiveRatingText,
			blackLiveRatingText, goldCoinCountText;
	TextView whiteUsernameText, blackUsernameText, timeTakenText, earnedPointsText;

	ImageView winnerAvatar, loserAvatar;
	RelativeLayout loserLayout, resultViewBack;
  ImageView star1Image,star2Image,star3Image,star4Image,star5Image;
	LinearLayout whiteEloInfoLayout,blackEloInfoLayout;

  EditText feedbackInput;
	private AnalysisGraphView analysisGraphView;
	/**
	 * Set with isAttached in onStart and onStop; popBackStackAndStartChallenge checks it.
	 */
	public boolean active;
	/**
	 * Stored by startChallenge together with engineGamePlay.
	 */
	private Challenge challenge;
	private OngoingChallengeController challengeController;
	private ChessComLiveManager chessComLiveManager;
	private boolean challengeReceived,challengeSent;
	private ChallengeSentDialog afterGameDialog;
	private EngineGamePlay engineGamePlay;
	private TextView ratingMsg;

	/**
	 * Only mode 7 gets the 300dp, weight-2 layout on analysisGraphView; other modes keep their
	 * current layout.
	 */
	private void resizeAnalysisGraph() {
		if (gameOverPojo.mode == 7) {
			int height300 = (int) ChessAppUtils.dpToPixels(300, getContext());
			LinearLayout.LayoutParams graphParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height300, (float) 2.0);
			analysisGraphView.setLayoutParams(graphParams);
		}
	}

	/**
	 * Queues one pop per back-stack entry and releases the analysis engine only when there is an
	 * activity and the fragment is started. The online game start runs either way.
	 */
	private void popBackStackAndStartChallenge(Challenge challenge) {
		if (getActivity() != null && active) {
			FragmentManager fm = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
			for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
				fm.popBackStack();
			}
			((MyApplication) getActivity().getApplication()).releaseAnalysisEngine();
		}
		ChallengeUtils.startOnlineGame(challenge, localPlayer, (AppCompatActivity) getActivity());
	}

	/**
	 * Clears the back stack, releases the engine and puts GameStartFragment in content_main
	 * without a back-stack entry, so Back from the game does not return here.
	 */
	private void popBackStackAndStartEngineGame(EngineGamePlay engineGame) {
		if (getActivity() != null) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
				fm.popBackStack();
			}
			((MyApplication) getActivity().getApplication()).releaseAnalysisEngine();
			if (getActivity() != null) {
				GameStartFragment gameStartFragment = GameStartFragment.newInstance(engineGame, 0);
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, gameStartFragment, "NewBoardFragment").commit();
			}
		}
	}

	/**
	 * Disables the star images bound by bindRatingViews, not the ones bound by bindViews.
	 */
	private void disableStarButtons(){
    star1Image.setEnabled(false);
    star2Image.setEnabled(false);
    star3Image.setEnabled(false);
    star4Image.setEnabled(false);
    star5Image.setEnabled(false);

}
	/**
	 * Stores the GameOverPojo and an empty analysis list (no engine analysis, an empty graph).
	 * Ratings have to be added to the arguments separately to show the rating rows.
	 */
	public static GameOverFragment newInstance(GameOverPojo gameOverPojo) {
		GameOverFragment fragment = new GameOverFragment();
		Bundle args = new Bundle();
		args.putParcelable("gameoverpojo", gameOverPojo);
		args.putParcelableArrayList("analysisList", new ArrayList<AnalysisObj>());
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Checks the connected board rather than the last scan result, and shows the setup dialog
	 * without any pro-board check. The command string is built from parts and equals the one
	 * startGameFlow sends. The callback uses the parameters, with a challenge taking precedence
	 * over the engine game.
	 */
	public void startChallenge(Challenge challenge, EngineGamePlay engineGame) {
		this.challenge = challenge;
		this.engineGamePlay = engineGame;
		if(BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().connectedBoard)){
			CommandBase.createCommand(MainActivity.currentDeepLink).sendCommand("14#" + 1 +"*");
			FragmentManager manager = getChildFragmentManager();
			ActualBoardSetupScreen boardSetupScreen = ActualBoardSetupScreen.newInstance("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", new SetUpPositionOnBoard.IGamesettingDone() {
  @Override
  public void onStartGame(EngineGamePlay play, String fenString) {
				if(challenge != null){
					popBackStackAndStartChallenge(challenge);
				}else{
					popBackStackAndStartEngineGame(engineGame);
				}
			}
			});
			boardSetupScreen.show(manager, "dialog");
		}else if(challenge != null){
			popBackStackAndStartChallenge(challenge);
		}else{
			popBackStackAndStartEngineGame(engineGame);
		}
	}

	@Override
	public void showPlayers(List<OnlinePlayer> onlinePlayerList) {

	}

	/**
	 * The argument does not change the result: reset is hidden and new game takes the full-width
	 * weight-2 layout with 16dp side margins.
	 */
	public void hideResetButton(boolean enabled) {
		int margin16 = (int) ChessAppUtils.dpToPixels(16, getContext());
		int height40 = (int) ChessAppUtils.dpToPixels(40, getContext());
		resetBoardButton.setVisibility(View.GONE);
		LinearLayout.LayoutParams paramsReset = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height40, (float) 2.0);
		paramsReset.setMargins(margin16, margin16 / 4, margin16, margin16 / 2);
		playNewGameButton.setLayoutParams(paramsReset);
	}

	/**
	 * Sets user type 2 on the given player, then opens the same settings dialog as
	 * startRematchWith.
	 */
	public void showGameSettings(Player player) {
		player.setUserType(2);
		GameSettingsDialog.newInstance(player, getResources().getString(R.string.game_settings),
				getResources().getString(R.string.lets_selmetec), true).show(getChildFragmentManager(), "dialog");
	}

	public void onChallengeCancelled(Challenge challenge) {

	}

	public void showCommentryGraph() {

	}

	public void showAnalysisGraph() {

	}

	/**
	 * Game Rating
	 */
  public void bindRatingViews(View layout) {
     // Binds the same ids as bindViews into the second field set, reassigns submitButton and
     // starts with the feedback box hidden. setOnClickListener replaces any earlier listener, so
     // binding the same views again does not double clicks.
     star1Image = layout.findViewById(R.id.star1);
	 star2Image = layout.findViewById(R.id.star2);
     star3Image = layout.findViewById(R.id.star3);
	 star4Image = layout.findViewById(R.id.star4);
     star5Image = layout.findViewById(R.id.star5);
     ratingMsg = layout.findViewById(R.id.msgafterrating);
  submitButton = layout.findViewById(R.id.submit);
    feedbackInput = (EditText)layout.findViewById(R.id.textArea_information);
    feedbackInput.setVisibility(View.GONE);
  submitButton.setVisibility(View.GONE);

   star1Image.setOnClickListener(this);
     star2Image.setOnClickListener(this);
     star3Image.setOnClickListener(this);
     star4Image.setOnClickListener(this);
     star5Image.setOnClickListener(this);
    submitButton.setOnClickListener(this);
	}
}
