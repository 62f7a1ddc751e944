/*
 * Declares an empty final class with no fields or methods.
 */
package com.dorvinex.chessapp.fcm;

public final class FcmPlaceholderD {
}
