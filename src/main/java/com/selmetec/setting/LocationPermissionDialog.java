/*
 * Shows a dialog explaining the location permission, with a single allow button. newInstance keeps
 * the click listener in a field rather than in the arguments bundle. The allow handler falls back
 * to the host activity when that field is empty, reports a positive click and always dismisses the
 * dialog. The caller handles the click; the dialog requests no permission itself.
 */
package com.selmetec.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.dorvinex.common.ui.DialogClickListener;
import com.selmetec.chess.R;

public class LocationPermissionDialog extends DialogFragment {
    /**
     * Held only in memory, so it is null after the fragment is recreated.
     */
    private DialogClickListener listener;

    /**
     * The arguments bundle is empty; only the listener field carries state.
     */
    public static LocationPermissionDialog newInstance(DialogClickListener listener) {
        Bundle args = new Bundle();
        LocationPermissionDialog finallyFragment = new LocationPermissionDialog();
        finallyFragment.listener = listener;
        finallyFragment.setArguments(args);
        return finallyFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_location_permission_dialog, null);

        Button allowButton = (Button) view.findViewById(R.id.allow);
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After recreation the listener is taken from the activity that showed the dialog.
                if (listener == null && getActivity() instanceof DialogClickListener) {
                    listener = (DialogClickListener) getActivity();
                }
                if (listener != null) {
                    // The index passed is always 0, since the dialog has one button.
                    listener.onPositiveClick(0);
                }
                // Dismisses even when no listener is found, so the click is then dropped silently.
                dismiss();
            }
        });
        builder.setView(view);
        return builder.create();
    }
}
