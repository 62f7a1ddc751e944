/*
 * Lists scanned BLE boards in a dialog and acts as the adapter's click listener. A tap connects
 * through the BleConnectionManager singleton when one exists. If this is the first connection to
 * that address, the main content area is replaced by the board setup screen. The dialog then
 * closes. Cancel clears the back stack and shows the home screen instead. onCreateDialog must
 * assign recyclerView before onActivityCreated attaches the layout manager and adapter.
 */
package com.selmetec.devices;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.selmetec.chess.R;
import com.selmetec.home.HomeFragment;
import com.selmetec.intro.productintro.BoardSetupFragment;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class BleDeviceDialog extends DialogFragment implements DeviceListAdapter.OnDeviceClickListener {

    /**
     * Handed to the adapter by reference in setupRecyclerView; the no-argument constructor starts
     * it empty.
     */
    private final List<ScanResult> scanResults;
    private RecyclerView recyclerView;

    public BleDeviceDialog() {
        this(new ArrayList<ScanResult>());
    }

    public BleDeviceDialog(List<ScanResult> scanResults) {
        this.scanResults = scanResults;
    }


    @Override
    public void onDeviceSelected(ScanResult device) {
        // The board type is read before connecting so it can be passed to the setup screen.
        int boardType = BoardUtils.getBoardType(device);
        PreferenceManager.getDefaultSharedPreferences(getContext());
        // When no manager instance exists, the connection is skipped, but the first-connection
        // check and the dismissal still run.
        if(BleConnectionManager.getInstance()!=null){
            BleConnectionManager.getInstance().connect(device);
        }
        // Checked with the device's address; only a first connection opens board setup, otherwise
        // the dialog just closes.
        boolean firstConnection = BoardUtils.isFirstConnection(getContext(),device.getDevice().getAddress());
        if(firstConnection){
            BoardSetupFragment fragment = BoardSetupFragment.newInstance(device.getScanRecord().getDeviceName(),boardType,device.getDevice().getAddress());
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_main, fragment)
                    .commit();
        }
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateDialog runs earlier in the fragment lifecycle and assigns recyclerView, so it is
        // non-null here; the layout manager is set before the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        setupRecyclerView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.layout_ble_devices);
        // Kept for onActivityCreated, which attaches the layout manager and adapter.
        recyclerView= dialog.findViewById(R.id.recyclerview);
        LinearLayout canceltext = dialog.findViewById(R.id.cancelbtn);
        canceltext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fm = getActivity().getSupportFragmentManager();
                // popBackStack is queued rather than run at once, so the count does not shrink
                // inside the loop and one pop is queued per entry.
                for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                    fm.popBackStack();
                }
                HomeFragment homeFragment = HomeFragment.newInstance(false, null);
                fm
                        .beginTransaction()
                        .replace(R.id.content_main, homeFragment)
                        .commit();

                dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // The width fills the screen and the height wraps the list; no-title and transparent
        // background repeat what onCreateDialog set.
        getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    void setupRecyclerView() {
        // Builds a new adapter on each call over the same scanResults list, with this dialog
        // receiving row taps.
        DeviceListAdapter adapter = new DeviceListAdapter(scanResults, this);
        recyclerView.setAdapter(adapter);
    }
}
