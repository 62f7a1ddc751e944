/*
 * Describes one challenge between two players: its id and timestamps, the p1/p2 and white/black
 * LocalPlayer records, the PGN text, clock settings, a LocalGameState and type codes.
 * writeToParcel and the Parcel constructor write and read fields in one fixed order, and CREATOR
 * hands the constructor to the framework.
 */
package com.dorvinex.chessapp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvinex.chessmoves.model.GameTimeConfig;

public class LocalChallenge implements Parcelable {
    public String challengeId;
    public long challengeCreateDate;
    /**
     * An int, not a boolean, so it is written with writeInt rather than the one-byte form used for
     * booleans elsewhere.
     */
    public int isWhite;
    public LocalPlayer p1, p2, white, black;
    public String pgn;
    public long lastModified;
    /**
     * Still written and read at its own slot between lastModified and clockConfig; removing the
     * field means removing both calls together, or every later field is misread.
     */
    @Deprecated
    public int challengeSubType;
    public LocalClockConfig clockConfig;
    public GameTimeConfig gameTimeConfig;
    public LocalGameState gameState;
    public int challengeType;

    public LocalChallenge() {
    }

    @Override
    public String toString() {
        return "LocalChallenge{" +
                "challengeId='" + challengeId + '\'' +
                ", challengeCreateDate=" + challengeCreateDate +
                ", isWhite=" + isWhite +
                ", p1=" + p1 +
                ", p2=" + p2 +
                ", white=" + white +
                ", black=" + black +
                ", pgn='" + pgn + '\'' +
                ", lastModified=" + lastModified +
                ", challengeSubType=" + challengeSubType +
                ", clockConfig=" + clockConfig +
                ", gameTimeConfig=" + gameTimeConfig +
                ", gameState=" + gameState +
                ", challengeType=" + challengeType +
                '}';
    }

    public int describeContents() {
        return 0;
    }

    /**
     * p1, p2, white and black are written as separate parcelables, so one LocalPlayer referenced
     * twice is written twice and reads back as two distinct objects.
     */
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(this.challengeId);
        dest.writeLong(this.challengeCreateDate);
        dest.writeInt(this.isWhite);
        dest.writeParcelable(this.p1, flags);
        dest.writeParcelable(this.p2, flags);
        dest.writeParcelable(this.white, flags);
        dest.writeParcelable(this.black, flags);
        dest.writeString(this.pgn);
        dest.writeLong(this.lastModified);
        dest.writeInt(this.challengeSubType);
        dest.writeParcelable(this.clockConfig, flags);
        dest.writeParcelable(this.gameState, flags);
        dest.writeInt(this.challengeType);
    }

    /**
     * Reads in write order; nested objects use their own class's loader so readParcelable can
     * locate the LocalPlayer, LocalClockConfig and LocalGameState CREATOR fields.
     */
    protected LocalChallenge(android.os.Parcel in) {
        this.challengeId = in.readString();
        this.challengeCreateDate = in.readLong();
        this.isWhite = in.readInt();
        this.p1 = in.readParcelable(LocalPlayer.class.getClassLoader());
        this.p2 = in.readParcelable(LocalPlayer.class.getClassLoader());
        this.white = in.readParcelable(LocalPlayer.class.getClassLoader());
        this.black = in.readParcelable(LocalPlayer.class.getClassLoader());
        this.pgn = in.readString();
        this.lastModified = in.readLong();
        this.challengeSubType = in.readInt();
        this.clockConfig = in.readParcelable(LocalClockConfig.class.getClassLoader());
        this.gameState = in.readParcelable(LocalGameState.class.getClassLoader());
        this.challengeType = in.readInt();
    }

    public static final Creator<LocalChallenge> CREATOR = new Creator<LocalChallenge>() {
        public LocalChallenge createFromParcel(android.os.Parcel source) {
            return new LocalChallenge(source);
        }

        public LocalChallenge[] newArray(int size) {
            return new LocalChallenge[size];
        }
    };
}
