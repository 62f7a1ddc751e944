/*
 * Holds a session, a token, a Player and a request id, and can pass through a Parcel.
 * writeToParcel and the Parcel constructor handle only session, token and videoRequestId, in that
 * order. A copy rebuilt from a Parcel therefore has a null player, and callers that need it must
 * call setPlayer again.
 */
package com.dorvinex.chessapp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvinex.chessmoves.model.Player;

public class VideoCallObj implements Parcelable {

    String session;
    String token;
    Player player;
    String videoRequestId;

    public VideoCallObj() {
    }

    @Override
    public String toString() {
        return "VideoCallObj{" +
                "session='" + session + '\'' +
                ", token='" + token + '\'' +
                ", player=" + player +
                ", videoRequestId='" + videoRequestId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is session, token, videoRequestId. The constructor below reads in the same
        // order, so the two must change together.
        dest.writeString(this.session);
        dest.writeString(this.token);
        dest.writeString(this.videoRequestId);
    }

    public Player getPlayer() {
        return player;
    }

    public String getSession() {
        return session;
    }

    public String getToken() {
        return token;
    }

    public String getVideoRequestId() {
        return videoRequestId;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVideoRequestId(String videoRequestId) {
        this.videoRequestId = videoRequestId;
    }

    /**
     * player is never read here and stays null. setPlayer is the only way to fill it after
     * unparcelling.
     */
    protected VideoCallObj(Parcel in) {
        this.session = in.readString();
        this.token = in.readString();
        this.videoRequestId = in.readString();
    }

    /**
     * Android finds this static field by name when it rebuilds a VideoCallObj. newArray leaves
     * each slot null.
     */
    public static final Creator<VideoCallObj> CREATOR = new Creator<VideoCallObj>() {
        @Override
        public VideoCallObj createFromParcel(Parcel source) {
            return new VideoCallObj(source);
        }

        @Override
        public VideoCallObj[] newArray(int size) {
            return new VideoCallObj[size];
        }
    };
}
