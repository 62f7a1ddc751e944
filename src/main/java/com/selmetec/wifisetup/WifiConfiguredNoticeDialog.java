package com.selmetec.wifisetup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.selmetec.chess.R;

/**
 * Tells that the board's Wi-Fi network was removed; closed by its OK button.
 */
public class WifiConfiguredNoticeDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(R.string.board_wifi_removed)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
