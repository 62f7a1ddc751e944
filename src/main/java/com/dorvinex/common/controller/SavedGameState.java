/*
 * Holds two public long values and a public integer list for a saved game; it is Serializable with
 * a fixed serialVersionUID of 1, so stored objects keep deserializing while the fields stay the
 * same.
 */
package com.dorvinex.common.controller;

import java.io.Serializable;
import java.util.List;

public class SavedGameState implements Serializable {

    private static final long serialVersionUID = 1L;
    public long timeMillis;
    public List<Integer> moveIndices;
    public long elapsedMillis;

    public SavedGameState(long timeMillis, List<Integer> moveIndices, long elapsedMillis) {
        this.timeMillis = timeMillis;
        this.moveIndices = moveIndices;
        this.elapsedMillis = elapsedMillis;
    }
}
