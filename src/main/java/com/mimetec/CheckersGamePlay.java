/*
 * Holds the settings for one checkers game and lets Android pass them between components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order:
 * depth, isUserWhite, white, black, challengeId, then mode. Android uses CREATOR to rebuild an
 * instance from a Parcel.
 */
package com.mimetec;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvinex.chessapp.pojo.LocalPlayer;

public class CheckersGamePlay implements Parcelable {
	LocalPlayer white;
	LocalPlayer black;
	String challengeId;
	public int depth;
	int mode;
	public boolean isUserWhite;
	public CheckersGamePlay() {
	}
	@Override
	public int describeContents() {
		// Returns 0 because none of the written fields is a file descriptor.
		return 0;
	}
	
	@Override
	public String toString() {
		return "CheckersGamePlay{" +
				"depth=" + depth +
				", isUserWhite=" + isUserWhite +
				", white=" + white +
				", black=" + black +
				", challengeid='" + challengeId + '\'' +
				", mode=" + mode +
				'}';
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.depth);
		// The boolean is written as a byte, 1 or 0, and the reading constructor treats any
		// non-zero byte as true.
		dest.writeByte((byte) (this.isUserWhite ? 1 : 0));
		dest.writeParcelable(this.white, flags);
		dest.writeParcelable(this.black, flags);
		dest.writeString(this.challengeId);
		dest.writeInt(this.mode);
	}
	@SuppressWarnings("WeakerAccess")
	protected CheckersGamePlay(Parcel in) {
		this.depth = in.readInt();
		this.isUserWhite = in.readByte() != 0;
		// Both players are read with LocalPlayer's class loader, so the Parcel can find that class
		// when unpacking.
		this.white = in.readParcelable(LocalPlayer.class.getClassLoader());
		this.black = in.readParcelable(LocalPlayer.class.getClassLoader());
		this.challengeId = in.readString();
		this.mode = in.readInt();
	}
	
	/**
	 * Android looks up a public static field with this exact name to create instances and arrays
	 * of this type from a Parcel.
	 */
	public static final Parcelable.Creator<CheckersGamePlay> CREATOR = new Parcelable.Creator<CheckersGamePlay>() {
		@Override
		public CheckersGamePlay createFromParcel(Parcel source) {
			return new CheckersGamePlay(source);
		}
		@Override
		public CheckersGamePlay[] newArray(int size) {
			return new CheckersGamePlay[size];
		}
	};
}
