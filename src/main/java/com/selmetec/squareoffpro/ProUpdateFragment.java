/*
 * Shows a firmware update offer built from a ProUpdate passed in through the fragment arguments,
 * with its version and description text. newInstance stores the ProUpdate, onCreate reads it back,
 * and onCreateView fills the layout and routes its buttons to onClick. Both update buttons open
 * the network setup screen with the same ProUpdate, while later and back leave through the
 * activity's back handling. Which update button is visible depends on the installed version in
 * default shared preferences, and the info image depends on the kind of board last scanned.
 */
package com.selmetec.squareoffpro;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.selmetec.chess.R;
import com.selmetec.wifisetup.NetworkSetupFragment;

public class ProUpdateFragment extends Fragment implements View.OnClickListener{


    TextView text ;
    TextView improvements ;
    Button updateNow ;
    Button updateNowOne ;
    Button later;
  private   String installedVersion;
  /**
   * Read from the arguments in onCreate; onCreateView dereferences it, so newInstance must be
   * given a non-null update.
   */
  ProUpdate update=null;
    /**
     * Key under which the ProUpdate is stored in the arguments and read back from them.
     */
    private static String updateArgKey="url";

    private void closeScreen(){

        // getActivity() returns null once the fragment is detached, so the back press is skipped
        // then.
        if(getActivity()!=null){
            getActivity().onBackPressed();
        }
    }

    public static ProUpdateFragment newInstance(ProUpdate param1) {
        Bundle args = new Bundle();
        args.putParcelable(updateArgKey,param1);

        ProUpdateFragment fragment = new ProUpdateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setInfoImage(ImageView boardInfoImg){

        // Checked in the order pro, neo, swap; a board that matches none of these gets the default
        // info image.
        if(BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)) {
            boardInfoImg.setImageResource(R.drawable.pro_info);
        }else if(BoardUtils.isNeoBoard(BleConnectionManager.getInstance().lastScanResult)){
            boardInfoImg.setImageResource(R.drawable.neo_info);
        }else if(BoardUtils.isSwapBoard(BleConnectionManager.getInstance().lastScanResult)){
            boardInfoImg.setImageResource(R.drawable.swap_info);
        }else{
            boardInfoImg.setImageResource(R.drawable.gks_info);
        }

    }

    private void openWifiSetup(){
        NetworkSetupFragment nw=NetworkSetupFragment.newInstance(update);

        // Replacing content_main and adding to the back stack lets a back press return to this
        // screen.
        getActivity(). getSupportFragmentManager()
                .beginTransaction()
                .replace(
                     R.id.content_main, nw)
                .addToBackStack("wifiscreen")
                .commit();
    }



    @Override
    public void onClick(View view) {
        switch(view.getId()){
            // Both update buttons share one action and differ only in when they are visible.
            case R.id.update_now:
            case R.id.update_now_one:
                openWifiSetup();
                break;

            case R.id.later:
               closeScreen();
                break;

            case R.id.backbtn:
                getActivity().onBackPressed();
                break;

        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        update = getArguments().getParcelable(updateArgKey);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears FLAG_NOT_TOUCHABLE so the window accepts touches again when this screen starts.
        if(getActivity()!=null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.pro_update_info,container,false);
        updateNow=view.findViewById(R.id.update_now);
        updateNowOne=view.findViewById(R.id.update_now_one);
        later=view.findViewById(R.id.later);
        text = view.findViewById(R.id.version);
        improvements =view.findViewById(R.id.improvements_text);
        TextView impText=view.findViewById(R.id.improvementtitle);
        LinearLayout twoBtns=view.findViewById(R.id.twobtns);
        ImageView back=view.findViewById(R.id.backbtn);
        ImageView boardInfoImg = view.findViewById(R.id.pboard);
        back.setOnClickListener(this);
        // Null when the "version" preference is absent. The equals calls below accept a null
        // value.
        installedVersion = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("version", null);

        if(update .newVersion != null){
            // No separator is added between the label and the version.
            text.setText("VERSION" + update.newVersion);
            impText.setText(getString(R.string.improvements_in_s,update.newVersion));
        }
        improvements.setText( update.description);
        updateNow.setOnClickListener(this);
        updateNowOne.setOnClickListener(this);
        later.setOnClickListener(this);

        // For these two installed versions the twobtns row is hidden and the single update button
        // is shown; any other value, including null, shows the row and hides the single button.
        if("2.2.41".equals(installedVersion)||"2.2.4".equals(installedVersion)){
            twoBtns.setVisibility(View.GONE);
            updateNowOne.setVisibility(View.VISIBLE);

        }else{
            twoBtns.setVisibility(View.VISIBLE);
            updateNowOne.setVisibility(View.GONE);
        }

        setInfoImage(boardInfoImg);

        return view;

    }
}
