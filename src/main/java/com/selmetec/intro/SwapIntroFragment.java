/*
 * Shows the landing screen for a connected board, choosing its picture from the last BLE scan
 * result, and routes each button into the main content container. Take tour opens the how-to
 * pager, Skip and Close both open the home screen, and How to play opens the store only when a
 * network connection is reported.
 */
package com.selmetec.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;
import com.selmetec.dialogs.NoInternetDialog;
import com.selmetec.home.HomeFragment;
import com.selmetec.setting.StoreFragment;

public class SwapIntroFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_swap_intro,null);
        ImageView closeBtn = (ImageView) view.findViewById(R.id.close);
        Button skipbtn = (Button) view.findViewById(R.id.skipbtn);
        Button touArBtn = (Button) view.findViewById(R.id.taketour);
        LinearLayout howToPlay = (LinearLayout) view.findViewById(R.id.howtoplay);
        ImageView introImage = (ImageView) view.findViewById(R.id.introimg);
        // A scan result matching neither board check leaves the image that the layout itself
        // declares.
        if(BoardUtils.isSwapBoard(BleConnectionManager.getInstance().lastScanResult)) {
            introImage.setImageResource(R.drawable.swap_intro_img);
        }
        else if(BoardUtils.isNeoBoard(BleConnectionManager.getInstance().lastScanResult))
        {
            introImage.setImageResource(R.drawable.neo_intro_img);
        }
        closeBtn.setOnClickListener(this);
        skipbtn.setOnClickListener(this);
        touArBtn.setOnClickListener(this);
        howToPlay.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.taketour:
            {
                // The pager is opened with fromSettings false, so when it is closed or finished it
                // clears the back stack and shows home rather than returning here.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, SwapIntroPagerFragment.newInstance(false)).addToBackStack(null).commit();
                break;
            }
            case R.id.skipbtn:
            case R.id.close:
            {
                HomeFragment homeFragment = HomeFragment.newInstance(false,null);
                // The "HomeScreen" tag lets other code look up this home fragment by tag;
                // commitAllowingStateLoss lets the switch go through even after the activity has
                // saved its state.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main,homeFragment,"HomeScreen").addToBackStack(null).commitAllowingStateLoss();
                break;
            }

            case R.id.howtoplay:
            {
                openHowToPlay();
                break;
            }
        }
    }

    private void openHowToPlay()
    {
        // A result of 0 is handled as no connection and gets the dialog; any other value goes on
        // to the store.
        int network = ChessAppUtils.isNetworkConnected(getContext());
        if(network == 0)
        {
            NoInternetDialog noInternetDialog = NoInternetDialog.newInstance(getString(R.string.no_internet),getString(R.string.there_is_no_internet_available_please_check_the_internet_connection),getString(R.string.game_loss_expression));
            // The dialog is shown through the child fragment manager, so it is tied to this
            // fragment rather than to the activity.
            noInternetDialog.show(getChildFragmentManager(),"nointernet");
        }
        else
        {
            StoreFragment storeFragment = StoreFragment.newInstance();
            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.content_main, storeFragment, "store").commit();
        }
    }
}
