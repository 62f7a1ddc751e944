/*
 * Declares the calls a presenter makes to drive the video call UI on the board screen, on top of
 * the BoardViewCallbacks it extends: call banners, placing the video streams, control icons, the
 * microphone permission check and teardown.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.view.View;

import com.opentok.android.Publisher;
import com.opentok.android.Subscriber;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.VideoCallObj;

public interface BoardVideoView extends BoardViewCallbacks {
    void hideCallBanner();

    void showIncomingCall(VideoCallObj obj);

    void setVideoStreams(Publisher publisher, Subscriber subscriber, boolean cameraBack);

    void setStatusIcon(int iconRer);

    void showPreviewControls(View localVideoView);

    void endVideoCall();

    void hideIncomingBanner();

    void checkMicPermission(int id);

    void resetVideoState();

    void showOutgoingCall(LocalPlayer callObj);

    void setEndCallIcon(int iconRes);

    void arrangeVideoViews(View remoteVideoView, boolean reversed);
}
