/*
 * Callback for a submitted SSID, password and chosen security type.
 */
package com.selmetec.wifisetup;

public interface WifiCredentialsListener {

    void onCredentialsEntered(String ssid, String password, int selectedSecurityType);

}
