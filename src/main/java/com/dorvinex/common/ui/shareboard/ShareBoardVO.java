/*
 * Holds the data needed to draw a shareable board snapshot: the position string, orientation, from
 * and to square pairs, color, result, highlight type, and two-element player, clock, fed and
 * rating arrays. Instances travel between components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order. The constructor presets two-element arrays
 * because readIntArray and readStringArray fill an existing array in place, and they fail when the
 * written length does not match.
 */
package com.dorvinex.common.ui.shareboard;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ShareBoardVO implements Parcelable {

	public String fen;
    boolean flipped;
    public int color;
    int[] fromXY, toXY;
    public String result;
    String[] players, clocks, feds, rating;
    public int sqHighlightType;

	public ShareBoardVO(String fen, boolean flipped, int[] fromxy,
			int[] toxy, int color, String[] players,
			String result, String[] clocks,
                        String[] feds, String[] rating,
                        int sqHL) {
		this.fen = fen;
		this.flipped = flipped;
		this.fromXY = fromxy;
		this.toXY = toxy;
		this.color = color;
		this.players = players;
		this.result = result;
		this.clocks = clocks;
		this.feds = feds;
		this.rating = rating;
		this.sqHighlightType = sqHL;
	}

    /**
     * The framework uses this creator to rebuild instances from a Parcel; it is declared raw, but
     * both methods produce ShareBoardVO objects.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ShareBoardVO createFromParcel(Parcel in) {
            return new ShareBoardVO(in);
        }

        @Override
        public ShareBoardVO[] newArray(int size) {
            return new ShareBoardVO[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

	@Override
	public String toString() {
		return "ShareBoardVO{" +
				"fen='" + fen + '\'' +
				", flipped=" + flipped +
				", fromXY=" + Arrays.toString(fromXY) +
				", toXY=" + Arrays.toString(toXY) +
				", color=" + color +
				", players=" + Arrays.toString(players) +
				", result='" + result + '\'' +
				", clocks=" + Arrays.toString(clocks) +
				", feds=" + Arrays.toString(feds) +
				", rating=" + Arrays.toString(rating) +
				", sqHighlightType=" + sqHighlightType +
				'}';
	}

	@Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fen);
        // The flag is stored as a single byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (this.flipped ? 1 : 0));
        dest.writeIntArray(fromXY);
        dest.writeIntArray(toXY);
        dest.writeInt(color);
        dest.writeStringArray(players);
        dest.writeString(result);
        dest.writeStringArray(clocks);
        dest.writeStringArray(feds);
        dest.writeStringArray(rating);
        dest.writeInt(sqHighlightType);
    }

    public ShareBoardVO(Parcel in) {
        // These preset arrays are the targets that the read calls below fill in place; the -1 and
        // null entries are overwritten by the parcel's values.
        fromXY = new int[]{-1,-1};
        toXY = new int[]{-1,-1};
        players = new String[]{null,null};
        clocks = new String[]{null,null};
        feds = new String[]{null,null};
        rating = new String[]{null,null};
        // A Parcel is read sequentially without field names, so this order must match
        // writeToParcel exactly.
        fen = in.readString();
        flipped = in.readByte() != 0;
        in.readIntArray(fromXY);
        in.readIntArray(toXY);
        color = in.readInt();
        in.readStringArray(players);
        result = in.readString();
        in.readStringArray(clocks);
        in.readStringArray(feds);
        in.readStringArray(rating);
        sqHighlightType=in.readInt();
    }
}
