package com.dorvinex.chessapp.ui.boardscreen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One move of a move list: its number, its text (SAN), the engine's comment on it and the move
 * itself. Parcelable so a list of them can travel in a broadcast.
 */
public class MoveObj implements Parcelable {

    public int moveNumber;
    public String moveText;
    public String comment;
    public String move;

    public MoveObj() {
    }

    protected MoveObj(Parcel in) {
        moveNumber = in.readInt();
        moveText = in.readString();
        comment = in.readString();
        move = in.readString();
    }

    public static final Creator<MoveObj> CREATOR = new Creator<MoveObj>() {
        @Override
        public MoveObj createFromParcel(Parcel in) {
            return new MoveObj(in);
        }

        @Override
        public MoveObj[] newArray(int size) {
            return new MoveObj[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(moveNumber);
        dest.writeString(moveText);
        dest.writeString(comment);
        dest.writeString(move);
    }
}
