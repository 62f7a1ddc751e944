/*
 * Holds the text and drawable resource id that MenuAdapter shows for one popup menu row.
 */
package com.dorvinex.chessapp.ui.menupop;

public class MenuItem2 {
    String text;
    int imageRes;

    public MenuItem2(String text, int imageRes) {
        this.text = text;
        this.imageRes = imageRes;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getText() {
        return text;
    }
}
