/*
 * Pairs a player id and display name with a game count. writeToParcel and the Parcel constructor
 * move the three fields in the order id, name, count, and CREATOR links Android to that
 * constructor.
 */
package com.dorvinex.chessapp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class PassHistoryPojo implements Parcelable {
    public String playerId;
    public String displayName;
    public int gameCount;

    /**
     * Leaves both strings null and gameCount at 0 until the public fields are set.
     */
    public PassHistoryPojo() {
    }

    @Override
    public String toString() {
        return "PassHistoryPojo{" +
                "playerId='" + playerId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", gameCount=" + gameCount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below reads in exactly this order. Reordering one side alone puts each
        // value into the wrong field.
        dest.writeString(this.playerId);
        dest.writeString(this.displayName);
        dest.writeInt(this.gameCount);
    }

    /**
     * Strings written as null come back null, so playerId and displayName may be null here.
     */
    protected PassHistoryPojo(Parcel in) {
        this.playerId = in.readString();
        this.displayName = in.readString();
        this.gameCount = in.readInt();
    }

    public static final Creator<PassHistoryPojo> CREATOR = new Creator<PassHistoryPojo>() {
        @Override
        public PassHistoryPojo createFromParcel(Parcel source) {
            return new PassHistoryPojo(source);
        }

        @Override
        public PassHistoryPojo[] newArray(int size) {
            return new PassHistoryPojo[size];
        }
    };
}
