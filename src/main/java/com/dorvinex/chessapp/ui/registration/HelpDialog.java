/*
 * Builds an alert dialog showing the registration help text. The positive button calls
 * AppHelpers.sendErrorReport with the label "Board registration" and an empty string. The negative
 * button has a null listener, so it only closes the dialog.
 */
package com.dorvinex.chessapp.ui.registration;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorvinex.common.AppHelpers;
import com.selmetec.chess.R;

/**
 * Help for the board registration form: contact opens a mail app with the report, cancel closes.
 */
public class HelpDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.registration_help_message)
                .setPositiveButton(R.string.contact_us, (dialog, which) ->
                        AppHelpers.sendErrorReport(requireContext(), "Board registration", ""))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
