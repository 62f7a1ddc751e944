package galtetix.pgn;

/** Thrown when a PGN text can't be read: a bad token or a move that is not legal. */
public class PGNSyntaxError extends Exception {

    public PGNSyntaxError(String message, String fileName, int lineNumber) {
        super((fileName != null ? fileName + ":" : "line ") + lineNumber + ": " + message);
    }
}
