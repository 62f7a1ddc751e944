package com.selmetec.chesscom.live.util;

import com.dorvolio.live.tools.c;
import com.dorvolio.live.tools.e;
import com.dorvolio.live.util.Utils;

import java.io.BufferedReader;

public abstract class ReaderUtils extends Utils {
    private static final e<BufferedReader> readerHolder = new e<BufferedReader>(new c<BufferedReader>() {

    });

}
