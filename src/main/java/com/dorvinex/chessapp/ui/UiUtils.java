/*
 * Declares an empty final utility class with no members at all.
 */
package com.dorvinex.chessapp.ui;

public final class UiUtils {
}
