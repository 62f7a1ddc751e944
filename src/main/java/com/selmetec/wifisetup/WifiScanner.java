/*
 * Turns two kinds of broadcast into WifiScanListener calls through a single receiver. Phone wifi
 * scans deliver ScanResult lists from WifiManager. Text from the board in the UART data broadcast
 * carries either a network name after a "33#" prefix, gathered into a running set, or a "34#"
 * status that reports wifi configured or removed. A descriptor-write broadcast asks the listener
 * to check the connection, and a disconnect flushes BLE scan results.
 */
package com.selmetec.wifisetup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiScanner {

    /**
     * Set only by startScan, so phone results are delivered only after a scan has been started.
     */
    private WifiManager wifiManager;
    private final WifiScanListener listener;
    /**
     * Keyed by name so a name repeated by the board counts once. Nothing in this class clears it,
     * so names build up for the scanner's lifetime and come out in hash order.
     */
    HashMap<String, String> foundNetworks = new HashMap<>();

    public WifiScanner(WifiScanListener listener) {
        this.listener = listener;
    }

    private String parseNetworkName(String networkName) {
        // Example: "33#Home*" gives "Home"; every "*" is removed, not only the last one.
        return networkName.trim().replace("33#", "").replace("*", "");
    }

    BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                boolean success = intent.getBooleanExtra(
                        WifiManager.EXTRA_RESULTS_UPDATED, false);
                if (success) {
                    deliverFreshResults();
                } else {
                    // scan failure handling
                    deliverCachedResults();
                }
            } else if (intent.getAction().equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")) {
                String networkName = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                if (networkName != null) {
                    networkName = networkName.trim();
                    if (networkName.startsWith("33#")) {

                        networkName = parseNetworkName(networkName);
                        // Names of one character are dropped, but the listener still gets the
                        // current list; "fe" in any case reports a failed scan instead of a name.
                        if (networkName.length() > 1)
                            if (networkName.equalsIgnoreCase("fe")) {
                                listener.onScanFailed();
                            } else {
                                foundNetworks.put(networkName, networkName);
                            }
                        // Passes a fresh copy each time, so the listener can keep its list while
                        // more names arrive.
                        listener.onNetworksFound(new ArrayList<>(foundNetworks.values()));
                    } else if (networkName.startsWith("34#")) {
                        // Only these exact strings act; any other 34# text is ignored.
                        if ("34#WCI*".equals(networkName)) {
                            listener.onWifiConfigured();
                        } else if ("34#WCNI*".equals(networkName)) {
                            listener.onWifiRemoved();
                        } else if ("34#NW*".equals(networkName)) {
                            listener.onWifiRemoved();
                        }
                    }
                }
            }  else if (intent.getAction().equals("com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN")) {
                listener.checkConnection();
            } else if (intent.getAction().equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")) {
                BleConnectionManager.getInstance().flushScanResults();
            }
        }
    };

    private void deliverCachedResults() {
        if (wifiManager != null) {
            // getScanResults returns the last completed scan, so a failed scan still shows the
            // earlier networks.
            List<ScanResult> results = wifiManager.getScanResults();
            listener.onScanResults(results);

        }

    }

    private void deliverFreshResults() {
        if (wifiManager != null) {
            List<ScanResult> results = wifiManager.getScanResults();
            listener.onScanResults(results);
         }
    }

    public void startScan(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wifi is turned off on the device
        if (!wifiManager.isWifiEnabled()) {
            // request to turn on
            wifiManager.setWifiEnabled(true);
        }
        boolean success = wifiManager.startScan();
        // False means no scan started, so the last known results are delivered right away.
        if (!success) {
            deliverCachedResults();
        }
    }

    void registerReceivers(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Wifi scan results come as system broadcasts and the board's UART events as local
        // broadcasts, so the same receiver is registered with both.
        context.registerReceiver(scanReceiver, intentFilter);
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        intentFilter1.addAction("com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN");
        intentFilter1.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
        intentFilter1.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
        LocalBroadcastManager.getInstance(context).registerReceiver(scanReceiver, intentFilter1);
    }

    public void unregisterReceivers(Context context) {
                    // Undoes both registrations; Context.unregisterReceiver throws for a receiver
                    // that was not registered, so this must follow registerReceivers.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(scanReceiver);
                    context.unregisterReceiver(scanReceiver);
    }
}
