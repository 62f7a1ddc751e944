/*
 * Drives the board status screen as both the FirmwareUpdater callback and the registration
 * listener. loadProduct stores the chosen product, shows its display entry and asks for a token.
 * The token reply triggers registration, and registration's completion reports a successful
 * connection. startUpdate runs the firmware check and maps the result to an update status, which
 * saveUpdateStatus can persist. Both entry points stop with onNoNetwork when offline.
 */
package com.selmetec.intro.productstatus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.ViewModel;

import com.dorvinex.chessapp.ui.registration.AuthRequestTask.AuthRequestListener;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.intro.productintro.SelmetecProduct;
import com.quatelio.selmetec.model.AuthRequest;

import java.util.ArrayList;
import java.util.List;

public class ProductStatusViewModel extends ViewModel implements AuthRequestListener, FirmwareUpdater.UpdateCallback {
    private final ProductStatusView view;
    private final Player player;
    FirmwareUpdater updater;
    /**
     * Set by loadProduct before the token request starts, and read later in onAuthReady.
     */
    private SelmetecProduct selectedProduct;
    public ProductStatusViewModel(ProductStatusView view, Player player) {
        this.view = view;
        updater = new FirmwareUpdater();
        this.player = player;
    }


    /**
     * Rebuilds the same five-entry list as ProductIntroFragment.buildProducts on every call and
     * returns entry pos. A pos outside 0 to 4 throws IndexOutOfBoundsException.
     */
    public static SelmetecProduct getProductAt(int pos, Context context){
        List<SelmetecProduct> products = new ArrayList<>();

        SelmetecProduct kgs = new SelmetecProduct();
        kgs.setImageRes(R.drawable.gks_info);
        kgs.setName(context.getString(R.string.grand_kingdom_set_small));
        products.add(kgs);

        SelmetecProduct kds = new SelmetecProduct();
        kds.setImageRes(R.drawable.kds_full);
        kds.setName(context.getString(R.string.kingdom_set_small));
        products.add(kds);

        SelmetecProduct neo = new SelmetecProduct();
        neo.setImageRes(R.drawable.neo_info);
        neo.setName(context.getString(R.string.neo));
        products.add(neo);

        SelmetecProduct swap = new SelmetecProduct();
        swap.setImageRes(R.drawable.swap_info);
        swap.setName(context.getString(R.string.swap));
        products.add(swap);

        SelmetecProduct pro = new SelmetecProduct();
        pro.setImageRes(R.drawable.pro_info);
        pro.setName(context.getString(R.string.selmetec_pro));
        products.add(pro);

        return products.get(pos);
    }

    @Override
    public void onRequestFinished() {
        view.onConnectionResult(true);
    }

    @Override
    public void onAuthReady(AuthRequest req) {
        // A method reference to onRequestFinished serves as the AuthRequestListener, so a finished
        // registration ends in view.onConnectionResult(true).
        updater.registerBoard(player, selectedProduct, this::onRequestFinished, req);
    }

    @Override
    public void onUpdateChecked(boolean updateAvailable) {
        if(updateAvailable){
            view.setUpdateStatus(ProductStatusView.UpdateStatus.updateavailable);
        } else {
            view.setUpdateStatus(ProductStatusView.UpdateStatus.noupdate);
        }
    }

    /**
     * A failed token fetch is ignored, so neither registration nor onConnectionResult follows.
     */
    @Override
    public void onAuthFailed() {

    }


    /**
     * Checks run on the lowercased name in the order pro, neo, swap, kds, and the first match
     * wins; anything else maps to 0. Example: "KDS" gives 1, "GKS" gives 0, and a name holding
     * both "pro" and "neo" gives 4.
     */
    public int getProductIndex(String boardName){
        if(boardName.toLowerCase().contains("pro")) return 4;
        else if(boardName.toLowerCase().contains("neo")) return 2;
        else if(boardName.toLowerCase().contains("swap")) return 3;
        else if(boardName.toLowerCase().contains("KDS".toLowerCase())) return 1;
        else return 0;
    }
    /**
     * Builds the four step rows. When connected, the first two are success and the second is
     * retitled "Connected". Otherwise the first is ongoing and the second is none. The last two
     * are none either way.
     */
    List<ProcessStatusItem> buildStatusItems(boolean isConnected) {
        List<ProcessStatusItem> statuses = new ArrayList<>();

        ProcessStatusItem item1 = new ProcessStatusItem();
        item1.setTitle("Getting permissions");
        item1.setState(ProcessStatusItem.ProcessState.ongoing);
        if(isConnected)item1.setState(ProcessStatusItem.ProcessState.success);
        statuses.add(item1);

        ProcessStatusItem item2 = new ProcessStatusItem();
        item2.setTitle("Scanning for the board");
        item2.setState(ProcessStatusItem.ProcessState.none);
        if(isConnected){
            item2.setState(ProcessStatusItem.ProcessState.success);
            item2.setTitle("Connected");
        }
        statuses.add(item2);

        ProcessStatusItem item3 = new ProcessStatusItem();
        item3.setTitle("Activating the board");
        item3.setState(ProcessStatusItem.ProcessState.none);
        statuses.add(item3);

        ProcessStatusItem item4 = new ProcessStatusItem();
        item4.setTitle("Checking for firmware updates");
        item4.setState(ProcessStatusItem.ProcessState.none);
        statuses.add(item4);

        return statuses;
    }

    public SelmetecProduct loadBoardInfo(Context context) {
        return updater.readCachedBoardInfo(context);
    }

    public void startUpdate(Context context, Activity activity, SelmetecProduct product){
        // A result of 0 is treated as offline.
        if (ChessAppUtils.isNetworkConnected(context) == 0) {
           view.onNoNetwork();
        } else {
            updater.checkFirmwareUpdate(context, activity, player, product,  this);
        }
    }

    public void loadProduct(Context context, SelmetecProduct product){
        if (ChessAppUtils.isNetworkConnected(context) == 0) {
            view.onNoNetwork();
        } else {
            this.selectedProduct = product;
            // The token fetch is asynchronous, so showBoardInfo below runs before registration
            // starts.
            updater.fetchAuthToken(this);

            // The view gets the resource-based entry matched by name, which carries only the image
            // and localized name, not the versions or MAC of the passed product. Example: "GKS"
            // maps to index 0, the grand kingdom entry.
            SelmetecProduct info = getProductAt(getProductIndex(product.getName()), context);

            view.showBoardInfo(info);
        }
    }


    public void saveUpdateStatus(Context activity, ProductStatusView.UpdateStatus updateStatus) {
        final SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(activity).edit();

        // Any status other than noupdate, including checking and notconnected, stores true; apply
        // writes in the background.
        if(updateStatus == ProductStatusView.UpdateStatus.noupdate){
            pref.putBoolean("hasboardupdate", false);
        } else {
            pref.putBoolean("hasboardupdate", true);
        }

        pref.apply();

    }
}
