package com.selmetec.ble;

import com.selmetec.chess.R;

/**
 * String resource IDs used by the BLE functionality.
 */
public final class BleStringIds {

    /**
     * These are resource IDs, not text. Resolve them with getString().
     */
    public static final int titleResId =R.string.scan_for_ble;

    public static final int messageResId = R.string.enable_ble;

    public static final int buttonResId =R.string.ok_caps;
}
