/*
 * Holds one game's state in public fields and carries it across Android Parcel boundaries.
 * writeToParcel writes the ten fields in a fixed order. The Parcel constructor, which CREATOR
 * calls, reads them back in that same order, so the two lists must change together. toString
 * prints every field for logging.
 */
package com.dorvinex.chessapp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalGameState implements Parcelable {

    /**
     * Nothing checks these values. A new instance holds zeros and null strings until the caller
     * sets the public fields.
     */
    public int status,subStatus, result, subResult,isMoveOfP1,lp;
    public String lm,fen;
    public long wclock,bclock;

    @Override
    public String toString() {
        return "LocalGameState{" +
                "status=" + status +
                ", subStatus=" + subStatus +
                ", result=" + result +
                ", subResult=" + subResult +
                ", isMoveOfP1=" + isMoveOfP1 +
                ", lm='" + lm + '\'' +
                ", lp=" + lp +
                ", wclock=" + wclock +
                ", bclock=" + bclock +
                ", fen='" + fen + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is five ints, then lm, lp, the two clocks and fen. A string sits between the
        // ints, so moving any one line shifts every value read after it.
        dest.writeInt(this.status);
        dest.writeInt(this.subStatus);
        dest.writeInt(this.result);
        dest.writeInt(this.subResult);
        dest.writeInt(this.isMoveOfP1);
        dest.writeString(this.lm);
        dest.writeInt(this.lp);
        dest.writeLong(this.wclock);
        dest.writeLong(this.bclock);
        dest.writeString(this.fen);
    }


    public static final Creator<LocalGameState> CREATOR = new Creator<LocalGameState>() {
        @Override
        public LocalGameState createFromParcel(Parcel in) {
            return new LocalGameState(in);
        }

        @Override
        public LocalGameState[] newArray(int size) {
            return new LocalGameState[size];
        }
    };

    public LocalGameState() {
    }

    /**
     * Must mirror writeToParcel line for line. A string written as null is read back as null, so
     * lm and fen may be null afterwards.
     */
    protected LocalGameState(Parcel in) {
        this.status = in.readInt();
        this.subStatus = in.readInt();
        this.result = in.readInt();
        this.subResult = in.readInt();
        this.isMoveOfP1 = in.readInt();
        this.lm = in.readString();
        this.lp = in.readInt();
        this.wclock = in.readLong();
        this.bclock = in.readLong();
        this.fen = in.readString();
    }
}
