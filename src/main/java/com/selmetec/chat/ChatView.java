/*
 * Callbacks that ChatPresenter uses to drive the chat screen: loading and block-progress flags,
 * blocked or unblocked state, the report dialog, toasts, and challenge display and actions.
 */
package com.selmetec.chat;

import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;

public interface ChatView {
    void setLoading(boolean active);

    void showBlockedState();

    void showUnblockedState();

    void setBlockInProgress(boolean active);

    void showReportDialog(LocalPlayer opponent, String currentPlayerId);

    void showToast(String msg);

    void showChallengeDetails(Challenge challengeDetails, Player currentPlayer);

    /**
     * requestType is 1 from startChallenge, or the status passed to updateChallengeStatus, such as
     * 9 or 12.
     */
    void onChallengeAction(Challenge challenge, int requestType);
}
