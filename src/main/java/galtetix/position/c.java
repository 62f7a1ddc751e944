package galtetix.position;

/** A position that can be read: gives its FEN. */
public interface c {

    /** FEN of the position. */
    String r();
}
