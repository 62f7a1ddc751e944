/*
 * Picks the GATT handler singleton for a scanned board from its board kind and the reported
 * version string.
 */
package com.selmetec.ble.handler;

import android.content.Context;

import com.dorvinex.chessapp.ble.dfu.BoardUtils;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class HandlerSelector {

    /**
     * Pro boards map "2.5.7" to BoardHandler, "3.0.5" to ExtendedBoardHandler and any other
     * version to BoardGattHandler. Swap, Neo and Nb boards use BoardGattHandler2 only for "2.3.5"
     * and ExtendedBoardHandler otherwise. All other boards get UartGattHandler. A null version
     * matches no literal and takes the default branch.
     */
    public static GattHandler selectHandler(ScanResult result, Context context, String boardVersion) {

        if (BoardUtils.isProBoard(result)) {

            if ("2.5.7".equals(boardVersion)) {
                return BoardHandler.getInstance(context);
            } else if ("3.0.5".equals(boardVersion)) {
                return ExtendedBoardHandler.getInstance(context);
            } else {
                return BoardGattHandler.getInstance(context);
            }

        } else if (BoardUtils.isSwapOrNeoBoard(result) || BoardUtils.isNbBoard(result)) {

            if ("2.3.5".equals(boardVersion)) {
                return BoardGattHandler2.getInstance(context);
            } else {
                return ExtendedBoardHandler.getInstance(context);
            }

        } else {
            return UartGattHandler.getInstance(context);
        }

    }
}
