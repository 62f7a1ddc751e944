/*
 * Shows the middle-game starting positions in a three-column grid and lets the user unlock the
 * locked ones for a fixed price. onCreate reads the arguments, the stored player and the
 * "starting_positions" feature flag. onCreateView binds the views and the unlock and back buttons.
 * onActivityCreated then loads the positions and calls createList and refreshList, which rely on
 * the views bound earlier. A purchase goes through PurchaseHelper, which reports back through the
 * IPurchase callbacks onPurchaseResponce, stopPurchaceProgress and showMessage; choosing a
 * position opens PositionSetupFragment on the back stack.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.async.UserConfigTask;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.intro.productstatus.FirmwareInfo;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.quatelio.selmetec.model.ErrorResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MiddelPositionFragment extends Fragment implements ChoosePositionAdapter.IPositionSelected, PurchaseHelper.IPurchase {
    private static final String TAG = MiddelPositionFragment.class.getSimpleName();
    /**
     * Price passed to the purchase call and written into mPrice as text, so the label reads "500".
     */
    private static final int COST=500;
    private RecyclerView gridView;
    private List<ChoosePosObject> positionList;
    /**
     * True when every position is listed and the lock bar stays hidden. onCreate sets it when the
     * flag is FALSE, and createList sets it when the middle SKU is found; nothing here resets it
     * to false.
     */
    private boolean shouldShowAll;
    private RelativeLayout lockView;
    private Player currentPlayer;
    private String name;
    private ProgressBar mProgressBar;
    /**
     * Keeps onPurchaseAction from starting a second wallet call. It is set true before the call
     * and false when a response arrives.
     */
    private boolean mIsPurchaseGoingOn;
    private PurchaseHelper purchaseHelper;
    private TextView mPrice;
    private ImageView mAssetIcon;
    private String mTitle;
    public MiddelPositionFragment() {
        // Required empty public constructor
    }

    /**
     * Sets shouldShowAll on the first stored entry equal to the middle SKU. With no match, or an
     * empty array, the field keeps the value onCreate gave it.
     */
    private void createList() {

        List<String> positionArray = PositionUtil.getPositionArray(getContext());
        for(String pos : positionArray) {
            if(pos.equals(PositionUtil.POS_TITLE.middle.getSku())) {
                shouldShowAll = true;
                return;
            }
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MiddelPositionFragment.
     */
    public static MiddelPositionFragment newInstance(String name,String title) {
        Bundle bundle = new Bundle();
        MiddelPositionFragment fragment = new MiddelPositionFragment();
        bundle.putString("name" , name);
        bundle.putString("title" , title);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Filters positionList into the adapter's list and sets the lock bar. With the flag true,
     * every position is listed. Otherwise only status 0 entries are listed, and any status 1 entry
     * shows the lock bar; other statuses are neither listed nor counted. Example: statuses [0, 1,
     * 2] with a false flag give one item and a visible bar, and with a true flag give three items
     * and a hidden bar.
     */
    private void refreshList(boolean shouldShowAll) {
        // Returns before the list is loaded and leaves the current adapter as it is.
        if(positionList == null) {
            return;
        }
        List<ChoosePosObject> choosePosObjectList = new ArrayList<>();
        boolean shouldShowLock = false;
        for(ChoosePosObject pos : positionList) {

            if (shouldShowAll) {
                choosePosObjectList.add(pos);
                continue;
            }
            int status = pos.getStatus();
            if(status == 0) {
                // show position only when not locked .
                choosePosObjectList.add(pos);
            } else if(status == 1) {
                shouldShowLock = true;
            }
        }

        if(shouldShowAll) {
            lockView.setVisibility(View.GONE);
        } else if(shouldShowLock) {
            lockView.setVisibility(View.VISIBLE);
        } else {
            lockView.setVisibility(View.GONE);
        }
        // Builds a new adapter on each call, so a refresh replaces the whole grid.
        ChoosePositionAdapter choosePositionAdapter = new ChoosePositionAdapter(getContext(), choosePosObjectList,name, PositionUtil.POS_TITLE.middle,this);
        gridView.setAdapter(choosePositionAdapter);
    }


    /**
     * Runs after onCreateView, so gridView and lockView exist. The list must be loaded and
     * createList run before refreshList reads shouldShowAll.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        gridView.setLayoutManager(layoutManager);
        positionList = PositionUtil.getPositionList(getContext(), PositionUtil.POS_TITLE.middle);
        createList();
        refreshList(shouldShowAll);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPlayer = ChessAppUtils.loadPlayer(getContext());
        purchaseHelper = new PurchaseHelper(this);
        // Relies on the arguments bundle set by newInstance.
        name = getArguments().getString("name");
        mTitle = getArguments().getString("title");

        // Only an explicit FALSE forces the full list. TRUE or null leaves the choice to
        // createList and the position statuses.
        Boolean positionSetup = PlusFeatureManager.getInstance().getFeatureFlag("starting_positions");
        if(Boolean.FALSE.equals(positionSetup)) {
            shouldShowAll = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.chooseposition_layout, container, false);
        gridView = fragView.findViewById(R.id.gridview);
        lockView = (RelativeLayout)fragView.findViewById(R.id.lockview);
        mProgressBar = fragView.findViewById(R.id.progressbar);
        mAssetIcon = fragView.findViewById(R.id.assetsicon);
        mPrice = fragView.findViewById(R.id.price);
        mPrice.setText(String.valueOf(COST));
        mAssetIcon.setImageResource(R.drawable.diamond_icon);
        TextView textview = fragView.findViewById(R.id.text);
        textview.setText(R.string.unlock_more_advance_position);
        RelativeLayout headerview = fragView.findViewById(R.id.heading);
        TextView title = fragView.findViewById(R.id.title);
        // A null title hides the whole header bar instead of leaving it empty.
        if (mTitle != null) {
            title.setText(mTitle);
        } else {
            headerview.setVisibility(View.GONE);
        }
        Button unlockbtn = fragView.findViewById(R.id.unlockbtn);
        unlockbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPurchaseAction(PositionUtil.POS_TITLE.middle, COST);
            }
        });
        ImageView backbtn = fragView.findViewById(R.id.backbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        return fragView;
    }

    /**
     * Opens the setup screen with the chosen position's FEN, title and description under the
     * middle category. addToBackStack lets the user come back to this grid.
     */
    @Override
    public void onPositionSelected(ChoosePosObject position) {
         getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main,
                PositionSetupFragment.newInstance(position.fen, position.getTitle(),PositionUtil.POS_TITLE.middle.getName(), position.getDesc()))
                .addToBackStack(null).commit();
    }

    /**
     * Logs the "initiate" event on every click, even while a purchase is running; in that case
     * only the wallet call is skipped.
     */
    public void onPurchaseAction(PositionUtil.POS_TITLE positionName, int cost) {

        HashMap<String, Object> props = new HashMap<>();
        props.put("action", "purchase");
        props.put("status", "initiate");
        props.put("sku",positionName.sku);
        ChessAppUtils.logEventWithParams(getContext(), "middleposition", props);

        PurchaseHelper purchaseHelper = new PurchaseHelper(this);
        if(!mIsPurchaseGoingOn) {
            // Sets the flag and shows progress before the wallet call, so a second click made
            // before the response does nothing.
            stopPurchaceProgress(true, View.VISIBLE);
            purchaseHelper.vallidateTheWalletAndGoForword(positionName.getSku(),cost, 2, getContext(),currentPlayer, 2, "middleposition");
        }
    }

    /**
     * Called when a purchase ends, with null meaning success. It first clears the purchase flag
     * and hides progress. It then logs one result event, with status "success" or "failed".
     */
    @Override
    public void onPurchaseResponce(ErrorResponse errorResponse) {
        stopPurchaceProgress(false,View.GONE);
        HashMap<String, Object> props = new HashMap<>();
        if(errorResponse == null) {
            props.put("status", "success");
            Toast.makeText(getContext(), R.string.positions_purchase_success_msg, Toast.LENGTH_LONG).show();

            // get new firmware info.
            UserConfigTask task = new UserConfigTask(getContext(), getActivity(), currentPlayer, null, null, null, new UserConfigTask.UserConfigListener() {
                @Override
                public void goForRegistration() { }

                // After the config reload succeeds, the grid is rebuilt with all positions shown,
                // but the shouldShowAll field is left unchanged.
                @Override
                public void onConfigSuccess(FirmwareInfo firmwareInfo) { refreshList(true); }

                @Override
                public void onMemberActivationDone(JSONObject jsonObject, JSONObject jsonObject1, String oldMemberShipCode) { }

                @Override
                public void showFwUpdateDialog(String code, String message) { }
            });
            task.execute();
            purchaseHelper.fetchWallet(currentPlayer, getContext(), "middleposition");

        } else {
            // Code 400 shows the insufficient-coin message, and any other code shows the general
            // failure message.
            if(errorResponse.getCode() == 400) {
                Toast.makeText(getContext(), R.string.insufficient_coin_for_position, Toast.LENGTH_LONG).show();
                props.put("status", "failed");
            } else {
                props.put("status", "failed");
                Toast.makeText(getContext(), R.string.theme_purchase_failed_msg, Toast.LENGTH_LONG).show();
            }

        }
        ChessAppUtils.logEventWithParams(getContext(), "middleposition", props);
    }

    @Override
    public void showMessage(String message) {
        // Posts the toast to the UI thread, whichever thread calls this.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Updates the purchase flag at once on the calling thread. The progress bar change is posted
     * to the UI thread and runs later.
     */
    @Override
    public void stopPurchaceProgress(boolean isPurchaseGoingOn, int visibility) {
        mIsPurchaseGoingOn = isPurchaseGoingOn;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(visibility);
            }
        });

    }
}
