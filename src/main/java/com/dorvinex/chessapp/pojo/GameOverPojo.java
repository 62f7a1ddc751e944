/*
 * Carries an end-of-game snapshot through an Android Parcel: both LocalPlayer records, result
 * codes, PGN and FEN text, mode and type codes, timing, coin count, won/lost/draw tallies and
 * reset flags. writeToParcel flattens the fields in a fixed order and the Parcel constructor reads
 * them back in that same order, with CREATOR wiring the constructor into the framework. The two
 * lists must stay aligned field for field.
 */
package com.dorvinex.chessapp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class GameOverPojo implements Parcelable {
    public int userResult;
    public LocalPlayer whitePlayer, blackPlayer;
    public int result;
    public String pgn, fen;
    public String challengeId;
    public int lastPly;
    public boolean isFromP1, isReadyToreset;
    public int mode, gametype, gamesubType, subResult;
    public boolean isUserWhite;
    /**
     * Stored as a long and written with writeLong; changing its type means changing the matching
     * readLong in the Parcel constructor too.
     */
    public long timeTaken;
    public int coinCount;
    public boolean isCompleted;
    public int won,lost,draw,level;
    public boolean isAutoAi;
    public String posName,posTitle;
    public boolean shouldResetBoard;

    public GameOverPojo() {
    }

    @Override
    public String toString() {
        return "GameOverPojo{" +
                "userResult=" + userResult +
                ", whitePlayer=" + whitePlayer +
                ", blackPlayer=" + blackPlayer +
                ", result=" + result +
                ", pgn='" + pgn + '\'' +
                ", fen='" + fen + '\'' +
                ", challengeId='" + challengeId + '\'' +
                ", lastPly=" + lastPly +
                ", isFromP1=" + isFromP1 +
                ", isReadyToreset=" + isReadyToreset +
                ", mode=" + mode +
                ", gametype=" + gametype +
                ", gamesubType=" + gamesubType +
                ", subResult=" + subResult +
                ", isUserWhite=" + isUserWhite +
                ", timeTaken=" + timeTaken +
                ", coinCount=" + coinCount +
                ", isCompleted=" + isCompleted +
                ", won=" + won +
                ", lost=" + lost +
                ", draw=" + draw +
                ", level=" + level +
                ", isAutoAi=" + isAutoAi +
                ", posName='" + posName + '\'' +
                ", posTitle='" + posTitle + '\'' +
                ", shouldResetBoard=" + shouldResetBoard +
                '}';
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean goes out as a single byte, 1 for true and 0 for false. Null players and null
     * strings are written as null markers and read back as null, so nullable fields survive the
     * round trip.
     */
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeInt(this.userResult);
        dest.writeParcelable(this.whitePlayer, flags);
        dest.writeParcelable(this.blackPlayer, flags);
        dest.writeInt(this.result);
        dest.writeString(this.pgn);
        dest.writeString(this.fen);
        dest.writeString(this.challengeId);
        dest.writeInt(this.lastPly);
        dest.writeByte((byte) (this.isFromP1 ? 1 : 0));
        dest.writeByte((byte) (this.isReadyToreset ? 1 : 0));
        dest.writeInt(this.mode);
        dest.writeInt(this.gametype);
        dest.writeInt(this.gamesubType);
        dest.writeInt(this.subResult);
        dest.writeByte((byte) (this.isUserWhite ? 1 : 0));
        dest.writeLong(this.timeTaken);
        dest.writeInt(this.coinCount);
        dest.writeByte((byte) (this.isCompleted ? 1 : 0));
        dest.writeInt(this.won);
        dest.writeInt(this.lost);
        dest.writeInt(this.draw);
        dest.writeInt(this.level);
        dest.writeByte((byte) (this.isAutoAi ? 1 : 0));
        dest.writeString(this.posName);
        dest.writeString(this.posTitle);
        dest.writeByte((byte) (this.shouldResetBoard ? 1 : 0));
    }

    /**
     * Reads values strictly in write order: for example, swapping the pgn and fen reads would put
     * the PGN text into fen with no error raised, since both are strings. Bytes are turned back
     * into booleans by treating any non-zero value as true.
     */
    protected GameOverPojo(android.os.Parcel in) {
        this.userResult = in.readInt();
        // Nested LocalPlayer records need LocalPlayer's class loader so readParcelable can find
        // that class's CREATOR.
        this.whitePlayer = in.readParcelable(LocalPlayer.class.getClassLoader());
        this.blackPlayer = in.readParcelable(LocalPlayer.class.getClassLoader());
        this.result = in.readInt();
        this.pgn = in.readString();
        this.fen = in.readString();
        this.challengeId = in.readString();
        this.lastPly = in.readInt();
        this.isFromP1 = in.readByte() != 0;
        this.isReadyToreset = in.readByte() != 0;
        this.mode = in.readInt();
        this.gametype = in.readInt();
        this.gamesubType = in.readInt();
        this.subResult = in.readInt();
        this.isUserWhite = in.readByte() != 0;
        this.timeTaken = in.readLong();
        this.coinCount = in.readInt();
        this.isCompleted = in.readByte() != 0;
        this.won = in.readInt();
        this.lost = in.readInt();
        this.draw = in.readInt();
        this.level = in.readInt();
        this.isAutoAi = in.readByte() != 0;
        this.posName = in.readString();
        this.posTitle = in.readString();
        this.shouldResetBoard = in.readByte() != 0;
    }

    /**
     * Lets Parcel readers rebuild a GameOverPojo or size an array of them; createFromParcel just
     * delegates to the protected constructor.
     */
    public static final Creator<GameOverPojo> CREATOR = new Creator<GameOverPojo>() {
        public GameOverPojo createFromParcel(android.os.Parcel source) {
            return new GameOverPojo(source);
        }

        public GameOverPojo[] newArray(int size) {
            return new GameOverPojo[size];
        }
    };
}
