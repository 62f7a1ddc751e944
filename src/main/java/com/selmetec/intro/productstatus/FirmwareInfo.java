/*
 * Plain data holder for a firmware version string, connection and update flags, and a list of
 * option strings.
 */
package com.selmetec.intro.productstatus;

import java.util.ArrayList;

public class FirmwareInfo {

    public String version;
    public boolean connected;
    public boolean updating;

    public ArrayList<String> options;
}
