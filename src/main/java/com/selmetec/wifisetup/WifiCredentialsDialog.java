/*
 * Asks for wifi credentials and sends them to the board. A name passed to newInstance fixes the
 * network and hides the name field, while a null name shows the manual-entry fields. Submit needs
 * both a name and a non-empty password. It then sends them with a BLE command, reports request
 * code 113 to the parent fragment's onActivityResult, and closes. Cancel only closes.
 */
package com.selmetec.wifisetup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.ui.MainActivity;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.chess.R;

public class WifiCredentialsDialog extends DialogFragment {

    private EditText nameInput;
    private EditText passwordInput;
    TextView  wifiNameView;
    String password = null;
    LinearLayout  wifiNameLayout;
    /**
     * Filled from the arguments for a preset network, or from the name field on submit.
     */
    String wifiName = null;

    /**
     * Pass null for manual entry; onCreateDialog reads the name back from these arguments.
     */
    public static WifiCredentialsDialog newInstance(String name) {
        Bundle args = new Bundle();
        args.putString("name", name);
        WifiCredentialsDialog fragment = new WifiCredentialsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private void submitCredentials(String ssid, String configure) {
        if (BleConnectionManager.getInstance() != null)

            if (BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult) && !BoardUtils.isSettingEnabled()) {
                CommandBase.createCommand(MainActivity.currentDeepLink).sendWifiCredentials(ssid, configure);
            } else {
                CommandBase.createCommand(MainActivity.currentDeepLink).sendWifiCredentials(ssid, configure);
            }
            // Runs even when the singleton check above fails, since that unbraced if covers only
            // the if-else. A parent exists only when the dialog was shown through a child fragment
            // manager, as NetworkSetupFragment does.
            getParentFragment().onActivityResult(113, Activity.RESULT_OK, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with a custom layout, so every view is looked up on the dialog rather
        // than on a fragment view.
        Dialog dialog = new Dialog(getActivity());
        //setting custom layout to dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.enter_wifiidpass);
        nameInput = (EditText) dialog.findViewById(R.id.uuid);
        passwordInput = (EditText) dialog.findViewById(R.id.wifipass);
        LinearLayout addmanuallayout = (LinearLayout) dialog.findViewById(R.id.addmanuallayout);
        wifiNameView = (TextView) dialog.findViewById(R.id.wifiname);
        wifiNameLayout = (LinearLayout) dialog.findViewById(R.id.wifinamelayout);
        TextView passwordtext = (TextView) dialog.findViewById(R.id.passwordtext);
        TextView wifinametext = dialog.findViewById(R.id.wifinametext);
        Button submit = (Button) dialog.findViewById(R.id.submit);

        Bundle bundle = getArguments();
        String name = bundle.getString("name");
        // Preset network: the name is shown as text and stored trimmed, and only the password
        // field is left to fill.
        if (name != null) {
            wifinametext.setVisibility(View.GONE);
            passwordtext.setVisibility(View.GONE);
            addmanuallayout.setVisibility(View.GONE);
            nameInput.setVisibility(View.GONE);
            wifiNameLayout.setVisibility(View.VISIBLE);
            wifiNameView.setText(name);
            wifiName = name.trim();
        } else {
            // Manual entry: the name field is shown and the fixed-name row is hidden.
            wifiNameLayout.setVisibility(View.VISIBLE);
            addmanuallayout.setVisibility(View.VISIBLE);
            wifiNameLayout.setVisibility(View.GONE);
            nameInput.setVisibility(View.VISIBLE);
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a preset network nameInput is hidden and empty, so wifiName keeps the
                // preset value.
                if (nameInput != null && nameInput.getText().length() > 0) {
                    wifiName = nameInput.getText().toString();
                } else {
                    nameInput.setError("Please enter a wifi name");
                }
                if (passwordInput != null && passwordInput.getText().length() > 0) {
                    password = passwordInput.getText().toString();
                } else {
                    passwordInput.setError("Please enter a password");
                    // Reset so that an emptied password blocks submit even after an earlier click
                    // had filled it.
                    password = null;
                }
                // wifiName is a field that persists across clicks, so a value set on an earlier
                // click also passes this check. The name is trimmed before sending; the password
                // is sent as entered.
                if (wifiName != null && password != null) {
                    submitCredentials(wifiName.trim(), password);
                    dismiss();
                }
            }
        });

        LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.cancelbtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Makes the window full width and as tall as its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
