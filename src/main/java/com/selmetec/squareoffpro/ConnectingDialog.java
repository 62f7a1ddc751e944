package com.selmetec.squareoffpro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.selmetec.chess.R;

/**
 * Shown by NetworkSetupFragment while the board joins a Wi-Fi network; the fragment dismisses it.
 */
public class ConnectingDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(R.string.connecting_board_wifi).create();
    }
}
