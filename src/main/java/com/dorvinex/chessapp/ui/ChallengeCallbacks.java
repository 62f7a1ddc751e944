/*
 * Declares the callbacks an implementing class receives for challenge send, accept, cancel,
 * receipt and errors, engine and regular game start and results, video calls, chat messages,
 * activity results, local challenges, sign-in results, warnings and status text.
 */
package com.dorvinex.chessapp.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.VideoCallObj;
import com.dorvinex.chessmoves.model.Challenge;

public interface ChallengeCallbacks  {

    void onCancelChallenge();

    void onAcceptChallenge();

    void onChallengeSent();

    void onEngineGameStarted(EngineGamePlay engineGamePlay);

    void onGameStarted();
    void onEngineGameResult(EngineGamePlay engineGamePlay,boolean isResigned);

    void onVideoCallReceived(VideoCallObj videoCallObj);

    void onSendMessage(String msg, String userType);

    void onChallengeReceived(Challenge challenge);

    void onChallengeError(String e);

    void onActivityResultReceived(Bundle args,Intent data);

    void onMessageReceived(String message);

    void onRefresh();

    void onLocalChallengeCreated(LocalChallenge localChallenge);

    void onBackPressed2();

    void onAuthResult(boolean success, String login);

    void onWarning(String warning);

    void onStatusChanged(String msg, boolean clear);
}
