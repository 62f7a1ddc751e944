package galtetix.move;

/** Thrown when a move is not legal in the position it is played in. */
public class IllegalMoveException extends Exception {

    public IllegalMoveException(String message) {
        super(message);
    }

    public IllegalMoveException(char move) {
        super("Illegal move " + Move.toUci(move));
    }
}
