/*
 * Holds game counters for three groups of play, named by the prefixes ai, cc and so. Each group
 * has played, won, drew and lost totals as longs. The cc and so groups also carry an int, ccElo
 * and soElo, while the ai group has none. No method checks that won, drew and lost add up to
 * played, and none derives one counter from another.
 */
package com.dorvinex.chessapp.pojo;

public class Stat {
    /**
     * A new Stat starts every counter and both rating ints at 0.
     */
    long aiPlayed;
    long aiWon;
    long aiDrew;
    long aiLost;

    long ccPlayed;
    long ccWon;
    long ccDrew;
    long ccLost;
    /**
     * This is an int, while the counters are long, so the setters for ccElo and soElo take int
     * arguments.
     */
    int ccElo;

    long soPlayed;
    long soWon;
    long soDrew;
    long soLost;
    int soElo;

    public long getAiDrew() {
        return aiDrew;
    }

    public long getAiLost() {
        return aiLost;
    }

    public long getAiPlayed() {
        return aiPlayed;
    }

    public long getAiWon() {
        return aiWon;
    }

    public long getCcDrew() {
        return ccDrew;
    }

    public int getCcElo() {
        return ccElo;
    }

    public long getCcLost() {
        return ccLost;
    }

    public long getCcPlayed() {
        return ccPlayed;
    }

    public long getCcWon() {
        return ccWon;
    }

    public long getSoDrew() {
        return soDrew;
    }

    public int getSoElo() {
        return soElo;
    }

    public long getSoLost() {
        return soLost;
    }

    public long getSoPlayed() {
        return soPlayed;
    }

    public long getSoWon() {
        return soWon;
    }

    /**
     * Every setter overwrites the stored value and none adds to it. Incrementing means reading,
     * adding and setting: for example, setAiWon(getAiWon() + 1) takes 4 to 5.
     */
    public void setAiDrew(long aiDrew) {
        this.aiDrew = aiDrew;
    }

    public void setAiLost(long aiLost) {
        this.aiLost = aiLost;
    }

    public void setAiPlayed(long aiPlayed) {
        this.aiPlayed = aiPlayed;
    }

    public void setAiWon(long aiWon) {
        this.aiWon = aiWon;
    }

    public void setCcDrew(long ccDrew) {
        this.ccDrew = ccDrew;
    }

    public void setCcElo(int ccElo) {
        this.ccElo = ccElo;
    }

    public void setCcLost(long ccLost) {
        this.ccLost = ccLost;
    }

    public void setCcPlayed(long ccPlayed) {
        this.ccPlayed = ccPlayed;
    }

    public void setCcWon(long ccWon) {
        this.ccWon = ccWon;
    }

    public void setSoDrew(long soDrew) {
        this.soDrew = soDrew;
    }

    public void setSoElo(int soElo) {
        this.soElo = soElo;
    }

    public void setSoLost(long soLost) {
        this.soLost = soLost;
    }

    public void setSoPlayed(long soPlayed) {
        this.soPlayed = soPlayed;
    }

    public void setSoWon(long soWon) {
        this.soWon = soWon;
    }

    /**
     * Prints all fourteen fields in declaration order: four for ai, then five each for cc and so.
     */
    @Override
    public String toString() {
        return "Stat{" +
                "aiPlayed=" + aiPlayed +
                ", aiWon=" + aiWon +
                ", aiDrew=" + aiDrew +
                ", aiLost=" + aiLost +
                ", ccPlayed=" + ccPlayed +
                ", ccWon=" + ccWon +
                ", ccDrew=" + ccDrew +
                ", ccLost=" + ccLost +
                ", ccElo=" + ccElo +
                ", soPlayed=" + soPlayed +
                ", soWon=" + soWon +
                ", soDrew=" + soDrew +
                ", soLost=" + soLost +
                ", soElo=" + soElo +
                '}';
    }
}
