package com.dorvinex.chessapp.ui.aftergame;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.helper.ControllerFactory;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.ui.GameSettingsDialog;
import com.dorvinex.chessapp.ui.GameStartFragment;
import com.dorvinex.chessapp.ui.LiveEventFragment;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.VideoCallFragment;
import com.dorvinex.chessapp.ui.aftergame.AfterGameFragment;
import com.dorvinex.chessapp.ui.aftergame.ChallengeReceivedDialog;
import com.dorvinex.chessapp.ui.aftergame.ChallengeSentDialog;
import com.dorvinex.chessapp.ui.aftergame.GameOverView;
import com.dorvinex.chessapp.ui.conversation.VideoCallManager;
import com.dorvinex.chessapp.ui.ongoing.OngoingChallengeController;
import com.dorvinex.chessapp.ui.ongoing.OnlinePlayer;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChallengeCreateListener;
import com.dorvinex.chessapp.util.ChallengeSubmitListener;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.RoundedImageView;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.BannerRenderer;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.boardview.ActualBoardSetupScreen;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chess.R;
import com.selmetec.chesscom.live.ChessComLiveManager;
import com.selmetec.dialogs.HelpUsToGrowDialog;
import com.selmetec.gamesetting.GameSettingTabFragment;
import com.selmetec.gamesetting.PositionChooser;
import com.selmetec.home.HomeFragment;
import com.selmetec.home.HomePresenter;
import com.selmetec.online.OnlinePlayerManager;
import com.selmetec.positionsetup.ChoosePositionViewPager;
import com.selmetec.positionsetup.PositionSetupFragment;
import com.selmetec.positionsetup.SetUpPositionOnBoard;
import com.selmetec.views.AnalysisGraphView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * After-game screen: shows the result, players, ratings, coins and a star rating, and acts as the
 * view for GameOverPresenter. While started it also listens for incoming challenges so a rematch
 * or new game can start straight from here.
 */
public class GameOverFragment extends Fragment implements View.OnClickListener, GameOverView,
		OngoingChallengeController.OngoingCallbacks, ChallengeCreateListener, PositionChooser.ChoosePositionListener,
		ChallengeSubmitListener, HelpUsToGrowDialog.ReviewDialogListener {

	private final static String TAG = "b";

	private TextView liveWhiteNameText, liveBlackNameText, whiteEloText, whiteEloChangeText, blackEloChangeText,
			blackEloText, mistakeCountText, wonCountText, lostCountText, drawCountText, wldTitleText, liveTimeTakenText, whiteLiveRatingText,
			blackLiveRatingText, goldCoinCountText;
	TextView whiteUsernameText, blackUsernameText, resultText, timeTakenText, aiLevelText, earnedPointsText;

	ImageView winnerAvatar, loserAvatar, winnerIcon, favoriteIcon;
	private ImageView coinIcon, liveWhiteEloIcon, liveBlackEloIcon;
	RoundedImageView whitePlayerImage, blackPlayerImage;
	LinearLayout wldLayout, buttonsLayout, liveInfoLayout, gameInfoLayout;
	private LinearLayout analyseView, drawView, favoriteLayout, coinCountLayout;
	RelativeLayout loserLayout, resultViewBack, afterLiveGameLayout;
	private Button playNewGameButton, continueButton;
	Button rematchButton, resetBoardButton;
	private ProgressBar progressBar;
  ImageView star1Image,star2Image,star3Image,star4Image,star5Image;
	LinearLayout whiteEloInfoLayout,blackEloInfoLayout;

  EditText feedbackInput;
  Button submitButton;
  private int selectedRating;
	private AnalysisGraphView analysisGraphView;
	private ArrayList<Integer> ratings, ratingChanges;
	private GameOverPojo gameOverPojo;
	private GameOverPresenter presenter;
	public boolean active;
	private Challenge challenge;
	private OngoingChallengeController challengeController;
	private ChessComLiveManager chessComLiveManager;
	private Player localPlayer;
	private boolean challengeReceived,challengeSent;
	private ChallengeSentDialog afterGameDialog;
	private EngineGamePlay engineGamePlay;
	private TextView ratingMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localPlayer = ChessAppUtils.loadPlayer(getContext());
		// The arguments must hold "gameoverpojo", since nearly every method reads gameOverPojo.
		// newInstance puts only that key, so ratings and ratingChanges stay null unless the caller
		// adds them to the arguments. onViewCreated checks ratings for that case.
		gameOverPojo = getArguments().getParcelable("gameoverpojo");
		ratings = getArguments().getIntegerArrayList("ratings");
		ratingChanges = getArguments().getIntegerArrayList("ratingchanges");
		// The presenter is built before onCreateView, which calls presenter.init and several
		// presenter queries.
		presenter = new GameOverPresenter(this, gameOverPojo);
		challengeController = new OngoingChallengeController(getContext(), getActivity(), localPlayer, this);
		chessComLiveManager = ChessComLiveManager.getInstance(getActivity().getApplicationContext());
		ChessAppUtils.launchActivity(getActivity(), "GameOverFragment", AfterGameFragment.class);
		ChessAppUtils.sendBleMessage("game over pojo = " + gameOverPojo.toString());
		CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.slowerstatus);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.layout_after_game, container, false);

		analysisGraphView = (AnalysisGraphView) layout.findViewById(R.id.graphview);
		Button analyseButton = (Button) layout.findViewById(R.id.analyzebtn);
		resultViewBack = (RelativeLayout) layout.findViewById(R.id.resultviewback);
		winnerIcon = (ImageView) layout.findViewById(R.id.winner);
		loserLayout = (RelativeLayout) layout.findViewById(R.id.losser);
		loserAvatar = (ImageView) layout.findViewById(R.id.losserimage);
		winnerAvatar = (ImageView) layout.findViewById(R.id.winnerimage);
		resultText = (TextView) layout.findViewById(R.id.resulttext);
		whiteUsernameText = (TextView) layout.findViewById(R.id.whiteusername);
		blackUsernameText = (TextView) layout.findViewById(R.id.blackusername);
		whitePlayerImage = (RoundedImageView) layout.findViewById(R.id.whiteplayerimage);
		blackPlayerImage = (RoundedImageView) layout.findViewById(R.id.blackplayerimage);
		whiteEloInfoLayout = (LinearLayout)layout.findViewById(R.id.whiteeloinfo);
		blackEloInfoLayout = (LinearLayout)layout.findViewById(R.id.blackeloinfo);
		resetBoardButton = (Button) layout.findViewById(R.id.resetboard);
		rematchButton = (Button) layout.findViewById(R.id.rematch);
		timeTakenText = (TextView) layout.findViewById(R.id.timetaken);
		wldLayout = (LinearLayout) layout.findViewById(R.id.wldlayout);
		aiLevelText = (TextView) layout.findViewById(R.id.ailevel);
		mistakeCountText = (TextView) layout.findViewById(R.id.mistakecount);
		wldTitleText = (TextView) layout.findViewById(R.id.wldtitle);
		buttonsLayout = (LinearLayout) layout.findViewById(R.id.buttonslayout);
		liveInfoLayout = (LinearLayout) layout.findViewById(R.id.liveinfolayout);
		gameInfoLayout = (LinearLayout) layout.findViewById(R.id.gameinfolayout);
		liveTimeTakenText = (TextView) layout.findViewById(R.id.livetimetaken);
		earnedPointsText = (TextView) layout.findViewById(R.id.earnedpointtext);
		wonCountText = (TextView) layout.findViewById(R.id.woncount);
		drawCountText = (TextView) layout.findViewById(R.id.drawcount);
		lostCountText = (TextView) layout.findViewById(R.id.lostcount);
		analyseView = (LinearLayout) layout.findViewById(R.id.analyseview);
		playNewGameButton = (Button) layout.findViewById(R.id.playnewgame);
		liveWhiteNameText = (TextView) layout.findViewById(R.id.livewhitename);
		liveBlackNameText = (TextView) layout.findViewById(R.id.liveblackname);
		whiteLiveRatingText = (TextView) layout.findViewById(R.id.whiteliverating);
		blackLiveRatingText = (TextView) layout.findViewById(R.id.blackliverating);
		afterLiveGameLayout = (RelativeLayout) layout.findViewById(R.id.afterlivegame);
      TextView gameComment =(TextView) layout.findViewById(R.id.usergamecomment);
      TextView gameQuality =(TextView) layout.findViewById(R.id.gamequalitysubtext);
		goldCoinCountText = (TextView) layout.findViewById(R.id.goldcoincount);
		continueButton = (Button) layout.findViewById(R.id.continuebtn);
		drawView = (LinearLayout) layout.findViewById(R.id.drawview);
		whiteEloText = (TextView) layout.findViewById(R.id.whiteelo);
		blackEloText = (TextView) layout.findViewById(R.id.blackelo);
		whiteEloChangeText = (TextView) layout.findViewById(R.id.whiteelochange);
		blackEloChangeText = (TextView) layout.findViewById(R.id.blackelochange);
      favoriteIcon = (ImageView) layout.findViewById(R.id.favicon);
	  favoriteLayout = (LinearLayout) layout.findViewById(R.id.favoritelayout);
		coinIcon = (ImageView) layout.findViewById(R.id.coinicon);
	  coinCountLayout = (LinearLayout) layout.findViewById(R.id.coincountview);
      liveWhiteEloIcon = (ImageView) layout.findViewById(R.id.livewhiteeloimg);
      liveBlackEloIcon = (ImageView) layout.findViewById(R.id.liveblackeloimg);

      LinearLayout gameCountLayout = (LinearLayout) layout.findViewById(R.id.gamecountlayout);
		LinearLayout mistakeCountLayout = (LinearLayout) layout.findViewById(R.id.mistakecoutlayout);
		View sep1 = (View) layout.findViewById(R.id.seperator1);
		View sep2 = (View) layout.findViewById(R.id.seperator2);
		progressBar = (ProgressBar) layout.findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);

		resizeAnalysisGraph();
		analyseView.setOnClickListener(this);
		playNewGameButton.setOnClickListener(this);
		analyseButton.setOnClickListener(this);
		rematchButton.setOnClickListener(this);
      favoriteIcon.setOnClickListener(this);
		continueButton.setOnClickListener(this);
     resetBoardButton.setOnClickListener(this);
		presenter.init(getContext(), (AppCompatActivity) getActivity());
		analyseView.setVisibility(View.GONE);
		// Mode 11 hides the game counts, the mistake counts and both separators. Mode 12 hides
		// only the counts and the first separator. Every other mode shows all four.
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
      gameComment.setText(presenter.randomMessage(gameOverPojo.subResult, gameOverPojo.userResult));
      // The returned level is used directly as an index into AppConstants.winMessages, so it must
      // lie inside that array.
      int level = presenter.getDifficultyCode(gameOverPojo.userResult, gameOverPojo.isUserWhite);
      gameQuality.setText(AppConstants.winMessages[level]);

      BannerRenderer bannerRenderer = new BannerRenderer();
      bannerRenderer.bindBanner(layout, getContext(), (AppCompatActivity) getActivity());

      // This must run before any setStarRating or saveGame callback, because those use the star,
      // feedback and submit views bound here.
      bindRatingViews(layout);

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		int mode = gameOverPojo.mode;
		// Only modes 2, 5, 10 and 16 show ratings, and only when ratings were passed in. Index 0
		// is white and index 1 is black in both lists, so ratingChanges needs at least two entries
		// whenever ratings is present.
		if ((mode == 2 || mode == 5 || mode == 10 || mode == 16) && ratings != null) {
			// Mode 2 is the only one of these that shows won, lost and draw counts. Modes 5, 10
			// and 16 show "-" in all three.
			if (mode != 5 && mode != 10 && mode != 16) {
				wonCountText.setText(String.valueOf(gameOverPojo.won));
				lostCountText.setText(String.valueOf(gameOverPojo.lost));
				drawCountText.setText(String.valueOf(gameOverPojo.draw));
			} else {
				wonCountText.setText("-");
				lostCountText.setText("-");
				drawCountText.setText("-");
			}
			whiteEloText.setText(String.valueOf(ratings.get(0)));
			String whiteChange = String.valueOf(ratingChanges.get(0));
			// Positive changes get an explicit sign: 12 shows "+12". Negative and zero values show
			// as they are, for example -8 shows "-8" and 0 shows "0".
			String whiteChangeText = ratingChanges.get(0).intValue() > 0 ? "+" + whiteChange : whiteChange;
			whiteEloChangeText.setText(whiteChangeText);
			String blackChange = String.valueOf(ratingChanges.get(1));
			String blackChangeText = ratingChanges.get(1).intValue() > 0 ? "+" + blackChange : blackChange;
			blackEloText.setText(String.valueOf(ratings.get(1)));
			blackEloChangeText.setText(blackChangeText);
		}
	}

//buttons functionality
	@Override
	public void onClick(View v) {
		presenter.onClick(v);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ChessAppUtils.logError("GOV ACT created");
		ChallengeManager2.getInstance().setActiveChallengeFlag(false);
		CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.endgame);
	}

	// request 0: rematch rejected, 1: rematch accepted, 2: exit
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of -1 is Activity.RESULT_OK. On that result the data intent is expected to
		// carry "challengeobj".
		if (requestCode == 0 && resultCode == -1) {
			ChessAppUtils.logEvent(getContext(), "gameover", "rematchreject");
			Challenge rejected = ChallengeUtils.toChallenge((LocalChallenge) data.getParcelableExtra("challengeobj"));
			challengeController.updateChallengeStatus(rejected, (AppCompatActivity) getActivity(), 9);
		} else if (requestCode == 1 && resultCode == -1) {
			final Challenge accepted = ChallengeUtils.toChallenge((LocalChallenge) data.getParcelableExtra("challengeobj"));
			challenge = accepted;
			// With a supported board connected, the accepted challenge starts only after the
			// pieces have been set to the standard initial FEN position on the board. Otherwise it
			// is accepted right away.
			if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().connectedBoard)) {
				CommandBase.createCommand(MainActivity.currentDeepLink).sendCommand("14#1*");
				ActualBoardSetupScreen.newInstance("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1",
						new SetUpPositionOnBoard.IGamesettingDone() {
					@Override
					public void onStartGame(EngineGamePlay play, String fenString) {
						ChessAppUtils.logEvent(getContext(), "gameover", "rematchaccept");
						challengeController.acceptChallenge(accepted, (AppCompatActivity) getActivity());
					}
				}).show(getChildFragmentManager(), "dialog");
			} else {
				ChessAppUtils.logEvent(getContext(), "gameover", "rematchaccept");
				challengeController.acceptChallenge(accepted, (AppCompatActivity) getActivity());
			}
		} else if (requestCode == 2 && resultCode == -1) {
			exitGame();
		}
	}

	private void resizeAnalysisGraph() {
		// Only mode 7 gets a fixed 300 dp graph height, with weight 2. Other modes keep the height
		// set in the layout.
		if (gameOverPojo.mode == 7) {
			int height300 = (int) ChessAppUtils.dpToPixels(300, getContext());
			LinearLayout.LayoutParams graphParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height300, (float) 2.0);
			analysisGraphView.setLayoutParams(graphParams);
		}
	}

	private void popBackStackAndStartChallenge(Challenge challenge) {
		// The back stack and the current game are cleared only while the fragment is attached and
		// started. The challenge is opened in either case.
		if (getActivity() != null && active) {
			FragmentManager fm = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
			for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
				fm.W0();
			}
			((MyApplication) getActivity().getApplication()).clearCurrentGame();
		}
		ChallengeUtils.openChallenge(challenge, localPlayer, (AppCompatActivity) getActivity());
	}

	private void popBackStackAndStartEngineGame(EngineGamePlay engineGame) {
		if (getActivity() != null) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
				fm.W0();
			}
			((MyApplication) getActivity().getApplication()).clearCurrentGame();
			// The activity is checked again here before the new game fragment is added.
			if (getActivity() != null) {
				GameStartFragment gameStartFragment = GameStartFragment.newInstance(engineGame, 0);
				getActivity().getSupportFragmentManager().beginTransaction().s(R.id.content_main, gameStartFragment, "NewBoardFragment").j();
			}
		}
	}

	private void disableStarButtons(){
    star1Image.setEnabled(false);
    star2Image.setEnabled(false);
    star3Image.setEnabled(false);
    star4Image.setEnabled(false);
    star5Image.setEnabled(false);

}
	/**
	 * Stores only the GameOverPojo. Ratings have to be added to the arguments separately to show
	 * the rating rows.
	 */
	public static GameOverFragment newInstance(GameOverPojo gameOverPojo) {
		GameOverFragment fragment = new GameOverFragment();
		Bundle args = new Bundle();
		args.putParcelable("gameoverpojo", gameOverPojo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void startLocalMatch() {
		ChessAppUtils.createAnonymousPlayer();
	}

	@Override
	public void startLocalRematch() {
		// A rematch reuses the default game setup with the previous position's name and title,
		// then opens the settings tabs on the back stack.
		final EngineGamePlay engineGame = HomePresenter.newDefaultGamePlay();
		engineGame.name = gameOverPojo.posName;
		engineGame.title = gameOverPojo.posTitle;
		CommandBase.createCommand(MainActivity.currentDeepLink).sendCommand("14#" + 1 +"*");
		GameSettingTabFragment tabView = GameSettingTabFragment.newInstance(this, false, engineGame, false);
		getActivity().getSupportFragmentManager().beginTransaction().r(R.id.content_main, tabView).h(null).j();
	}

	@Override
	public void startOnlineRematch() {

	}

	/**
	 * The challenge and engine game are kept in fields so onDataAvailable can resume whichever one
	 * is set. When challenge is non-null it takes priority over engineGame.
	 */
	public void startChallenge(Challenge challenge, EngineGamePlay engineGame) {
		this.challenge = challenge;
		this.engineGamePlay = engineGame;
		// On a supported board, the game starts only after the on-board setup dialog reports that
		// the start position is in place.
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
	public void rematchAgainst(Player player) {
		startLocalRematch();
	}

	@Override
	public void setFavourite(boolean setFavrt) {
		if(setFavrt){
			favoriteIcon.setImageResource(R.drawable.filled_yellow_star);
		}else{
			favoriteIcon.setImageResource(R.drawable.empty_yellow_star);
		}

	}

	@Override
	public void showCoins(final int goldCoins) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Zero and positive values show the gold coin. A negative value shows the loss
					// icon with its magnitude, for example -15 shows "15".
					if (goldCoins >= 0) {
						coinIcon.setImageResource(R.drawable.gold_coin_icon);
						goldCoinCountText.setText(String.valueOf(goldCoins));
					} else {
						coinIcon.setImageResource(R.drawable.ic_coin_lose_icon);
						int amount = goldCoins * -1;
						goldCoinCountText.setText(String.valueOf(amount));
					}
				}
			});
		}
	}

	@Override
	public void showBonusDialog() {
		rematchButton.setVisibility(View.GONE);
	}

	@Override
	public void showCustomPlayers(LocalPlayer whitePlayer, LocalPlayer blackPlayer) {
		liveWhiteNameText.setText(ChessAppUtils.formatName(whitePlayer.displayName, false));
		liveBlackNameText.setText(ChessAppUtils.formatName(blackPlayer.displayName, false));
		// A rating of 0 or less is treated as absent, and both the icon and the text are hidden.
		if (whitePlayer.elo > 0) {
			liveWhiteEloIcon.setVisibility(View.VISIBLE);
			whiteLiveRatingText.setText(String.valueOf(whitePlayer.elo));
		} else {
			liveWhiteEloIcon.setVisibility(View.GONE);
			whiteLiveRatingText.setVisibility(View.GONE);
		}
		if (blackPlayer.elo > 0) {
			liveBlackEloIcon.setVisibility(View.VISIBLE);
			blackLiveRatingText.setText(String.valueOf(blackPlayer.elo));
		} else {
			liveBlackEloIcon.setVisibility(View.GONE);
			blackLiveRatingText.setVisibility(View.GONE);
		}
	}

	@Override
	public void showPlayers(List<OnlinePlayer> onlinePlayerList) {

	}

	@Override
	public void showGameLevel(int level) {
		String levelName = presenter.getLevelName(level);
		wldLayout.setVisibility(View.GONE);
		aiLevelText.setVisibility(View.VISIBLE);
		aiLevelText.setText(levelName);
		wldTitleText.setText(R.string.level_played_against);
	}

	@Override
	public void setStarRating(int rate) {
       selectedRating = rate;
       // Ratings 1 to 3 open the feedback box and submit button. Ratings 4 and 5 hide them.
       if(rate <=3){
          feedbackInput.setVisibility(View.VISIBLE);
          submitButton.setVisibility(View.VISIBLE);
       }else {
         feedbackInput.setVisibility(View.GONE);
         submitButton.setVisibility(View.GONE);

      }

       // This disables all five stars, so the first tap fixes the rating and it cannot be changed
       // later.
       submitFeedback();

      // Values outside 1 to 5 leave the star images and the message unchanged.
      switch (rate){
       case 1:{
         star1Image.setImageResource(R.drawable.filled_yellow_star);
         star2Image.setImageResource(R.drawable.empty_yellow_star);
         star3Image.setImageResource(R.drawable.empty_yellow_star);
         star4Image.setImageResource(R.drawable.empty_yellow_star);
         star5Image.setImageResource(R.drawable.empty_yellow_star);
          ratingMsg.setText("Thank you! We would love to know more");
          break;
       }
       case 2:{
         star1Image.setImageResource(R.drawable.filled_yellow_star);
         star2Image.setImageResource(R.drawable.filled_yellow_star);
         star3Image.setImageResource(R.drawable.empty_yellow_star);
         star4Image.setImageResource(R.drawable.empty_yellow_star);
         star5Image.setImageResource(R.drawable.empty_yellow_star);
          ratingMsg.setText("Thank you! We would love to know more");
             break;
       }
       case 3:{
         star1Image.setImageResource(R.drawable.filled_yellow_star);
         star2Image.setImageResource(R.drawable.filled_yellow_star);
         star3Image.setImageResource(R.drawable.filled_yellow_star);
         star4Image.setImageResource(R.drawable.empty_yellow_star);
         star5Image.setImageResource(R.drawable.empty_yellow_star);
          ratingMsg.setText("Thank you! We would love to know more");
             break;
       }
       case 4:{
         star1Image.setImageResource(R.drawable.filled_yellow_star);
         star2Image.setImageResource(R.drawable.filled_yellow_star);
         star3Image.setImageResource(R.drawable.filled_yellow_star);
         star4Image.setImageResource(R.drawable.filled_yellow_star);
         star5Image.setImageResource(R.drawable.empty_yellow_star);
          ratingMsg.setText("Thank you! Your feedback is received.");

             break;
       }
       case 5:{
         star1Image.setImageResource(R.drawable.filled_yellow_star);
         star2Image.setImageResource(R.drawable.filled_yellow_star);
         star3Image.setImageResource(R.drawable.filled_yellow_star);
         star4Image.setImageResource(R.drawable.filled_yellow_star);
         star5Image.setImageResource(R.drawable.filled_yellow_star);
          ratingMsg.setText("Thank you! Your feedback is received.");

             break;
       }
      }

	}

	@Override
	public void showDefaultResult() {
		afterLiveGameLayout.setVisibility(View.GONE);
		liveInfoLayout.setVisibility(View.GONE);
		buttonsLayout.setVisibility(View.VISIBLE);
		gameInfoLayout.setVisibility(View.VISIBLE);
		resultViewBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void showIncomingChallenges(final List<Challenge> challengesReceived) {
		// Only the first challenge in the list is handled. When the fragment is stopped, no dialog
		// is shown. Instead, an already open sent-challenge dialog is marked as declined.
		if(active) {
			if (challengesReceived.size() > 0) {
				challengeReceived = true;
				challenge = challengesReceived.get(0);
				LocalChallenge localChallenge = ChallengeHelper.createLocalChallenge(challenge);
				// The sent dialog is used when the challenge belongs to the local player, and the
				// received dialog is used for anyone else's challenge.
				if (presenter.isOwnChallenge(localChallenge, localPlayer)) {
					challengeSent = true;
					afterGameDialog = ChallengeSentDialog.newInstance(localChallenge, false);
					afterGameDialog.setCancelable(false);
					afterGameDialog.show(getChildFragmentManager(), "dialog");
					Log.d(TAG, "startChallenge: on challenge sent = " + challenge);
				} else {
					DialogFragment dialog = ChallengeReceivedDialog.newInstance(localChallenge);
					dialog.setCancelable(false);
					dialog.show(getChildFragmentManager(), "dialog");
					Log.d(TAG, "startChallenge: on challenge received = " + challenge);
				}
			}
		}else {
			if (getActivity() != null) {
				if (afterGameDialog != null && afterGameDialog.isAdded()) {
					afterGameDialog.setChallengeDeclined(true);
				}
			}
		}

	}

	@Override
	public void showChallenges(List<Challenge> challenges) {
		// Acts only after showIncomingChallenges has set challengeReceived. Each entry calls
		// startChallenge, so the last entry is left in the challenge and engineGamePlay fields.
		if(challenges != null && challenges.size() > 0 && challengeReceived) {
			for (int i = 0; i < challenges.size(); i++) {
				final Challenge challenge = challenges.get(i);
				if (getActivity() != null && (AppCompatActivity) getActivity() != null) {
					ChessAppUtils.logError("startChallenge");
					startChallenge(challenge, null);
				}
			}
		}
	}

	@Override
	public void onChallengesCleared() {

	}

	@Override
	public void onServerMessage(int event, String message) {

	}

	@Override
	public void saveGame() {
      feedbackInput.setVisibility(View.GONE);
      submitButton.setVisibility(View.GONE);
	}

	@Override
	public void hideResetButton(boolean enabled) {
		// Example with 16 dp: the play-new-game button gets left and right margins of 16 dp, a top
		// margin of 4 dp and a bottom margin of 8 dp, and a height of 40 dp.
		int margin16 = (int) ChessAppUtils.dpToPixels(16, getContext());
		int height40 = (int) ChessAppUtils.dpToPixels(40, getContext());
		resetBoardButton.setVisibility(View.GONE);
		LinearLayout.LayoutParams paramsReset = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height40, (float) 2.0);
		paramsReset.setMargins(margin16, margin16 / 4, margin16, margin16 / 2);
		playNewGameButton.setLayoutParams(paramsReset);
	}

	@Override
	public void showWaitingForBoard() {
		resetBoardButton.setText(R.string.exit);
		resetBoardButton.setEnabled(true);
		int margin16 = (int) ChessAppUtils.dpToPixels(16, getContext());
		int height40 = (int) ChessAppUtils.dpToPixels(40, getContext());
		// The reset button is hidden after being relabelled, and the play-new-game button takes
		// the same full-width layout as in hideResetButton.
		resetBoardButton.setVisibility(View.GONE);
		LinearLayout.LayoutParams paramsReset = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height40, (float) 2.0);
		paramsReset.setMargins(margin16, margin16 / 4, margin16, margin16 / 2);
		playNewGameButton.setLayoutParams(paramsReset);
	}

	@Override
	public void prepareForReset() {
		ChessAppUtils.sendBleMessage("resetTheBoard");
		// The button stays disabled while the reset is in progress, so repeated taps send no extra
		// reset messages.
		resetBoardButton.setEnabled(false);
		resetBoardButton.setText(R.string.resetting);

	}

	@Override
	public void showRegistrationInfo(String msg) {
		if(active) {
			DialogFragment dialog = HelpUsToGrowDialog.newInstance(msg);
			dialog.show(getChildFragmentManager(), "dialog");
		}
	}

	@Override
	public void showGameSettings(Player player) {
		// The player's user type is set to 2 before it is handed to the settings dialog.
		player.setUserType(2);
		GameSettingsDialog.newInstance(player, getResources().getString(R.string.game_settings),
				getResources().getString(R.string.lets_selmetec), true).show(getChildFragmentManager(), "dialog");
	}

	@Override
	public void showTimeTaken(String timeTaken) {
		timeTakenText.setText(timeTaken);
		liveTimeTakenText.setText(timeTaken);
	}

	@Override
	public void showPointsMessage(String pointMessage) {
		earnedPointsText.setText(pointMessage);
	}

	@Override
	public void onChallengeUpdate(Challenge challenge) {
		startChallenge(challenge, null);
	}

	@Override
	public void onChallengeCancelled(Challenge challenge) {

	}

	@Override
	public void showGameResult(int gameResult, boolean resetButton) {
		buttonsLayout.setVisibility(View.VISIBLE);
		gameInfoLayout.setVisibility(View.GONE);
		liveInfoLayout.setVisibility(View.VISIBLE);
		resultViewBack.setVisibility(View.GONE);
		drawView.setVisibility(View.GONE);
		afterLiveGameLayout.setVisibility(View.VISIBLE);
		favoriteLayout.setVisibility(View.GONE);
		rematchButton.setVisibility(View.GONE);
      // 0 shows white won, 1 shows a draw and 2 shows black won. Any other value shows the
      // ongoing-game background.
      if (gameResult == 1) {
        afterLiveGameLayout.setBackgroundResource(R.drawable.aftergame_live_draw);
      } else if (gameResult == 0) {
        afterLiveGameLayout.setBackgroundResource(R.drawable.aftergame_livewhite_won);
      } else if (gameResult == 2) {
        afterLiveGameLayout.setBackgroundResource(R.drawable.aftergame_liveblack_won);
      } else {
        afterLiveGameLayout.setBackgroundResource(R.drawable.after_live_ongoinggame);
      }
		// When a reset button is requested, the continue button is hidden.
		if (resetButton) {
			continueButton.setVisibility(View.GONE);
		} else {
			continueButton.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void exitGame() {
		CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.gohomescreen);
		FragmentManager fm = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
		for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
			fm.W0();
		}
      // During an active video stream, the screen goes to the video call and that step is added to
      // the back stack. Otherwise the player status is set to 1 and the home screen is shown.
      if (VideoCallManager.getInstance().streamActive) {
         VideoCallFragment fragment = VideoCallFragment.newInstance(null, null);
         fm.beginTransaction().s(R.id.content_main, fragment, "videocall").h(null).k();
      } else {
         OnlinePlayerManager.getInstance().setPlayerStatus(localPlayer.getPlayerId(), 1);
         fm.beginTransaction().s(R.id.content_main, HomeFragment.newInstance(false, null), "HomeScreen").k();
      }
	}

    @Override
    public void showResultMessage(boolean isLive, int color, int result, int subResult) {
      // subResult is a string resource id and is passed straight to getString.
      resultText.setText(getString(subResult));
       if (result == 1) {
         loserLayout.setVisibility(View.GONE);
         drawView.setVisibility(View.GONE);
         winnerIcon.setVisibility(View.VISIBLE);
         resultViewBack.setBackgroundResource(R.drawable.sunrise_back);
         if (color == 0) {
            winnerIcon.setImageResource(R.drawable.cmdwhite_k);
         } else {
            winnerIcon.setImageResource(R.drawable.cmdblack_k);
         }
      } else if (color == 1) {
         loserLayout.setVisibility(View.GONE);
         winnerIcon.setVisibility(View.GONE);
         drawView.setVisibility(View.VISIBLE);
         resultViewBack.setBackgroundResource(R.drawable.after_draw_game_back);
      } else if (result == -1) {
         loserLayout.setVisibility(View.VISIBLE);
         winnerIcon.setVisibility(View.GONE);
         drawView.setVisibility(View.GONE);
         resultViewBack.setBackgroundResource(R.drawable.sunset_back);
         if (color == 0) {
            winnerAvatar.setImageResource(R.drawable.cmdwhite_k);
            loserAvatar.setImageResource(R.drawable.cmdblack_k);
         } else {
            loserAvatar.setImageResource(R.drawable.cmdwhite_k);
            winnerAvatar.setImageResource(R.drawable.cmdblack_k);
         }
      } else if(result == 99 || result == 3) {
         loserLayout.setVisibility(View.GONE);
         winnerIcon.setVisibility(View.GONE);
         drawView.setVisibility(View.VISIBLE);
         resultViewBack.setBackgroundResource(R.drawable.sunset_back);
      }
    }

	@Override
	public void showSpecialResult() {
		coinCountLayout.setVisibility(View.GONE);
	}

	@Override
	public void showMistakeCount(int mistakeCount) {
		mistakeCountText.setText(String.valueOf(mistakeCount));
	}

	@Override
	public void showPlayerCards(LocalPlayer whiteplayer, LocalPlayer blackplayer,boolean isLive) {
		if (!isLive) {
			whiteEloInfoLayout.setVisibility(View.GONE);
			blackEloInfoLayout.setVisibility(View.GONE);
			// In non-live games the rating rows are hidden. Mode 1 then shows only the user's own
			// rating, without a change value.
			if (gameOverPojo.mode == 1) {
				if (gameOverPojo.isUserWhite) {
					whiteEloInfoLayout.setVisibility(View.VISIBLE);
					whiteEloText.setText(String.valueOf(whiteplayer.elo));
					whiteEloChangeText.setVisibility(View.GONE);
				} else {
					blackEloInfoLayout.setVisibility(View.VISIBLE);
					blackEloText.setText(String.valueOf(blackplayer.elo));
					blackEloChangeText.setVisibility(View.GONE);
				}
			}
		}
		whiteUsernameText.setText(ChessAppUtils.formatName(whiteplayer.displayName, false));
		blackUsernameText.setText(ChessAppUtils.formatName(blackplayer.displayName, false));

		// An empty or null photoUrl shows the blank profile image. The value "aiimage" shows the
		// built-in AI picture. Anything else is loaded as a URL with Picasso.
		if (TextUtils.isEmpty(whiteplayer.photoUrl)) {
			whitePlayerImage.setImageResource(R.drawable.ic_blank_profile);
		} else if(whiteplayer.photoUrl.equals("aiimage")){
			whitePlayerImage.setImageResource(R.drawable.ai_image);
		} else {
			Picasso.with(getContext()).load(whiteplayer.photoUrl).h(R.drawable.ic_blank_profile).b(R.drawable.ic_blank_profile).into(whitePlayerImage);
		}
		if (TextUtils.isEmpty(blackplayer.photoUrl)) {
			blackPlayerImage.setImageResource(R.drawable.ic_blank_profile);
		} else if(blackplayer.photoUrl.equals("aiimage")){
			blackPlayerImage.setImageResource(R.drawable.ai_image);
		} else {
			Picasso.with(getContext()).load(blackplayer.photoUrl).h(R.drawable.ic_blank_profile).b(R.drawable.ic_blank_profile).into(blackPlayerImage);
		}
	}

	@Override
	public void onCreateChallenge(Player opponent, int mode, int timeForEachPlayer, int incrementBonusTime,
	    boolean isRated, boolean startWithWhite, boolean notify, int challengeType,
	    Integer minTime, Integer maxTime) {
		Player player = presenter.getPlayerWithElo();
		challengeController.createNewChallenge(player, opponent, mode, timeForEachPlayer, incrementBonusTime,
		    isRated, startWithWhite, notify, challengeType, minTime, maxTime,(AppCompatActivity) getActivity(), getContext());
	}

	@Override
	public void onChallengeSubmitted(Player opponent, int timeForEachPlayer, int incrementTime, int bonusTime, boolean isRated,
                                boolean startWithWhite, boolean notify, int challengeType, Integer minTime,
                                Integer maxTime, boolean isAiGame, String challengeId, List<String> aiCountryCodeList) {
              Player player = ChessAppUtils.loadPlayer(getContext());
              // The challenge is always built with type 11 and a type argument of 0, whatever
              // challengeType was passed in. The given challengeId is then set on it.
              Integer defaultChallengeType = 11;
              Challenge challenge = ControllerFactory.createController(defaultChallengeType, getContext())
                  .createChallenge(player, opponent, (AppCompatActivity) getActivity(), timeForEachPlayer, incrementTime, bonusTime,
                      isRated, startWithWhite, notify, 0, minTime, maxTime);
              challenge.setChallengeType(defaultChallengeType);
              challenge.setChallengeId(challengeId);
              this.startChallenge(challenge, null);

	}

	@Override
	public void showCommentryGraph() {

	}

	@Override
	public void showAnalysisGraph() {

	}

	@Override
	public void analyseGame() {
		Log.d(TAG,  "showAnalyseFragment:");
	}

	@Override
	public void onStart() {
		super.onStart();
		// While active is true, incoming challenges show dialogs, registration info can be shown,
		// and starting a challenge clears the back stack. onStop sets it back to false.
		active = true;
		CommandBase.createCommand(MainActivity.currentDeepLink).sendLedCommand(CommandBase.LedCommand.stopstatus);
		presenter.registerReceiver(getActivity());
		challengeController.startListening(getActivity());
		challengeController.startChessComAndLichess();
          // The LED stop command is sent again 500 ms later. The Handler is created here on the
          // main thread, so the delayed send also runs on that thread.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            CommandBase.createCommand(MainActivity.currentDeepLink).sendLedCommand(CommandBase.LedCommand.stopstatus);
            }
          }, 500);
	}

   @Override
   public void openReviewUrl(String url) {
      if(url != null) {
         ChessAppUtils.openCustomTab(getActivity(), url);
      }
   }

	@Override
	public void onDataAvailable() {
		// This resumes whatever startChallenge stored, and a challenge takes priority over an
		// engine game.
		if(challenge != null){
			popBackStackAndStartChallenge(challenge);
		}else if(engineGamePlay != null){
			popBackStackAndStartEngineGame(engineGamePlay);
		}
	}

	@Override
	public void onChallengeInvite(Challenge challenge, boolean byPlayer) {
		Log.d(TAG, "startChallenge: on challenge sent = " + challenge);
		// The dialogs are shown on the UI thread. The single invite is wrapped in a list to reuse
		// the incoming-challenge flow.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				List<Challenge> challenges = new ArrayList<>();
				challenges.add(challenge);
				showIncomingChallenges(challenges);
			}
		});
	}

	@Override
	public void continueWatching() {
		((MyApplication) getActivity().getApplication()).clearCurrentGame();
		LiveEventFragment liveEventFragment = LiveEventFragment.newInstance(true, gameOverPojo.fen);
		getActivity().getSupportFragmentManager().beginTransaction().r(R.id.content_main, liveEventFragment).h(null).j();
	}

	@Override
	public void onStop() {
		super.onStop();
		active = false;
		presenter.onGameEnd(getContext());
		challengeController.stopListening();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter.unregisterReceiver(getContext());
		challengeController.cleanup(getActivity());
	}

	@Override
	public void onChoosePosition(String filePath, String specialPosition) {
		// The check is against the localized "custom" string, so a filePath equal to that text
		// opens the custom position setup instead of the position pager.
		if (filePath != null && filePath.equals(getString(R.string.custom))) {
			PositionSetupFragment fragment = PositionSetupFragment.newInstance(gameOverPojo.fen, "custom", "custom",null);
			getActivity().getSupportFragmentManager().beginTransaction().r(R.id.content_main, fragment).h(null).j();
		} else {
			getActivity().getSupportFragmentManager().beginTransaction().r(R.id.content_main, ChoosePositionViewPager.newInstance(filePath, specialPosition)).h(null).j();
		}
	}

	/**
	 * Game Rating
	 */
  public void bindRatingViews(View layout) {
     star1Image = layout.findViewById(R.id.star1);
	 star2Image = layout.findViewById(R.id.star2);
     star3Image = layout.findViewById(R.id.star3);
	 star4Image = layout.findViewById(R.id.star4);
     star5Image = layout.findViewById(R.id.star5);
     ratingMsg = layout.findViewById(R.id.msgafterrating);
  submitButton = layout.findViewById(R.id.submit);
    feedbackInput = (EditText)layout.findViewById(R.id.textArea_information);
    // The feedback box and submit button stay hidden until a rating of 3 or less is chosen.
    feedbackInput.setVisibility(View.GONE);
  submitButton.setVisibility(View.GONE);

   star1Image.setOnClickListener(this);
     star2Image.setOnClickListener(this);
     star3Image.setOnClickListener(this);
     star4Image.setOnClickListener(this);
     star5Image.setOnClickListener(this);
    submitButton.setOnClickListener(this);
	}

  @Override
  public void submitFeedback() {
    CharSequence feedback = feedbackInput.getText();
    if(feedback!=null && feedback.length()>1) {
         feedback.toString();
    }
       // Stars are disabled whether or not any feedback text was entered.
       disableStarButtons();

  }

}
