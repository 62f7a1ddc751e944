package com.selmetec.analysispro.analysisboard;

/**
 * Callbacks from board helpers such as ShareLinkHandler back to the screen.
 */
public interface BoardCallback {
    void onPositionChanged(Integer flag);
    void setLoading(boolean isLoading);
    void onGameIdReceived(String gameId);
    void onIndexChanged(Integer id);
    void showError(int id);
}
