/*
 * Puzzle data object that Gson fills from JSON keys matching the field names and that travels
 * between screens as a Parcelable; toString lists every field for logging.
 */
package com.dorvinex.common.puzzles;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PuzzleVO implements Parcelable {
	
	@SerializedName("puzzleId")
	public String puzzleId;
	@SerializedName("title")
	public String title;
	@SerializedName("toPlay")
	public int toPlay;
	@SerializedName("gameInfo")
	public String gameInfo;
	@SerializedName("fen")
	public String fen;
	@SerializedName("level")
	public int level;
	@SerializedName("notation")
	public String notation;
	@SerializedName("animateMove")
	public String animateMove;
	@SerializedName("gameLink")
	public String gameLink;

	/**
	 * Lets callers such as the sample-puzzle builder create an empty instance and assign fields
	 * directly.
	 */
	public PuzzleVO(){}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "PuzzleVO{" +
				"puzzleId='" + puzzleId + '\'' +
				", title='" + title + '\'' +
				", toPlay=" + toPlay +
				", gameInfo='" + gameInfo + '\'' +
				", fen='" + fen + '\'' +
				", level=" + level +
				", notation='" + notation + '\'' +
				", animateMove='" + animateMove + '\'' +
				", gameLink='" + gameLink + '\'' +
				'}';
	}

	/**
	 * Required by the Parcelable contract; getParcelableExtra uses it to rebuild instances.
	 */
	public static final Creator<PuzzleVO> CREATOR = new Creator<PuzzleVO>() {
		@Override
		public PuzzleVO createFromParcel(Parcel in) {
			return new PuzzleVO(in);
		}

		@Override
		public PuzzleVO[] newArray(int size) {
			return new PuzzleVO[size];
		}
	};

	/**
	 * Writes the nine fields in a fixed order; the Parcel constructor must read them back in
	 * exactly this order and with the same types, or later values shift into the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(puzzleId);
		dest.writeString(title);
		dest.writeInt(toPlay);
		dest.writeString(gameInfo);
		dest.writeString(fen);
		dest.writeInt(level);
		dest.writeString(notation);
		dest.writeString(animateMove);
		dest.writeString(gameLink);
	}

	protected PuzzleVO(Parcel in) {
		puzzleId = in.readString();
		title = in.readString();
		toPlay = in.readInt();
		gameInfo = in.readString();
		fen = in.readString();
		level = in.readInt();
		notation = in.readString();
		animateMove = in.readString();
		gameLink = in.readString();
	}
}
