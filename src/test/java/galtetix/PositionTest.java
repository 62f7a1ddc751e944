/*
 * Tests Position's move generation and Move's notation. perft counts every line of play to a fixed
 * depth and compares the total with known numbers. play turns two square names into a move with
 * getMove, applies it with doMove and returns the Move that was recorded. The other tests check
 * check, mate and stalemate flags, castling and its FEN, en passant, promotion, SAN and UCI text,
 * and the rejection of an illegal move.
 */
package galtetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import galtetix.move.IllegalMoveException;
import galtetix.move.Move;
import galtetix.position.Position;

import org.junit.Test;

public class PositionTest {

    /**
     * Counts the positions reached after exactly depth plies; depth 0 counts the current position
     * as 1, so from the start position depth 1 gives 20.
     */
    private static long perft(Position position, int depth) throws IllegalMoveException {
        if (depth == 0) {
            return 1;
        }
        long count = 0;
        for (char move : position.getLegalMoves()) {
            position.play(move);
            count += perft(position, depth - 1);
            // Undoing each move restores the position before the next legal move is tried from it.
            position.undoMove();
        }
        return count;
    }

    private static Move play(Position position, String from, String to, int promo) throws IllegalMoveException {
        // getMove gives Move.ILLEGAL_MOVE when no legal move joins the squares, and doMove then
        // throws IllegalMoveException.
        char move = position.getMove(Chess.strToSqi(from), Chess.strToSqi(to), promo);
        position.doMove(move);
        return position.getLastMove();
    }

    @Test
    public void legalMovesCountAsInKnownPositions() throws Exception {
        // 8902 is the standard three-ply count from the start position.
        assertEquals(8902, perft(Position.startPosition(), 3));
        // castles both ways, en passant, promotions and pins
        assertEquals(97862, perft(new Position("r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1"), 3));
    }

    @Test
    public void checkMateAndStalemate() {
        // The queen on g7, guarded by the king on g6, checks the king on h8 and covers every
        // flight square.
        Position mate = new Position("7k/6Q1/6K1/8/8/8/8/8 b - - 0 1");
        assertTrue(mate.isCheck());
        assertTrue(mate.isMate());
        assertFalse(mate.isStalemate());
        // The queen on f7 covers g8, g7 and h7 without checking h8, so black has no legal move.
        Position stalemate = new Position("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1");
        assertFalse(stalemate.isCheck());
        assertTrue(stalemate.isStalemate());
        assertFalse(stalemate.isMate());
    }

    @Test
    public void castlingMovesTheRookAndNeedsFreeUnattackedSquares() throws Exception {
        Position position = new Position("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1");
        Move move = play(position, "e1", "g1", 0);
        assertTrue(move.isShortCastle());
        assertEquals("O-O", move.toString());
        // After O-O the rook stands on f1, white's castling rights are gone, the halfmove clock is
        // 1 and black is to move.
        assertEquals("r3k2r/8/8/8/8/8/8/R4RK1 b kq - 1 1", position.toFen());
        move = play(position, "e8", "c8", 0);
        assertTrue(move.isLongCastle());
        // Black's long castle clears the remaining rights, and the fullmove number goes to 2.
        assertEquals("2kr3r/8/8/8/8/8/8/R4RK1 w - - 2 2", position.toFen());
        // f1 attacked: no short castle
        Position attacked = new Position("4k2r/8/8/8/8/8/5r2/R3K2R w KQk - 0 1");
        assertEquals(Move.ILLEGAL_MOVE, attacked.getMove(Chess.strToSqi("e1"), Chess.strToSqi("g1"), 0));
    }

    @Test
    public void enPassantAndPromotion() throws Exception {
        // The FEN's en passant square d6 lets e5 capture there, which removes the pawn on d5 and
        // resets the halfmove clock.
        Position position = new Position("4k3/8/8/3pP3/8/8/8/4K3 w - d6 0 1");
        Move move = play(position, "e5", "d6", 0);
        assertTrue(Move.isEnPassant(move.getCode()));
        assertEquals("exd6", move.toString());
        assertEquals("4k3/8/3P4/8/8/8/8/4K3 b - - 0 1", position.toFen());

        position = new Position("8/P6k/8/8/8/8/8/K7 w - - 0 1");
        // The promotion piece is passed as Chess.KNIGHT; SAN shows "=N" and UCI appends a
        // lowercase "n".
        move = play(position, "a7", "a8", Chess.KNIGHT);
        assertTrue(move.isPromotion());
        assertEquals(Chess.KNIGHT, move.getPromotionPiece());
        assertEquals("a8=N", move.toString());
        assertEquals("a7a8n", Move.toUci(move));
    }

    @Test
    public void sanAndUciOfMoves() throws Exception {
        Position position = new Position("4k3/8/8/8/8/8/8/R3K2R w K - 0 1");
        Move move = play(position, "a1", "a8", 0);
        // The rook on a8 attacks the king on e8 along the empty eighth rank, hence the "+".
        assertEquals("Ra8+", move.toString());
        assertEquals("a1a8", Move.toUci(move));
        // knights on b1 and f3 both reach d2: the file tells them apart
        position = new Position("4k3/8/8/8/8/5N2/8/1N2K3 w - - 0 1");
        assertEquals("Nbd2", play(position, "b1", "d2", 0).toString());
        // The king on g8 is hemmed in by its own pawns on f7, g7 and h7, so the rook check is mate
        // and SAN ends with "#".
        position = new Position("6k1/5ppp/8/8/8/8/8/R3K3 w - - 0 1");
        assertEquals("Ra8#", play(position, "a1", "a8", 0).toString());
    }

    @Test(expected = IllegalMoveException.class)
    public void illegalMoveIsRejected() throws Exception {
        Position position = Position.startPosition();
        // The move is built directly with Move.create, not through getMove, so doMove itself must
        // reject the three-square pawn push.
        position.doMove(Move.create(Chess.strToSqi("e2"), Chess.strToSqi("e5"), 0));
    }
}
