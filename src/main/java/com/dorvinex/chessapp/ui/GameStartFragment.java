/*
 * Shows a short intro screen with both players' names, photos and, for ready online clocks, the
 * starting time. About 1.5 seconds after each start, it moves on. A weakly held Handler delivers
 * that delayed message, and onStop cancels it. routeNext then picks a one-time how-to screen for
 * connected unsupported boards, or the board screen that suits the game's mode and subtype. The
 * game comes in through newInstance arguments as a Parcelable, with a history-player number that
 * is passed on to the next screen.
 */
package com.dorvinex.chessapp.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LocalClockConfig;
import com.dorvinex.chessapp.pojo.OnlineGamePlay;
import com.dorvinex.chessapp.ui.boardscreen.BoardController;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.ui.boardscreen.SimpleBoardFragment;
import com.dorvinex.chessapp.ui.howtouseboard.HowToUseFragment;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.RoundedImageView;
import com.selmetec.chess.R;
import com.selmetec.home.HomeFragment;
import com.selmetec.ble.commands.CommandBase;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class GameStartFragment extends Fragment {

	private GamePlay gamePlay;

	/**
	 * Created once in onStart and kept across restarts; only message 0 is used.
	 */
	private GameStartHandler handler;

	/**
	 * Static, so it reflects whether any instance is currently between onStart and onStop.
	 */
	public static boolean isShown;

	private static class GameStartHandler extends Handler {

		/**
		 * A weak reference lets a pending delayed message outlive the fragment without keeping it
		 * in memory.
		 */
		private final WeakReference<GameStartFragment> ref;

		public GameStartHandler(GameStartFragment ref) {
			this.ref = new WeakReference<>(ref);
		}

		@Override
		public void handleMessage(Message msg) {
			ChessAppUtils.logError("GSOF hM");
			final GameStartFragment fragment = ref.get();
			// The message is ignored if the fragment was collected or has no activity.
			if (fragment != null && fragment.getActivity() != null) {
				fragment.routeNext(fragment.getActivity().getSupportFragmentManager());
			}
		}
	}


	private void scheduleRefresh() {
		// 1500 ms after onStart, routeNext runs, unless onStop removes the message first.
		handler.sendEmptyMessageDelayed(0, 1500L);
	}

	private void routeNext(FragmentManager f) {
		boolean showDialog;
		// Without a connection manager, the board counts as not connected, so the how-to screen is
		// never chosen.
		if (BleConnectionManager.getInstance() != null)
			showDialog = shouldShowHowTo(BleConnectionManager.getInstance().isGattConnected());
		else
			showDialog = shouldShowHowTo(false);

		if (showDialog) {
			showHowToPlay(f);
		} else {
			if (getActivity() == null) return;
			int historyPlayer = getArguments().getInt("historyplayer", 0);
			showNextScreen(f, gamePlay, historyPlayer);
		}
	}

	private void showHowToPlay(FragmentManager f) {

		// The flag is saved before the screen is shown, so the how-to screen is not offered again
		// on later games.
		ChessAppUtils.saveBooleanPreference("ishowtoplaydialogshown", true, getContext());
		int historyPlayer = getArguments().getInt("historyplayer", 0);
		HowToUseFragment howToUseFragment = HowToUseFragment.newInstance(gamePlay, historyPlayer,isGksBoardType());
		// Replaces this fragment without adding to the back stack, so Back does not return to the
		// intro screen.
		f.beginTransaction()
						.replace(R.id.content_main, howToUseFragment)
						.commitAllowingStateLoss();
	}

	private boolean isGksBoardType(){
		String boardType = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("boardtype",null);
		if(boardType != null) {
			// Only the exact stored value "GKS" counts; a missing preference gives false.
			return boardType.equals("GKS");
		} else {
			return false;
		}
	}

	public static GameStartFragment newInstance(GamePlay gamePlay, int historyPlayer) {
		GameStartFragment fragment = new GameStartFragment();
		Bundle args = new Bundle();
		args.putParcelable("gp", gamePlay);
		args.putInt("historyplayer", historyPlayer);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// gamePlay is read from the arguments on every creation, including recreation from
		// saved state.
		gamePlay = getArguments().getParcelable("gp");
		if (bundle == null) {
			ChessAppUtils.logError("GSOF onCreate " + gamePlay);
		}
	}

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_game_start, container, false);
		ChessAppUtils.logError("GSOF onCreateView");
		RoundedImageView blackPlayerImage = view.findViewById(R.id.blackPlayerImage);
		TextView black_name = view.findViewById(R.id.blackPlayerName);
		RoundedImageView whitePlayerImage = view.findViewById(R.id.whitePlayerImage);
		TextView white_name = view.findViewById(R.id.whitePlayerName);
		TextView wclocktext = view.findViewById(R.id.whitetime);
		TextView bclocktext = view.findViewById(R.id.blacktime);

		if(gamePlay != null){
			String whitename, blackname;
			// In engine modes, the user's side is labelled "you", and the other side's name is
			// formatted. Otherwise, both display names are shown as they are.
			if (isEngineMode()) {
				if (gamePlay.isUserWhite) {
					whitename = getString(R.string.you);
					blackname = ChessAppUtils.formatName(gamePlay.black.displayName, false);
				} else {
					blackname = getString(R.string.you);
					whitename = ChessAppUtils.formatName(gamePlay.white.displayName, false);
				}

			} else {
				whitename = gamePlay.white.displayName;
				blackname = gamePlay.black.displayName;
			}

			if (gamePlay instanceof OnlineGamePlay) {
				OnlineGamePlay onlineGamePlay = (OnlineGamePlay) gamePlay;

				LocalClockConfig clockConfig = onlineGamePlay.challenge.clockConfig;
				if(clockConfig != null){

					// Clocks are filled in only for online games whose clock is marked ready (1);
					// in every other case the layout text stays as it is.
					if(clockConfig.clockReady == 1){
						wclocktext.setText(BoardController.formatTime(clockConfig.basetime));
						bclocktext.setText(BoardController.formatTime(clockConfig.basetime));
					}
				}
			}

			white_name.setText(whitename);
			black_name.setText(blackname);

			loadPlayerImages(blackPlayerImage, whitePlayerImage);
			MyApplication myApplication = (MyApplication) getActivity().getApplication();
			// Marks analysis inactive on the application before the game starts.
			myApplication.analysisActive = false;

		}

		// The LED-off command is sent on every view creation, even when gamePlay is null.
		CommandBase.createCommand(MainActivity.currentDeepLink).sendLedCommand(CommandBase.LedCommand.playledoff);

		return view;
	}

	private void loadPlayerImages(RoundedImageView blackPlayerImage, RoundedImageView whitePlayerImage) {

		if (gamePlay.black.photoUrl != null) {
			// "aiimage" marks the engine side and shows the app logo; a null URL shows the blank
			// profile. Any other URL is loaded by Picasso, with the blank profile as placeholder
			// and on error.
			if (gamePlay.black.photoUrl.equals("aiimage")) {
				blackPlayerImage.setImageResource(R.drawable.logo);
			} else {
				Uri imageUri = Uri.parse(gamePlay.black.photoUrl);
				Picasso.with(getActivity())
						.load(imageUri)
						.placeholder(R.drawable.ic_blank_profile)
						.error(R.drawable.ic_blank_profile)
						.into(blackPlayerImage);
			}
		} else {
			blackPlayerImage.setImageResource(R.drawable.ic_blank_profile);
		}

		if (gamePlay.white.photoUrl != null) {
			if (gamePlay.white.photoUrl.equals("aiimage")) {
				whitePlayerImage.setImageResource(R.drawable.logo);
			} else {
				Uri imageUri = Uri.parse(gamePlay.white.photoUrl);
				Picasso.with(getActivity())
						.load(imageUri)
						.placeholder(R.drawable.ic_blank_profile)
						.error(R.drawable.ic_blank_profile)
						.into(whitePlayerImage);
			}
		} else {
			whitePlayerImage.setImageResource(R.drawable.ic_blank_profile);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The handler is reused across restarts; each onStart schedules one route, which onStop
		// cancels.
		if (handler == null) handler = new GameStartHandler(this);
		scheduleRefresh();
		isShown = true;
		ChessAppUtils.logError("GSOF onStart");

	}

	@Override
	public void onStop() {
		super.onStop();
		if (handler != null) handler.removeMessages(0);
		isShown = false;
		ChessAppUtils.logError("GSOF onStop");
	}

	private boolean isEngineMode() {
		// Each call also sends the game's text form as a BLE message.
		ChessAppUtils.sendBleMessage("game play = " + gamePlay.toString());
		// Modes 1, 2, 5, 9 and 14 count as engine modes.
		return gamePlay.mode == 1 || gamePlay.mode == 5 ||
						gamePlay.mode == 2 || gamePlay.mode == 14 ||
						gamePlay.mode == 9;
	}

	/** The how-to dialog is shown once, only for a connected board that is not a supported one */
	private boolean shouldShowHowTo(boolean bOn) {
		// Modes 6, 7 and 8 never show it. Example: board connected and unsupported, flag unset,
		// mode 3, so the method returns true.
		return (
						!bOn ? false :

										BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)
														? false :
														!ChessAppUtils.getBooleanPreferenceOrDefault(getContext(), "ishowtoplaydialogshown", false)
																		&& bOn && gamePlay.mode != 7 && gamePlay.mode != 6 && gamePlay.mode !=8);
	}

	public void showNextScreen(FragmentManager ft, GamePlay gamePlay, int historyPlayer) {
		// A missing game clears the stack and returns to home.
		if (gamePlay == null) {
			returnToHome();
			return;
		}

		// Subtype 3 always gets the board fragment, whatever its mode; otherwise modes 2, 5 and 14
		// use BoardViewFragment.
		if (gamePlay.challengesubtype == 3) {
			showBoardFragment(ft, gamePlay, historyPlayer);
		} else {

			if(gamePlay.mode == 2 ||
							gamePlay.mode == 5 ||
							gamePlay.mode == 14)
			{
				BoardViewFragment boardPagerFragment = BoardViewFragment.newInstance(gamePlay);
				ft.beginTransaction()
								.addToBackStack("HomeScreen")
								.replace(R.id.content_main, boardPagerFragment,"boardpagerfragment")
								.commitAllowingStateLoss();
			}else{
				showBoardFragment(ft, gamePlay, historyPlayer);
			}
		}
	}

	private void showBoardFragment(FragmentManager ft, GamePlay gamePlay, int historyPlayer) {
		Fragment newBoardFragment = GameBoardFragment2.createBoardFragment(gamePlay);
		// Only SimpleBoardFragment receives the history-player number; it is written into that
		// fragment's existing arguments before the commit.
		if (newBoardFragment instanceof SimpleBoardFragment) {
			newBoardFragment.getArguments().putInt("historyplayer", historyPlayer);
		}
		ft.beginTransaction().addToBackStack("HomeScreen")
						.replace(R.id.content_main, newBoardFragment, "NewBoardFragment")
						.commitAllowingStateLoss();
	}

	private void returnToHome() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// popBackStack is asynchronous, so the count stays fixed during the loop, and one pop is
		// queued per back-stack entry.
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}
		FragmentTransaction transaction = fm.beginTransaction();
		// Home is tagged "HomeScreen", the same name the board screens use for their back-stack
		// entries.
		transaction
						.replace(R.id.content_main, HomeFragment.newInstance(false, null), "HomeScreen")
						.commitAllowingStateLoss();
	}

}
