package com.dorvinex.chessapp.ble.dfu;

/**
 * Name fragments (lowercase) that mark an advertised device as one of the company's boards.
 */
public class Board {

    public static final String selmeTecKeyword = "selmetec";

    public static final String[] knownNames = {"square off", selmeTecKeyword, "ghostsqf", "swap", "neo"};
}
