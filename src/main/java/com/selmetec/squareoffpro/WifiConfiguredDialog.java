package com.selmetec.squareoffpro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.selmetec.chess.R;

/**
 * Tells that the board is now on Wi-Fi; closed by its OK button.
 */
public class WifiConfiguredDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(R.string.board_wifi_configured)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
