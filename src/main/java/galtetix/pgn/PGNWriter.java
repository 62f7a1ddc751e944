/*
 * Writes one game model as PGN: tag lines, a blank line, then move text built from a GameListener
 * walk of a Game cursor made on the model. Tokens go through token(), which wraps lines using
 * column and lastWasOpen as state carried between calls; writeGame resets column before the move
 * text. Each game ends with its result, a blank line and a flush.
 */
package galtetix.pgn;

import galtetix.game.Game;
import galtetix.game.GameHeaderModel;
import galtetix.game.GameModel;
import galtetix.move.Move;

import java.io.PrintWriter;
import java.io.Writer;

/** Writes games as PGN: the tag pairs, then the moves with comments, NAGs and variations, wrapped. */
public class PGNWriter {

    private final PrintWriter out;
    private final int lineLength;
    private boolean withoutTags;
    /**
     * Characters already written on the current move text line.
     */
    private int column;

    public PGNWriter(Writer writer) {
        this(writer, 80);
    }

    /** A writer whose move text lines are at most lineLength characters long. */
    public PGNWriter(Writer writer, int lineLength) {
        this.out = writer instanceof PrintWriter ? (PrintWriter) writer : new PrintWriter(writer);
        // A length of zero or less falls back to 80.
        this.lineLength = lineLength > 0 ? lineLength : 80;
    }

    /** Whether the tag pairs are left out. */
    public void setWithoutTags(boolean withoutTags) {
        this.withoutTags = withoutTags;
    }

    /** Writes a game. */
    public void writeGame(GameModel model) {
        GameHeaderModel headers = model.getHeaderModel();
        if (!withoutTags) {
            // The roster is always written, in order. Missing values become "????.??.??" for Date,
            // "*" for Result and "?" otherwise.
            for (String tag : GameHeaderModel.SEVEN_TAG_ROSTER) {
                String value = headers.get(tag);
                if (value == null) {
                    value = "Date".equals(tag) ? "????.??.??" : "Result".equals(tag) ? "*" : "?";
                }
                writeTag(tag, value);
            }
            // The other tags follow in the order set; roster names are skipped because they were
            // already written.
            for (String tag : headers.names()) {
                if (headers.get(tag) != null && !java.util.Arrays.asList(GameHeaderModel.SEVEN_TAG_ROSTER).contains(tag)) {
                    writeTag(tag, headers.get(tag));
                }
            }
            out.println();
        }
        column = 0;
        final Game game = new Game(model);
        // A comment held where the new cursor starts is written before the first move.
        if (game.getPostComment() != null) {
            writeComment(game.getPostComment());
        }
        game.walkThrough(new galtetix.game.GameListener() {
            // Whether black's next move needs its own number. It is set after a comment or a
            // variation bracket and cleared after each move.
            private boolean needNumber = true;

            @Override
            public void onVariationStart(int level) {
                token("(");
                needNumber = true;
            }

            @Override
            public void onVariationEnd(int level) {
                token(")");
                needNumber = true;
            }

            @Override
            public void onMove(Move move, char[] nags, String preComment, String postComment, int plyNumber, int level) {
                if (preComment != null) {
                    writeComment(preComment);
                    needNumber = true;
                }
                if (move.isWhiteMove()) {
                    // plyNumber counts the plies before the move: ply 0 gives "1.", ply 1 gives
                    // "1..." when needed, and ply 4 gives "3.".
                    token((plyNumber / 2 + 1) + ".");
                } else if (needNumber) {
                    token((plyNumber / 2 + 1) + "...");
                }
                token(move.toString());
                needNumber = false;
                if (nags != null) {
                    for (char nag : nags) {
                        // NAGs are always written as "$n", including those read from "!" or "?"
                        // marks.
                        token("$" + (int) nag);
                    }
                }
                if (postComment != null) {
                    writeComment(postComment);
                    needNumber = true;
                }
            }
        }, true);
        // "*" when the headers have no Result tag.
        token(headers.getResult());
        out.println();
        out.println();
        out.flush();
    }

    private void writeTag(String tag, String value) {
        // Backslashes and quotes are escaped, so the reader's backslash rule reads the value back
        // unchanged.
        out.println("[" + tag + " \"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"]");
    }

    private void writeComment(String comment) {
        // "}" becomes ")", since a brace would end the comment early when it is read.
        token("{" + comment.replace('}', ')') + "}");
    }

    /** Writes a token, after a space or at the start of a new line when it would not fit. */
    private void token(String text) {
        // There is no space before ")" or after "(", giving "(1... e5)"; glued tokens never start
        // a new line.
        boolean glue = text.equals(")") || column > 0 && lastWasOpen;
        if (column > 0 && !glue) {
            // A token is wrapped when it and its space would pass lineLength: at column 78 of 80,
            // "Nf3" needs 82 and goes to a new line. A token longer than the line is still printed
            // whole.
            if (column + 1 + text.length() > lineLength) {
                out.println();
                column = 0;
            } else {
                out.print(' ');
                column++;
            }
        }
        out.print(text);
        column += text.length();
        lastWasOpen = text.equals("(");
    }

    /**
     * True just after "(" was written; token() reads it to glue the next token.
     */
    private boolean lastWasOpen;
}
