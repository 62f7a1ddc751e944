/*
 * The contract between fragment and presenter: display methods the presenter calls, and the
 * callback the remote source uses to report a fetch.
 */
package com.dorvinex.chessapp.ui.leaderboard;

import com.dorvinex.chessapp.pojo.LeaderBoardPojo;

import java.util.List;

public interface LeaderboardView {
    void showPromotion(String json);
    void showLeaderboard(List<LeaderBoardPojo> items);
    void showError();

    interface LoadCallback {
        void onSuccess(List<LeaderBoardPojo> items);
        void onError();
    }
}
