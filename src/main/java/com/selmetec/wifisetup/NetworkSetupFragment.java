/*
 * Wifi setup screen for a connected board. It shows a scan button, then a scanning spinner, then
 * either a list of network names or a no-networks view. Taps go to NetworkSetupPresenter, which
 * answers through the NetworkSetupView methods. Picking a network or adding one manually opens
 * WifiCredentialsDialog as a child fragment. Its submit calls this fragment's onActivityResult
 * with request code 113, and the presenter then starts a connection test. Receivers live from
 * onStart to onStop, so board and scan events arrive only while the screen is started.
 */
package com.selmetec.wifisetup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.selmetec.chess.R;
import com.selmetec.squareoffpro.ConnectingDialog;
import com.selmetec.squareoffpro.ProUpdate;
import com.selmetec.squareoffpro.ProUpdateWifiFragment;
import com.selmetec.squareoffpro.ProUpdateWifiFragment2;
import com.selmetec.squareoffpro.WifiConfiguredDialog;

import java.util.List;

public class NetworkSetupFragment extends Fragment implements NetworkSetupView, NetworkClickListener, View.OnClickListener {

    LinearLayout noNetworkView;
    RelativeLayout wifiListLayout, scanForWifi;
    Button rescanText, rescanButton;
    RecyclerView recyclerView;
    RelativeLayout firstNotice, bleUpdate, addNetworkManually;
    private ProgressBar scanProgress;
    NetworkSetupActions presenter;
    private long timeoutMillis;
    private int maxAttempts;
    /**
     * Read from the "proupdate" argument in onCreate; while it is null, openProUpdate does
     * nothing.
     */
    ProUpdate proUpdate;
    /**
     * Created by showConnecting and dismissed by hideConnecting or showConfigured; null until the
     * first showConnecting.
     */
    private ConnectingDialog connectingDialog;

    /**
     * The way to create this screen: onCreate reads the ProUpdate back from these arguments and
     * fails on a fragment created without arguments.
     */
    public static NetworkSetupFragment newInstance(ProUpdate proUpdate) {
        Bundle args = new Bundle();
        args.putParcelable("proupdate",proUpdate);
        NetworkSetupFragment fragment = new NetworkSetupFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void showScanning() {
        wifiListLayout.setVisibility(View.VISIBLE);
        scanForWifi.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        scanProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideConnecting() {
        if(connectingDialog != null) {
            connectingDialog.dismiss();
        }
        bleUpdate.setVisibility(View.VISIBLE);
        addNetworkManually.setVisibility(View.VISIBLE);
        rescanText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNetworks(List<String> filtered) {
        scanForWifi.setVisibility(View.GONE);
        wifiListLayout.setVisibility(View.VISIBLE);
        scanProgress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        // Builds a new adapter for each result set, with this fragment receiving taps through
        // onNetworkClicked; the presenter calls this again for each batch of board names.
        WifiListAdapter adapter = new WifiListAdapter(filtered, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showConfigured() {
        if(connectingDialog != null) {
            connectingDialog.dismiss();
        }
        // Not cancelable, so back press and outside taps do not close it; the presenter follows it
        // with openProUpdate one second later.
        DialogFragment frag = new WifiConfiguredDialog();
        frag.setCancelable(false);
        frag.show(getChildFragmentManager(), "wificonfigured");
    }

    @Override
    public void openProUpdate(boolean isAddManually) {
        if(proUpdate != null) {
            // Pro boards without the setting enabled get ProUpdateWifiFragment, and all others get
            // ProUpdateWifiFragment2. The replace is added to the back stack, so back returns to
            // this screen.
            if (BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult) && !BoardUtils.isSettingEnabled()) {
                ProUpdateWifiFragment wifiFragment = ProUpdateWifiFragment.newInstance(proUpdate, isAddManually);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, wifiFragment, "squareoffpro").addToBackStack(null).commit();
            } else {
                ProUpdateWifiFragment2 wifiFragment2 = ProUpdateWifiFragment2.newInstance(proUpdate, isAddManually);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, wifiFragment2, "squareoffpro").addToBackStack(null).commit();
            }

        }

    }

    @Override
    public void showConnecting() {
        // Not cancelable, so it stays open until hideConnecting or showConfigured dismisses it.
        connectingDialog =new ConnectingDialog();
        connectingDialog.setCancelable(false);
        connectingDialog.show(getChildFragmentManager(),"connecting");
    }

    @Override
    public void hideAddButtons() {
        bleUpdate.setVisibility(View.GONE);
        addNetworkManually.setVisibility(View.GONE);
        rescanText.setVisibility(View.GONE);
    }

    @Override
    public void showWifiDialog(String trim) {
        // A null name opens the dialog for manual entry; a given name is fixed, leaving only the
        // password to type. Using the child fragment manager makes this fragment the dialog's
        // parent, which the dialog needs in order to report its submit.
        DialogFragment fragment = WifiCredentialsDialog.newInstance(trim);
        fragment.setCancelable(false);
        fragment.show(getChildFragmentManager(), "dialog");

    }

    @Override
    public void onNetworkClicked(String item) {
        showWifiDialog(item);
    }


    /**
     * Also called directly by WifiCredentialsDialog with code 113; only requestCode reaches the
     * presenter, and resultCode and data are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode);
    }

    @Override
    public void onClick(View v) {
        // Depends on the listeners set in onCreateView; all three rescan controls start a new scan
        // through the presenter.
        switch (v.getId()) {
            case R.id.addnetworkmanually:
                presenter.onAddManually();
                break;
            case R.id.bleupdate:
                presenter.onBleUpdate();
                break;
            case R.id.rescantextbtn:
            case R.id.rescanbutton:
            case R.id.scanforwifi:
                presenter.startScan(getContext());
                break;
            case R.id.backbtn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        proUpdate = getArguments().getParcelable("proupdate");
        presenter = new NetworkSetupPresenter(this);
        // Resets the configured flag, which the presenter's onWifiConfigured later sets to true;
        // skipped when there is no UART service.
        if (BleConnectionManager.getInstance().getUartService()!=null)
            BleConnectionManager.getInstance().getUartService().setWifiConfigured(false);
        maxAttempts = RemoteConfigHelper.getWifiTestRetryAttempts();
        // Converts seconds to milliseconds as a long: a board scan time of 30 gives 30000.
        timeoutMillis = RemoteConfigHelper.getBoardScanTime()*1000L;

        // Requires a last scan result, because its device address becomes the connection's device
        // id.
        BleConnectionManager.getInstance().setDeviceId(BleConnectionManager.getInstance().lastScanResult.getDevice().getAddress());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_network_setup, container, false);
        firstNotice=view.findViewById(R.id.firstnotice);
        scanForWifi=view.findViewById(R.id.scanforwifi);
        rescanText=view.findViewById(R.id.rescantextbtn);
        recyclerView=view.findViewById(R.id.recyclerview);
        addNetworkManually=view.findViewById(R.id.addnetworkmanually);
        bleUpdate=view.findViewById(R.id.bleupdate);
        wifiListLayout=view.findViewById(R.id.wifilistlayout);
        scanProgress=view.findViewById(R.id.scanprogressbar);
        rescanButton=view.findViewById(R.id.rescanbutton);
        noNetworkView=view.findViewById(R.id.nonetworkfoundview);
        ImageView backbtn = (ImageView) view.findViewById(R.id.backbtn);


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        bleUpdate.setOnClickListener(this);
        addNetworkManually.setOnClickListener(this);
        scanForWifi.setOnClickListener(this);
        rescanButton.setOnClickListener(this);
        rescanText.setOnClickListener(this);
        backbtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop so receivers are registered only while the screen is started; the
        // presenter forwards to WifiScanner.
        presenter.registerReceivers(getContext());

    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.unregisterReceivers(getContext());
    }


    @Override
    public void showNoNetworks() {
        // Leaves the list area as it was, so after showScanning it stays visible with the
        // no-networks view inside it.
        scanProgress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        scanForWifi.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showConfiguredNotice() {
        // Shown by the presenter's onWifiRemoved right after hideConnecting.
        new WifiConfiguredNoticeDialog().show(getChildFragmentManager(), "wificonfigured");
    }
}
