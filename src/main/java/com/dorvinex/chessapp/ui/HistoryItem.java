package com.dorvinex.chessapp.ui;

import com.dorvinex.chessmoves.model.Player;

/**
 * One row of the game history list, made from a GameUpdate by HistoryAdapter.parseHistory.
 */
public class HistoryItem {
    public Player player1;
    public Player player2;
    public String challengeId;
    public int gametype;
    public boolean online;
    public int ratingDelta;
    public String pgn;
    public String positionName;
    public String country;
    public int result;
    public int draws;
    public int losses;
    /** Also the paging cursor of the next history request. */
    public long timestamp;
}
