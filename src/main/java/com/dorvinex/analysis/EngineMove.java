/*
 * Carries one engine result from AnalysisEngine.parseLine to the EngineListener: formatted PV
 * text, mate and pawn score text, and the best move; toString prints every field for logging.
 */
package com.dorvinex.analysis;

public class EngineMove {

    public String notation;
    public String mateInText;
    public String centiPawnText;
    public String bestLine;
    public String bestMove;

    @Override
    public String toString() {
        return "EngineMove{" +
                "notation='" + notation + '\'' +
                ", mateIn='" + mateInText + '\'' +
                ", centiPawns='" + centiPawnText + '\'' +
                ", bestLine='" + bestLine + '\'' +
                ", bestMove='" + bestMove + '\'' +
                '}';
    }
}
