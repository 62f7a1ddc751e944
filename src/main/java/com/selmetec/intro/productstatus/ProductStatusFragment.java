/*
 * Shows one board's picture, its name and a list of status rows that move forward as Bluetooth
 * callbacks arrive. handleReconnect sets rows 0 and 1. updateBoardInfo, reached from
 * handleConnectedDevice or onBoardInfo, marks row 1 connected and row 2 ongoing.
 * onConnectionResult marks row 2 activated and row 3 ongoing, then asks the presenter to start the
 * update. setUpdateStatus then settles row 3 and enables the start button. The rows are built once
 * in onCreateView and shared by index across these callbacks, so the list must hold at least rows
 * 0 to 3. The start button replaces the main content with a screen chosen by boardType.
 */
package com.selmetec.intro.productstatus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.ui.BaseBleFragment;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;
import com.selmetec.dialogs.NoInternetDialog;
import com.selmetec.home.HomeFragment;
import com.selmetec.intro.SwapIntroFragment;
import com.selmetec.intro.SwapIntroPagerFragment;
import com.selmetec.intro.productintro.SelmetecProduct;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Shows the connection, activation and firmware status of a board.
 */
public class ProductStatusFragment extends BaseBleFragment implements ProductStatusView {

    /**
     * Board details handed to presenter.startUpdate. updateBoardInfo sets them; if they are still
     * null, onConnectionResult reads the cached board info instead.
     */
    private SelmetecProduct productInfo;
    /**
     * Read from the "boardname" argument and later replaced in showBoardInfo. The start button
     * opens an intro screen for 1 or 2 and the home screen for any other value.
     */
    private int boardType;

    /**
     * Takes this fragment as its view. It is created in onCreate, so it exists before onCreateView
     * calls loadProduct and buildStatusItems.
     */
    private ProductStatusViewModel presenter;
    /**
     * Changed in place by index from the callbacks. Each change is followed by
     * adapter.notifyDataSetChanged so the list redraws.
     */
    private List<ProcessStatusItem> statusItems;
    private ProcessStatusAdapter adapter;

    ImageView boardImage;
    TextView boardNameView;
    Button startButton;
    RecyclerView recyclerView;

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the Bluetooth support check and registerBleListener repeat each
        // time the fragment starts.
        checkBluetoothAndStart();
    }

    @Override
  public  void setUpdateStatus(UpdateStatus status) {

        // Callbacks can arrive after the fragment is detached, when getString would throw.
        if (getContext() == null) return;

        // Row 3 is the firmware row. Any status other than updateavailable is shown as up to date.
        ProcessStatusItem updateItem = statusItems.get(3);

        if (status == UpdateStatus.updateavailable) {
            updateItem.setState(ProcessStatusItem.ProcessState.alret);
            updateItem.setTitle(getString(R.string.new_firmware_update_available));
            updateItem.setSubtitle(getString(R.string.update_board_via_board_center));
        } else {
            updateItem.setState(ProcessStatusItem.ProcessState.success);
            updateItem.setTitle(getString(R.string.latest_firmware_available));
        }

        adapter.notifyDataSetChanged();
        // The button stays disabled from onCreateView until some update status arrives, whatever
        // its value.
        startButton.setEnabled(true);
    }

    private void checkBluetoothAndStart() {
        // When checkBleSupport reports false, the method returns before the flag is set or a
        // listener is registered.
        if (!ChessAppUtils.checkBleSupport(getContext(), (AppCompatActivity) getActivity())) return;
        getMainActivity().hasPendingFlag = true;
        registerBleListener();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Lifecycle
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is "boardname" but it holds the int index written by newInstance. getArguments()
        // is null for an instance not built through newInstance, and this line would then throw.
        boardType = getArguments().getInt("boardname");

        presenter = new ProductStatusViewModel(
                this,
                ChessAppUtils.loadPlayer(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_product_statusinfo, container, false);
        boardImage = view.findViewById(R.id.boardimg);
        boardNameView = view.findViewById(R.id.boardname);
        startButton = view.findViewById(R.id.startbtn);
        recyclerView = view.findViewById(R.id.recyclerview);
        ImageView backImg = view.findViewById(R.id.backbtn);

        // Enabled only by setUpdateStatus.
        startButton.setEnabled(false);
        // The header shows the product at index boardType until showBoardInfo replaces it with the
        // connected board.
        SelmetecProduct product = ProductStatusViewModel.getProductAt(boardType, getContext());
        boardNameView.setText(product.getName());
        boardImage.setImageResource(product.getImageRes());

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Clear the back stack before opening the next screen
                for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                    // popBackStack is asynchronous, so the count does not shrink inside the loop
                    // and one pop is queued per entry.
                    fm.popBackStack();
                }
                if (boardType == 1) {
                    SwapIntroFragment introFragment = new SwapIntroFragment();
                    fm.beginTransaction().replace(R.id.content_main, introFragment).commit();
                } else if (boardType == 2) {
                    // This is the only branch that puts the new screen on the back stack.
                    fm.beginTransaction().replace(R.id.content_main, SwapIntroPagerFragment.newInstance(false))
                            .addToBackStack(null).commit();
                } else {
                    HomeFragment homeFragment = HomeFragment.newInstance(false, null);
                    fm.beginTransaction().replace(R.id.content_main, homeFragment).commit();
                }
            }
        });

        // When a connection already exists, the cached board info is loaded at once rather than
        // waiting for a board-info callback.
        boolean isConnected = BleConnectionManager.getInstance().isGattConnected();

        if (isConnected) {
            SelmetecProduct info = new FirmwareUpdater().readCachedBoardInfo(getContext());
            presenter.loadProduct(getContext(), info);
        }

        // The rows depend on whether a connection already exists. Every callback below that
        // touches statusItems or adapter relies on this line having run.
        statusItems = presenter.buildStatusItems(isConnected);
        adapter = new ProcessStatusAdapter(statusItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleReconnect() {
        // Row 1 stays ongoing here; it turns to success later in updateBoardInfo.
        statusItems.get(0).setState(ProcessStatusItem.ProcessState.success);
        statusItems.get(1).setState(ProcessStatusItem.ProcessState.ongoing);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void handleConnectedDevice(ScanResult result) {
        if (getContext() != null) {
            // Stores the manager's scanResult, not the result parameter.
            BoardUtils.storeScanResult(BleConnectionManager.getInstance().scanResult);
            // Board details are read from the default preferences
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The address stays empty when the manager has no scan result or that result has no
            // device.
            String address = "";
            // Missing preference keys give empty strings, which are passed on unchanged.
            String version = preferences.getString("version", "");
            String hwVersion = preferences.getString("hwversion", "");
            String boardTypeName = preferences.getString("boardtype", "");
            if (BleConnectionManager.getInstance().scanResult != null
                    && BleConnectionManager.getInstance().scanResult.getDevice() != null) {
                address = BleConnectionManager.getInstance().scanResult.getDevice().getAddress();
            }
            if (getContext() != null) {
                updateBoardInfo(version, hwVersion, address, boardTypeName);
            }
        }
    }

    @Override
    public void onBoardInfo(String version, String hwversion, String boardcode, String boardname) {
        // boardcode becomes the product's MAC id in updateBoardInfo.
        if (getContext() == null) return;
        updateBoardInfo(version, hwversion, boardcode, boardname);
    }

    @Override
    public void onVersionReceived(String version) {
    }

    @Override
    public void showBoardInfo(SelmetecProduct product) {
        boardNameView.setText(product.getName());
        boardImage.setImageResource(product.getImageRes());
        // Keeps boardType in step with the connected board, so the start button opens the matching
        // screen.
        boardType = presenter.getProductIndex(product.getName());
    }

    @Override
    public void onConnectionResult(boolean result) {

        // A failed result leaves every row as it was.
        if (!result || getContext() == null)
            return;

        statusItems.get(2)
                .setState(ProcessStatusItem.ProcessState.success);

        statusItems.get(2)
                .setTitle(getString(R.string.board_activated));

        statusItems.get(3)
                .setState(ProcessStatusItem.ProcessState.ongoing);

        adapter.notifyDataSetChanged();

        // Falls back to the cached board info when neither onBoardInfo nor handleConnectedDevice
        // has filled productInfo yet.
        if (productInfo == null) {
            productInfo = new FirmwareUpdater().readCachedBoardInfo(getContext());
        }

        // Row 3 stays ongoing until setUpdateStatus reports the outcome.
        presenter.startUpdate(getContext(),
                requireActivity(),
                productInfo);
    }

    @Override
    public void onNoNetwork() {
        if (getContext() == null) return;
        NoInternetDialog dialog = NoInternetDialog.newInstance(
                getString(R.string.no_internet),
                getString(R.string.there_is_no_internet_available_please_check_the_internet_connection),
                getString(R.string.game_loss_expression));
        // Shown through the child fragment manager under the tag "nointernet".
        dialog.show(getChildFragmentManager(), "nointernet");
    }

    /**
     * Shared step for handleConnectedDevice and onBoardInfo. Both check getContext first because
     * getString needs an attached fragment. It marks row 1 connected and row 2 ongoing, then
     * builds productInfo from the four strings and hands it to the presenter.
     */
    void updateBoardInfo(String version, String hwversion, String boardcode, String boardname) {

        ProcessStatusItem firmwareItem = statusItems.get(1);

        firmwareItem.setState(ProcessStatusItem.ProcessState.success);
        firmwareItem.setTitle(getString(R.string.connected));

        statusItems.get(2).setState(ProcessStatusItem.ProcessState.ongoing);
        adapter.notifyDataSetChanged();

        // A new object on each call, so a later onConnectionResult uses the latest board details
        // rather than the cached ones.
        productInfo = new SelmetecProduct();

        productInfo.setSwVersion(version);
        productInfo.setHwVersion(hwversion);
        productInfo.setMacId(boardcode);
        productInfo.setName(boardname);

        presenter.loadProduct(getContext(), productInfo);
    }

    @Override
    public void onConnecting(ScanResult result) { }

    public void onDeviceScanned(ScanResult result) { }

    @Override
    public void onBoardRestart() { }

    // ─────────────────────────────────────────────────────────────────────────
    // Factory
    // ─────────────────────────────────────────────────────────────────────────

    public static ProductStatusFragment newInstance(int board) {
        // Writes the index under "boardname", the key onCreate reads back.
        Bundle args = new Bundle();
        args.putInt("boardname", board);
        ProductStatusFragment fragment = new ProductStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
