/*
 * Extends the online game record with a tournament code, a game id and a continue flag, and makes
 * the whole object Parcelable so it can be carried in Android intents and bundles. The parent's
 * fields go into the parcel first. The Parcel constructor, reached through CREATOR, reads them
 * back in the same sequence.
 */
package com.dorvinex.chessapp.pojo.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvinex.chessapp.pojo.OnlineGamePlay;

public class LiveGameRelay extends OnlineGamePlay {
    public static final String LAST_PLAYED_PLY_NUMBER  = "lastplynumber";
    public static final String LAST_PLAYED_LIVE_GAMEID  = "lastplayedlivegame";
    public String trnCode;
    public String fcGameId;
    public boolean shouldContinue;

    public LiveGameRelay() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the OnlineGamePlay fields first, then trnCode, fcGameId, then shouldContinue as one
     * byte. The Parcel constructor must read them back in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.trnCode);
        dest.writeString(this.fcGameId);
        // Stored as one byte: 1 for true, 0 for false. On reading, any nonzero byte counts as
        // true.
        dest.writeByte((byte) (this.shouldContinue ? 1 : 0));
    }


    /**
     * super(in) must run first so the parent consumes its own fields before these three values are
     * read from the parcel.
     */
    protected LiveGameRelay(Parcel in) {
        super(in);
        this.trnCode = in.readString();
        this.fcGameId = in.readString();
        this.shouldContinue = in.readByte() != 0;
    }


    /**
     * Android's Parcelable contract requires this public static field named CREATOR, because
     * unparceling looks it up by name.
     */
    public static final Parcelable.Creator<LiveGameRelay> CREATOR = new Parcelable.Creator<LiveGameRelay>() {
        @Override
        public LiveGameRelay createFromParcel(Parcel source) {
            return new LiveGameRelay(source);
        }

        @Override
        public LiveGameRelay[] newArray(int size) {
            return new LiveGameRelay[size];
        }
    };
}
