/*
 * Fixed game sequences, each pairing a variant with the result for white, the result for black, an
 * optional starting position and a move string. Constants given three arguments are Chess games
 * with no starting position. Constants given four are Chess960 games whose extra string is a FEN
 * starting position. Each constant wraps one GameSequenceImpl built in its constructor, and each
 * GameSequence getter delegates to it.
 */
package com.dorvolio.live.util.config;

import com.dorvolio.live.common.game.Variant2;
import com.dorvolio.live.common.game.rules.GameResult;

public enum DefaultGameSequence implements GameSequence {

    /**
     * Arguments run whiteResult, blackResult, moves, and that three-argument form selects the
     * Chess constructor.
     */
    CHESS_NO_RESULT(
        GameResult.NONE, GameResult.NONE, 
        "mu0KdN7TfA9Igv3VvK2UKU1UNx!0bqZJAt6xox?9tU0UqH5OHYOYlBTnedIzkszGjzGPcq86zH9vhfnfdlfasAvnltadtsdkszWG"),
    /**
     * In the checkmate constants the pair is uneven: the mated side gets CHECKMATED and the other
     * side gets WIN, and here white is the one mated.
     */
    CHESS_WHITE_CHECKMATED(GameResult.CHECKMATED, GameResult.WIN,
        "lB0SksZJgv!TpF3NclTClc90vK0FhF7Fcu1LjzLDulFn"),
    CHESS_BLACK_CHECKMATED(GameResult.WIN, GameResult.CHECKMATED,
        "mC0Kgv9IlBIzclz0fAKBvB5Qls!Veg0RBLVLCL2Ufe89s?ULdNQ0N1"),
    CHESS_DRAW_AGREED(GameResult.DRAW_AGREED, GameResult.DRAW_AGREED,
        "mC2UlBZRgv92bs7ZfHYQ"),
    CHESS_DRAW_BY_REPETITION(GameResult.DRAW_BY_REPETITION, GameResult.DRAW_BY_REPETITION,
        "mCYIgv0Sjr!TCKTJkAJYbsZJKR9Rcj5QsC8!vMR0M3!3dN3!j2!2NE2?EN?!NE!?EN?!NE!?EN?!"),
    /**
     * A long move string may be split with + across source lines, and the joined text is still a
     * single compile-time constant.
     */
    CHESS_DRAW_BY_INSUFFICIENT_MATERIAL(
        GameResult.DRAW_BY_INSUFFICIENT_MATERIAL, GameResult.DRAW_BY_INSUFFICIENT_MATERIAL,
        "owYImuZRfH7ZHZ6ZjzIzkszsls5Ocq46qR6sR0scdc3NcY?VYXVUXWUwWOwgem90bsghsyZyOU1Uabyr" + 
        "br0zrzhpzPpnmtniPU!TU2TZ2ZimZ3mutu873N78N3893292"),
    CHESS_ABANDONED(
        GameResult.ABANDONED, GameResult.ABANDONED,
        "mCZJCJ7JdvJvgv6EvKESbs2UsH5OHB92fOXOKQSJQzJohg2BzOBKgo!TnDKDonTJkADRAJ8!lt98cD46DR0Rnm8memYQJQ6QO5QP5ZPjmdjpacphdlhpldpiZT!2TJiqJsqGsCRJcIGqIJWGtBGyCIqadlyqIrablkqiJGbrkriaGa2TafTSfeSJe0JB013N12NF2UFxUVBCVxCDrsDEx?EMstMU?!U1!410tB0R47RS7JSTJKT1BJ1TJCTUKLUVCDVULMUTMLTSLKSRDCRQKSQISOIAOyAIyBIQCKQIBJIAJBAIBJIAKRAsRQsAJIABIJBCQRCuRSuCJlCuliuBipBCpiCBipBCpiCBipBupiuvipvwpiwxi4xE4?ED?hDChaCBa4BC4?CB?hBChaCBa4Bt4?"),
    CHESS_STALEMATE(
        GameResult.STALEMATE, GameResult.STALEMATE,
        "lB0KdlKClD1Lpx9zblZRDp6Siy7FaqYIqwLDnvSrBJzGkACu"),

    /**
     * Four arguments select the Chess960 constructor, and the second string is the starting
     * position in FEN notation.
     */
    CHESS960_NO_RESULT(GameResult.NONE, GameResult.NONE,
        "bbnrqkrn/pppppppp/8/8/8/8/PPPPPPPP/BBNRQKRN w KQkq - 0 1",
        "lBYIhw5wpwIBjr0KkA2Uct"),
    CHESS960_WHITE_CHECKMATED(GameResult.CHECKMATED, GameResult.WIN,
        "bnrbkqrn/pppppppp/8/8/8/8/PPPPPPPP/BNRBKQRN w KQkq - 0 1",
        "mC0KfA?UdE9Rec7MAy5QELUDltDm"),
    CHESS960_BLACK_CHECKMATED(GameResult.WIN, GameResult.CHECKMATED,
        "bbnrqnkr/pppppppp/8/8/8/8/PPPPPPPP/BBNRQNKR w KQkq - 0 1",
        "nvWOmu5WjrXHewZRw2"),
    CHESS960_DRAW_AGREED(GameResult.DRAW_AGREED, GameResult.DRAW_AGREED,
        "rkrbbnnq/pppppppp/8/8/8/8/PPPPPPPP/RKRBBNNQ w KQkq - 0 1",
        "jr2Ugv0SmC7TksZJCJSJ"),
    CHESS960_DRAW_BY_REPETITION(GameResult.DRAW_BY_REPETITION, GameResult.DRAW_BY_REPETITION,
        "brknnbqr/pppppppp/8/8/8/8/PPPPPPPP/BRKNNBQR w KQkq - 0 1",
        "nvZJgW7QWg0Smu2Mjr92ds!9fHQzetzisi9qajqiH82jbjiajbaqbjqajbaqbjqajbaq");

    /**
     * Chess constructor: passes null as the initial position.
     */
    DefaultGameSequence(GameResult whiteResult, GameResult blackResult, String moves) {
        this(Variant2.Chess, whiteResult, blackResult, null, moves);
    }

    /**
     * Chess960 constructor: passes initPos through unchanged.
     */
    DefaultGameSequence(GameResult whiteResult, GameResult blackResult, String initPos, String moves) {
        this(Variant2.Chess960, whiteResult, blackResult, initPos, moves);
    }

    /**
     * Both other constructors end here, and one GameSequenceImpl is created for each constant when
     * the enum class initialises.
     */
    DefaultGameSequence(Variant2 gameType, GameResult whiteResult, GameResult blackResult, String initPos, String moves) {
        gameSequence = new GameSequenceImpl(gameType, whiteResult, blackResult, initPos, moves);
    }

    @Override
    public GameResult getBlackResult() {
        return gameSequence.getBlackResult();
    }

    @Override
    public Variant2 getGameType() {
        return gameSequence.getGameType();
    }

    @Override
    public String getInitialPosition() {
        return gameSequence.getInitialPosition();
    }

    @Override
    public String getMoveSequence() {
        return gameSequence.getMoveSequence();
    }

    @Override
    public GameResult getWhiteResult() {
        return gameSequence.getWhiteResult();
    }

    /**
     * Set once in the constructor, and each of the five getters reads from it.
     */
    private final GameSequenceImpl gameSequence;
}
