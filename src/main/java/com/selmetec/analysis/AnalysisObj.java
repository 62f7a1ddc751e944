/*
 * Carries the analysis result for a single move, including the played move, the engine's best
 * move, a quality code, the evaluation and timing. It can be passed between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * because a Parcel stores values by position and not by name.
 */
package com.selmetec.analysis;

import android.os.Parcel;
import android.os.Parcelable;

public class AnalysisObj implements Parcelable {
    String move;
    public String bestMoveNotation,bestMove;

    public int statistic;
    public float engineEval;
    int timeTaken;
    int movingPiece;
    int action;
    int mateIn;

    @Override
    public String toString() {
        return "AnalysisObj{" +
                "move='" + move + '\'' +
                ", bestMoveNot='" + bestMoveNotation + '\'' +
                ", bestMove='" + bestMove + '\'' +
                ", statistic=" + statistic +
                ", engineEval=" + engineEval +
                ", timeTaken=" + timeTaken +
                ", movingPiece=" + movingPiece +
                ", action=" + action +
                ", mateIn=" + mateIn +
                '}';
    }

    public AnalysisObj() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and numbers and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added, removed or reordered here must change the same way in
        // AnalysisObj(Parcel), or every later value is read into the wrong field.
        dest.writeString(this.move);
        dest.writeString(this.bestMoveNotation);
        dest.writeString(this.bestMove);
        dest.writeInt(this.statistic);
        dest.writeFloat(this.engineEval);
        dest.writeInt(this.timeTaken);
        dest.writeInt(this.movingPiece);
        dest.writeInt(this.action);
        dest.writeInt(this.mateIn);
    }

    /**
     * Mirrors writeToParcel read for read, so the two methods must stay in step.
     */
    protected AnalysisObj(Parcel in) {
        this.move = in.readString();
        this.bestMoveNotation = in.readString();
        this.bestMove = in.readString();
        this.statistic = in.readInt();
        this.engineEval = in.readFloat();
        this.timeTaken = in.readInt();
        this.movingPiece = in.readInt();
        this.action = in.readInt();
        this.mateIn = in.readInt();
    }

    /**
     * Android looks up this static field by its name to rebuild instances and arrays from a
     * Parcel, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<AnalysisObj> CREATOR = new Parcelable.Creator<AnalysisObj>() {
        @Override
        public AnalysisObj createFromParcel(Parcel source) {
            return new AnalysisObj(source);
        }

        @Override
        public AnalysisObj[] newArray(int size) {
            return new AnalysisObj[size];
        }
    };
}
