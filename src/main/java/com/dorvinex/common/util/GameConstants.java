/*
 * Declares a set of named game options and a key string, with no behavior of its own.
 */
package com.dorvinex.common.util;

public class GameConstants {

    public enum GameOption {
		threat_mode_no_clipline,
        threat_mode_no_enginemove,
        err_game_save};

	public static final Object PID_KEY = "pid";
}
