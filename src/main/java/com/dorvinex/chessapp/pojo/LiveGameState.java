/*
 * Holds two boxed Integer values, r and lp, set through the two-argument constructor or the
 * setters; the no-arg constructor leaves both null, so callers unboxing them must check for null
 * first.
 */
package com.dorvinex.chessapp.pojo;

public class LiveGameState {

    private Integer r;
    private Integer lp;

    public LiveGameState(Integer r, Integer lp) {
        this.r = r;
        this.lp = lp;
    }

    public Integer getLp() {
        return lp;
    }

    public Integer getR() {
        return r;
    }

    public void setLp(Integer lp) {
        this.lp = lp;
    }

    public void setR(Integer r) {
        this.r = r;
    }

    @Override
    public String toString() {
        return "LiveGameState{" +
                "r=" + r +
                ", lp=" + lp +
                '}';
    }
    public LiveGameState() {
    }
}
