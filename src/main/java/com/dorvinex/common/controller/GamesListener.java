/*
 * Callback to show or hide loading and to report loading finished.
 */
package com.dorvinex.common.controller;

public interface GamesListener {
    void onLoadingChanged(boolean showLoading);

    void onLoadFinished();
}
