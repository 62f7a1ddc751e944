/*
 * Carries one player's profile and settings as public fields between Android components through a
 * Parcel. writeToParcel writes the twelve fields, and the protected Parcel constructor rebuilds
 * them. CREATOR is the entry point Android uses to reach that constructor. toString lists the
 * fields for logs, but its output does not include difficulty.
 */
package com.dorvinex.chessapp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalPlayer implements Parcelable {
    public String playerId;
    public String email;
    public String userName;
    public String photoUrl;
    public String regToken;
    public String displayName;
    public String country;
    /**
     * These five values are plain ints, so parcelling uses writeInt and readInt for each of them,
     * written after all seven strings.
     */
    public int isWithSqf;
    public int userType;
    public int status;
    public int elo;
    public int difficulty;

    /**
     * Leaves every string null and every int zero. Callers fill the public fields directly.
     */
    public LocalPlayer() {
    }

    @Override
    public String toString() {
        return "LocalPlayer{" +
                "playerId='" + playerId + '\'' +
                ", email='" + email + '\'' +
                ", userName='" + userName + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", regToken='" + regToken + '\'' +
                ", displayName='" + displayName + '\'' +
                ", country='" + country + '\'' +
                ", isWithSqf=" + isWithSqf +
                ", userType=" + userType +
                ", status=" + status +
                ", elo=" + elo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these twelve values back in this same order: the strings
        // first, then the ints. Keep the two lists identical, or every later field is read from
        // the wrong position.
        dest.writeString(this.playerId);
        dest.writeString(this.email);
        dest.writeString(this.userName);
        dest.writeString(this.photoUrl);
        dest.writeString(this.regToken);
        dest.writeString(this.displayName);
        dest.writeString(this.country);
        dest.writeInt(this.isWithSqf);
        dest.writeInt(this.userType);
        dest.writeInt(this.status);
        dest.writeInt(this.elo);
        dest.writeInt(this.difficulty);
    }

    /**
     * A string written as null comes back as null, so any of the seven string fields may be null
     * after unparcelling even when the ints are set.
     */
    protected LocalPlayer(Parcel in) {
        this.playerId = in.readString();
        this.email = in.readString();
        this.userName = in.readString();
        this.photoUrl = in.readString();
        this.regToken = in.readString();
        this.displayName = in.readString();
        this.country = in.readString();
        this.isWithSqf = in.readInt();
        this.userType = in.readInt();
        this.status = in.readInt();
        this.elo = in.readInt();
        this.difficulty = in.readInt();
    }

    /**
     * Android looks up this static field by name when it rebuilds a LocalPlayer from a Parcel.
     * newArray only allocates the array and leaves each slot null.
     */
    public static final Creator<LocalPlayer> CREATOR = new Creator<LocalPlayer>() {
        @Override
        public LocalPlayer createFromParcel(Parcel source) {
            return new LocalPlayer(source);
        }

        @Override
        public LocalPlayer[] newArray(int size) {
            return new LocalPlayer[size];
        }
    };
}
