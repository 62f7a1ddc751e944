/*
 * Declares an empty final class with no members or behaviour.
 */
package com.dorvinex.chessapp;

public final class PlaceholderMarker {
}
