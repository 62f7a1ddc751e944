package com.dorvinex.chessapp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Game record that adds a PGN, clock settings, clock values, a title and a name to the GamePlay
 * fields.
 */
public class EngineGamePlay extends GamePlay {

    public String pgn;
    public LocalClockConfig clockConfig;
    public List<Long> clocks;
    public String title;
    public String name;

    public EngineGamePlay() {
    }

    @Override
    public String toString() {
        return "EngineGamePlay{" +
                "pgn='" + pgn + '\'' +
                ", clockConfig=" + clockConfig +
                ", clocks=" + clocks +
                ", mode=" + mode +
                ", white=" + white +
                ", black=" + black +
                ", result=" + result +
                ", date='" + date + '\'' +
                ", isUserWhite=" + isUserWhite +
                ", isUserP1=" + isUserP1 +
                ", challengeId='" + challengeId + '\'' +
                '}';
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the GamePlay fields, then pgn, clockConfig, clocks, title and name in that order. The
     * parcel constructor must read the same fields in the same sequence.
     */
    public void writeToParcel(android.os.Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.pgn);
        dest.writeParcelable(this.clockConfig, flags);
        dest.writeList(this.clocks);
        dest.writeString(this.title);
        dest.writeString(this.name);
    }

    /**
     * Reads the values back in the order writeToParcel wrote them, the GamePlay fields first. A
     * field added to one method must be added at the same position in the other. A null clocks
     * list comes back null.
     */
    protected EngineGamePlay(android.os.Parcel in) {
        super(in);
        this.pgn = in.readString();
        this.clockConfig = in.readParcelable(LocalClockConfig.class.getClassLoader());
        this.clocks = in.readArrayList(Long.class.getClassLoader());
        this.title = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<EngineGamePlay> CREATOR = new Parcelable.Creator<EngineGamePlay>() {
        public EngineGamePlay createFromParcel(android.os.Parcel source) {
            return new EngineGamePlay(source);
        }

        public EngineGamePlay[] newArray(int size) {
            return new EngineGamePlay[size];
        }
    };
}
