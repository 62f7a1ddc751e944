/*
 * Holds constants: a lowercase prefix and sixteen model names, made of four families (SQF, Neo,
 * SWAP, NB), each with the suffixes AST, CBT, TST and SL.
 */
package com.dorvinex.chessapp.ble.dfu;

public class DeviceModels {
    public static final CharSequence prefix = "sqf";
    public static final String[] modelNames = new String[]{
            "SQFAST",
            "SQFCBT",
            "SQFTST",
            "SQFSL",
            "NeoAST",
            "NeoCBT",
            "NeoTST",
            "NeoSL",
            "SWAPAST",
            "SWAPCBT",
            "SWAPTST",
            "SWAPSL",
            "NBAST",
            "NBCBT",
            "NBTST",
            "NBSL"
    };

}
