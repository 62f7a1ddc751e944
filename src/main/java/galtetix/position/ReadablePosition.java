package galtetix.position;

/** A position that can be read: gives its FEN. */
public interface ReadablePosition {

    /** FEN of the position. */
    String toFen();
}
