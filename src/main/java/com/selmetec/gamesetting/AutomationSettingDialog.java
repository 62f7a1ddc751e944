/*
 * Shows a dialog for picking one of three automation modes, restores the last choice from the
 * default shared preferences and saves it back when the player taps play. Each radio button and
 * the box around it send clicks to onClick, which stores the chosen mode in automationSetting and
 * redraws the choice through selectAutomation. On a board that BoardUtils.isNeoBoard reports, full
 * automation is forced and the semi automation row is hidden. Play writes the value and calls the
 * parent fragment's onActivityResult with request code 1 and RESULT_OK, so the dialog has to be
 * shown as a child of a fragment.
 */
package com.selmetec.gamesetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.selmetec.chess.R;

public class AutomationSettingDialog extends DialogFragment implements View.OnClickListener {

    //component
    RadioButton fullAutoRadio, semiAutoRadio, noAutoRadio;
    Button playButton;
    // 0 = full automation, 1 = semi automation, 2 = no automation
    private int automationSetting=0;
    /**
     * Tappable boxes around the three radio buttons; the box of the current mode gets the dotted
     * red background and the other two the plain box.
     */
    private RelativeLayout fullAutoLayout, semiAutoLayout, noAutoLayout;

    @Override
    public void onClick(View v) {
        // A radio button and its surrounding box map to the same mode, so tapping either gives the
        // same result; semiautomation, semiautobox and semiautomationbtn all select mode 1.
        switch (v.getId()){
            case R.id.fullautomation:
            case R.id.fullautomationbtn:
                automationSetting = 0;
                selectAutomation(0);
                 break;
            case R.id.semiautomation:
            case R.id.semiautobox:
            case R.id.semiautomationbtn:
                automationSetting = 1;
                selectAutomation(1);
                break;
            case R.id.noautomation:
            case R.id.noautomationbtn:
                automationSetting = 2;
                selectAutomation(2);
                break;
            case R.id.playgame:
                // Saved under the key "automationsetting" with apply, which writes asynchronously;
                // the same key is read back in onCreateDialog.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                editor.putInt("automationsetting", automationSetting);
                editor.apply();
                // The dialog is not dismissed here, so closing it after a result is left to the
                // parent that receives request code 1.
                getParentFragment().onActivityResult(1, Activity.RESULT_OK, null);
                break;
            case R.id.backbtn:
                dismiss();
                break;

        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        // The view is inflated without a parent because AlertDialog.Builder attaches it through
        // setView.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_automation_setting, null);
        fullAutoLayout = dialogView.findViewById(R.id.fullautomation);
        semiAutoLayout = dialogView.findViewById(R.id.semiautobox);
        noAutoLayout = dialogView.findViewById(R.id.noautomation);
        fullAutoRadio = dialogView.findViewById(R.id.fullautomationbtn);
        semiAutoRadio = dialogView.findViewById(R.id.semiautomationbtn);
        noAutoRadio = dialogView.findViewById(R.id.noautomationbtn);
        RelativeLayout detectPieceLay = dialogView.findViewById(R.id.semiautomation);
        playButton = dialogView.findViewById(R.id.playgame);
        ImageView backArrow = dialogView.findViewById(R.id.backbtn);
        fullAutoRadio.setOnClickListener(this);
        semiAutoRadio.setOnClickListener(this);
        noAutoRadio.setOnClickListener(this);
        fullAutoLayout.setOnClickListener(this);
        semiAutoLayout.setOnClickListener(this);
        noAutoLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        detectPieceLay.setOnClickListener(this);
        backArrow.setOnClickListener(this);

        // Falls back to 0, full automation, when no choice has been saved yet.
        automationSetting = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("automationsetting", 0);
        // the semi automation option is hidden and full automation forced on this board type
        if(BoardUtils.isNeoBoard(BleConnectionManager.getInstance().lastScanResult)){
            automationSetting = 0;
            detectPieceLay.setVisibility(View.GONE);
        }
        // Has to run after all the views above are found, since selectAutomation writes to every
        // radio and box field.
        selectAutomation(automationSetting);
        dialog.setView(dialogView);
        return dialog.create();
    }

    /**
     * Keeps the three radio buttons mutually exclusive by hand: it checks one and unchecks the
     * other two. Any value other than 0 or 1 falls into the last branch, so 2, or an unexpected 5,
     * shows no automation.
     */
    void selectAutomation(int automationSetting){
        if(automationSetting==0){
            fullAutoRadio.setChecked(true);
            semiAutoRadio.setChecked(false);
            noAutoRadio.setChecked(false);
            fullAutoLayout.setBackground(getResources().getDrawable(R.drawable.dotted_red_rect));
            semiAutoLayout.setBackground(getResources().getDrawable(R.drawable.challenge_time_box));
            noAutoLayout.setBackground(getResources().getDrawable(R.drawable.challenge_time_box));
        }else if(automationSetting==1){
            semiAutoRadio.setChecked(true);
            fullAutoRadio.setChecked(false);
            noAutoRadio.setChecked(false);
            semiAutoLayout.setBackground(getResources().getDrawable(R.drawable.dotted_red_rect));
            fullAutoLayout.setBackground(getResources().getDrawable(R.drawable.challenge_time_box));
            noAutoLayout.setBackground(getResources().getDrawable(R.drawable.challenge_time_box));
        }else{
            noAutoRadio.setChecked(true);
            semiAutoRadio.setChecked(false);
            fullAutoRadio.setChecked(false);
            noAutoLayout.setBackground(getResources().getDrawable(R.drawable.dotted_red_rect));
            fullAutoLayout.setBackground(getResources().getDrawable(R.drawable.challenge_time_box));
            semiAutoLayout.setBackground(getResources().getDrawable(R.drawable.challenge_time_box));
        }
    }
}
