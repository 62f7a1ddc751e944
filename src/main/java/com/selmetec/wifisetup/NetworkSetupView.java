/*
 * Screen states the wifi setup presenter drives: scanning, network list or none, connecting,
 * configured dialogs, credential entry and the update screen.
 */
package com.selmetec.wifisetup;

import java.util.List;

public interface NetworkSetupView {
    void showScanning();

    void hideConnecting();

    void showNetworks(List<String> filtered);

    void showConfigured();

    void openProUpdate(boolean isAddManually);

    void showConnecting();

    void hideAddButtons();

    void showWifiDialog(String network);

    void showNoNetworks();

    void showConfiguredNotice();
}
