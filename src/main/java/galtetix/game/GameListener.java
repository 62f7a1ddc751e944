package galtetix.game;

import galtetix.move.Move;

/** Told of the moves and lines of a game while it is walked through (see Game.walkThrough). */
public interface GameListener {

    /** A line (variation) starts at a level. */
    void onVariationStart(int level);

    /** A line (variation) ends at a level. */
    void onVariationEnd(int level);

    /** A move, with its NAGs, comments before and after it, the ply number before it and its level. */
    void onMove(Move move, char[] nags, String preComment, String postComment, int plyNumber, int level);
}
