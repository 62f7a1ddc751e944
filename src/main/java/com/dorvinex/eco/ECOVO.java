package com.dorvinex.eco;

import java.io.Serializable;

/**
 * One entry of the opening table (raw resource "eco"): the ECO code of a position.
 */
public class ECOVO implements Serializable {

    private static final long serialVersionUID = 1L;

    public String eco;

    public ECOVO(String eco) {
        this.eco = eco;
    }
}
