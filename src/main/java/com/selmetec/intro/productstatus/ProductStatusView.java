/*
 * Callbacks through which ProductStatusViewModel pushes the connection result, board details,
 * update status and a no-network notice to the status screen.
 */
package com.selmetec.intro.productstatus;

import com.selmetec.intro.productintro.SelmetecProduct;

public interface ProductStatusView {
    void onConnectionResult(boolean success);

    void showBoardInfo(SelmetecProduct product);
    void setUpdateStatus(UpdateStatus status);

    void onNoNetwork();

    enum UpdateStatus {
        checking,
        updateavailable,
        noupdate,
        notconnected
    }
}
