/*
 * Shows a dialog about either a lost board connection or a low battery, chosen by the dialog type
 * in its arguments. onCreate copies the argument values into fields, and onCreateDialog applies
 * them to the layout. For the disconnect type, the action button walks the user through Bluetooth
 * readiness. ensureBluetoothReady requests whichever of Bluetooth, location permission or location
 * services is missing. The results return through the overridden callbacks under request codes 99
 * and 101, which call it again or retry. The other type only dismisses.
 */
package com.dorvinex.chessapp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.selmetec.chess.R;

public class BleDisconnectDialog extends DialogFragment {

    private TextView titleView;
    private TextView subtitleView;
    private ImageView warningImage;
    int titleResId;
    String subtitle;
    int dialogType;
    Button actionButton;

    public static BleDisconnectDialog newInstance(int titleId, int dlgType, String message) {
        BleDisconnectDialog dialog = new BleDisconnectDialog();
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putInt("dlgtype", dlgType);
        args.putString("subtitle", message);
        dialog.setArguments(args);
        return dialog;
    }

    private void onRetry() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the Bluetooth enable request: accepting reruns the readiness check to reach the
        // next missing requirement, and refusing returns before the superclass sees the result. 99
        // covers the location settings screen.
        switch (requestCode) {
            case 99:
                onRetry();
                break;
            case 101:
                if (resultCode != Activity.RESULT_OK) {
                    // Bluetooth enablement refused by user
                    return;
                } else {
                    ensureBluetoothReady();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        this.subtitle = arguments.getString("subtitle");
        this.titleResId = arguments.getInt("title");
        this.dialogType = arguments.getInt("dlgtype");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_ble_disconnect, null);
        actionButton = view.findViewById(R.id.actionbutton);
        warningImage = view.findViewById(R.id.warning_img);
        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.subtitle);

        // Type 1 is the disconnect dialog, whose button runs the readiness check; any other value
        // gives the battery warning with an OK button that only dismisses.
        if (dialogType == 1) {
            actionButton.setText(R.string.game_loss_expression);
            warningImage.setBackgroundResource(R.drawable.img_ble_disconnect);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.btn_okay);
            warningImage.setBackgroundResource(R.drawable.img_battery_low);
        }


        titleView.setText(titleResId);
        subtitleView.setText(subtitle);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogType == 1) {
                    // A false result means a system request was launched, and its result callback
                    // continues the flow.
                    boolean result = ensureBluetoothReady();
                    if (result) {
                        onRetry();
                    }
                } else {
                    dismiss();
                }
            }
        });

        dialogBuilder.setView(view);

        return dialogBuilder.create();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 99:
                // Only the first grant result is checked because a single permission is requested;
                // if location services are still off, the check reruns so it can open the location
                // settings.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (BoardUtils.isLocationEnabled(getActivity())) {
                        onRetry();
                    } else {
                        ensureBluetoothReady();
                    }
                }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Checks, in order, that Bluetooth is on, that fine-location permission is granted and that
     * location services are on; the first missing one starts a system request and the method
     * returns false, so it returns true only when all three hold. For example, with Bluetooth on
     * and permission granted but location off, it opens the location settings under request code
     * 99. Assumes the device has a Bluetooth adapter and the host is an AppCompatActivity.
     */
    public boolean ensureBluetoothReady() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean permission = BoardUtils.hasFineLocationPermission((AppCompatActivity) getActivity());
        boolean isEnabled = BoardUtils.isLocationEnabled(getActivity());
        if (!adapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 101);
        } else {
            if (permission && isEnabled) {
                return true;
            } else {
                if (!permission) {
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            99);
                } else {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 99);
                }
            }
        }

        return false;
    }
}
