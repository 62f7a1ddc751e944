/*
 * Empty final class that declares no constants, fields or methods.
 */
package com.dorvinex.chessapp.ble.dfu;

public final class DfuConstants {}
