/*
 * Abstract base layered on Utils that keeps one private static Delegator over BufferedReader,
 * built with an empty anonymous Handler2.
 */
package com.selmetec.chesscom.live.util;

import com.dorvolio.live.tools.Delegator;
import com.dorvolio.live.tools.Handler2;
import com.dorvolio.live.util.Utils;

import java.io.BufferedReader;

public abstract class ReaderUtils extends Utils {
    private static final Delegator<BufferedReader> readerHolder = new Delegator<BufferedReader>(new Handler2<BufferedReader>() {

    });

}
