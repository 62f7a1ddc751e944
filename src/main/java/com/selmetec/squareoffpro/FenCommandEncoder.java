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
     * Told of each square the board reports a piece lifted from while parseStatus reads the
     * board's square events.
     */
    public interface Callback {
        void sendHighlight(String square);

        void onPieceLifted(String square);

        void requestFasterStatus(String square);
    }

    /**
     * A screen whose board moves are read with parseMoves, with the calls the checkers screen
     * overrides.
     */
    public interface ChatListener {
        void setClockEnabled(boolean enabled);

        void showOriginalPgnLine();

        void loadPgnLine(String pgn);

        void onMoveReceived(String move);

        void setBoardState(String state);
    }

    /**
     * What to place where while a position is being restored by hand: the square to light and
     * the piece's letter (null when there is none to name).
     */
    public static class HintResult {
        public final String squares;
        public final String piece;

        HintResult(String squares, String piece) {
            this.squares = squares;
            this.piece = piece;
        }
    }

    /**
     * One board frame taking a move back: the squares to light, target first.
     */
    public static class Command {
        public final String command;

        Command(String command) {
            this.command = command;
        }
    }

    public static class FenMove extends Command {
        FenMove(String command) {
            super(command);
        }
    }

    private static final java.util.regex.Pattern BOARD_MOVE = java.util.regex.Pattern.compile("([a-h][1-8]){2}[qrbn]?");
    private static final java.util.regex.Pattern SQUARE_EVENT = java.util.regex.Pattern.compile("([a-h][1-8])([ud])");

    private boolean placementMode;
    /** Squares lifted and not yet put down, in the order the board reported them. */
    private final java.util.List<String> lifted = new java.util.ArrayList<>();
    /** Board moves taken as user moves. */
    private final java.util.List<String> boardMoves = new java.util.ArrayList<>();
    /** Parts of the last move still to be done by hand: a rook move, or a square to clear. */
    private final java.util.List<String> pendingParts = new java.util.ArrayList<>();
    private galtetix.move.Move lastMove;
    /** Squares lit on the board, null when none. */
    private String highlight;
    private String pendingPath;
    /** A path was handed out to be sent and the board has not reported since. */
    private boolean moveInProgress;
    /** Move whose target square must get its piece back while placementMode is on. */
    private String placementMove;
    private String placementPiece;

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
        if (move != null && move.isShortCastle()) {
            squares += move.isWhiteMove() ? "h1f1" : "h8f8";
        } else if (move != null && move.isLongCastle()) {
            squares += move.isWhiteMove() ? "a1d1" : "a8d8";
        } else if (move != null && galtetix.move.Move.isEnPassant(move.getCode())) {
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
        lifted.clear();
        boardMoves.clear();
        pendingParts.clear();
        lastMove = null;
        highlight = null;
        pendingPath = null;
        moveInProgress = false;
        placementMove = null;
        placementPiece = null;
    }

    /**
     * Reads a board report: a move ("e2e4") or square events ("e2u" lifted, "e4d" put down, one
     * or more in a row). Returns the moves made, null when none is complete yet. A piece put
     * back where it was lifted is no move; a piece put down on a lifted square that another
     * lifted piece left is a capture.
     */
    public String[] parseStatus(String status, Callback callback) {
        if (status == null) {
            return null;
        }
        String text = status.trim().replace(PREFIX, "").replace(SUFFIX, "");
        if (BOARD_MOVE.matcher(text).matches()) {
            lifted.clear();
            return new String[]{text};
        }
        java.util.List<String> moves = new java.util.ArrayList<>();
        java.util.regex.Matcher m = SQUARE_EVENT.matcher(text);
        while (m.find()) {
            String square = m.group(1);
            if ("u".equals(m.group(2))) {
                lifted.add(square);
                if (callback != null) {
                    callback.sendHighlight(square);
                    callback.onPieceLifted(square);
                    callback.requestFasterStatus(square);
                }
            } else if (!lifted.isEmpty()) {
                String from = null;
                for (int i = lifted.size() - 1; i >= 0 && from == null; i--) {
                    if (!lifted.get(i).equals(square)) {
                        from = lifted.get(i);
                    }
                }
                if (from != null) {
                    moves.add(from + square);
                }
                lifted.clear();
            }
        }
        return moves.isEmpty() ? null : moves.toArray(new String[0]);
    }

    public String[] parseMoves(String status, ChatListener listener) {
        return parseStatus(status, null);
    }

    /**
     * The moves cut to their squares, with moves already taken from the board dropped (unless
     * none would be left) and the move last sent to the board first.
     */
    public String[] cleanMoves(String lastMoveSent, String[] moves) {
        java.util.List<String> cleaned = new java.util.ArrayList<>();
        for (String move : moves) {
            String squares = move.length() > 4 ? move.substring(0, 4) : move;
            if (!cleaned.contains(squares) && !boardMoves.contains(squares)) {
                cleaned.add(squares);
            }
        }
        if (cleaned.isEmpty()) {
            return moves;
        }
        if (lastMoveSent != null && lastMoveSent.length() >= 4 && cleaned.remove(lastMoveSent.substring(0, 4))) {
            cleaned.add(0, lastMoveSent.substring(0, 4));
        }
        return cleaned.toArray(new String[0]);
    }

    public void addMove(String move) {
        boardMoves.add(move.length() > 4 ? move.substring(0, 4) : move);
    }

    /**
     * Whether the squares (square names in any order) are those of the move.
     */
    public boolean matchesMove(String squares, String move) {
        if (squares == null || move == null || move.length() < 4 || squares.length() != 4) {
            return false;
        }
        String from = move.substring(0, 2);
        String to = move.substring(2, 4);
        return squares.equals(from + to) || squares.equals(to + from);
    }

    /**
     * Squares to light for a move: its two squares, with the corner square between them for a
     * knight so the L is shown.
     */
    public String encodeHighlight(String move, boolean knight) {
        if (move == null || move.length() < 4) {
            return move;
        }
        String from = move.substring(0, 2);
        String to = move.substring(2, 4);
        if (knight) {
            int dFile = Math.abs(from.charAt(0) - to.charAt(0));
            String corner = dFile == 2 ? "" + to.charAt(0) + from.charAt(1) : "" + from.charAt(0) + to.charAt(1);
            return from + corner + to;
        }
        return from + to;
    }

    /**
     * The board position of a move made in the game: its squares are lit and the parts the user
     * still has to do by hand (the rook of a castle, the pawn taken en passant) are kept until
     * isPlacementComplete sees them.
     */
    public void setLastMove(galtetix.move.Move move, int sideToMove) {
        if (move == null) {
            return;
        }
        if (!move.equals(lastMove)) {
            lastMove = move;
            pendingParts.clear();
            String uci = galtetix.Chess.sqiToStr(move.getFromSqi()) + galtetix.Chess.sqiToStr(move.getToSqi());
            String boardMove = toBoardMove(move, uci);
            if (boardMove.length() == 8) {
                pendingParts.add(boardMove.substring(4, 8));
            } else if (boardMove.length() == 6) {
                pendingParts.add(boardMove.substring(4, 6));
            }
        }
        highlight(galtetix.Chess.sqiToStr(move.getFromSqi()) + galtetix.Chess.sqiToStr(move.getToSqi()));
    }

    /**
     * Lights the squares of a move the user has to make on the board for the other side.
     */
    public void setOpponentMove(galtetix.move.Move move, String uci) {
        if (uci != null && uci.length() >= 4) {
            highlight(toBoardMove(move, uci));
        }
    }

    /**
     * The sender for the connected board, by the version the board reported.
     */
    private com.selmetec.ble.commands.BoardCommands board() {
        return com.selmetec.ble.commands.CommandBase.createCommand(com.dorvinex.chessapp.ble.dfu.BleConnectionManager.getInstance().firmwareVersion);
    }

    private void highlight(String squares) {
        if (!squares.equals(highlight)) {
            highlight = squares;
            board().sendTurnHint(squares, true);
        }
    }

    public void clearHighlights() {
        if (highlight != null) {
            highlight = null;
            board()
                    .setBoardStatus(com.selmetec.ble.commands.CommandBase.LedCommand.playledoff);
        }
    }

    /**
     * A wrong board move was taken back: the squares lit before are shown again.
     */
    public void onMoveMatched() {
        if (highlight != null) {
            board().sendTurnHint(highlight, true);
        }
    }

    /**
     * Whether the board move is a part of the last move still to be done by hand.
     */
    public boolean isPlacementMove(String move, boolean userTurn, String expectedMove) {
        return move != null && pendingParts.contains(move.length() > 4 ? move.substring(0, 4) : move);
    }

    /**
     * Ticks off the parts of the last move that the report (a move, or square events where a
     * lifted square clears a taken piece) does; true once the last part is done.
     */
    public boolean isPlacementComplete(String report) {
        if (report == null || pendingParts.isEmpty()) {
            return false;
        }
        String text = report.length() > 4 && BOARD_MOVE.matcher(report).matches() ? report.substring(0, 4) : report;
        boolean done = pendingParts.remove(text);
        java.util.regex.Matcher m = SQUARE_EVENT.matcher(report);
        while (m.find()) {
            if ("u".equals(m.group(2)) && pendingParts.remove(m.group(1))) {
                done = true;
            }
        }
        return done && pendingParts.isEmpty();
    }

    /**
     * Moves still waiting for the user's hands on the board.
     */
    public boolean hasPendingMove() {
        return !pendingParts.isEmpty() || placementMode;
    }

    public void finishPlacement() {
        placementMode = false;
        placementMove = null;
        placementPiece = null;
        pendingParts.clear();
    }

    /**
     * The board was reset while a move was still expected: the moved piece has to be put back by
     * hand on the move's target square, which is lit.
     */
    public void restorePosition(String move, int ply, galtetix.move.Move lastMove, Callback callback) {
        if (move == null || move.length() < 4) {
            return;
        }
        placementMode = true;
        placementMove = move.substring(0, 4);
        placementPiece = lastMove == null ? null
                : String.valueOf(galtetix.Chess.pieceToChar(lastMove.getMovingPiece(), lastMove.isWhiteMove() ? galtetix.Chess.WHITE : galtetix.Chess.BLACK));
        if (callback != null) {
            callback.sendHighlight(placementMove.substring(2, 4));
        }
    }

    /**
     * While restoring, the square and piece still to be placed; an empty square once the piece is
     * down, null when nothing is being restored.
     */
    public HintResult findHint(String[] moves, String status, int sideToMove, boolean userTurn) {
        if (!placementMode || placementMove == null) {
            return null;
        }
        String target = placementMove.substring(2, 4);
        boolean placed = status != null && status.contains(target + "d");
        if (moves != null) {
            for (String move : moves) {
                placed |= move.startsWith(placementMove) || move.endsWith(target);
            }
        }
        if (placed) {
            return new HintResult("", null);
        }
        return new HintResult(target, placementPiece);
    }

    /**
     * Name of the king's square of a side, e.g. "e1".
     */
    public String getKingSquare(boolean white, galtetix.position.Position position) {
        long kings = position.getStoneBits(galtetix.Chess.pieceToStone(galtetix.Chess.KING, white ? galtetix.Chess.WHITE : galtetix.Chess.BLACK));
        return kings == 0L ? null : galtetix.Chess.sqiToStr(galtetix.position.Position.lowestSquare(kings));
    }

    /**
     * Keeps the path a connected self-moving board (Swap, Neo) has to do itself after a move: the
     * rook of a castle or the pawn taken en passant. Plain moves need none.
     */
    public void addPath(galtetix.move.Move move, int sideToMove) {
        com.dorvinex.chessapp.ble.dfu.BleConnectionManager ble = com.dorvinex.chessapp.ble.dfu.BleConnectionManager.getInstance();
        if (move == null || !ble.isGattConnected() || !com.dorvinex.chessapp.ble.dfu.BoardUtils.isSwapOrNeoBoard(ble.lastScanResult)) {
            return;
        }
        String boardMove = toBoardMove(move, galtetix.Chess.sqiToStr(move.getFromSqi()) + galtetix.Chess.sqiToStr(move.getToSqi()));
        if (boardMove.length() > 4) {
            pendingPath = boardMove.substring(4);
        }
    }

    /**
     * Hands out the kept path (once) and counts the move as in progress until the board reports.
     */
    public String getPendingPath() {
        String path = pendingPath;
        pendingPath = null;
        if (path != null) {
            moveInProgress = true;
        }
        return path;
    }

    public boolean isMoveInProgress() {
        return moveInProgress;
    }

    public void clearBoardMoveSent() {
        moveInProgress = false;
    }

    /**
     * Lights squares that still differ while a taken piece is being cleared for the hinted move.
     */
    public void updatePromotion(String squares, String hintMove) {
        if (hintMove != null && squares != null && squares.length() > 0) {
            highlight(squares);
        }
    }

    /**
     * Whether every square of the move is among the two-character squares of the board string.
     */
    public boolean containsMove(String board, String move) {
        if (board == null || move == null) {
            return false;
        }
        java.util.List<String> squares = new java.util.ArrayList<>();
        for (int i = 0; i + 2 <= board.length(); i += 2) {
            squares.add(board.substring(i, i + 2));
        }
        for (int i = 0; i + 2 <= move.length(); i += 2) {
            if (!squares.contains(move.substring(i, i + 2))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Frames taking back the game's last moves on the board, the latest first: back to the last
     * position where the user's side is to move (one or two moves).
     */
    public java.util.List<Command> getUndoCommands(boolean userWhite, galtetix.game.Game game) {
        return new java.util.ArrayList<Command>(getFenMoves(userWhite, game));
    }

    public java.util.List<FenMove> getFenMoves(boolean userWhite, galtetix.game.Game game) {
        java.util.List<FenMove> moves = new java.util.ArrayList<>();
        galtetix.game.Game copy = new galtetix.game.Game(game.getModel());
        copy.goToNode(game.getCurrentNodeIndex());
        int userSide = userWhite ? galtetix.Chess.WHITE : galtetix.Chess.BLACK;
        do {
            galtetix.move.Move move = copy.getLastMove();
            if (move == null) {
                break;
            }
            String back = galtetix.Chess.sqiToStr(move.getToSqi()) + galtetix.Chess.sqiToStr(move.getFromSqi());
            moves.add(new FenMove(encodeHighlight(back, move.getMovingPiece() == galtetix.Chess.KNIGHT)));
            copy.goBack();
        } while (copy.getCurrentPosition().getToPlay() != userSide);
        return moves;
    }
}
