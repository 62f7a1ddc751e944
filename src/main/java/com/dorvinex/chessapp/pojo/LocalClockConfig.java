/*
 * Holds a clock setup: a ready flag and clock type as ints, and base time, increment and a game
 * start timestamp as longs. It can travel through an Android Parcel, where writeToParcel and the
 * Parcel constructor keep the same five-field order, or through Java serialization.
 */
package com.dorvinex.chessapp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or changing
 * fields makes older serialized copies fail to load.
 */
public class LocalClockConfig implements Parcelable, Serializable {
    public int clockReady;
    public int clockType;
    public long basetime;
    public long increment;
    public long gameStartTimestamp;

    /**
     * All five fields start at 0 here.
     */
    public LocalClockConfig() {
    }

    @Override
    public String toString() {
        return "LocalClockConfig{" +
                "clockReady=" + clockReady +
                ", clockType=" + clockType +
                ", basetime=" + basetime +
                ", increment=" + increment +
                ", gameStartTimestamp=" + gameStartTimestamp +
                '}';
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeInt(this.clockReady);
        dest.writeInt(this.clockType);
        dest.writeLong(this.basetime);
        dest.writeLong(this.increment);
        dest.writeLong(this.gameStartTimestamp);
    }

    protected LocalClockConfig(android.os.Parcel in) {
        this.clockReady = in.readInt();
        this.clockType = in.readInt();
        this.basetime = in.readLong();
        this.increment = in.readLong();
        this.gameStartTimestamp = in.readLong();
    }

    public static final Creator<LocalClockConfig> CREATOR = new Creator<LocalClockConfig>() {
        public LocalClockConfig createFromParcel(android.os.Parcel source) {
            return new LocalClockConfig(source);
        }

        public LocalClockConfig[] newArray(int size) {
            return new LocalClockConfig[size];
        }
    };
}
