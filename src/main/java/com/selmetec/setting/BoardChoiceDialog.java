/*
 * Shows a two-option board picker whose options each tell the connected board which board type to
 * use. A click on either option shows a toast and sends the matching system command through
 * CommandBase for MainActivity.currentDeepLink. It then calls disconnectAndDismiss, which waits
 * 500 ms before closing the BLE connection, turning Bluetooth off, closing the dialog and
 * reporting back to the parent fragment. The dialog must be shown by a parent fragment, because
 * the delayed step calls getParentFragment().
 */
package com.selmetec.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ui.MainActivity;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.chess.R;

public class BoardChoiceDialog extends DialogFragment implements View.OnClickListener {
    private LinearLayout swapButton;
    private LinearLayout neoButton;

    @Override
    public void onClick(View view) {
        // Only the neo and swap views have this dialog as listener, so other ids fall through both
        // branches and do nothing.
        int id = view.getId();
        if (id != R.id.neo) {
            if (id == R.id.swap) {
                Toast.makeText(getContext(), R.string.swap_board_selected, Toast.LENGTH_SHORT).show();
                // The command is built for the current deep link at click time, so it goes to
                // whichever board MainActivity currently points at.
                CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.swap);
                disconnectAndDismiss();
            }
        } else {
            Toast.makeText(getContext(), R.string.neo_board_selected, Toast.LENGTH_SHORT).show();
            CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.neo);
            disconnectAndDismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated with no parent because AlertDialog attaches it through setView.
        View view = inflater.inflate(R.layout.layout_choose_your_board, null);
        swapButton = (LinearLayout) view.findViewById(R.id.swap);
        neoButton = (LinearLayout) view.findViewById(R.id.neo);
        swapButton.setOnClickListener(this);
        neoButton.setOnClickListener(this);
        builder.setView(view);
        return builder.create();
    }

    /**
     * Handler() binds to the calling thread's looper, so the runnable runs on the UI thread that
     * handled the click; the 500 ms delay leaves a gap between sending the board command and
     * disconnecting.
     */
    void disconnectAndDismiss() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleConnectionManager.getInstance().disconnect();
                BluetoothAdapter.getDefaultAdapter().disable();
                dismiss();
                // The parent fragment gets request code 1 with RESULT_OK and no data.
                getParentFragment().onActivityResult(1, Activity.RESULT_OK, null);
            }
        }, 500);
    }
}
