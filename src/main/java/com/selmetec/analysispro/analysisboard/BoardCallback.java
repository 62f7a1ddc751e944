/*
 * Callbacks an analysis board host implements to receive position changes, loading state, created
 * game links, engine starts and messages by string resource id.
 */
package com.selmetec.analysispro.analysisboard;

public interface BoardCallback {
    void onPositionChanged(Integer flag);
    void setLoading(boolean isLoading);
    void onGameLinkCreated(String gameId);
    void onEngineStarted(Integer id);
    void showError(int id);
}
