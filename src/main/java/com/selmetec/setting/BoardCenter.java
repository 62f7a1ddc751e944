/*
 * Plain data holder for one board shown in settings: its name, version, MAC id, image resource,
 * connection state and update status. It also carries a set of board toggles such as sound,
 * warranty, lock and parking.
 */
package com.selmetec.setting;

import com.selmetec.intro.productstatus.ProductStatusView;

public class BoardCenter {
    String boardName;
    String boardVersion;
    String macId;
    int image;
    boolean connected;
    ProductStatusView.UpdateStatus updateStatus;

    /**
     * Fields are package-private and set directly by code in com.selmetec.setting.
     */
    boolean shouldShowParking;
    boolean boardSound;
    boolean underWarranty;
    boolean lockBoard;
    boolean parkingSwitch;

    /**
     * The labels do not always match the field names: macId prints as "macid", updateStatus as
     * "updateAvailable" and lockBoard as "locktheboard". Keep this in mind when searching logs.
     */
    @Override
    public String toString() {
        return "BoardCenter{" +
                "boardName='" + boardName + '\'' +
                ", boardVersion='" + boardVersion + '\'' +
                ", macid='" + macId + '\'' +
                ", image=" + image +
                ", updateAvailable=" + updateStatus +
                ", boardsound=" + boardSound +
                ", isunderwarranty=" + underWarranty +
                ", locktheboard=" + lockBoard +
                ", isConnected=" + connected +
                ", parkingSwitch=" + parkingSwitch +
                ", shouldShowParking=" + shouldShowParking +
                '}';
    }
}
