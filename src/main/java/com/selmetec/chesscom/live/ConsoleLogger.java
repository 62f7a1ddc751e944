/*
 * Writes log messages to standard output through one static method.
 */
package com.selmetec.chesscom.live;

public class ConsoleLogger {


    public static void log(String message) {

        print(message);
    }

    private static void print(String message) {
        System.out.println(message);
    }
}
