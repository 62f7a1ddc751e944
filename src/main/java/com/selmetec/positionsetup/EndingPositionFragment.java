/*
 * Shows the ending positions as a three-column grid, hiding locked entries until the user owns
 * them, and lets a tapped entry open the position setup screen. onCreate loads the player, the
 * arguments and a feature flag; onActivityCreated loads the list, decides whether everything is
 * shown and fills the grid. The unlock button starts a coin purchase through the purchase helper.
 * The helper's callbacks toggle a progress bar and an in-progress flag and, on success, refresh
 * the user config before showing the full list.
 */
package com.selmetec.positionsetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.async.UserConfigTask;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.intro.productstatus.FirmwareInfo;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.selmetec.setting.ThemePrefs;
import com.quatelio.selmetec.model.ErrorResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EndingPositionFragment extends Fragment implements ChoosePositionAdapter.IPositionSelected, PurchaseHelper.IPurchase {
    private static final String TAG = EndingPositionFragment.class.getSimpleName();
    private String name;
    private String mTitle;
    private RecyclerView gridView;
    private List<ChoosePosObject> positionList;
    private RelativeLayout lockView;
    /**
     * Set while a purchase request is pending; it blocks a second request until the purchase
     * callback clears it.
     */
    private boolean mIsPurchaseGoingOn;
    private ProgressBar mProgressBar;
    private Player currentPlayer;
    private PurchaseHelper purchaseHelper;
    /**
     * When true, every entry is listed regardless of lock status. It is set by the feature flag or
     * by an owned theme SKU and is never cleared.
     */
    private boolean shouldShowAll;

    /**
     * Sets shouldShowAll when the user's owned theme list contains the middle-position SKU. It
     * only ever sets the flag, so a value already set in onCreate stays.
     */
    private void createList() {
        final ThemePrefs prefs = new ThemePrefs();
        final List<String> userThemes = prefs.getUserThemes(getContext());
        for (String theme : userThemes) {
            if (theme.equals(PositionUtil.POS_TITLE.middle.getSku())) {
                shouldShowAll = true;
            }
        }
    }

    public static EndingPositionFragment newInstance(String name, String title) {
        Bundle args = new Bundle();
        EndingPositionFragment fragment = new EndingPositionFragment();
        args.putString("name", name);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fresh adapter from positionList. With showAll, every entry is kept and the lock
     * view is hidden. Otherwise status 0 entries are kept, status 1 entries are dropped and make
     * the lock view visible, and any other status is dropped silently. For statuses 0, 1, 0
     * without showAll, two entries are shown and the lock view appears. Does nothing while
     * positionList is null.
     */
    private void refreshList(boolean showAll) {
        if (positionList != null) {
            List<ChoosePosObject> list = new ArrayList<>();
            boolean hasLocked = false;
            for (ChoosePosObject posObject : positionList) {
                if (showAll) {
                    list.add(posObject);
                } else {
                    int status = posObject.getStatus();
                    if (status == 0) {
                        list.add(posObject);
                    } else if (status == 1) {
                        hasLocked = true;
                    }
                }
            }

            if (showAll) {
                lockView.setVisibility(View.GONE);
            } else {
                if (hasLocked) {
                    lockView.setVisibility(View.VISIBLE);
                } else {
                    lockView.setVisibility(View.GONE);
                }
            }


            // The host's name is passed as the title to mark, so an entry with that title gets the
            // checkmark.
            ChoosePositionAdapter adapter = new ChoosePositionAdapter(getContext(), list, name, PositionUtil.POS_TITLE.ending, this);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // gridView was found in onCreateView, which runs before this callback; the layout manager
        // is attached before the first adapter is set.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);


        gridView.setLayoutManager(layoutManager);
        positionList = PositionUtil.getPositionList(getContext(), PositionUtil.POS_TITLE.ending);

        // Must run before refreshList so that an owned SKU is reflected in the first fill.
        createList();
        refreshList(shouldShowAll);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPlayer = ChessAppUtils.loadPlayer(getContext());
        purchaseHelper = new PurchaseHelper(this);
        name = getArguments().getString("name");
        mTitle = getArguments().getString("title");

        // Only an explicit false unlocks everything; a null or true flag leaves locking in place.
        final Boolean startingPositions = PlusFeatureManager.getInstance().getFeatureFlag("starting_positions");
        if (Boolean.FALSE.equals(startingPositions)) {
            shouldShowAll = true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chooseposition_layout, container, false);

        gridView = (RecyclerView) view.findViewById(R.id.gridview);
        lockView = (RelativeLayout) view.findViewById(R.id.lockview);
        lockView.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);

        Button unolockBtn = (Button) view.findViewById(R.id.unlockbtn);
        final RelativeLayout heading = (RelativeLayout) view.findViewById(R.id.heading);
        TextView title = (TextView) view.findViewById(R.id.title);
        // Without a title, the whole heading row is hidden, as happens when the pager hosts this
        // screen.
        if (mTitle != null) {
            title.setText(mTitle);
        } else {
            heading.setVisibility(View.GONE);
        }

        unolockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the ending-positions SKU with an amount of 10.
                onPurchaseAction(PositionUtil.POS_TITLE.ending, 10);
            }
        });

        ImageView backbtn = (ImageView) view.findViewById(R.id.backbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });


        return view;
    }

    @Override
    public void onPositionSelected(ChoosePosObject chope) {
        // Opens the setup screen with the entry's FEN, title, category name and description,
        // replacing the main content. It goes on the back stack so back returns to this grid.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, PositionSetupFragment.newInstance(chope.fen, chope.getTitle(), PositionUtil.POS_TITLE.ending.getName(), chope.getDesc())).addToBackStack(null).commit();
    }

    /**
     * The initiate event is logged before the in-progress check, so repeated taps during a pending
     * purchase are still logged but send no second request. The progress state is set before the
     * wallet validation call, so the flag is already up if the helper answers at once.
     */
    public void onPurchaseAction(PositionUtil.POS_TITLE title, int amount) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "purchase");
        params.put("status", "initiate");
        params.put("sku", title.sku);
        ChessAppUtils.logEventWithParams(getContext(), "endingposition", params);
        PurchaseHelper pc = new PurchaseHelper(this);

        if (!mIsPurchaseGoingOn) {
            stopPurchaceProgress(true, View.VISIBLE);
            pc.vallidateTheWalletAndGoForword(title.getSku(), amount, 2, getContext(), currentPlayer, 2, "endingposition");
        }
    }

    @Override
    public void onPurchaseResponce(ErrorResponse errorResponse) {
        stopPurchaceProgress(false, View.GONE);
        final HashMap<String, Object> params = new HashMap<>();
        // A null error response means success. The user config is reloaded, and only after that
        // succeeds is the full list shown; the wallet is refetched without waiting for it.
        if (errorResponse == null) {
            params.put("status", "success");
            Toast.makeText(getContext(), R.string.positions_purchase_success_msg, Toast.LENGTH_LONG).show();
            new UserConfigTask(getContext(), getActivity(), currentPlayer, null, null, null, new UserConfigTask.UserConfigListener() {
                @Override
                public void onConfigSuccess(FirmwareInfo firmwareInfo) {
                    refreshList(true);
                }

                @Override
                public void onMemberActivationDone(JSONObject memberDetailsJson, JSONObject configJson, String responceString) {

                }

                @Override
                public void goForRegistration() {

                }

                @Override
                public void showFwUpdateDialog(String chessboardFwVersion, String updateIssueDesc) {

                }
            }).execute();

            purchaseHelper.fetchWallet(currentPlayer, getContext(), "endingposition");

        } else {
            // Code 400 is shown as not enough coins; every other code gets the generic failure
            // message, and both log a failed status.
            if (errorResponse.getCode() == 400) {
                Toast.makeText(getContext(), R.string.insufficient_coin_for_position, Toast.LENGTH_LONG).show();
                params.put("status", "failed");
            } else {
                params.put("status", "failed");
                Toast.makeText(getContext(), R.string.theme_purchase_failed_msg, Toast.LENGTH_LONG).show();
            }
        }
        ChessAppUtils.logEventWithParams(getContext(), "endingposition", params);
    }

    @Override
    public void showMessage(final String msg) {
        // Posted to the UI thread so the helper may call this from a background thread;
        // getActivity must still be non-null when it is called.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void stopPurchaceProgress(boolean status, final int visibility) {
        // The flag changes at once on the calling thread, while the bar's visibility change is
        // posted to the UI thread.
        this.mIsPurchaseGoingOn = status;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(visibility);
            }
        });
    }

}
