package com.dorvinex.common.ui;

import android.graphics.drawable.Drawable;

/**
 * Represents an item in a pop up menu.
 */
public class PopupMenuItem {

    private String title;
    private Drawable icon;
    private int id;
    private boolean checked;

    /**
     * Constructor
     *
     * @param id    Action Id of the item
     * @param title Text to show for the item
     * @param icon  {@link Drawable} to show as menu item icon
     */
    public PopupMenuItem(int id, String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
        this.id = id;
    }

    /**
     * Gives id -1 and a null title and icon. A null title hides the title text in ListPopupMenu.
     */
    public PopupMenuItem() {
        this(-1, null, null);

    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * No setter exists, so this is always false and ListPopupMenu always closes after an item
     * click.
     */
    public boolean isChecked() {
        return checked;
    }
}
