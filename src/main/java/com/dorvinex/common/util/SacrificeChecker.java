package com.dorvinex.common.util;

import galtetix.move.IllegalMoveException;
import galtetix.move.Move;
import galtetix.position.Position;

public class SacrificeChecker {

    /**
     * Mutates position. It plays nextMove, then recursively plays the first move from getCaptureMoves() that
     * lands on the same square, until none does. It always returns false, so callers read the
     * resulting position instead.
     */
    static boolean playRecaptures(Position position, char nextMove) throws IllegalMoveException {
        position.doMove(nextMove);
        int movedToSq = Move.toSqi(nextMove);
        final char[] file = position.getCaptureMoves();
        if (file.length > 0) {
            for (int i = 0; i < file.length; i++) {
                char moveCode = file[i];
                int dest = Move.toSqi(moveCode);
                if (dest == movedToSq) {
                    final boolean capture = movedToSq == dest;
                    if (capture) {
                        return playRecaptures(position, moveCode);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each check parses fen on its own, so neither sees the other's moves. The second check runs
     * only when the first is false.
     */
    public static boolean isSacrifice(String fen, char nextMove) throws IllegalMoveException {
        return lowerCapturesHigher(fen, nextMove)  ||  isSacrificeRecaptured(fen, nextMove);
    }

    /**
     * Checks whether the moving piece is worth more than the piece on the target square and, after
     * playing out the recaptures on that square, the side to play differs from the last capturing side.
     *
     * @param fen
     * @param nextMove
     * @return true if such a capture sequence is found
     */
    public static boolean lowerCapturesHigher(String fen, char nextMove) throws IllegalMoveException {
        Position position = new Position(fen);

        int sideToPlay = position.getToPlay();
        int destSq = Move.toSqi(nextMove);
        int destPiece = position.getPiece(destSq);
        int srcPiece = position.getPiece(Move.fromSqi(nextMove));

        int srcPieceValue = BoardUtil.pieceValue((short) srcPiece);
        int destPieceValue = BoardUtil.pieceValue((short) destPiece);

        System.out.println("src piece value " + srcPieceValue + " dest piece value " + destPieceValue);

        // True when the moving piece is worth strictly more than what stands on the target square.
        // An empty target takes whatever pieceValue gives for it.
        boolean higherCapturesLower = srcPieceValue > destPieceValue;

        if (higherCapturesLower) {
            playRecaptures(position, nextMove);
            int lastAttackerColor = position.getToPlay() == 0 ? 1 : 0;

            System.out.println("last attacker color " + lastAttackerColor + " lastmove " + position.getLastMove());

            // True when sideToPlay differs from lastAttackerColor, derived from getToPlay() after the
            // recapture sequence.
            boolean isSac = sideToPlay != lastAttackerColor;

            System.out.println("lower captures higher " + higherCapturesLower + " sidetoplay " + sideToPlay + " lastcapture " + lastAttackerColor);
            return isSac;
        }

        return false;
    }

    /**
     * Checks whether a capture by a higher valued piece can be recaptured by a lower valued piece.
     *
     * @param fen
     * @param nextMove
     * @return true if higher captures lower is recaptured by lower.
     */
    public static boolean isSacrificeRecaptured(String fen, char nextMove) throws IllegalMoveException {
        Position position = new Position(fen);

        System.out.println("isSacrificeHigherEatsLowerAndRecaptureByLower " + fen + " nextmove " + nextMove);

        boolean higherCapturesLowerRecapturedLower = isSimpleSacrifice(position, nextMove);

        System.out.println("simple piece sac " + higherCapturesLowerRecapturedLower);

        playRecaptures(position, nextMove);
        int lastAttackerSide = position.getToPlay() == 0 ? 1 : 0;

        System.out.println("last attacker color " + lastAttackerSide + " lastmove " + position.getLastMove());

        // The result comes only from isSimpleSacrifice. The recapture sequence above only feeds
        // the printout.
        return higherCapturesLowerRecapturedLower;
    }

    private static boolean isSimpleSacrifice(Position position, char nextMove) throws IllegalMoveException {
        System.out.println("is simple piece sac "+nextMove);
        int destPiece = position.getPiece(Move.toSqi(nextMove));
        int srcPiece = position.getPiece(Move.fromSqi(nextMove));

        int srcPieceValue = BoardUtil.pieceValue((short) srcPiece);
        int destPieceValue = BoardUtil.pieceValue((short) destPiece);

        boolean higherCapturesLower = srcPieceValue > destPieceValue;

        if (higherCapturesLower) {
            System.out.println("src piece val " + srcPieceValue + " destpieceval " + destPieceValue);
            Position recapturedPos = new Position(position);
            recapturedPos.doMove(nextMove);
            char[] recaptureMoves = recapturedPos.getRecaptures(nextMove);

            for (int i = 0; i < recaptureMoves.length; i++) {
                char recaptureMove = recaptureMoves[i];
                System.out.println("ReCapturing move " + Move.toUci(recaptureMove));
                // Values are read before the move is played, while both pieces are still on their
                // squares.
                destPiece = recapturedPos.getPiece(Move.toSqi(recaptureMove));
                srcPiece = recapturedPos.getPiece(Move.fromSqi(recaptureMove));
                recapturedPos.doMove(recaptureMove);
                System.out.println("last move " + recapturedPos.getLastMove());
                destPieceValue = BoardUtil.pieceValue((short) destPiece);
                srcPieceValue = BoardUtil.pieceValue((short) srcPiece);
                System.out.println("capturedPieceValue "+destPieceValue+" capturingPieceValue "+srcPieceValue);
                recapturedPos.undoMove();
                boolean lowerCapturesHigher = srcPieceValue < destPieceValue;
                // Stops at the first recapture where the capturing piece is worth less than the
                // captured one.
                if (lowerCapturesHigher) return lowerCapturesHigher;
            }

        }
        return false;
    }
}
