/*
 * Holds one row of the analysis table: the white and black halves of one move number side by side,
 * plus a single engine evaluation shared by both. AnalysisRowAdapter in the same package reads the
 * package-private fields directly.
 */
package com.selmetec.analysis;

public class AdapterObject {
    /**
     * Statistic codes 2, 1, -1, -2 and -3 are shown by AnalysisRowAdapter as BEST, GOOD, BAD,
     * MISTAKE and BLUNDER; any other value shows no label.
     */
    int whiteStatistic, blackStatistic;
    int whiteAction, blackAction;
    int whiteTime, blackTime;
    /**
     * A null blackMove makes the adapter blank the black cell.
     */
    String whiteMove, blackMove;
    String whiteBestMove,blackBestMove;
    /**
     * Codes 1 to 6 select knight, bishop, rook, queen, pawn and king images in
     * AnalysisRowAdapter.pieceDrawable.
     */
    int whiteMovingPiece, blackMovingPiece;
    float engineEval;

    @Override
    public String toString() {
        return "AdapterObject{" +
                "whitemove='" + whiteMove + '\'' +
                ", whiteBestMove='" + whiteBestMove + '\'' +
                ", blackBestMove='" + blackBestMove + '\'' +
                ", whitestatistic=" + whiteStatistic +
                ", blackstatistic=" + blackStatistic +
                ", engineEval=" + engineEval +
                ", whitetime=" + whiteTime +
                ", whitemovingpiece=" + whiteMovingPiece +
                ", blackmove='" + blackMove + '\'' +
                ", blackmovingpiece=" + blackMovingPiece +
                ", blacktime=" + blackTime +
                ", blackaction=" + blackAction +
                ", whiteaction=" + whiteAction +
                '}';
    }
}
