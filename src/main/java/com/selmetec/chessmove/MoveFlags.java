/*
 * Holds an int bit set; addFlag ORs bits in, so repeating a flag changes nothing.
 */
package com.selmetec.chessmove;

public class MoveFlags {

    int flags;

    public MoveFlags(int initFlgas) {
        super();
        flags = initFlgas;
    }

    public int getFlags() {
        return flags;
    }

    public void addFlag(int flag) {
        flags = flags | flag;
    }



}
