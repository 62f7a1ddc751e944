/*
 * Callback told when the game list or current game changes.
 */
package com.dorvinex.common.controller;

public interface NavigationListener {
    void onListChanged();

    void onGameChanged();
}
