/*
 * Reads PGN text one game at a time by turning characters into tokens and replaying them on a Game
 * cursor. read() and unread() share one pushed-back character and a running character offset, and
 * token() is built on them. read(boolean) takes the tag pairs, then either replays the moves
 * through readMoves or skips tokens up to a result. readMoves keeps a stack of node indexes for
 * open variations and passes each SAN token to parseSan, which matches it against the legal moves
 * of the current position. Each call picks up where the last one stopped on the same input, so
 * games must be read in order.
 */
package galtetix.pgn;

import galtetix.Chess;
import galtetix.game.Game;
import galtetix.move.IllegalMoveException;
import galtetix.move.Move;
import galtetix.position.Position;
import galtetix.position.NagSymbols;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads games from PGN text one after the other: tag pairs, then moves in SAN with comments
 * ({...} and ;...), NAGs ($n and !, ?, !!, ??, !?, ?!), variations in parentheses and the result.
 */
public class PGNReader {

    private final LineNumberReader reader;
    private final String name;
    /**
     * One character given back by unread, or -1 when none. Only one can be held, and token() never
     * unreads twice without a read between.
     */
    private int pushedBack = -1;
    /**
     * Characters consumed so far, stepped back by unread; it becomes the start offset of each
     * game.
     */
    private long offset;
    /**
     * Number for the next game read; the first game gets 0.
     */
    private int gameCount;

    public PGNReader(InputStream in, String name) {
        // ISO-8859-1 maps every byte to one char, so decoding never fails on odd bytes.
        this(in, name, StandardCharsets.ISO_8859_1);
    }

    public PGNReader(InputStream in, String name, Charset charset) {
        this.reader = new LineNumberReader(new InputStreamReader(in, charset));
        this.name = name;
    }

    public PGNReader(String fileName) throws IOException {
        this(new FileInputStream(fileName), fileName);
    }

    /** The reader underneath. */
    public LineNumberReader getReader() {
        return reader;
    }

    /** Number of the line being read. */
    public int getLineNumber() {
        // LineNumberReader counts the line ends read so far, so this is zero on the first line;
        // error() adds one.
        return reader.getLineNumber();
    }

    /** Closes the input. */
    public void close() {
        try {
            reader.close();
        } catch (IOException ignored) {
            // nothing left to read anyway
        }
    }

    /** Reads the next game, or null when there is none. */
    public Game readNextGame() throws PGNSyntaxError, IOException {
        // The moves are replayed on the game, and then its cursor is put back at the start.
        return read(true);
    }

    /** Reads the tag pairs of the next game and skips its moves, or null when there is none. */
    public Game readNextGameHeader() throws PGNSyntaxError, IOException {
        // The game returned has tags only; its move tokens are read and dropped up to a result
        // token or the end.
        return read(false);
    }

    // ---- characters ----

    private int read() throws IOException {
        int ch;
        if (pushedBack >= 0) {
            ch = pushedBack;
            pushedBack = -1;
        } else {
            ch = reader.read();
        }
        // End of input does not move the offset, so repeated reads at the end leave it unchanged.
        if (ch >= 0) {
            offset++;
        }
        return ch;
    }

    private void unread(int ch) {
        // End of input is not held, so after unread(-1) the next read asks the stream again.
        if (ch >= 0) {
            pushedBack = ch;
            offset--;
        }
    }

    private int skipSpace() throws IOException {
        int ch = read();
        while (ch >= 0 && Character.isWhitespace(ch)) {
            ch = read();
        }
        return ch;
    }

    private PGNSyntaxError error(String message) {
        // The message gets a one-based line number, and "line N:" when the reader has no name.
        return new PGNSyntaxError(message, name, getLineNumber() + 1);
    }

    // ---- tokens ----

    private static final int EOF = -1;

    /**
     * Next token: "[", "]", "(", ")", "*", "}", "{text", ";text", "$n", a string in quotes as
     * "\"text", or a word.
     */
    private String token() throws IOException {
        int ch = skipSpace();
        if (ch == EOF) {
            return null;
        }
        switch (ch) {
            // Single-character tokens; a "}" arrives alone only when no "{" opened it.
            case '[': case ']': case '(': case ')': case '*': case '}':
                return String.valueOf((char) ch);
            case '{': {
                // A brace comment runs to "}", which is dropped, or to the end of input. Line
                // breaks become spaces, so "{good\nmove}" gives "{good move".
                StringBuilder sb = new StringBuilder("{");
                for (ch = read(); ch != EOF && ch != '}'; ch = read()) {
                    sb.append((char) (ch == '\n' || ch == '\r' ? ' ' : ch));
                }
                return sb.toString();
            }
            case ';': {
                StringBuilder sb = new StringBuilder(";");
                // Runs to the end of the line; "\r" is dropped, so CRLF input gives the same text.
                for (ch = read(); ch != EOF && ch != '\n'; ch = read()) {
                    if (ch != '\r') {
                        sb.append((char) ch);
                    }
                }
                return sb.toString();
            }
            case '"': {
                // A backslash takes the next character as it is. The marker quote is kept but the
                // closing quote is not, so "a\"b" gives a token of quote, a, quote, b.
                StringBuilder sb = new StringBuilder("\"");
                for (ch = read(); ch != EOF && ch != '"'; ch = read()) {
                    if (ch == '\\') {
                        ch = read();
                    }
                    sb.append((char) ch);
                }
                return sb.toString();
            }
            default: {
                StringBuilder sb = new StringBuilder();
                // A word stops at whitespace or a delimiter, and the stop character is pushed
                // back. "e4{x}" gives "e4" and then "{x".
                while (ch != EOF && !Character.isWhitespace(ch) && "[](){};\"".indexOf(ch) < 0) {
                    sb.append((char) ch);
                    ch = read();
                }
                unread(ch);
                return sb.toString();
            }
        }
    }

    /**
     * The four PGN game termination markers.
     */
    private static boolean isResult(String token) {
        return "1-0".equals(token) || "0-1".equals(token) || "1/2-1/2".equals(token) || "*".equals(token);
    }

    // ---- games ----

    private Game read(boolean withMoves) throws PGNSyntaxError, IOException {
        // Leading whitespace is skipped to tell the end of input. The first character is pushed
        // back, so startOffset points at it.
        int ch = skipSpace();
        if (ch == EOF) {
            return null;
        }
        unread(ch);
        Game game = new Game();
        game.gameNumber = gameCount++;
        game.startLineNumber = getLineNumber();
        game.startOffset = offset;
        String token = token();
        // Each tag pair is four tokens: "[", name, quoted value, "]". substring(1) drops the
        // marker quote from the value.
        while ("[".equals(token)) {
            String tag = token();
            String value = token();
            if (tag == null || value == null || !value.startsWith("\"") || !"]".equals(token())) {
                throw error("Bad tag pair");
            }
            try {
                game.setTag(tag, value.substring(1));
            } catch (IllegalArgumentException ex) {
                // An IllegalArgumentException from setTag is reported as a bad FEN, with its
                // message.
                throw error("Bad FEN: " + ex.getMessage());
            }
            // The first token after the tags is handed on to readMoves or the skip loop, so it is
            // not lost.
            token = token();
        }
        if (withMoves) {
            readMoves(game, token);
            game.goToStart();
        } else {
            // Comments come as single tokens, so a "[" inside a comment does not count as a tag
            // pair here.
            while (token != null && !isResult(token)) {
                if ("[".equals(token)) {
                    throw error("Tag pair in the moves");
                }
                token = token();
            }
        }
        return game;
    }

    private void readMoves(Game game, String token) throws PGNSyntaxError, IOException {
        // Node index that was current when each open "(" was met, to return to at its ")".
        Deque<Integer> lineStarts = new ArrayDeque<>();
        String preComment = null;
        // True from "(" until the first move of the variation. A comment there becomes that move's
        // preComment instead of a postComment of the move before.
        boolean lineStart = false;
        for (; token != null; token = token()) {
            if (isResult(token)) {
                // A Result tag from the headers is kept over the terminator in the move text.
                if (game.getTag("Result") == null) {
                    game.setTag("Result", token);
                }
                return;
            } else if (token.startsWith("{") || token.startsWith(";")) {
                // The marker character is dropped and the text trimmed. Comments that follow each
                // other are joined with a space.
                String comment = token.substring(1).trim();
                if (lineStart) {
                    preComment = join(preComment, comment);
                } else {
                    game.setPostComment(join(game.getPostComment(), comment));
                }
            } else if (token.startsWith("$")) {
                game.addNag(NagSymbols.nagOf(token));
            } else if ("(".equals(token)) {
                // The cursor steps back one move, so the moves inside are played from the position
                // before the last move. For "1. e4 (1. d4) e5", d4 is played from the start
                // position, ")" returns to the node after e4, and e5 follows it.
                lineStarts.push(game.getCurrentNodeIndex());
                game.goBack();
                lineStart = true;
            } else if (")".equals(token)) {
                if (lineStarts.isEmpty()) {
                    throw error("')' without '('");
                }
                game.goToNode(lineStarts.pop());
                lineStart = false;
            } else if ("[".equals(token)) {
                throw error("Tag pair in the moves");
            } else if (Character.isDigit(token.charAt(0)) && token.replace(".", "").chars().allMatch(Character::isDigit)) {
                // a move number
            } else {
                // A number glued to a move is stripped, so "12.Nf3" gives "Nf3".
                String san = token.replaceFirst("^\\d+\\.+", "");
                if (san.isEmpty()) {
                    continue;
                }
                // Trailing "!" and "?" marks are split off: "e4!?" gives the suffix "!?" and san
                // "e4".
                String suffix = san.replaceFirst("^.*?([!?]*)$", "$1");
                san = san.substring(0, san.length() - suffix.length());
                char move = parseSan(game.getCurrentPosition(), san);
                if (move == Move.ILLEGAL_MOVE) {
                    // The error names the raw token and the FEN of the position it failed in.
                    throw error("Illegal move " + token + " in " + game.getCurrentPosition().toFen());
                }
                try {
                    game.getCurrentPosition().doMove(move);
                } catch (IllegalMoveException ex) {
                    throw error(ex.getMessage());
                }
                // Once a move is played, the line start is over, and a pending comment from after
                // "(" goes onto this move.
                lineStart = false;
                if (preComment != null) {
                    game.setPreComment(preComment);
                    preComment = null;
                }
                if (!suffix.isEmpty()) {
                    // The suffix is added after the move is played, so it goes with this move.
                    game.addNag(NagSymbols.nagOf(suffix));
                }
            }
        }
    }

    private static String join(String first, String second) {
        // A null first part gives the second part as it is.
        return first == null ? second : first + " " + second;
    }

    /** Legal move of a SAN text, ILLEGAL_MOVE when none or more than one fit. */
    static char parseSan(Position position, String san) {
        // Check and mate signs are ignored. Zeros become "O", so "0-0" reads as castling; square
        // names hold no zero.
        san = san.replace("+", "").replace("#", "").replace("0", "O");
        if (san.equals("--")) {
            return Move.NULL_MOVE;
        }
        char[] moves = position.getLegalMoves();
        // Castling is found by the kind of move, not by squares; three characters means short.
        if (san.equals("O-O") || san.equals("O-O-O")) {
            for (char move : moves) {
                if (san.length() == 3 ? Move.isShortCastle(move) : Move.isLongCastle(move)) {
                    return move;
                }
            }
            return Move.ILLEGAL_MOVE;
        }
        int promo = Chess.NO_PIECE;
        // Promotion is written "e8=Q" or as a piece letter right after a row character, as in
        // "e8Q"; both give promo and san "e8".
        int eq = san.indexOf('=');
        if (eq >= 0 && eq + 1 < san.length()) {
            promo = Chess.charToPiece(san.charAt(eq + 1));
            san = san.substring(0, eq);
        } else if (san.length() > 2 && Chess.charToPiece(san.charAt(san.length() - 1)) != Chess.NO_PIECE
                && Chess.charToRow(san.charAt(san.length() - 2)) >= 0) {
            promo = Chess.charToPiece(san.charAt(san.length() - 1));
            san = san.substring(0, san.length() - 1);
        }
        if (san.length() < 2) {
            return Move.ILLEGAL_MOVE;
        }
        // The last two characters name the target square. "x", "-" and ":" are removed from the
        // rest, so "Ng1-f3" leaves rest "Ng1".
        int to = Chess.strToSqi(san.substring(san.length() - 2));
        String rest = san.substring(0, san.length() - 2).replace("x", "").replace("-", "").replace(":", "");
        int piece = Chess.PAWN;
        // An uppercase first character names the piece, otherwise it is a pawn: "Nbd7" gives a
        // knight from column b, and "exd5" gives a pawn from column e.
        if (!rest.isEmpty() && Character.isUpperCase(rest.charAt(0))) {
            piece = Chess.charToPiece(rest.charAt(0));
            rest = rest.substring(1);
        }
        int fromCol = -1, fromRow = -1;
        // Each leftover character must be a column or row character; any other makes the text
        // illegal.
        for (char ch : rest.toCharArray()) {
            if (Chess.charToCol(ch) >= 0) {
                fromCol = Chess.charToCol(ch);
            } else if (Chess.charToRow(ch) >= 0) {
                fromRow = Chess.charToRow(ch);
            } else {
                return Move.ILLEGAL_MOVE;
            }
        }
        char found = Move.ILLEGAL_MOVE;
        // Every legal move is checked. A second match means the text is ambiguous, such as "Nd2"
        // when two knights reach d2, and gives ILLEGAL_MOVE. A pawn promotion must match promo, so
        // a bare "e8" matches no promotion move.
        for (char move : moves) {
            int from = Move.fromSqi(move);
            if (Move.toSqi(move) == to && position.getPiece(from) == piece
                    && (fromCol < 0 || Chess.sqiToCol(from) == fromCol) && (fromRow < 0 || Chess.sqiToRow(from) == fromRow)
                    && Move.promotionPiece(move) == (piece == Chess.PAWN && Move.isPromotion(move) ? promo : Chess.NO_PIECE)) {
                if (found != Move.ILLEGAL_MOVE) {
                    return Move.ILLEGAL_MOVE;
                }
                found = move;
            }
        }
        return found;
    }
}
