/*
 * Supplies the API host name and the signing key that ChessComClient uses for URLs and request
 * hashes.
 */
package com.selmetec.chesscom;

public class ChessComSettings {

    public static final char[] hostChars = {

    };

    public static final char[] keyChars = {

    };

    public static String getHost(){
        return "dorvolio.com";
    }

    public static String getKey(){
        return new String(keyChars);
    }
}
