/*
 * Lets the user pick a side and a difficulty, then starts a checkers game against the engine.
 * Clicks set the difficulty to 1, 3 or 6 and set whiteSelected, along with the button and side
 * highlights. The start button either builds a CheckersGamePlay at once and replaces the main
 * content with CheckersFragment, or, when the connected board is a swap board, first shows
 * CheckersSetupDialog, whose onStartGame callback does the same build and replacement.
 * buildGamePlay reads the saved player and pairs them with an engine entry on the other colour.
 */
package com.mimetec;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.mimetec.setup.CheckersSetupDialog;
import com.selmetec.chess.R;

import java.util.Random;

public class CheckersSetupFragment extends Fragment implements View.OnClickListener,CheckersSetupDialog.OnStartGameListener {

    /**
     * bindViews sets this to true, so white stays chosen until the black view is clicked.
     */
    private boolean whiteSelected;
    private Button easyButton;
    private Button mediumButton;
    private Button hardButton;
    /**
     * Copied into gamePlay.depth: 1, 3 or 6 from the easy, medium and hard buttons, with easy as
     * the starting value.
     */
    private int difficulty = 1;
    private LinearLayout selectWhiteView;
    private LinearLayout selectBlackView;

    /**
     * The user entry copies profile fields from the saved player and gets userType 1. The engine
     * entry gets userType 0, the photo key "aiimage", and the app name on a branded board or the
     * engine string otherwise, which is reused as its userName. whiteSelected decides which of
     * white and black each entry fills.
     */
    private CheckersGamePlay buildGamePlay(){
        Player player = ChessAppUtils.loadPlayer(getContext());
        CheckersGamePlay gamePlay = new CheckersGamePlay();
        gamePlay.depth = this.difficulty;
        gamePlay.challengeId = generateGameId();
        if (whiteSelected) {
            gamePlay.isUserWhite = true;

            LocalPlayer user = new LocalPlayer();
            user.displayName = player.getDisplayName();
            user.userName = player.getUserName();
            user.photoUrl = player.getPhotoUrl();
            user.userType = 1;
            user.playerId = player.getPlayerId();
            user.elo = player.getElo();
            user.isWithSqf = 0;
            gamePlay.white = user;

            LocalPlayer compi = new LocalPlayer();
            compi.userType = 0;
            if(BleConnectionManager.getInstance()!=null && BleConnectionManager.getInstance().isBrandedBoard()){
                compi.displayName = getContext().getString(R.string.app_name);
            }else {
                compi.displayName = getContext().getString(R.string.engine);
            }
            compi.userName = compi.displayName;
            compi.photoUrl = "aiimage";
            compi.isWithSqf = 0;
            gamePlay.black = compi;

        } else {
            gamePlay.isUserWhite = false;
            LocalPlayer compi = new LocalPlayer();
            if(BleConnectionManager.getInstance()!=null &&BleConnectionManager.getInstance().isBrandedBoard()){
                compi.displayName = getContext().getString(R.string.app_name);
            }else {
                compi.displayName = getContext().getString(R.string.engine);
            }
            compi.userName = compi.displayName;
            compi.photoUrl = "aiimage";
            compi.userType = 0;
            compi.isWithSqf = 0;
            gamePlay.white = compi;

            LocalPlayer user = new LocalPlayer();
            user.userType = 1;
            gamePlay.black = user;
            user.photoUrl = player.getPhotoUrl();
            user.playerId = player.getPlayerId();
            user.displayName = player.getDisplayName();
            user.userName = player.getUserName();
            user.elo = player.getElo();
            user.isWithSqf = 0;
        }
        return gamePlay;
    }

    /**
     * Joins "CHK", a random number from 0 to 9999, a dash and the current epoch milliseconds; e.g.
     * a random value of 42 gives "CHK42-" followed by the time.
     */
    public  static  String generateGameId(){
        long timestamp = System.currentTimeMillis();
        Random random = new Random();
        int randomNumber = random.nextInt(10000);
        return "CHK"+""+randomNumber+"-"+timestamp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_checkersgame_setting,container,false);
        bindViews(rootView);
        return  rootView;
    }

    private void bindViews(View rootView) {
        easyButton = (Button) rootView.findViewById(R.id.easy);
        mediumButton = (Button) rootView.findViewById(R.id.medium);
        hardButton = (Button) rootView.findViewById(R.id.hard);
        selectWhiteView = rootView.findViewById(R.id.select_white);
        selectBlackView = rootView.findViewById(R.id.select_black);
        Button sendChallengeButton = rootView.findViewById(R.id.send_challenge);

        // Starting state: the white side is highlighted and easy is styled before any listener is
        // attached.
        selectWhiteView.setBackgroundResource(R.drawable.select_side_background);
        selectBlackView.setBackgroundResource(0);
        whiteSelected = true;

        easyButton.setBackgroundResource(R.drawable.gradient_background);
        easyButton.setTextColor(getResources().getColor(R.color.white));
        updateDifficultyButtons();
        easyButton.setOnClickListener(this);
        mediumButton.setOnClickListener(this);
        hardButton.setOnClickListener(this);
        selectBlackView.setOnClickListener(this);
        selectWhiteView.setOnClickListener(this);
        sendChallengeButton.setOnClickListener(this);
    }

    /**
     * Difficulty 1 highlights easy and 3 highlights medium; any other value, such as 6, highlights
     * hard, and the other two buttons get the outlined style.
     */
    private void updateDifficultyButtons() {
        if (this.difficulty == 1) {
            easyButton.setBackgroundResource(R.drawable.gradient_background);
            easyButton.setTextColor(getResources().getColor(R.color.white));
            mediumButton.setBackgroundResource(R.drawable.rectangle_light_stroke);
            mediumButton.setTextColor(getResources().getColor(R.color.black_tint));
            hardButton.setBackgroundResource(R.drawable.rectangle_light_stroke);
            hardButton.setTextColor(getResources().getColor(R.color.black_tint));
        } else if (this.difficulty == 3) {
            mediumButton.setBackgroundResource(R.drawable.gradient_background);
            mediumButton.setTextColor(getResources().getColor(R.color.white));
            easyButton.setBackgroundResource(R.drawable.rectangle_light_stroke);
            easyButton.setTextColor(getResources().getColor(R.color.black_tint));
            hardButton.setBackgroundResource(R.drawable.rectangle_light_stroke);
            hardButton.setTextColor(getResources().getColor(R.color.black_tint));
        } else {
            hardButton.setBackgroundResource(R.drawable.gradient_background);
            hardButton.setTextColor(getResources().getColor(R.color.white));
            mediumButton.setBackgroundResource(R.drawable.rectangle_light_stroke);
            mediumButton.setTextColor(getResources().getColor(R.color.black_tint));
            easyButton.setBackgroundResource(R.drawable.rectangle_light_stroke);
            easyButton.setTextColor(getResources().getColor(R.color.black_tint));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.easy:
                this.difficulty = 1;
                updateDifficultyButtons();
                break;
            case R.id.medium:
                this.difficulty = 3;
                updateDifficultyButtons();
                break;
            case R.id.hard:
                this.difficulty = 6;
                updateDifficultyButtons();
                break;
            case R.id.select_white:
                selectBlackView.setBackgroundResource(0);
                selectWhiteView.setBackgroundResource(R.drawable.select_side_background);

                whiteSelected = true;
                break;
            case R.id.select_black:
                selectWhiteView.setBackgroundResource(0);
                selectBlackView.setBackgroundResource(R.drawable.select_side_background);

                whiteSelected = false;
                break;
            // A swap board on the connection routes through the setup dialog first; otherwise the
            // game starts at once and is added to the back stack, so back returns to this screen.
            case R.id.send_challenge:
                if(BleConnectionManager.getInstance() != null
                        && BoardUtils.isSwapBoard(BleConnectionManager.getInstance().lastScanResult)){
                    DialogFragment dialogFragment = CheckersSetupDialog.newInstance(this);
                    dialogFragment.show(getChildFragmentManager(), "dialog");
                }
                else {
                    CheckersGamePlay gamePlay = buildGamePlay();
                    getActivity().getSupportFragmentManager()
                            .beginTransaction().replace(R.id.content_main, CheckersFragment.newInstance(gamePlay)).addToBackStack(null).commit();
                }
                break;
        }
    }

    /**
     * Builds the game from this fragment's current side and difficulty selections and opens
     * CheckersFragment, the same way as the direct path in onClick.
     */
    @Override
    public void onStartGame(EngineGamePlay gamePlay, final String username) {
        CheckersGamePlay gamePlay1 = buildGamePlay();

        getActivity().getSupportFragmentManager()
                .beginTransaction().replace(R.id.content_main, CheckersFragment.newInstance(gamePlay1)).addToBackStack(null).commit();

    }
}
