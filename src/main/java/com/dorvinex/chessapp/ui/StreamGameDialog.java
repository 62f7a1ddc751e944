/*
 * Bottom sheet that lets the player choose whether a streamed game is played on the physical board
 * or on the phone, then reports the choice to its parent fragment. onCreateView sets the starting
 * choice from board type, connection state and firmware version. When the board option cannot be
 * used, it is disabled and dimmed, with an explanation. Tapping either option switches the visible
 * tick. Play now saves isOnBoard as a preference and passes it back through the parent's
 * onActivityResult before dismissing.
 */
package com.dorvinex.chessapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class StreamGameDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private RadioButton boardRadio;
    private RadioButton mobileRadio;
    private TextView notSupportedText;
    private Button playNowButton;

    private RelativeLayout mobileLayout;
    private RelativeLayout boardLayout;
    private ImageView  boardImage;
    private TextView boardText;
    /**
     * The choice sent back on Play now; selectMobile clears it, while callers of selectBoard set
     * it themselves.
     */
    private boolean isOnBoard;

    /**
     * False for a Pro or Neo board in the last scan; unlike isBleConnected, this assumes the
     * manager instance exists.
     */
    private boolean isDeviceSupported() {
        ScanResult scanResult = BleConnectionManager.getInstance().lastScanResult;
        return !BoardUtils.isProBoard(scanResult) && !BoardUtils.isNeoBoard(scanResult);
    }

    /**
     * Only logs a UI action; the choice itself is persisted in the Play now branch.
     */
    private void saveStreamChoice(String option) {
        ChessAppUtils.logUiAction(getContext(), "streamdlg", option);
    }

    public static StreamGameDialog newInstance() {
        return new StreamGameDialog();
    }

    private void selectBoard() {
        boardRadio.setChecked(true);
        mobileRadio.setChecked(false);
        // Only the checked tick is visible, so the hidden radio never shows an unchecked state.
        boardRadio.setVisibility(View.VISIBLE);
        mobileRadio.setVisibility(View.GONE);
        saveStreamChoice("board");
    }

    private void selectMobile() {
        boardRadio.setChecked(false);
        mobileRadio.setChecked(true);
        boardRadio.setVisibility(View.GONE);
        mobileRadio.setVisibility(View.VISIBLE);
        saveStreamChoice("mobile");
        isOnBoard = false;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.board:
                selectBoard();
                isOnBoard = true;
                break;
            case R.id.cancelicon:
                dismiss();
                break;
            case R.id.mobile:
                selectMobile();
                break;
            case R.id.play_now:
                saveStreamChoice("stream");
                // Requires a parent fragment, since the result goes to its onActivityResult with
                // request code 1, RESULT_OK and the is_onboard extra.
                ChessAppUtils.saveBooleanPreference("isboardselected", isOnBoard, getContext());
                Intent intent = new Intent();
                intent.putExtra("is_onboard", isOnBoard);
                getParentFragment().onActivityResult(1, Activity.RESULT_OK, intent);
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_stream_game_dialog, container, false);
        boardRadio = view.findViewById(R.id.boardtick);
        mobileRadio = view.findViewById(R.id.mobiletick);
        boardLayout = view.findViewById(R.id.board);
        mobileLayout = view.findViewById(R.id.mobile);
        playNowButton = view.findViewById(R.id.play_now);
        boardImage = view.findViewById(R.id.brd_img);
        boardText = view.findViewById(R.id.board_text);
        notSupportedText = view.findViewById(R.id.not_supported);

        ImageView cancelIcon = view.findViewById(R.id.cancelicon);
        cancelIcon.setOnClickListener(this);

        notSupportedText.setVisibility(View.GONE);
        boardLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        playNowButton.setOnClickListener(this);


        ChessAppUtils.loadPlayer(getContext());

        // Checks run in order: an unsupported board (KDS type, Pro or Neo) forces mobile with the
        // default not-supported text, a missing connection forces mobile with the not-connected
        // text, and a live connection selects the board.
        if (isKdsBoard() || !isDeviceSupported()) {
            selectMobile();
            boardLayout.setEnabled(false);
            boardImage.setAlpha(0.4f);
            boardText.setAlpha(0.4f);
            notSupportedText.setVisibility(View.VISIBLE);
            isOnBoard = false;
        } else if (!isBleConnected() ) {
            selectMobile();
            boardLayout.setEnabled(false);
            boardImage.setAlpha(0.4f);
            boardText.setAlpha(0.4f);
            notSupportedText.setVisibility(View.VISIBLE);
            notSupportedText.setText(R.string.not_connected);
            isOnBoard = false;
        } else if (isBleConnected()) {
            selectBoard();
            isOnBoard = true;
        } else {
            selectMobile();
            isOnBoard = false;
        }


        // Runs after the choice above, so old firmware overrides even a connected board and shows
        // the coming-soon text.
        if (isFirmwareTooOld()) {
            selectMobile();
            boardLayout.setEnabled(false);
            boardImage.setAlpha(0.4f);
            boardText.setAlpha(0.4f);
            notSupportedText.setVisibility(View.VISIBLE);
            isOnBoard = false;
            notSupportedText.setText(R.string.coming_soon);
        }

        return view;
    }

    public boolean isKdsBoard() {
        // Comparing from the constant's side makes a missing board type simply false.
        return "KDS".equals(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("boardtype", null));
    }

    boolean isBleConnected() {
        return BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected();
    }

    public boolean isFirmwareTooOld() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String ver = prefs.getString("version", null);
        String type = prefs.getString("boardtype", null);
        // All non-digits are stripped before parsing: "3.2.0" becomes 320, which is below 321, so
        // a GKS board counts as too old, while "3.2.1" gives 321 and does not. A stored version
        // needs at least one digit and a board type saved alongside it.
        return ver != null && Integer.parseInt(ver.replaceAll("[^0-9]","")) < 321 && type.equals("GKS");
    }
}
