package com.selmetec.squareoffpro;

/**
 * Turns positions into the board's position frames and the board's status frames into the same
 * form, so the two can be compared. A frame is "30#" + 64 characters + "*": one character a
 * square from a1 (index 0) through h1 (7), a2 (8) ... h8 (63), '1' for a piece and '0' for an
 * empty square, which is what the board's sensors report.
 */
public class FenCommandEncoder {

    private static final String PREFIX = "30#";
    private static final String SUFFIX = "*";

    private static FenCommandEncoder instance;

    /**
     * Marks a listener of the board link's position frames.
     */
    public interface Callback {
    }

    private boolean placementMode;

    public static FenCommandEncoder getInstance() {
        if (instance == null) {
            instance = new FenCommandEncoder();
        }
        return instance;
    }

    /**
     * The position frame of a FEN (only its piece placement is read).
     */
    public String encodeFen(String fen) {
        char[] squares = new char[64];
        java.util.Arrays.fill(squares, '0');
        String placement = fen.trim().split(" ")[0];
        String[] ranks = placement.split("/");
        for (int r = 0; r < ranks.length && r < 8; r++) {
            int rank = 7 - r;
            int file = 0;
            for (char c : ranks[r].toCharArray()) {
                if (Character.isDigit(c)) {
                    file += c - '0';
                } else if (file < 8) {
                    squares[rank * 8 + file] = '1';
                    file++;
                }
            }
        }
        return PREFIX + new String(squares) + SUFFIX;
    }

    public String encode(String fen) {
        return encodeFen(fen);
    }

    public String convertFen(String fen) {
        return encodeFen(fen);
    }

    public String fenToBoard(String fen) {
        return encodeFen(fen);
    }

    /**
     * The squares the board lights or moves for a move: its UCI squares, then the rook's squares
     * for a castle, or the taken pawn's square for en passant. uci is the move's UCI text.
     */
    public String toBoardMove(galtetix.move.Move move, String uci) {
        if (uci == null || uci.length() < 4) {
            return uci;
        }
        String squares = uci.substring(0, 4);
        if (move != null && move.G()) {
            squares += move.L() ? "h1f1" : "h8f8";
        } else if (move != null && move.z()) {
            squares += move.L() ? "a1d1" : "a8d8";
        } else if (move != null && galtetix.move.Move.y(move.o())) {
            squares += uci.substring(2, 3) + uci.substring(1, 2);
        }
        return squares;
    }

    public String encode(galtetix.move.Move move, String uci) {
        return toBoardMove(move, uci);
    }

    public String encodeMove(galtetix.move.Move move, String uci) {
        return toBoardMove(move, uci);
    }

    public String encodeMoves(galtetix.move.Move move, String uci) {
        return toBoardMove(move, uci);
    }

    public String getSourceSquare(String move) {
        return move.substring(0, 2);
    }

    /**
     * The board's status report ("30#" frame or the 64 bare characters, any other character than
     * '0' meaning a piece) as a position frame.
     */
    public String convertBoardStatus(String status) {
        return parseBoardStatus(status);
    }

    public String statusToBoard(String status) {
        return parseBoardStatus(status);
    }

    public String encodeStatus(String status) {
        return parseBoardStatus(status);
    }

    public String encodeState(String status) {
        return parseBoardStatus(status);
    }

    public String parseBoardStatus(String status) {
        String squares = status.trim().replace(PREFIX, "").replace(SUFFIX, "");
        StringBuilder sb = new StringBuilder(PREFIX);
        for (int i = 0; i < 64; i++) {
            sb.append(i < squares.length() && squares.charAt(i) != '0' ? '1' : '0');
        }
        return sb.append(SUFFIX).toString();
    }

    public boolean isPlacementMode() {
        return placementMode;
    }

    public void setPlacementMode(boolean placementMode) {
        this.placementMode = placementMode;
    }

    public void reset() {
        placementMode = false;
    }
}
