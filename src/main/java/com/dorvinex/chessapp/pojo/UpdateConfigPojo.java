/*
 * Holds a message, an int type and a version string, with no methods.
 */
package com.dorvinex.chessapp.pojo;

public class UpdateConfigPojo {
    String msg;
    int type;
    String version;
}
