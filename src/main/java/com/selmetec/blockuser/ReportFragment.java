/*
 * Shows a form for reporting another player. The user ticks one of five reason checkboxes, with a
 * free-text field only for the last one, then confirms or cancels. Reason taps keep the boxes
 * mutually exclusive and record the chosen index. Confirming sends that index through
 * BlockApi.reportUser, and the response closes the screen via onReported. The button choice is
 * stored in reportData and logged as an analytics event whenever the fragment stops.
 */
package com.selmetec.blockuser;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;

import java.util.HashMap;

public class ReportFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,ReportCallback {

    /**
     * Index into reasonBoxes of the ticked reason, or -1 for none. It is sent as the report id
     * string, so cheating (2) is sent as "2".
     */
    private int selectedReason = -1;
    CheckBox verbalAbuseBox;
    CheckBox spamBox;
    CheckBox cheatingBox;
    CheckBox otherBox;
    CheckBox quittingGameBox;
    private ProgressBar progressBar;
    /**
     * The array order fixes the indices used by onClick and selectReason: verbal abuse 0, quitting
     * 1, cheating 2, spam 3, other 4.
     */
    CheckBox[] reasonBoxes;
    EditText messageInput;
    private LocalPlayer localPlayer; //player to be reported
    private String currentPlayerName; //the player who is doing the report
    /**
     * Filled only by the confirm and cancel buttons. It stays empty in the onStop event if neither
     * was pressed.
     */
    private HashMap reportData = new HashMap();

    /**
     * Unticks and greys every box except the one at index and colours that one red. It does not
     * tick that box, relying on the user's click having done so. With index -1 every box is
     * cleared.
     */
    private void selectReason(int index) {
        selectedReason = index;
        int i = 0;
        for (CheckBox cb : reasonBoxes) {
            if (index != i) {
                cb.setTextColor(Color.parseColor("#414141"));
                cb.setChecked(false);
            } else {
                cb.setTextColor(Color.parseColor("#FF0000"));
            }
            i++;
        }
    }

    private void hideMessageInput() {
        messageInput.setVisibility(View.GONE);
    }

    /**
     * The fragment must be created this way, because onCreate reads both values back under these
     * keys.
     */
    public static ReportFragment newInstance(LocalPlayer localPlayer,String thisPlayerName) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("localplayer", localPlayer);
        arguments.putString("currentplayer", thisPlayerName);
        ReportFragment fragment = new ReportFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The other box takes precedence and needs a non-empty message, which is then sent with reason
     * 4. Any other reason is sent with a null message. With nothing ticked, a toast is shown and
     * nothing is sent. The progress bar stays visible until onReported.
     */
    private void submitReport() {
        if (otherBox.isChecked()) {
            if(!TextUtils.isEmpty(messageInput.getText().toString())) {
                String reportMsg = messageInput.getText().toString();
                progressBar.setVisibility(View.VISIBLE);
                BlockApi.getInstance().reportUser(reportMsg,String.valueOf(selectedReason),
                        currentPlayerName,localPlayer.playerId,  this);
            } else {
                Toast.makeText(getContext(),R.string.report_empty_other_msg,Toast.LENGTH_SHORT).show();
            }

        } else if (selectedReason != -1) {
            progressBar.setVisibility(View.VISIBLE);
            BlockApi.getInstance().reportUser(null,String.valueOf(selectedReason),
                    currentPlayerName,localPlayer.playerId,  this);

        } else {
            //fail reason not taken
            Toast.makeText(getContext(),R.string.report_invalid_selection,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Called with the response or with null. Either way the progress bar is hidden, and if the
     * fragment is still attached the screen is closed by a back press, so a failed report closes
     * the form just as a successful one does.
     */
    @Override
    public void onReported(String result) {
        progressBar.setVisibility(View.GONE);
        if (getActivity() == null) {
            return;
        }
        getActivity().onBackPressed();


    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }

    /**
     * Each reason box follows the same rule: ticking it selects its index and, except for other,
     * hides the message field, while unticking it clears every selection. Confirm records positive
     * before submitting; cancel records negative and closes the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yesplease:
                reportData.put("report","positive");
                submitReport();
                break;
            case R.id.notnow:
                reportData.put("report","negative");
                getActivity().onBackPressed();
                break;
            case R.id.verbelabuse:
                if (verbalAbuseBox.isChecked()) {
                    selectReason(0);
                    hideMessageInput();
                } else selectReason(-1);
                break;
            case R.id.quittinggame:
                if (quittingGameBox.isChecked()) {
                    selectReason(1);
                    hideMessageInput();
                } else selectReason(-1);
                break;
            case R.id.cheating:
                if (cheatingBox.isChecked()) {
                    selectReason(2);
                    hideMessageInput();
                } else selectReason(-1);
                break;
            case R.id.spamming:
                if (spamBox.isChecked()) {
                    selectReason(3);
                    hideMessageInput();
                } else selectReason(-1);
                break;

            case R.id.other:
                if (otherBox.isChecked()) {
                    selectReason(4);
                    // Only the other reason reveals the free-text field, which submitReport then
                    // requires to be filled.
                    messageInput.setVisibility(View.VISIBLE);
                    messageInput.setHint(R.string.type_here);

                } else {
                    selectReason(-1);
                    hideMessageInput();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // localPlayer is the player being reported, and currentPlayerName is sent as the reporter
        // id.
        localPlayer = getArguments().getParcelable("localplayer");
        currentPlayerName = getArguments().getString("currentplayer");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.layout_reportuser, viewGroup, false);

        TextView title = rootView.findViewById(R.id.blocktitle);
        Button notnow = rootView.findViewById(R.id.notnow);
        Button yesplease = rootView.findViewById(R.id.yesplease);
        verbalAbuseBox = rootView.findViewById(R.id.verbelabuse);
        spamBox = rootView.findViewById(R.id.spamming);
        cheatingBox = rootView.findViewById(R.id.cheating);
        otherBox = rootView.findViewById(R.id.other);
        quittingGameBox = rootView.findViewById(R.id.quittinggame);
        messageInput = rootView.findViewById(R.id.reportmessage);
        // The message field and the progress bar start hidden until other is ticked or a report is
        // sent.
        messageInput.setVisibility(View.GONE);
        TextView subtitle = rootView.findViewById(R.id.subtitle);
        progressBar = rootView.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        //save checkbox references
        reasonBoxes = new CheckBox[]{verbalAbuseBox, quittingGameBox, cheatingBox, spamBox, otherBox};

        verbalAbuseBox.setOnClickListener(this);
        spamBox.setOnClickListener(this);
        cheatingBox.setOnClickListener(this);
        quittingGameBox.setOnClickListener(this);
        otherBox.setOnClickListener(this);
        // onCheckedChanged is empty, so all reason handling happens in onClick.
        verbalAbuseBox.setOnCheckedChangeListener(this);
        spamBox.setOnCheckedChangeListener(this);
        cheatingBox.setOnCheckedChangeListener(this);
        quittingGameBox.setOnCheckedChangeListener(this);
        otherBox.setOnCheckedChangeListener(this);

        // The title and subtitle both show the reported player's display name as formatted by
        // ChessAppUtils.formatName.
        String titleMessage = getString(R.string.report_s,
                ChessAppUtils.formatName(localPlayer.displayName, false));

        subtitle.setText(getString(R.string.report_desc,ChessAppUtils.formatName(localPlayer.displayName, false)));
        title.setText(titleMessage);
        notnow.setOnClickListener(this);
        yesplease.setOnClickListener(this);
        return rootView;

    }


    @Override
    public void onStop() {
        super.onStop();
        // Logs the event every time the fragment stops, including after a back press closes it.
        saveReportState();
    }

    void saveReportState() {
        ChessAppUtils.logEventWithParams(getContext(),"report",reportData);
    }
}
