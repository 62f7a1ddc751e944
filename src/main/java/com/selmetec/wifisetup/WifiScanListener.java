/*
 * Events WifiScanner reports: phone scan results or failure, board network names, wifi configured
 * or removed, and descriptor writes.
 */
package com.selmetec.wifisetup;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;

public interface WifiScanListener {
    void onWifiConfigured();

    void onNetworksFound(ArrayList<String> networks);

    void onScanResults(List<ScanResult> filtered);

    void checkConnection();

    void onWifiRemoved();

    void onScanFailed();
}
