/*
 * Mutable holder for one board: its display image resource, name, hardware and firmware version
 * strings, and MAC id. It is filled from resources for the product list, or from cached
 * preferences by FirmwareUpdater. The fields are package-private, and shortName has no accessor
 * here, so it appears only in toString.
 */
package com.selmetec.intro.productintro;

public class SelmetecProduct {
    /**
     * Drawable resource id; it stays 0 until setImageRes is called.
     */
    int imageRes;
    String name;
    String hwVersion;
    String swVersion;
    String macId;
    String shortName;

    public String getHwVersion() {
        return hwVersion;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getMacId() {
        return macId;
    }

    public String getName() {
        return name;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    @Override
    public String toString() {
        // Unset string fields print as null.
        return "SelmetecProduct{" +
                "name='" + name + '\'' +
                ", image=" + imageRes +
                ", hwversion='" + hwVersion + '\'' +
                ", swversion='" + swVersion + '\'' +
                ", macId='" + macId + '\'' +
                ", shortname='" + shortName + '\'' +
                '}';
    }
}
