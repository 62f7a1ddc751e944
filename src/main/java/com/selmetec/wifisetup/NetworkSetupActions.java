/*
 * User and lifecycle events the wifi setup screen forwards to its presenter, including receiver
 * registration.
 */
package com.selmetec.wifisetup;

import android.content.Context;

public interface NetworkSetupActions {

    void onAddManually();

    void onBleUpdate();

    void startScan(Context context);

    void registerReceivers(Context context);

    void unregisterReceivers(Context context);

    void onActivityResult(int requestCode);
}
