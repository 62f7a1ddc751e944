/*
 * Holds a registration token string and an integer OS type, exposed through plain getters and
 * setters with no checks.
 */
package com.dorvinex.chessapp.pojo;

public class ChatNotifObj {

    String regToken;
    int ostype;

    public int getOstype() {
        return ostype;
    }

    public String getRegToken() {
        return regToken;
    }

    public void setOstype(int ostype) {
        this.ostype = ostype;
    }

    public void setRegToken(String regToken) {
        this.regToken = regToken;
    }
}
