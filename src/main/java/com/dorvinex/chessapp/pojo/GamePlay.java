/*
 * Describes one game session: the mode code, both LocalPlayer records, result, date text, which
 * side the user holds, the challenge id and game type codes, with int constants naming the mode
 * values. It flattens to and from an Android Parcel in a fixed field order, and EngineGamePlay
 * extends it by calling these parcel methods first and then appending its own fields.
 */
package com.dorvinex.chessapp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class GamePlay implements Parcelable {
    /**
     * Holds one of the mode constants below; nothing here checks it, so any int is stored and
     * parcelled as is.
     */
    public int mode;
    public LocalPlayer white;
    public LocalPlayer black;
    public int result;
    public String date;
    public boolean isUserWhite, isUserP1;
    public String challengeId;
    public boolean isAutoAi;
    public int gametype;
    public int challengesubtype;
    public int boardparkingtype;

    /**
     * These are compile-time int constants, so callers inline their values; renumbering one
     * requires every caller to be rebuilt, and modes already stored or parcelled keep the old
     * number.
     */
    public static final int TEST_GAME=8;

    public static final int MODE_USER_VS_ENGINE = 1;
    public static final int MODE_ENGINE_VS_ENGINE = 3;
    public static final int MODE_USER_VS_CHESSCOM_USER = 4;
    public static final int MODE_USER_VS_CHESSCOM_LIVE_USER = 5;
    public static final int HISTORY_STREAM_GAME=6;
    public static final int LIVE_STREAM_GAME=7;

    public static final int MODE_SELMETEC_ONLINE = 2;
    public static final int MODE_SHARED_GAME_PLAY  =9;

    public static final int MODE_USER_VS_LICHESS_USER=10;
    public static final int MODE_FACE_TO_FACE=11;
    public static final int MODE_CHESSMOVES =12;
    public static final int MODE_CHECKERS_GAMEPLAY =13;
    public static final int MODE_BOT_GAMEPLAY =14;
    public static final int MODE_SHARED_GAME_STREAM =8;
    public static final int STREAM_BROADCAST_GAME=15;
    public static final int MODE_USER_VS_LICHESS_BOT=16;


    public GamePlay() {

    }

    @Override
    public String toString() {
        return "GamePlay{" +
                "mode=" + mode +
                ", white=" + white +
                ", black=" + black +
                ", result=" + result +
                ", date='" + date + '\'' +
                ", isUserWhite=" + isUserWhite +
                ", isUserP1=" + isUserP1 +
                ", challengeId='" + challengeId + '\'' +
                ", isAutoAi=" + isAutoAi +
                ", gametype=" + gametype +
                ", challengesubtype=" + challengesubtype +
                ", boardparkingtype=" + boardparkingtype +
                '}';
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads. EngineGamePlay calls this before writing
     * its own fields, so adding a field here shifts where the subclass data starts; that stays
     * consistent only if the read side is changed at the same spot.
     */
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeInt(this.mode);
        dest.writeParcelable(this.white, flags);
        dest.writeParcelable(this.black, flags);
        dest.writeInt(this.result);
        dest.writeString(this.date);
        dest.writeByte((byte) (this.isUserWhite ? 1 : 0));
        dest.writeByte((byte) (this.isUserP1 ? 1 : 0));
        dest.writeString(this.challengeId);
        dest.writeByte((byte) (this.isAutoAi ? 1 : 0));
        dest.writeInt(this.gametype);
        dest.writeInt(this.challengesubtype);
        dest.writeInt(this.boardparkingtype);
    }

    /**
     * Booleans are read as bytes with any non-zero value meaning true; players need LocalPlayer's
     * class loader to find its CREATOR.
     */
    protected GamePlay(android.os.Parcel in) {
        this.mode = in.readInt();
        this.white = in.readParcelable(LocalPlayer.class.getClassLoader());
        this.black = in.readParcelable(LocalPlayer.class.getClassLoader());
        this.result = in.readInt();
        this.date = in.readString();
        this.isUserWhite = in.readByte() != 0;
        this.isUserP1 = in.readByte() != 0;
        this.challengeId = in.readString();
        this.isAutoAi = in.readByte() != 0;
        this.gametype = in.readInt();
        this.challengesubtype = in.readInt();
        this.boardparkingtype = in.readInt();
    }

    public static final Creator<GamePlay> CREATOR = new Creator<GamePlay>() {
        public GamePlay createFromParcel(android.os.Parcel source) {
            return new GamePlay(source);
        }

        public GamePlay[] newArray(int size) {
            return new GamePlay[size];
        }
    };
}
