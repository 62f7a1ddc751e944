/*
 * Shows the top settings menu: board, app and account rows plus a back button, all routed through
 * one onClick. When the view is built, updateBoardRow reads the saved board type from default
 * shared preferences and the Bluetooth GATT connection state. It styles the board row and sets
 * boardTypeKey and boardLocked, which onClick reads later. With a connected board, the board row
 * opens BoardCenterFragment; without one, it opens a store link or an age notice instead. Each
 * sub-screen replaces the content_main container and is pushed on the back stack.
 */
package com.selmetec.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;

import java.util.HashMap;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    private ImageView boardImage;
    private TextView boardNameText;
    private ImageView boardGoImage;
    private TextView boardSettingText;

    /**
     * Analytics value for the board row: GKS, KDS or ghostsqf when connected, visitstore when not,
     * and null until updateBoardRow runs.
     */
    String boardTypeKey;
    /**
     * True when no GATT connection was seen while the view was built; onClick uses it to choose
     * between the store and the board screens. It is set only from onCreateView, so it does not
     * follow later connection changes.
     */
    boolean boardLocked;

    /**
     * Sends one "setting" event with a single parameter named by kind and valued by key; for
     * example, kind "board" with key "KDS" gives {board=KDS}.
     */
    public static void logSettingChoice(Context context, String kind, String key) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(kind, key);
        ChessAppUtils.logEventWithParams(context, "setting", params);
    }

    private void updateBoardRow() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Null when no board type has been saved; the comparisons below put the constant first, so
        // null falls through to the last branch.
        String boardType = sharedPreferences.getString("boardtype", null);
        if (BleConnectionManager.getInstance().isGattConnected()) {
            boardLocked = false;
            if ("GKS".equals(boardType)) {
                boardTypeKey = "GKS";
                boardNameText.setText(R.string.grand_kingdom_set_small);
                boardGoImage.setImageResource(R.drawable.ic_go_indicator);
            } else if ("KDS".equals(boardType)) {
                boardTypeKey = "KDS";
                boardNameText.setText(R.string.kingdom_set_small);
                boardGoImage.setImageResource(R.drawable.ic_go_indicator);
            } else if ("ghostsqf".equals(boardType) || "pro".equals(boardType)) {
                boardTypeKey = "ghostsqf";
                boardNameText.setText(R.string.selmetec_pro);
                boardGoImage.setImageResource(R.drawable.ic_go_indicator);
            } else {
                boardTypeKey = "ghostsqf";
                boardNameText.setText(boardType);
                boardGoImage.setImageResource(R.drawable.ic_go_indicator);
            }
        } else {
            // The disconnected row becomes a store prompt: a red bold-italic label, a red go
            // indicator, and the rest of the row dimmed to half opacity. The connected branches
            // never undo this styling; they rely on the layout being freshly inflated for each new
            // view.
            boardLocked = true;
            boardTypeKey = "visitstore";
            boardNameText.setText(R.string.visit_store);
            boardNameText.setTextColor(getResources().getColor(R.color.red_text_color));
            boardNameText.setTypeface(boardNameText.getTypeface(), Typeface.BOLD_ITALIC);
            // With a single argument, setTextSize takes the value in scaled pixels.
            boardNameText.setTextSize(14);
            boardGoImage.setImageResource(R.drawable.ic_redgo_indicator);
            boardSettingText.setAlpha(0.5f);
            boardImage.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.boardsetting:
                // Logged before the lock check, so taps that lead to the store and taps that lead
                // to the board screens are both counted.
                logSettingChoice(getContext(), "board", boardTypeKey);
                if (boardLocked) {
                    // Users flagged as under 13 get an age notice instead of the external store
                    // page.
                    if (ChessAppUtils.isUnder13(getContext())) {
                        ChessAppUtils.showAgeRestricted(getContext());
                    } else {
                        ChessAppUtils.openCustomTab(getActivity(), "https://shop.example/store");
                    }
                } else {
                    // addToBackStack lets back navigation return to this menu.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new BoardCenterFragment()).addToBackStack(null).commit();
                }
                break;
            case R.id.appsetting:
                // The app row has no variant to report, so its key is empty.
                logSettingChoice(getContext(), "app", "");
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new AppSettingsFragment()).addToBackStack(null).commit();
                break;
            // The account row sends no analytics event.
            case R.id.accountsetting:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new BoardSettingsFragment()).addToBackStack(null).commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle b) {
        View fragmentLayout = inflater.inflate(R.layout.layout_setting, container, false);

        RelativeLayout boardSetting = (RelativeLayout) fragmentLayout.findViewById(R.id.boardsetting);
        RelativeLayout appSetting = (RelativeLayout) fragmentLayout.findViewById(R.id.appsetting);
        RelativeLayout accountSetting = (RelativeLayout) fragmentLayout.findViewById(R.id.accountsetting);
        ImageView back = (ImageView) fragmentLayout.findViewById(R.id.back);

        boardSettingText = (TextView) fragmentLayout.findViewById(R.id.boardsettingtext);
        boardImage = (ImageView) fragmentLayout.findViewById(R.id.brdimg);
        boardNameText = (TextView) fragmentLayout.findViewById(R.id.boardname);
        boardGoImage = (ImageView) fragmentLayout.findViewById(R.id.boardgoImg);
        // Must come after the findViewById calls above, because updateBoardRow writes to these
        // four views.
        updateBoardRow();

        back.setOnClickListener(this);
        boardSetting.setOnClickListener(this);
        appSetting.setOnClickListener(this);
        accountSetting.setOnClickListener(this);

        return fragmentLayout;
    }
}
