package com.selmetec.ble;

import com.selmetec.chess.R;

/**
 * Drawable resource ID used by the BLE functionality.
 */
public final class BleIconIds {

    /**
     * This is a resource ID, not an image. Resolve it through Resources before use.
     */
    public static final int iconResId = R.drawable.alert_icon;
}
