/*
 * Groups three WDL records, one each for white, black and total, with all three null until
 * assigned.
 */
package com.dorvinex.chessapp.pojo;

public class LevelStat {
    public WDL whiteWDL;
    public WDL blackWDL;
    public WDL totalWDL;

    @Override
    public String toString() {
        return "LevelStat{" +
                "blackWDL=" + blackWDL +
                ", whiteWDL=" + whiteWDL +
                ", totalWDL=" + totalWDL +
                '}';
    }
}
