/*
 * Holds three public int counters named w, d and l. They are set through the constructor or
 * directly.
 */
package com.dorvinex.chessapp.pojo;

public class WDL {
    public int w;
    public int d;
    public int l;

    public WDL() {
    }

    @Override
    public String toString() {
        return "WDL{" +
                "w=" + w +
                ", d=" + d +
                ", l=" + l +
                '}';
    }

    /**
     * Stores the three arguments as given, with no range or sign check.
     */
    public WDL(int w, int d, int l) {

        this.w = w;
        this.d = d;
        this.l = l;
    }
}
