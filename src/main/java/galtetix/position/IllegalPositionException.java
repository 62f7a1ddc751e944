package galtetix.position;

/** Thrown when a position breaks the rules of chess (kings, pawns, side to move). */
public class IllegalPositionException extends Exception {

    public IllegalPositionException(String message) {
        super(message);
    }
}
