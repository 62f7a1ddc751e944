/*
 * Guides the user through locking a connected chess board, using a ViewPager of instruction pages
 * and a lock button that sends a lock system command over BLE. onCreateView picks the page set
 * from the manager's last scan result. Swap/neo boards get one page with only the lock button.
 * Other boards get three pages with dots, next and skip. After the lock command is sent, a
 * matching data broadcast opens a dialog whose positive button replaces the content with the home
 * screen. dataReceiver is registered in onStart and removed in onStop, so broadcasts reach it only
 * while the fragment is started.
 */
package com.dorvinex.chessapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.common.ui.DialogClickListener;
import com.selmetec.ble.commands.BoardCommands;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.chess.R;
import com.selmetec.home.HomeFragment;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class BoardLockFragment extends BaseBleFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private TextView[] dotViews;
    private Button skipButton, nextButton, lockButton;
    private int[] layoutIds;
    private InstructionPagerAdapter pagerAdapter;
    private ProgressBar progressBar;

    /**
     * Shows the lock button only on index 1, the lock page of the three-page set. There the button
     * reads "connect now" when there is no manager or GATT is not connected; otherwise it keeps
     * its current text. On the last page, next becomes done and skip hides. For example, with
     * three pages, position 2 gives done and position 1 gives next.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            updateDots(position);

            if (position == 1) {
                lockButton.setVisibility(View.VISIBLE);
                if(BleConnectionManager.getInstance() == null){
                    lockButton.setText(R.string.connect_now);
                }else if(!BleConnectionManager.getInstance().isGattConnected()){
                    lockButton.setText(R.string.connect_now);
                }
            }else{
                lockButton.setVisibility(View.GONE);
            }

            if (position == layoutIds.length - 1) {
                nextButton.setText(getString(R.string.capital_done));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports this screen by name and class through the shared launchActivity helper on every
        // creation.
        com.dorvinex.chessapp.util.ChessAppUtils.launchActivity(getActivity(),"BoardLockFragment",BoardLockFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_boardlock_viewpager, null);

        initView(v);

        // Requires a non-null BleConnectionManager instance at this point, because its
        // lastScanResult is read without the null check that lockBoard makes.
        if(BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult)){
            nextButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);

            // Single page: no dots are drawn and next/skip are hidden, so the lock button is the
            // only control and the only click listener set.
            layoutIds = new int[] {
                    R.layout.layout_lock_swapneo,
            };
            lockButton.setVisibility(View.VISIBLE);
            pagerAdapter = new InstructionPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(pageChangeListener);

            lockButton.setOnClickListener(this);
        }else {
            // Index 1 must stay the lock page, since pageChangeListener shows the lock button only
            // at that position.
            layoutIds = new int[]{
                    R.layout.layout_instruction_set_one,
                    R.layout.layout_lock_board,
                    R.layout.layout_insruction_set_two
            };

            // Page 0's dots are drawn here because the page listener is added only afterwards.
            // updateDots reads layoutIds, so this call must follow the assignment above.
            updateDots(0);

            makeStatusBarTransparent();
            pagerAdapter = new InstructionPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(pageChangeListener);

            lockButton.setOnClickListener(this);

            nextButton.setOnClickListener(this);
            skipButton.setOnClickListener(this);
        }
        return v;
    }

    private void initView(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        dotsLayout = (LinearLayout) v.findViewById(R.id.layoutDots);
        skipButton = (Button) v.findViewById(R.id.btn_skip);
        nextButton = (Button) v.findViewById(R.id.btn_next);
        lockButton = (Button)v.findViewById(R.id.lock_board);
        progressBar = (ProgressBar)v.findViewById(R.id.progress_bar);

    }
    /**
     * Rebuilds every dot on each call, one bullet per layout. All dots get the first inactive
     * color, then the current one gets the first active color. An empty layoutIds yields no dots,
     * and the length guard skips the highlight.
     */
    private void updateDots(int current) {
        dotViews = new TextView[layoutIds.length];

        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(getContext());
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotViews[i].setTextColor(inactiveColors[0]);
            dotsLayout.addView(dotViews[i]);

        }

        if (dotViews.length > 0)
            dotViews[current].setTextColor(activeColors[0]);
    }

    /**
     * Sets the status bar colour only on API 21 and above, where Window.setStatusBarColor exists.
     * Older devices keep their default bar.
     */
    private void makeStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
    /**
     * Offset from the current page, e.g. current 1 plus 1 gives 2.
     */
    private int getRelativeItem(int position) {
        return viewPager.getCurrentItem() + position;
    }

    private void openHomeScreen(boolean video){
        HomeFragment h = HomeFragment.newInstance(false,null);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.content_main, h,"HomeScreen").commit();
    }
    /**
     * popBackStack is asynchronous, so the entry count stays fixed during the loop and one pop is
     * queued per entry. The home replacement is committed after them.
     */
    private void clearBackStackAndGoHome() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++)
            fm.popBackStack();
        openHomeScreen(getMainActivity().hasPendingFlag);
    }

    /**
     * When connected, builds a command from currentDeepLink and sends the lock system command. It
     * then stores the lock flag and the last scanned device's MAC address in the default
     * preferences and advances. When not connected but a manager exists and the BLE support check
     * passes, it asks the manager to check the Bluetooth state. With no manager, nothing happens.
     */
    private void lockBoard(){
        if(BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected()){
            BoardCommands c = CommandBase.createCommand(MainActivity.currentDeepLink);
            c.sendCommand(CommandBase.SystemCommand.lock);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("boardlockflag", true);
            editor.putString("macid", BleConnectionManager.getInstance().lastScanResult.getDevice().getAddress());
            editor.apply();
            goToNextPage();
        }else if(BleConnectionManager.getInstance() != null && com.dorvinex.chessapp.util.ChessAppUtils.checkBleSupport(getContext(), (AppCompatActivity) getActivity())){
            BleConnectionManager.getInstance().checkBluetoothState(getActivity());
        }
    }
    /**
     * For boards other than swap/neo, moves one page forward, or goes home past the end. For
     * example, on page 2 of 3, next is 3, which is not less than 3, so skipToHome runs. Swap/neo
     * boards have no further page, so the button is disabled and shows please wait until the data
     * broadcast arrives.
     */
    private void goToNextPage(){
        if(!BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult)) {
            int next = getRelativeItem(1);
            if (next < layoutIds.length) {
                viewPager.setCurrentItem(next);
            } else {
                skipToHome();
            }
        }else{
            lockButton.setEnabled(false);
            lockButton.setText(R.string.please_wait);
        }
    }
    /**
     * Dialog with request code 11. Its positive click replaces the content with the home screen
     * without clearing the back stack, unlike skipToHome. Its negative click does nothing.
     */
    private void showShippingScrewDialog(){
        AppDialog.newInstance(new DialogClickListener() {
            @Override
            public void onPositiveClick(int requestCode) {
                BoardLockFragment.this.openHomeScreen(false);
            }
            @Override
            public void onNegativeClick(int requestCode) {

            }
        }, "Board Locked", "Insert the shipping screw",R.string.btn_okay,-1,11).show(getChildFragmentManager(), "dialog");
    }

    private void skipToHome(){
        clearBackStackAndGoHome();
    }
    @Override
    public void onDescriptorWritten(ScanResult scanResult) {

    }

    @Override
    public void handleConnectedDevice(ScanResult scanResult) {

    }

    @Override
    public void onReconnecting() {

    }

    /**
     * Run on the descriptor-written broadcast: hides the progress bar that handleReconnect showed
     * and restores the lock label.
     */
    public void showLockInstruction(){
        lockButton.setText(R.string.lock_the_board);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void handleReconnect() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * A descriptor write makes the board ready to lock. A data payload equal to the fixed reply
     * string opens the shipping screw dialog, and any other payload is ignored.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN":
                    showLockInstruction();
                    break;
                case "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE":
                    String txValue = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    if("5#OK*".equals(txValue)){
                        showShippingScrewDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN");
        filter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(dataReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dataReceiver);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_skip:
                skipToHome();
                break;

            case R.id.btn_next:
                goToNextPage();
                break;

            case R.id.lock_board:
                // The UI action is logged after every tap, whether or not lockBoard sent the
                // command.
                lockBoard();
                com.dorvinex.chessapp.util.ChessAppUtils.logUiAction(getContext(), "lockboard", "lock");
                break;
        }
    }

    /**
     * Inflates pages from layoutIds on demand, and destroyItem removes them from the container.
     * instantiateItem returns the view itself, so isViewFromObject is an identity check. getCount
     * reads layoutIds at call time, so layoutIds must be assigned before setAdapter.
     */
    public class InstructionPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(layoutIds[position], container, false);
            container.addView(v);
            return v;
        }

        @Override
        public int getCount() {
            return layoutIds.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            container.removeView(v);
        }
    }
}
