/*
 * Holds one game's header values (players, ECO code, result, event, ratings, date, annotator,
 * round) together with its game number, starting line number and a long mark. It is a Serializable
 * value with public mutable fields and a toString for debugging.
 */
package com.dorvinex.common.pgn;

import java.io.Serializable;

public class GameListObject implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable after the class changes, as long as
     * the fields remain compatible.
     */
    private static final long serialVersionUID = -3780928982164479704L;
    public String white;
    public String black;
    public String eco;
    public String result;
    public String event;
    public String eloWhite;
    public String eloBlack;
    public String date;
    public String annotator;
    public int gameNo;
    public int startLineNumber;
    /**
     * Declared long, unlike the int counters above, so it can hold values beyond the int range.
     */
    public long mark;
    public String round;

    public GameListObject() { }

    @Override
    public String toString() {
        return "GameListObject{" +
                "white='" + white + '\'' +
                ", black='" + black + '\'' +
                ", eco='" + eco + '\'' +
                ", result='" + result + '\'' +
                ", event='" + event + '\'' +
                ", eloWhite='" + eloWhite + '\'' +
                ", eloBlack='" + eloBlack + '\'' +
                ", date='" + date + '\'' +
                ", annotator='" + annotator + '\'' +
                ", gameNo=" + gameNo +
                ", startLineNumber=" + startLineNumber +
                ", mark=" + mark +
                ", round='" + round + '\'' +
                '}';
    }

    /**
     * Sets every field except round, which stays null; callers that need a round must assign it
     * afterwards.
     */
    public GameListObject(String white, String black, String eco, String result,
        String event, String eloWhite, String eloBlack, String date, String annotator,
        int gameNo, int startLineNumber, long mark) {
      this.white = white;
      this.black = black;
      this.eco = eco;
      this.result = result;
      this.event = event;
      this.eloWhite = eloWhite;
      this.eloBlack = eloBlack;
      this.date = date;
      this.annotator = annotator;
      this.gameNo = gameNo;
      this.startLineNumber = startLineNumber;
      this.mark = mark;
    }
}
