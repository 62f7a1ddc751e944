/*
 * Screen actions a UrlHandler can call, such as goBack, progress display, toasts by string
 * resource id and reload.
 */
package com.selmetec.webviews;

import com.dorvinex.chessmoves.model.Player;

public interface WebViewView {
    void showTitle(String title);
    void showMessage(String message);
    void setProgressIndicator(boolean active);
    void showLoading();
    void hideLoading();
    void goBack();
    void showPlayerInfo(Player player);
    void showToast(int id);
    void reload();
}
