/*
 * Holds engine settings that EngineProcess.applyOptions turns into UCI setoption commands; each
 * field maps to one option, and thread, hash and MultiPV counts of zero or lower mean that option
 * is not sent.
 */
package com.dorvinex.analysis;

public class EngineOptions {
    public int numOfThreads;
    public int hash;
    public int multiPv;
    public boolean useNnue;
    /**
     * Sent as EvalFile only when useNnue is true; syzygyPath is sent whenever it is non-null.
     */
    public String evalFile;
    public String syzygyPath;
    public boolean isFrc;

    public EngineOptions(int numOfThreads, int hash, int multiPv, boolean useNnue, String evalFile, String syzygyPath, boolean isFrc) {
        this.numOfThreads = numOfThreads;
        this.hash = hash;
        this.multiPv = multiPv;
        this.useNnue = useNnue;
        this.evalFile = evalFile;
        this.syzygyPath = syzygyPath;
        this.isFrc = isFrc;
    }

    @Override
    public String toString() {
        return "EngineOptions{" +
                "numOfThreads=" + numOfThreads +
                ", hash=" + hash +
                ", multiPv=" + multiPv +
                ", useNNUE=" + useNnue +
                ", evalFile='" + evalFile + '\'' +
                ", syzygyPath='" + syzygyPath + '\'' +
                ", isFrc=" + isFrc +
                '}';
    }
}
