package galtetix.position;

/** Thrown when a position breaks the rules of chess (kings, pawns, side to move). */
public class e extends Exception {

    public e(String message) {
        super(message);
    }
}
