/*
 * Extends GamePlay with a LocalChallenge and keeps Parcel support. The challenge is appended after
 * everything the parent writes, and toString renders the object as JSON through Gson.
 */
package com.dorvinex.chessapp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class OnlineGamePlay extends GamePlay {

    public LocalChallenge challenge ;

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String toString() {
        // Builds a new Gson and serializes the whole object on each call, including the fields
        // inherited from GamePlay.
        return new Gson()
                .toJson(this);
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes first, and the Parcel constructor calls super(in) first. This keeps
        // both sides in step: the GamePlay fields come before the challenge.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.challenge, flags);
    }

    public OnlineGamePlay() {
    }

    protected OnlineGamePlay(Parcel in) {
        super(in);
        // Passing LocalChallenge's class loader lets readParcelable find that class's CREATOR. A
        // null challenge written above comes back as null.
        this.challenge = in.readParcelable(LocalChallenge.class.getClassLoader());
    }

    public static final Parcelable.Creator<OnlineGamePlay> CREATOR = new Parcelable.Creator<OnlineGamePlay>() {
        @Override
        public OnlineGamePlay createFromParcel(Parcel source) {
            return new OnlineGamePlay(source);
        }

        @Override
        public OnlineGamePlay[] newArray(int size) {
            return new OnlineGamePlay[size];
        }
    };
}
