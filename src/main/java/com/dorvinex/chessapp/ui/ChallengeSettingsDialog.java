/*
 * A dialog fragment in which the user picks a side, whether a clock is used, the rated flag and a
 * time control, then passes the choice to a ChallengeCreateListener taken from the parent
 * fragment. onCreate reads the Player that newInstance wrote as JSON with Gson, this time with
 * Jackson, plus the title and button text. onCreateDialog inflates the layout, bindViews restores
 * saved settings from the default SharedPreferences and wires the listeners, and then both
 * spinners are filled. selectedBaseIndex indexes timeOptions, and basePosition indexes
 * INCREMENT_SECONDS or PER_MOVE_SECONDS; both are persisted and clamped before sending. Send
 * builds base and increment, which custom entries can replace, calls the listener and dismisses,
 * unless ChallengeManager2 reports an active challenge.
 */
package com.dorvinex.chessapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.dorvinex.chessapp.util.ChallengeCreateListener;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.common.util.PrefsCompat;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.StringArrayAdapter;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chess.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.IOException;

public class ChallengeSettingsDialog extends DialogFragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    LinearLayout whiteSideLayout,blackSideLayout;
    CheckBox clockCheckBox;
    LinearLayout timerView;
    Button sendButton;
    Player player;
    RelativeLayout clockLayout,setTimeLayout;
    TextView titleView;
    private EditText customMinutes, customSeconds;
    String title,buttonName;
    private RelativeLayout ratedLayout;
    private boolean isRated;
    private CheckBox ratedCheckBox;
    private LinearLayout randomSideLayout;
    // 0 = white, 1 = black, 2 = random
    int sideSelection = 0;
    private Spinner baseSpinner,incrementSpinner;

    private RelativeLayout baseArrow,incrementArrow;

    ChallengeCreateListener listener;
    private RelativeLayout siteLayout;
    private boolean isAttached;

    /**
     * Writes nothing to preferences; it only passes the name to ChessAppUtils.logUiAction under a
     * fixed category key.
     */
    private void saveSetting(String name){
    ChessAppUtils.logUiAction(getContext(),"sqoffchal",name);
    }

    /**
     * The player goes in as Gson JSON under "f_r" only when non-null, while title and button name
     * are always stored; onCreate reads the same three keys back.
     */
    public static ChallengeSettingsDialog newInstance(Player player,String title,String buttonName) {
        ChallengeSettingsDialog fragment = new ChallengeSettingsDialog();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        if(player!=null)
            args.putString("f_r",gson.toJson(player));

        args.putString("title",title);
        args.putString("btnname",buttonName);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * perMove chooses PER_MOVE_SECONDS over INCREMENT_SECONDS for the second spinner, and
     * timerSelected follows the clock checkbox and is the clock flag sent with the challenge.
     */
    private boolean soundEnabled,perMove,timerSelected;
    private TextView incrementTextView;
    /**
     * selectedBaseIndex indexes timeOptions; basePosition, despite its name, indexes the increment
     * or per-move list shown in incrementSpinner.
     */
    private int selectedBaseIndex, basePosition;

    SegmentedGroup segmentedGroup;
    /**
     * INCREMENT_SECONDS has five entries and PER_MOVE_SECONDS four, which is why switching to
     * per-move resets an index above 3.
     */
    public static final int[] INCREMENT_SECONDS = new int[]{5, 10, 15, 45, 0};
    public static final int[] PER_MOVE_SECONDS = new int[]{45, 60, 120, 180};
    /**
     * Minute values behind the base spinner, rebuilt by updateTimeOptions whenever the rated state
     * changes.
     */
    public int timeOptions[];



    /**
     * Logs the clock choice only when the clock is enabled.
     */
    private void saveTimerClockIfSelected(){
        if(timerSelected)
        saveSetting("timerclock");
    }

    /**
     * Only players of user type 3 get a list that depends on the rated flag; everyone else always
     * gets the seven-entry list. With a stored index of 6 and the four-entry rated list,
     * populateBaseSpinner keeps the default selection and send clamps the index to 3, which gives
     * 60 minutes.
     */
    private void updateTimeOptions(boolean rated) {
        if (player != null && player.getUserType() == 3) {
            if(rated){
                timeOptions = new int[]{20, 30, 45, 60};
            }else{
                timeOptions = new int[]{10, 15, 20, 30, 45, 60};
            }
        } else {
            timeOptions = new int[]{5, 10, 15, 20, 30, 45, 60};
        }
    }

    /**
     * Each toggle persists "isRated" and rebuilds timeOptions, the label and both spinners, so the
     * base list always matches the current rated state.
     */
    private void setupRatedListener() {
        ratedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){ChessAppUtils.saveBooleanPreference("isRated",true,getContext()); }
                else{ChessAppUtils.saveBooleanPreference("isRated",false,getContext());
                }
                updateTimeOptions(isChecked);
                updateTimeLabel();
                populateBaseSpinner();
                populateIncrementSpinner();
            }
        });
    }

    /**
     * Keys read back in bindViews; called on each mode switch and just before sending, so the
     * stored indexes are the clamped ones.
     */
    private void savePreferences(){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("sqfselectedclock",selectedBaseIndex);
        editor.putInt("sqfbaseposition",basePosition);
        editor.putBoolean("sqfispermove",perMove);
        PrefsCompat.apply(editor);
    }

    /**
     * Besides persisting "istimerselected", this shows or hides the time controls and sets
     * timerSelected, which send passes to the listener.
     */
    private void setupTimerListener() {
        clockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               timerSelected = isChecked;
                if(isChecked){
                    ChessAppUtils.saveBooleanPreference("istimerselected",true,getContext());
                    timerView.setVisibility(View.VISIBLE);
                }else{
                    ChessAppUtils.saveBooleanPreference("istimerselected",false,getContext());
                    timerView.setVisibility(View.GONE);
                }


            }
        });
    }

    /**
     * The label comes from the perMove field, not from the parameter, so callers set perMove
     * first; the increment spinner is refilled because the two lists have different lengths.
     */
    private void updateModeView(boolean isChecked) {
        if (isChecked) {
            setTimeLayout.setVisibility(View.GONE);
            updateTimeLabel();
        } else {
            setTimeLayout.setVisibility(View.VISIBLE);
            updateTimeLabel();
        }
        populateIncrementSpinner();
    }

    private void updateTimeLabel() {
        if(perMove){
            incrementTextView.setText(R.string.set_time);
        }else{
            incrementTextView.setText(R.string.set_increment_time);
        }
    }

    /**
     * Besides binding views, this restores state, with defaults of clock on, per game and rated.
     * The checkbox and segmented group are set before their listeners are attached, so restoring
     * fires no save or rebuild.
     */
    private void bindViews(View v) {
        blackSideLayout = (LinearLayout) v.findViewById(R.id.select_black);
        whiteSideLayout = (LinearLayout) v.findViewById(R.id.select_white);
        randomSideLayout = (LinearLayout) v.findViewById(R.id.select_random);
        clockCheckBox = (CheckBox) v.findViewById(R.id.gameclock);
        timerView = (LinearLayout) v.findViewById(R.id.timerview);
        sendButton = (Button) v.findViewById(R.id.send_challenge);
        // White starts highlighted to match the initial sideSelection of 0.
        whiteSideLayout.setBackgroundResource(R.drawable.select_side_background);
        clockLayout = (RelativeLayout) v.findViewById(R.id.selectclock);
        setTimeLayout = (RelativeLayout) v.findViewById(R.id.settime);
        titleView = (TextView) v.findViewById(R.id.title);
        siteLayout = (RelativeLayout) v.findViewById(R.id.selectsite);
        incrementTextView = (TextView) v.findViewById(R.id.incrementimetext);
        ratedLayout = (RelativeLayout) v.findViewById(R.id.ratedgame);
        ratedCheckBox = (CheckBox) v.findViewById(R.id.israted);
        baseArrow = (RelativeLayout) v.findViewById(R.id.basearrow);
        incrementArrow = (RelativeLayout) v.findViewById(R.id.incrementarrow);
        segmentedGroup = (SegmentedGroup) v.findViewById(R.id.segmentedgroup);
        segmentedGroup.setTintColor(Color.BLACK);
        customMinutes = (EditText) v.findViewById(R.id.custommin);
        customSeconds = (EditText) v.findViewById(R.id.customsec);
        customView = (LinearLayout) v.findViewById(R.id.customview);
        customRow = (RelativeLayout) v.findViewById(R.id.customrow);
        customGoIcon = (ImageView) v.findViewById(R.id.customgoicon);
        customView.setVisibility(View.GONE);
        customRow.setOnClickListener(this);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        timerSelected = settings.getBoolean("istimerselected",true);
        perMove = settings.getBoolean("sqfispermove",false);
        soundEnabled = settings.getBoolean("issoundenable",true);
        int checkedId = perMove ? R.id.permove_button : R.id.pergame_button;
        isRated = settings.getBoolean("isRated",true);
        ratedCheckBox.setChecked(isRated);
        segmentedGroup.check(checkedId);
        updateTimeOptions(isRated);
        // User types 2 and 3 get no per-game/per-move toggle but do get the rated option, and are
        // forced to per game; this forced value is not saved here.
        if (player != null && (player.getUserType() == 3 || player.getUserType() == 2)) {
            segmentedGroup.setVisibility(View.GONE);
            ratedLayout.setVisibility(View.VISIBLE);
            perMove = false;
        } else {
            segmentedGroup.setVisibility(View.VISIBLE);
            ratedLayout.setVisibility(View.GONE);
        }

        updateModeView(perMove);

        // The timer listener is attached only later, so visibility has to be set by hand below.
        clockCheckBox.setChecked(timerSelected);
        if(timerSelected){
            timerView.setVisibility(View.VISIBLE);
        }
        else{
            timerView.setVisibility(View.GONE);
        }

        segmentedGroup.setOnCheckedChangeListener(this);
        setupTimerListener();
        setupRatedListener();
        // The indexes are loaded last, so the spinner filled by updateModeView above uses the
        // field's earlier value; onCreateDialog refills both spinners afterwards with these loaded
        // values.
        selectedBaseIndex = ChessAppUtils.getIntPreference("sqfselectedclock",getContext(),0);
        basePosition = ChessAppUtils.getIntPreference("sqfbaseposition",getContext(),0);
    }
    /**
     * A new adapter is built from timeOptions on each call, with each entry formatted through the
     * base_mins string, for example 30 for "30 minutes".
     */
    public void populateBaseSpinner() {
        String[] baseData = new String[timeOptions.length];

        for (int i = 0; i < timeOptions.length; i++) {
            baseData[i] = getString(R.string.base_mins, timeOptions[i]);
        }

        StringArrayAdapter baseAdapter = new StringArrayAdapter(getContext(), baseData);
        baseSpinner.setAdapter(baseAdapter);



        // Restore the stored selection when it is still in range
        if (selectedBaseIndex < timeOptions.length) {
            baseSpinner.setSelection(selectedBaseIndex);
        }

        // Listener to update selectedBaseIndex when user changes selection
        baseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedBaseIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // No-op
            }
        });
    }

    /**
     * Chooses the per-move or increment seconds list from perMove, then restores basePosition as
     * the selection.
     */
    public void populateIncrementSpinner(){
        String[] incrementData;
        if(perMove){
            incrementData = new String[PER_MOVE_SECONDS.length];
            for(int i=0;i<PER_MOVE_SECONDS.length;i++){
                incrementData[i] = getString(R.string.sec, PER_MOVE_SECONDS[i]);
            }
        }else{
            incrementData = new String[INCREMENT_SECONDS.length];
            for(int i=0;i<INCREMENT_SECONDS.length;i++){
                incrementData[i] = getString(R.string.sec, INCREMENT_SECONDS[i]);
            }
        }


        StringArrayAdapter incrementAdapter = new StringArrayAdapter(getContext(),incrementData);
        incrementSpinner.setAdapter(incrementAdapter);
        incrementSpinner.setSelection(basePosition);
        incrementSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                basePosition = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Each mode switch refreshes the view and saves at once, so the mode survives reopening
        // the dialog.
        switch (id){

            case R.id.pergame_button:
                perMove = false;
                updateModeView(false);
                savePreferences();
                break;

            case R.id.permove_button:
                // PER_MOVE_SECONDS has only indexes 0 to 3, so an index of 4 (the 0-second
                // increment) falls back to 0, which is 45 seconds per move.
                basePosition = basePosition<=3?basePosition:0;
                perMove = true;
                updateModeView(true);
                savePreferences();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Side choices move the highlight and set sideSelection; the arrow cases rotate their icon
        // according to whether it is shown.
        switch (v.getId()) {
            case R.id.select_black:
                whiteSideLayout.setBackgroundResource(0);
                randomSideLayout.setBackgroundResource(0);
                blackSideLayout.setBackgroundResource(R.drawable.select_side_background);
                sideSelection = 1;
                saveSetting("black");
                break;

            case R.id.select_white:
                blackSideLayout.setBackgroundResource(0);
                randomSideLayout.setBackgroundResource(0);
                whiteSideLayout.setBackgroundResource(R.drawable.select_side_background);
                sideSelection = 0;

                saveSetting("white");
                break;


            case R.id.select_random:
                whiteSideLayout.setBackgroundResource(0);
                blackSideLayout.setBackgroundResource(0);
                randomSideLayout.setBackgroundResource(R.drawable.select_side_background);
                sideSelection = 2;

                break;

            case R.id.basearrow:
                if(baseSpinner.isShown()){
                    baseArrow.setRotation(0);
                }else{
                    baseArrow.setRotation(180);
                }


                break;

            case R.id.incrementarrow:
                if(incrementArrow.isShown()){
                    incrementArrow.setRotation(0);
                }else{
                    incrementArrow.setRotation(180);
                }
                break;
            case R.id.customrow:
                toggleCustomView();
                break;

            // The log call after this branch runs whether or not the challenge was sent, but not
            // when the custom time can't be read.
            case R.id.send_challenge:
                if(ChallengeManager2.getInstance().hasActiveChallenge()){
                    ChessAppUtils.logDisappointment(getContext(),"already_have_challenge","");
                    Toast.makeText(getContext(),R.string.active_challenge_found,Toast.LENGTH_SHORT).show();
                }else{
                    // Clamps against the current list; for example, an index of 6 with the
                    // four-entry rated list becomes 3.
                    int correctedBasePosition = selectedBaseIndex;
                    if(timeOptions.length<=correctedBasePosition){
                        correctedBasePosition = timeOptions.length-1;
                    }
                    selectedBaseIndex = correctedBasePosition;
                    // Clamped against INCREMENT_SECONDS even in per-move mode; an index of 7
                    // becomes 4, which reads 0 seconds.
                    int incrementPosition = basePosition;
                    if(INCREMENT_SECONDS.length<=incrementPosition){
                        incrementPosition = INCREMENT_SECONDS.length-1;
                    }
                    basePosition = incrementPosition;
                    int base = timeOptions[selectedBaseIndex] ;
                    int increment = INCREMENT_SECONDS[basePosition];
                    // In per-move mode, base carries the seconds value from PER_MOVE_SECONDS, for
                    // example 120 at index 2, and the increment is 0.
                    if(perMove){
                        base = PER_MOVE_SECONDS[basePosition];
                        increment = 0;
                    }

                    boolean isRated = ratedCheckBox.isChecked();
                    boolean sendPerMove = perMove;
                    // Custom minutes override the spinner values, are sent per game and turn the
                    // clock on. Empty seconds mean no increment. Integer.parseInt throws
                    // NumberFormatException for text it can't read, such as a value beyond int
                    // range; then nothing is sent.
                    if(customMinutes.getText().length()>0){
                        try {
                            base = ChessAppUtils.clampToMinFive(Integer.parseInt(customMinutes.getText().toString()));
                            if(customSeconds.getText().length()>0){
                                increment = Integer.parseInt(customSeconds.getText().toString());

                            }else{
                                increment = 0;
                            }
                        } catch (NumberFormatException e) {
                            break;
                        }
                        sendPerMove = false;
                        timerSelected = true;
                    }
                    // Settings are saved before the listener runs, so the clamped indexes persist
                    // even if the listener throws.
                    savePreferences();
                    saveTimerClockIfSelected();
                    // The last three arguments are fixed at 0, null and null here.
                    listener.onCreateChallenge(player, sideSelection, base, increment, sendPerMove, timerSelected, isRated, 0,null, null);
                    // dismiss() runs only between onStart and onStop, while the dialog itself is
                    // dismissed whenever one exists.
                    if (isAttached) {
                        dismiss();
                    }
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                }

                saveSetting("challenge");

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            String e = getArguments().getString("f_r",null);

            ObjectMapper mapper = new ObjectMapper();
            if(e!=null){
                try {
                    player = mapper.readValue(e,Player.class);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            }
        }
        title =  getArguments().getString("title");
        buttonName =  getArguments().getString("btnname");


        listener = (ChallengeCreateListener) getParentFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View v = inflater.inflate(R.layout.layout_lichess_setting, null);
        baseSpinner = (Spinner) v.findViewById(R.id.basespinner);
        incrementSpinner = (Spinner) v.findViewById(R.id.incrementspinner);

        bindViews(v);
        titleView.setText(title);
        sendButton.setText(buttonName);
        sendButton.setOnClickListener(this);
        clockCheckBox.setOnClickListener(this);
        blackSideLayout.setOnClickListener(this);
        whiteSideLayout.setOnClickListener(this);
        randomSideLayout.setOnClickListener(this);
        populateBaseSpinner();
        populateIncrementSpinner();
        // Inflate and set the layout for the dialog
        builder.setView(v);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // isAttached is true only between onStart and onStop, and send uses it to decide whether
        // to call dismiss().
        isAttached = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isAttached = false;
    }

    /**
     * Bound in bindViews, where the custom panel starts hidden and its row is given this class as
     * click listener.
     */
    private LinearLayout customView;
    private RelativeLayout customRow;
    private ImageView customGoIcon;

    /**
     * Switches between VISIBLE and GONE and rotates the icon to 90 or 0 degrees; an INVISIBLE
     * panel is left as it is.
     */
    public void toggleCustomView() {
        if (customView.getVisibility() == View.VISIBLE) {
            customView.setVisibility(View.GONE);
            customGoIcon.setRotation(0);
        } else if (customView.getVisibility() == View.GONE) {
            customView.setVisibility(View.VISIBLE);
            customGoIcon.setRotation(90);
        }
    }
}
