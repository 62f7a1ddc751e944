package com.vallatec.appconstant;

/** Kind of game a result is counted for. */
public enum GameType {
    AI, SQUARE_OFF, CHESS_COM, LICHESS, SHARED, LIVE_STREAM
}
