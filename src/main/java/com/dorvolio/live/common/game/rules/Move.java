/*
 * Immutable record of one move: the piece, its start and target squares, and an optional promotion
 * type name. Equality and hashing treat a promotion of "q" the same as no promotion, so a parsed
 * queen promotion matches a move that leaves the promotion out.
 */
package com.dorvolio.live.common.game.rules;

/**
 * Move.
 *
 */
public class Move {

    private final Piece piece;
    private final Square from;
    private final Square to;
    private final String promotion;

    public Move(Piece piece, Square from, Square to, String promotion) {
        this.piece = piece;
        this.from = from;
        this.to = to;
        this.promotion = promotion;
    }

    public String getPromotion() {
        return promotion;
    }

    public Square getFrom() {
        return from;
    }

    public Piece getPiece() {
        return piece;
    }

    public Square getTo() {
        return to;
    }

    @Override
    public boolean equals(Object other) {
        // Piece, both squares and the promotion must all match, and "q" is first mapped to null on
        // both sides. Example: "q" and null compare equal, "n" and "n" compare equal, but null
        // against "n" gives false.
        boolean result = true;

        Move otherMove = ((Move) other);
        String thisPromo =
                "q".equals(promotion) ? null : promotion;
        String otherPromo =
                "q".equals(otherMove.promotion) ? null : otherMove.promotion;

        result = result && piece.equals(otherMove.piece);
        result = result && from.equals(otherMove.from);
        result = result && to.equals(otherMove.to);
        if (thisPromo == null && otherPromo == null) {
            result = result && true;
        } else if (thisPromo != null) {
            result = result && thisPromo.equals(otherPromo);
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        String thisPromo =
                "q".equals(promotion) ? null : promotion;

        int result = 0;

        // XOR of the three parts, adding the promotion's hash only when it is still non-null after
        // the "q" mapping, so moves that are equal get equal hashes.
        result = piece.hashCode() ^ from.hashCode() ^ to.hashCode();
        if (thisPromo != null) {
            result ^= thisPromo.hashCode();
        }
        return result;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();

        // Appends piece, from, "-", to, ":" and the promotion; a null promotion is appended as the
        // text "null".
        result.append(piece.toString()).append(from).append("-").append(to);
        result.append(":").append(promotion);

        return result.toString();
    }
}
