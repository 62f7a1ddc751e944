/*
 * Callback fired with the name of the wifi network tapped.
 */
package com.selmetec.wifisetup;

public interface NetworkClickListener {

    void onNetworkClicked(String item);

}
