/*
 * Builds the screen where a player sets up a game against the engine: side, manual level or
 * adaptive auto mode, an optional clock timed per move or per game, and a starting position.
 * onCreateView wires the layout and loads stored choices. Taps go through onClick to
 * GameSettingPresenter, which calls back into the view methods here to redraw rows, boxes and
 * spinners; the presenter and this fragment both read and write selectedBaseIndex,
 * selectedClockIndex and isPerMove directly. startGame checks plus access for auto mode, fills the
 * EngineGamePlay through the presenter and passes it to launchGame, which opens either a physical
 * board setup dialog or the game screen. Analytics values collect in a map and are sent once, when
 * the fragment is destroyed.
 */
package com.selmetec.gamesetting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.ui.EngineLevelFragment;
import com.dorvinex.chessapp.ui.GameStartFragment;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.controller.GameHelper;
import com.selmetec.PlusCard;
import com.selmetec.StringArrayAdapter;
import com.selmetec.analytics.AnalyticsEvents;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.boardview.ActualBoardSetupScreen;
import com.selmetec.chess.R;
import com.selmetec.event.ChatWebViewFragment;
import com.selmetec.plusfeature.PlusCards;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.selmetec.positionsetup.SetUpPositionOnBoard;
import com.selmetec.squareoffpro.FenCommandEncoder;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.HashMap;

public class GameSettingFragment extends Fragment implements GameSettingPresenter.GameSettingView, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Increment choices in seconds for a per-move clock. There are four entries, so the increment
     * spinner index must stay between 0 and 3 in this mode.
     */
    public static final int[] PER_MOVE_INCREMENT_OPTIONS = new int[]{45, 60, 120, 180};
    public static final int[] CLOCK_MINUTES_OPTIONS = new int[]{5, 10, 15, 20, 30, 45, 60};
    public static final int[] BLITZ_MINUTES_OPTIONS = new int[]{10, 15, 20, 30, 45, 60};
    // in no of seconds
    public static final int[] PER_GAME_INCREMENT_OPTIONS = new int[]{5, 10, 15, 45, 0};
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String EXTRA_IS_SHARE_GAME = "issharegame";
    private static final String EXTRA_GAME_PLAY = "gamePlay";
    private static final String EXTRA_SHOW_TITLE = "showtitle";
    TextView positionTitle;
    private LinearLayout swapClockLayout;
    LinearLayout dropClockLayout;
    CheckBox timeClockBox;
    Button levelButton;
    Button fenPositionButton;
    LinearLayout bulletBoxesLayout, blitzBoxesLayout, otherBoxes, customMinView, customSecView;
    private LinearLayout customClockLayout;
    ImageView bulletIcon, blitzIcon, otherIcon;
    private ImageView customGoIcon;
    RadioButton autoRadio, manualRadio;
    SegmentedGroup segmentedGroup;
    private TextView bulletBox1, bulletBox2, bulletBox3, bulletBox4, bulletBox5, bulletBox6;
    private TextView blitzBox1, blitzBox2, blitzBox3, blitzBox4, blitzBox5, blitzBox6;
    private TextView otherBox1, otherBox2, otherBox3, otherBox4, otherBox5, otherBox6;
    private ImageView bulletImage, blitzImage, otherImage;
    private RelativeLayout fenOptionsLayout, blitzRow, otherRow, customRow;
    private LinearLayout customView;
    Button playGame;
    private ImageView autoCrownIcon;
    LinearLayout customClockView;
    private EditText customMinValue, customSecValue;
    TextView autoMsg;
    /**
     * Side flag set by selectBlackSide and selectWhiteSide and passed unchanged to fillGamePlay in
     * startGame.
     */
    private boolean blackSelected;
    private Spinner incrementSpinner, baseSpinner;
    private TextView[] bulletBoxesText, blitzBoxesText, otherBoxesText;
    LinearLayout selectWhiteLayout, selectBlackLayout;
    /**
     * move is true when the clock runs per move. It decides the increment list, the time labels in
     * formatTimeValue and the value saved with the level. swapNeoIntroSeen is only loaded from
     * preferences here.
     */
    private boolean move, swapNeoIntroSeen;

    private boolean showTitle;
    private boolean isShareGame;
    private EngineGamePlay gamePlay;
    /**
     * Engine level from setLevel. It feeds the level dialog, the analytics label in launchGame and
     * fillGamePlay.
     */
    private int selectedLvl;
    private View view;
    /**
     * Only newInstance assigns this, and it is not kept in the arguments bundle, so it is null
     * after the fragment is recreated until openChooser looks it up again.
     */
    private ChoosePositionListener mChooseFenListener;
    private GameSettingPresenter presenter;
    private PlusFeatureManager plusFeatureManager;
    /**
     * Adaptive AI feature flag, fetched each time auto mode is switched on. startGame unboxes it,
     * so auto mode must have been applied before a start.
     */
    private Boolean playGameResource;
    /**
     * True when a membership is active or isFeatureLocked reports true for adaptive_ai. It is set
     * only on the non-flag branch of updatePlayButton.
     */
    private boolean plusFeatureonChess;
    private PlusCard plusCard;
    /**
     * Remaining adaptive AI uses, as returned by consumeFeature with an amount of 0 in
     * onCreateView. updatePlayButton unboxes it, so it must be assigned before that method runs.
     */
    private Integer adaptiveCount;
    /**
     * Game handed to the board setup dialog. The dialog callback starts this stored game and
     * ignores the game passed to the callback.
     */
    private EngineGamePlay gamePlayFromDeeplink;
    /**
     * Analytics parameters. A later logEvent with the same key replaces the earlier value, so only
     * the last "action" and "screen_status" are sent.
     */
    private HashMap<String, Object> params = new HashMap<>();

    /**
     * Creates the fragment. The listener goes straight into a field, while the share flag, the
     * game and the title flag go into the arguments so they survive recreation.
     */
    public static GameSettingFragment newInstance(ChoosePositionListener listener, boolean isFenShareGame, EngineGamePlay gamePlay, boolean showTitle) {
        GameSettingFragment fragment = new GameSettingFragment();
        fragment.mChooseFenListener = listener;
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_IS_SHARE_GAME, isFenShareGame);
        bundle.putParcelable(EXTRA_GAME_PLAY, gamePlay);
        bundle.putBoolean(EXTRA_SHOW_TITLE, showTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, gamePlay stays null, and onCreateView then fails when it reads
        // gamePlay.name.
        if (getArguments() != null) {
            isShareGame = getArguments().getBoolean(EXTRA_IS_SHARE_GAME);
            gamePlay = getArguments().getParcelable(EXTRA_GAME_PLAY);
            showTitle = getArguments().getBoolean(EXTRA_SHOW_TITLE);
        }
        // The presenter must exist before onCreateView, which writes its index fields and calls
        // getDefaultBaseTimes on it.
        presenter = new GameSettingPresenter(getContext(), this);
        this.plusFeatureManager = PlusFeatureManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_gamesetting_screen, container, false);

        selectWhiteLayout = view.findViewById(R.id.select_white);
        selectBlackLayout = view.findViewById(R.id.select_black);
        timeClockBox = view.findViewById(R.id.gameclock);
        segmentedGroup = view.findViewById(R.id.segmentedgroup);
        fenOptionsLayout = view.findViewById(R.id.settime);
        bulletIcon = view.findViewById(R.id.bulletimg);
        blitzIcon = view.findViewById(R.id.blitzimg);
        otherIcon = view.findViewById(R.id.otherimg);
        levelButton = view.findViewById(R.id.levelbutton);
        fenPositionButton = view.findViewById(R.id.choosebtn);
        playGame = view.findViewById(R.id.playgame);
        autoRadio = view.findViewById(R.id.auto);
        manualRadio = view.findViewById(R.id.manualradio);
        dropClockLayout = view.findViewById(R.id.dropclocklayout);
        swapClockLayout = view.findViewById(R.id.swapclocklayout);
        bulletBoxesLayout = view.findViewById(R.id.bulletboxes);
        blitzBoxesLayout = view.findViewById(R.id.blitzboxes);
        otherBoxes = view.findViewById(R.id.otherboxes);
        autoMsg = view.findViewById(R.id.automsg);
        customMinView = view.findViewById(R.id.customminview);
        customSecView = view.findViewById(R.id.customsecview);
        customClockLayout = view.findViewById(R.id.customclockview);
        customView = view.findViewById(R.id.customview);
        customRow = view.findViewById(R.id.customrow);
        customGoIcon = view.findViewById(R.id.customgoicon);
        autoCrownIcon = view.findViewById(R.id.autocrownicon);
        // The custom time view starts collapsed. Taps on customRow reach openCustomDialog through
        // the presenter, which toggles it.
        customView.setVisibility(View.GONE);
        customRow.setOnClickListener(this);
        // The crown icon shows only while a membership is active. It is not refreshed later on
        // this screen.
        if (plusFeatureManager.isMembershipActive()) {
            autoCrownIcon.setVisibility(View.VISIBLE);
        } else {
            autoCrownIcon.setVisibility(View.GONE);
        }
        incrementSpinner = view.findViewById(R.id.incrementspinner);
        positionTitle = view.findViewById(R.id.postitle);
        ((ImageView) view.findViewById(R.id.backbtn)).setOnClickListener(this);
        RelativeLayout titleLayout = view.findViewById(R.id.relativeLayout);
        // initTimeView assigns blitzRow and otherRow, so it must run before the listeners are set
        // on them below.
        initTimeView(view);
        if (showTitle) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        blitzRow.setOnClickListener(this);
        otherRow.setOnClickListener(this);
        bulletBoxesLayout.setOnClickListener(this);
        blitzBoxesLayout.setOnClickListener(this);
        otherBoxes.setOnClickListener(this);
        segmentedGroup.setTintColor(Color.BLACK);

        fenPositionButton.setOnClickListener(this);
        selectWhiteLayout.setOnClickListener(this);
        selectBlackLayout.setOnClickListener(this);
        timeClockBox.setOnClickListener(this);
        playGame.setOnClickListener(this);
        levelButton.setOnClickListener(this);
        autoRadio.setOnClickListener(this);
        manualRadio.setOnClickListener(this);
        segmentedGroup.setOnCheckedChangeListener(this);

        // Restores the last session: both spinner indexes in the presenter and whether the clock
        // was per move. The stored flag picks the segment button checked below.
        SharedPreferences sp  = PreferenceManager.getDefaultSharedPreferences(getContext());
        swapNeoIntroSeen = sp.getBoolean("swapneointro",false);
        presenter.selectedClockIndex = sp.getInt("sqfselectedclock",0);
        presenter.selectedBaseIndex = sp.getInt("sqfbaseposition",0);
        move = sp.getBoolean("sqfispermove",false);
        int time = move ? R.id.permove_button : R.id.pergame_button;

        // An amount of 0 reads the remaining adaptive AI uses without spending any. startGame
        // spends one later when auto mode is chosen.
        adaptiveCount = plusFeatureManager.consumeFeature("adaptive_ai", 0, requireActivity());
        updateClockLayouts();

        // The checked-change listener is already set, so checking the segment runs
        // onCheckedChanged. On boards without swap support, that sets move and
        // presenter.isPerMove.
        segmentedGroup.check(time);
        // Rebuilds the increment list after check has settled move, so the per-move or per-game
        // options match the restored mode.
        setupIncrementSpinner();

        setupBaseSpinner(view);
        // show the name of the chosen position
        if (gamePlay.name != null) {
            fenPositionButton.setText(gamePlay.name);
            positionTitle.setText(R.string.select_position);
        }
        return view;
    }

    /**
     * Receives the current position name and title when the player asks to choose a starting
     * position.
     */
    public interface ChoosePositionListener {
        void onChoosePosition(String title, String subTitle);
    }

    /**
     * Shows the custom clock block and exactly one of the two clock layouts. The swap layout is
     * used when BoardUtils reports swap support for the last scanned board and the current deep
     * link; otherwise the drop layout is used.
     */
    private void updateClockLayouts() {
        customClockLayout.setVisibility(View.VISIBLE);
        if (BoardUtils.isSwapBoardSupported(BleConnectionManager.getInstance().lastScanResult, MainActivity.currentDeepLink)) {
            swapClockLayout.setVisibility(View.VISIBLE);
            dropClockLayout.setVisibility(View.GONE);
        } else {
            swapClockLayout.setVisibility(View.GONE);
            dropClockLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Styles the play button and refreshes the plus card for the current access state. A true
     * flag, an active or locked-reported membership, or a positive adaptiveCount all give the
     * gradient button. Only a count of 0 or less with no other access gives the golden upgrade
     * button and logs "locked".
     */
    private void updatePlayButton(Boolean plusFeature) {
        // A new PlusCard is built on every call, bound to the current root view under the
        // "engine_setting_plus" key.
        plusCard = new PlusCard(view, (AppCompatActivity) requireActivity(), "engine_setting_plus");
        if (Boolean.TRUE.equals(plusFeature)) {
            logEvent("screen_status", "open");
            playGame.setBackgroundResource(R.drawable.gradient_button_onclick);
            playGame.setTextColor(getResources().getColor(R.color.white));
            playGame.setText(R.string.lets_selmetec);

            plusCard.updateCard(null, null, 0, null, null, null, null, true);
        } else {
            // Membership is checked first, and isFeatureLocked is consulted only when no
            // membership is active.
            plusFeatureonChess = plusFeatureManager.isMembershipActive();
            if (!plusFeatureonChess) {
                plusFeatureonChess = plusFeatureManager.isFeatureLocked("adaptive_ai");
            }
            if (plusFeatureonChess) {
                logEvent("screen_status", "open");
                plusCard.updateCard(null, null, 0, null, null, null, null, true);
                playGame.setBackgroundResource(R.drawable.gradient_button_onclick);
                playGame.setTextColor(getResources().getColor(R.color.white));
                playGame.setText(R.string.lets_selmetec);
            } else if (adaptiveCount > 0){
                logEvent("screen_status", "open");
                PlusCards.PlusCard card = PlusCards.Factory.cardFor("adaptive_ai", adaptiveCount);
                String title = card.getTitle();
                String subTitle = card.getSubtitle();
                plusCard.updateCard(title, subTitle, adaptiveCount, null, null, "Know more", null, plusFeatureonChess);
                playGame.setBackgroundResource(R.drawable.gradient_button_onclick);
                playGame.setTextColor(getResources().getColor(R.color.white));
                playGame.setText(R.string.lets_selmetec);
            } else {
                logEvent("screen_status", "locked");
                plusCard.updateCard(null, null, 0, null, null, null, null, true);
                playGame.setBackgroundResource(R.drawable.golden_button_gradient);
                playGame.setTextColor(getResources().getColor(R.color.black));
                playGame.setText(R.string.upgrade_to_play_with_adaptive_ai);
            }
        }
    }

    /**
     * A true argument means per move, which hides fenOptionsLayout; per game shows it. The
     * increment list is rebuilt either way, because its options depend on move.
     */
    private void setTimeRowVisible(boolean visible) {
        if (visible){
            fenOptionsLayout.setVisibility(View.GONE);
        }else {
            fenOptionsLayout.setVisibility(View.VISIBLE);
        }
        setupIncrementSpinner();
    }

    /**
     * Binds the three time rows and their six boxes each. The box arrays keep index order 0 to 5,
     * which the select*Box methods rely on.
     */
    private void initTimeView(View view) {
        RelativeLayout bulletRowLayout = view.findViewById(R.id.bulletrow);
        blitzRow = view.findViewById(R.id.blitzrow);
        otherRow = view.findViewById(R.id.otherrow);
        bulletBox1 = view.findViewById(R.id.bulletbox1);
        bulletBox2 = view.findViewById(R.id.bulletbox2);
        bulletBox3 = view.findViewById(R.id.bulletbox3);
        bulletBox4 = view.findViewById(R.id.bulletbox4);
        bulletBox5 = view.findViewById(R.id.bulletbox5);
        bulletBox6 = view.findViewById(R.id.bulletbox6);
        blitzBox1 = view.findViewById(R.id.blitzbox1);
        blitzBox2 = view.findViewById(R.id.blitzbox2);
        blitzBox3 = view.findViewById(R.id.blitzbox3);
        blitzBox4 = view.findViewById(R.id.blitzbox4);
        blitzBox5 = view.findViewById(R.id.blitzbox5);
        blitzBox6 = view.findViewById(R.id.blitzbox6);
        otherBox1 = view.findViewById(R.id.otherbox1);
        otherBox2 = view.findViewById(R.id.otherbox2);
        otherBox3 = view.findViewById(R.id.otherbox3);
        otherBox4 = view.findViewById(R.id.otherbox4);
        otherBox5 = view.findViewById(R.id.otherbox5);
        otherBox6 = view.findViewById(R.id.otherbox6);
        bulletImage = view.findViewById(R.id.bulletimg);
        blitzImage = view.findViewById(R.id.blitzimg);
        otherImage = view.findViewById(R.id.otherimg);
        customClockView = view.findViewById(R.id.customclockview);
        customMinValue = view.findViewById(R.id.custommin);
        customSecValue = view.findViewById(R.id.customsec);

        bulletBoxesText = new TextView[]{bulletBox1, bulletBox2, bulletBox3, bulletBox4, bulletBox5, bulletBox6};
        blitzBoxesText = new TextView[]{blitzBox1, blitzBox2, blitzBox3, blitzBox4, blitzBox5, blitzBox6};
        otherBoxesText = new TextView[]{otherBox1, otherBox2, otherBox3, otherBox4, otherBox5, otherBox6};


        bulletBox1.setOnClickListener(this);
        bulletBox2.setOnClickListener(this);
        bulletBox3.setOnClickListener(this);
        bulletBox4.setOnClickListener(this);
        bulletBox5.setOnClickListener(this);
        bulletBox6.setOnClickListener(this);
        blitzBox1.setOnClickListener(this);
        blitzBox2.setOnClickListener(this);
        blitzBox3.setOnClickListener(this);
        blitzBox4.setOnClickListener(this);
        blitzBox5.setOnClickListener(this);
        blitzBox6.setOnClickListener(this);
        otherBox1.setOnClickListener(this);
        otherBox2.setOnClickListener(this);
        otherBox3.setOnClickListener(this);
        otherBox4.setOnClickListener(this);
        otherBox5.setOnClickListener(this);
        otherBox6.setOnClickListener(this);
        // Each row starts with its first box highlighted.
        selectBlitzBox(0);
        selectBulletBox(0);
        selectOtherBox(0);
        // The bullet row is hidden on this screen, although its boxes are still bound and given
        // listeners.
        bulletRowLayout.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // Back is handled here. Every other tap goes to the presenter, which calls back into the
        // view methods.
        switch (v.getId()) {
            case R.id.backbtn:
                getActivity().onBackPressed();
                break;
            default: presenter.onClick(v);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the presenter to push its settings into the view on every start, including a return
        // from another screen.
        presenter.pushSettingsToView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The collected analytics map is sent once, here, so actions from the whole visit go out
        // together.
        sendEvent();
    }

    /**
     * Shows the chosen level and persists it together with the current per-move flag.
     */
    @Override
    public void setLevel(int level) {
        selectedLvl = level;
        String lvl = getString(R.string.level_chosen, level);
        levelButton.setText(lvl);
        presenter.saveLastSelection(selectedLvl, move);
    }

    // increment options depend on whether the clock runs per move or per game
    public void setupIncrementSpinner() {
        // Each option is formatted through R.string.sec. For example, per move gives four labels
        // built from 45, 60, 120 and 180.
        String[] list;
        if (move) {
             list = new String[PER_MOVE_INCREMENT_OPTIONS.length];
             for (int i = 0; i < PER_MOVE_INCREMENT_OPTIONS.length; i++) {
                 list[i] = getString(R.string.sec, PER_MOVE_INCREMENT_OPTIONS[i]);
             }
        } else {
            list = new String[PER_GAME_INCREMENT_OPTIONS.length];
            for (int i = 0; i < PER_GAME_INCREMENT_OPTIONS.length; i++) {
                list[i] = getString(R.string.sec, PER_GAME_INCREMENT_OPTIONS[i]);
            }
        }
        StringArrayAdapter adapter= new StringArrayAdapter(getContext(), list);
        incrementSpinner.setAdapter(adapter);
        // selectedBaseIndex is not range-checked here. It must fit the list just built, which the
        // per-move reset in onCheckedChanged keeps true for the four-entry list.
        incrementSpinner.setSelection(presenter.selectedBaseIndex);
        incrementSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The spinner writes straight into the presenter's field, which is what the
                // presenter reads when it builds the clock.
                presenter.selectedBaseIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Auto mode hides the level button, shows the auto message and styles the play button from the
     * adaptive AI flag. Manual mode re-enables the play button and always uses the unlocked style
     * by passing true.
     */
    public void setAutoMode(boolean isAutoMode) {
        if (isAutoMode) {
            logEvent("action", "auto");
            levelButton.setVisibility(View.GONE);
            autoMsg.setVisibility(View.VISIBLE);
            playGameResource = plusFeatureManager.getFeatureFlag("adaptive_ai");
            updatePlayButton(playGameResource);
        } else {
            logEvent("action", "manual");
            playGame.setEnabled(true);
            autoMsg.setVisibility(View.GONE);
            levelButton.setVisibility(View.VISIBLE);
            updatePlayButton(true);
        }
    }

    @Override
    public void showBulletMode() {
        int visible = (bulletBoxesLayout.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
        if (visible == View.VISIBLE) {
            bulletImage.setRotation(90);
        } else {
            bulletImage.setRotation(0);
        }
        blitzImage.setRotation(0);
        otherImage.setRotation(0);
        bulletBoxesLayout.setVisibility(visible);
        blitzBoxesLayout.setVisibility(View.GONE);
        otherBoxes.setVisibility(View.GONE);
    }

    /**
     * Stores a key and value for the analytics event sent from sendEvent. Nothing is sent at this
     * point.
     */
    void logEvent(String key, String value) {
        params.put(key, value);
    }

    @Override
    public void startEngineGame() {
        new AutomationSettingDialog().show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void openClockDialog() {
        boolean isChecked = timeClockBox.isChecked();
        presenter.updateClockOptions(isChecked);
        if (BoardUtils.isSwapBoardSupported(BleConnectionManager.getInstance().lastScanResult, MainActivity.currentDeepLink)) {
            if (isChecked) {
                swapClockLayout.setVisibility(View.VISIBLE);
                segmentedGroup.setVisibility(View.VISIBLE);
                customClockLayout.setVisibility(View.VISIBLE);
            } else {
                swapClockLayout.setVisibility(View.GONE);
                segmentedGroup.setVisibility(View.GONE);
                customClockLayout.setVisibility(View.GONE);
            }
        } else {
            if (isChecked) {
                dropClockLayout.setVisibility(View.VISIBLE);
                segmentedGroup.setVisibility(View.VISIBLE);
                customClockLayout.setVisibility(View.VISIBLE);
            } else {
                dropClockLayout.setVisibility(View.GONE);
                segmentedGroup.setVisibility(View.GONE);
                customClockLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void selectBlackSide() {
        blackSelected = false;
        selectWhiteLayout.setBackgroundResource(0);
        selectBlackLayout.setBackgroundResource(R.drawable.select_side_background);
    }

    @Override
    public void selectWhiteSide() {
        blackSelected = true;
        selectBlackLayout.setBackgroundResource(0);
        selectWhiteLayout.setBackgroundResource(R.drawable.select_side_background);
    }

    @Override
    public void openChooser() {
        // After recreation the listener is taken from the parent fragment or the activity.
        if (mChooseFenListener == null) {
            // The parent fragment is checked before the activity. If neither implements the
            // listener, the tap does nothing.
            if (getParentFragment() instanceof ChoosePositionListener) {
                mChooseFenListener = (ChoosePositionListener) getParentFragment();
            } else if (getActivity() instanceof ChoosePositionListener) {
                mChooseFenListener = (ChoosePositionListener) getActivity();
            } else {
                return;
            }
        }
        // Without a game, the listener gets null for both name and title.
        if (gamePlay != null) {
            mChooseFenListener.onChoosePosition(gamePlay.name, gamePlay.title);
        } else {
            mChooseFenListener.onChoosePosition(null,null);
        }
    }

    /**
     * Sends all parameters gathered by logEvent under one event name.
     */
    void sendEvent() {
        ChessAppUtils.logEventWithParams(getContext(), "engine_setting_plus", params);
    }

    /**
     * Request code 1 starts the game. Any other result is read as a level pick, defaulting to
     * level 1 when the "level" extra is missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode) {
            startGame();
        } else {
            selectedLvl = data.getIntExtra("level", 1);
            setLevel(selectedLvl);
        }
    }

    @Override
    public void showBlitzMode() {
        int visible = (blitzBoxesLayout.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
        bulletImage.setRotation(0);
        if (visible == View.VISIBLE) {
            blitzImage.setRotation(90);
        } else {
            blitzImage.setRotation(0);
        }
        otherImage.setRotation(0);
        bulletBoxesLayout.setVisibility(View.GONE);
        blitzBoxesLayout.setVisibility(visible);
        otherBoxes.setVisibility(View.GONE);
    }

    @Override
    public void selectBlitzBox(int index) {
        for (int i = 0; i < blitzBoxesText.length; i++) {
            if (index == i) {
                blitzBoxesText[i].setBackgroundResource(R.drawable.red_ring_rectangle);
            } else {
                blitzBoxesText[i].setBackgroundResource(R.drawable.challenge_time_box);
            }
        }
    }

    @Override
    public void selectBulletBox(int index) {
        for (int i = 0; i < bulletBoxesText.length; i++) {
            if (index == i) {
                bulletBoxesText[i].setBackgroundResource(R.drawable.red_ring_rectangle);
            } else {
                bulletBoxesText[i].setBackgroundResource(R.drawable.challenge_time_box);
            }
        }
    }

    @Override
    public void selectOtherBox(int index) {
        for (int i = 0; i < otherBoxesText.length; i++) {
            if (index == i) {
                otherBoxesText[i].setBackgroundResource(R.drawable.red_ring_rectangle);
            } else {
                otherBoxesText[i].setBackgroundResource(R.drawable.challenge_time_box);
            }
        }
    }

    @Override
    public void showOtherMode() {
        int visible = (otherBoxes.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
        bulletImage.setRotation(0);
        blitzImage.setRotation(0);
        if (visible == View.VISIBLE) {
            otherImage.setRotation(90);
        } else {
            otherImage.setRotation(0);
        }
        bulletBoxesLayout.setVisibility(View.GONE);
        blitzBoxesLayout.setVisibility(View.GONE);
        otherBoxes.setVisibility(visible);
    }

    /**
     * Opens the level picker with the current level preselected, hosted by the child fragment
     * manager.
     */
    @Override
    public void openLevelDialog() {
        EngineLevelFragment dialogFragment = EngineLevelFragment.newInstance(selectedLvl);
        dialogFragment.show(getChildFragmentManager(), "dialog fragment");
    }

    /**
     * Boards without swap support are handled locally: move, presenter.isPerMove, the time row and
     * the increment list are updated. On swap boards, the choice goes to
     * presenter.updateClockOptions instead.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (!BoardUtils.isSwapBoardSupported(BleConnectionManager.getInstance().lastScanResult, MainActivity.currentDeepLink)) {
            switch (checkedId) {
                case R.id.permove_button:
                    // Example: a per-game index of 4 has no per-move entry, so it becomes 0, while
                    // 2 stays 2.
                    presenter.selectedBaseIndex = presenter.selectedBaseIndex <= 3 ? presenter.selectedBaseIndex : 0;
                    move = true;
                    presenter.isPerMove = move;
                    setTimeRowVisible(move);
                    break;
                case R.id.pergame_button:
                    move = false;
                    presenter.isPerMove = move;
                    setTimeRowVisible(move);
                    break;
            }
        } else {
            switch (checkedId) {
                case R.id.permove_button:
                    presenter.updateClockOptions(true);
                    break;
                case R.id.pergame_button:
                    presenter.updateClockOptions(false);
                    break;
            }
        }
    }

    // Checks the plus access for auto mode, then starts the game with the chosen settings.
    @Override
    public void startGame() {
        // The "action" key is overwritten here, and again in launchGame, so "submit" is what gets
        // sent.
        logEvent("action", "submit");
        if (autoRadio.isChecked()) {
            // Auto mode is blocked only when all of these hold: a known count of 0 or less, no
            // membership or locked-reported access, and a false flag. A null count skips the
            // block.
            if (adaptiveCount!=null && adaptiveCount <= 0 && !plusFeatureonChess && !playGameResource) {
                //show discover plus page
                PlusFeatureManager plusFeatureManager = PlusFeatureManager.getInstance();
                Player player = ChessAppUtils.loadPlayer(getContext());
                String userType = plusFeatureManager.getMembershipTier();
                // The player id, the percent-encoded email and name, and the membership tier are
                // passed as query parameters to the plus web page.
                String webLink = String.format("https://plus.example/plus?player_id=%s&email=%s&user_type=%s&name=%s",
                        player.getPlayerId(), Uri.encode(player.getEmail()), userType, Uri.encode(player.getUserName()));
                ChatWebViewFragment fragment = ChatWebViewFragment.Companion.newInstance(webLink, false);
                // The web page replaces the main content and can be left with back. The method
                // returns before any use is consumed or any game is filled.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).addToBackStack(null).commit();
                return;
            }
        }
        // Each auto start spends one adaptive AI use.
        if (autoRadio.isChecked()) {
            plusFeatureManager.consumeFeature("adaptive_ai", 1, requireActivity());
        }
        // Games in mode 9 also spend one starting_positions use.
        if (gamePlay.mode == 9) {
            PlusFeatureManager.getInstance().consumeFeature("starting_positions", 1, getActivity());
        }

        // On swap boards, the stored clock setting is sent to the board as its boardspeed setting
        // before the game is built.
        if (BoardUtils.isSwapBoardSupported(BleConnectionManager.getInstance().lastScanResult, MainActivity.currentDeepLink)) {
            String clock = presenter.getStoredClockSetting();
            CommandBase.createCommand(MainActivity.currentDeepLink).sendSetting(clock, CommandBase.BoardSetting.boardspeed);
        }

        // The presenter builds the final game from the level, auto flag, side, clock flag and
        // per-move mode. The level and mode are saved before launch so the next visit restores
        // them.
        gamePlay = presenter.fillGamePlay(selectedLvl, autoRadio.isChecked(), blackSelected, timeClockBox.isChecked(), move, gamePlay);
        presenter.saveLastSelection(selectedLvl, move);
        launchGame(gamePlay);
    }

    /**
     * Logs the start level, then routes the game either to the physical board setup or straight to
     * the game screen.
     */
    public void launchGame(EngineGamePlay updatedGamePlay) {
        logEvent("action", "submit");
        if (updatedGamePlay.isAutoAi) {
            // The analytics level name is "SF-Auto" in auto mode. Otherwise it is the level
            // number, for example "SF-5" for level 5.
            logNewAnalytics(String.format("SF-%s", "Auto"));
        } else {
            logNewAnalytics(String.format("SF-%s", selectedLvl));
        }
        // For supported boards, the position to set up starts as the standard opening position.
        if (BleConnectionManager.getInstance() != null && BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            String fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
            try {
                // The final position of the game's PGN replaces the default. Any failure while
                // loading it keeps the standard opening position.
                fen = GameHelper.loadGameFromPgn(updatedGamePlay.pgn).getCurrentPosition().toFen();
            } catch (Exception e) {
                e.printStackTrace();
            }
            showBoardSetup(fen, updatedGamePlay);

        } else if (getActivity() != null) {
            GameStartFragment game = GameStartFragment.newInstance(updatedGamePlay, 0);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, game, "NewBoardFragment").commit();
        }
    }

    /**
     * Stores the game for the dialog callback. On a pro board whose setting is not enabled, it
     * first sends the position to the board, then shows the setup dialog.
     */
    private void showBoardSetup(String movePosition, EngineGamePlay item) {
        gamePlayFromDeeplink = item;
        if (BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)) {
            if (!BoardUtils.isSettingEnabled()) {
                String fen;
                // The standard opening position uses a fixed short command. Any other position is
                // encoded with FenCommandEncoder.
                if (movePosition.equals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")) {
                    fen = "14#1*";
                } else {
                    fen = FenCommandEncoder.getInstance().encode(movePosition);
                }
                CommandBase.createCommand(MainActivity.currentDeepLink).sendCommand(fen);
            }
        }
        // When the player finishes setting up the board, the callback opens the game screen with
        // the stored game, as long as the fragment is still attached.
        ActualBoardSetupScreen fragment = ActualBoardSetupScreen.newInstance(movePosition, new SetUpPositionOnBoard.IGamesettingDone() {
            @Override
            public void onStartGame(EngineGamePlay gamePlay, String fen) {
                if (getActivity() != null) {
                    // Show Board fragment
                    GameStartFragment game = GameStartFragment.newInstance(gamePlayFromDeeplink, 0);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, game, "NewBoardFragment").commit();
                }
            }
        });
        fragment.show(getChildFragmentManager(), "dialog");
    }

    /**
     * Builds a box label from the current move flag. For example, per move (45, 0) gives "45sec".
     * Per game (10, 0) gives "10min", and (3, 2) gives "3|2".
     */
    String formatTimeValue(int minutes, int seconds) {
        if (move) {
            return minutes + "sec";
        } else {
            if (seconds == 0) {
                return minutes + "min";
            }
            return minutes + "|" + seconds;
        }
    }

    @Override
    public void showClockOptions(boolean shouldShowPerMove, int[] minutes, int[] seconds) {

        if (shouldShowPerMove) {
            move = true;
            blitzRow.setVisibility(View.GONE);
            blitzBoxesLayout.setVisibility(View.GONE);
            otherBoxes.setVisibility(View.VISIBLE);
            customClockView.setVisibility(View.VISIBLE);
        } else {
            move = false;
            blitzRow.setVisibility(View.VISIBLE);
            otherBoxes.setVisibility(View.VISIBLE);
            customClockView.setVisibility(View.GONE);
        }
        // setOtherTimes sets customClockView visibility again from move, so its choice is the one
        // that lasts: hidden per move, shown per game.
        setOtherTimes(minutes, seconds);
    }

    /**
     * Fills the first three bullet boxes and hides the rest, so both arrays need at least three
     * entries.
     */
    @Override
    public void setDefaultTimes(int[] minutes, int[] seconds) {
        bulletBox1.setText(formatTimeValue(minutes[0], seconds[0]));
        bulletBox2.setText(formatTimeValue(minutes[1], seconds[1]));
        bulletBox3.setText(formatTimeValue(minutes[2], seconds[2]));
        bulletBox4.setVisibility(View.GONE);
        bulletBox5.setVisibility(View.GONE);
        bulletBox6.setVisibility(View.GONE);
    }

    /**
     * Checks one radio and clears the other, then applies that mode's layout and play button
     * through setAutoMode.
     */
    @Override
    public void setAutoAi(boolean enabled) {
        if (enabled) {
            autoRadio.isChecked();
            manualRadio.setChecked(false);
            autoRadio.setChecked(true);
            setAutoMode(true);
        } else {
            manualRadio.isChecked();
            autoRadio.setChecked(false);
            manualRadio.setChecked(true);
            setAutoMode(false);
        }
    }

    @Override
    public void setAutoAiEnabled(boolean enabled) {
        setAutoAi(enabled);
    }

    /**
     * Reads the custom seconds field. An empty field gives 0, and non-numeric text makes
     * Integer.parseInt throw.
     */
    @Override
    public int getCustomBaseTime() {
        if (!TextUtils.isEmpty(customSecValue.getText())) {
            return Integer.parseInt(customSecValue.getText().toString());
        }
        return 0;
    }

    /**
     * Reads the custom minutes field and passes it through ChessAppUtils.clampToMinFive. An empty
     * field gives 0.
     */
    @Override
    public int getSavedClockChoice() {
        if (!TextUtils.isEmpty(customMinValue.getText())) {
            int value = Integer.parseInt(customMinValue.getText().toString());
            return ChessAppUtils.clampToMinFive(value);
        }
        return 0;
    }

    /**
     * The first five boxes always need values, so both arrays need at least five entries. The
     * sixth is filled only when minutes has more than five entries, and seconds must then have a
     * sixth as well.
     */
    @Override
    public void setOtherTimes(int[] minutes, int[] seconds) {
        otherBox1.setText(formatTimeValue(minutes[0], seconds[0]));
        otherBox2.setText(formatTimeValue(minutes[1], seconds[1]));
        otherBox3.setText(formatTimeValue(minutes[2], seconds[2]));
        otherBox4.setText(formatTimeValue(minutes[3], seconds[3]));
        otherBox5.setText(formatTimeValue(minutes[4], seconds[4]));
        if (minutes.length > 5) {
            otherBox6.setText(formatTimeValue(minutes[5], seconds[5]));
        }
        if (move) {
            customClockView.setVisibility(View.GONE);
        } else {
            customClockView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the custom time view and turns its arrow 90 degrees while open.
     */
    @Override
    public void openCustomDialog() {
        if (customView.getVisibility() == View.VISIBLE) {
            customView.setVisibility(View.GONE);
            customGoIcon.setRotation(0);
        } else if (customView.getVisibility() == View.GONE) {
            customView.setVisibility(View.VISIBLE);
            customGoIcon.setRotation(90);
        }
    }

    /**
     * Fills the base spinner from the presenter's default base times, formatted through
     * R.string.base_mins.
     */
    public void setupBaseSpinner(View view ){
        baseSpinner = (Spinner) view.findViewById(R.id.basespinner);
        int[] baseTimes = presenter.getDefaultBaseTimes();
        //create adapter
        String[] values = new String[baseTimes.length];
        for(int i = 0; i<baseTimes.length; i++){
            values[i] = getString(R.string.base_mins, baseTimes[i]);
        }
        StringArrayAdapter adapter= new StringArrayAdapter(getContext(), values);
        //set adapter into spinner
        baseSpinner.setAdapter(adapter);
        // A stored index that no longer fits the list is ignored, and the spinner keeps its
        // default first item.
        if (presenter.selectedClockIndex < baseTimes.length) {
            baseSpinner.setSelection(presenter.selectedClockIndex);
        }
        baseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Writes straight into the presenter, like the increment spinner does.
                presenter.selectedClockIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Sends a "level_start" event with the formatted level name built in launchGame.
     */
    void logNewAnalytics(String formattedSkillLevel) {
        Bundle bundle = new Bundle();
        bundle.putString("level_name", formattedSkillLevel);
        AnalyticsEvents.helper.logEvent("level_start", bundle, requireContext());
    }

    /**
     * Applies the clock checkbox state, updates the related layouts, then persists the level and
     * per-move mode.
     */
    @Override
    public void setTimerMode(boolean timerEnabled) {
        timeClockBox.setChecked(timerEnabled);
        openClockDialog();
        presenter.saveLastSelection(selectedLvl, move);
    }

    /**
     * Hides the last three blitz boxes and fills the first three, so both arrays need at least
     * three entries.
     */
    @Override
    public void setBlitzTimes(int[] minutes, int[] seconds) {
        blitzBox4.setVisibility(View.GONE);
        blitzBox5.setVisibility(View.GONE);
        blitzBox6.setVisibility(View.GONE);
        blitzBox1.setText(formatTimeValue(minutes[0], seconds[0]));
        blitzBox2.setText(formatTimeValue(minutes[1], seconds[1]));
        blitzBox3.setText(formatTimeValue(minutes[2], seconds[2]));
    }


}
