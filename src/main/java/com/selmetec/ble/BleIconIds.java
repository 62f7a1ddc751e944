package com.selmetec.ble;

/**
 * Drawable resource ID used by the BLE functionality.
 */
public final class BleIconIds {

    /**
     * This is a resource ID, not an image. Resolve it through Resources before use.
     */
    public static final int iconResId = R.drawable.alert_icon;
}
