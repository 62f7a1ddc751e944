/*
 * Empty final class with no fields, methods or behaviour of its own.
 */
package com.dorvolio.live.common.game.rules.chess960;

public final class Chess960Stub2 {

}
