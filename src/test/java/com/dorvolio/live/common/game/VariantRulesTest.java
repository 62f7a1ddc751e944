package com.dorvolio.live.common.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvolio.live.common.game.rules.Board;
import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.chess960.Chess960Board;

import org.junit.Test;

/**
 * Each variant's rules engine, reached through Variant2 as the live client reaches it, on a
 * position that shows its own rule. Moves are the client's two-character codes.
 */
public class VariantRulesTest {

    private static Board play(Variant2 variant, Board board, String... codes) {
        for (String code : codes) {
            Move move = variant.getRuleSet().parse(code, board);
            assertTrue(code, variant.getRules().isLegal(move, board));
            variant.getRules().makeMove(move, board);
        }
        return board;
    }

    private static String pieceOn(Board board, String square) {
        StringBuilder sb = new StringBuilder();
        for (Piece piece : board.getSquare(square).getPieces()) {
            sb.append(piece.getColour() == 1 ? "w" : "b").append(piece.getType().getName());
        }
        return sb.toString();
    }

    @Test
    public void chess960KingCastlesOntoItsOwnRook() {
        Variant2 v = Variant2.Chess960;
        Board board = v.getRules().getBoardByName("rk5r/pppppppp/8/8/8/8/PPPPPPPP/RK5R w KQkq - 0 1");
        // b1xa1 is long castling: king to c1, rook to d1
        play(v, board, "ba");
        assertEquals("wk", pieceOn(board, "c1"));
        assertEquals("wr", pieceOn(board, "d1"));
        // a random start keeps the bishops on both colours and the king between the rooks
        String rank = Chess960Board.getStartingFen().substring(0, 8);
        assertTrue(rank, (rank.indexOf('b') + rank.lastIndexOf('b')) % 2 == 1);
        assertTrue(rank, rank.indexOf('r') < rank.indexOf('k') && rank.indexOf('k') < rank.lastIndexOf('r'));
    }

    @Test
    public void chess960KingInCheckCannotCastle() {
        Variant2 v = Variant2.Chess960;
        // the d3 bishop checks the b1 king: b1xa1, long castling to c1, is no way out of it
        Board board = v.getRules().getBoardByName("4k3/8/8/8/8/3b4/8/RK5R w KQ - 0 1");
        assertFalse(v.getRules().isLegal(v.getRuleSet().parse("ba", board), board));
    }

    @Test
    public void threeCheckCountsChecks() {
        Variant2 v = Variant2.ThreeCheck;
        // 1.e4 f6 2.Qh5+
        Board board = play(v, v.getRules().getBoard(), "mC", "1T", "dN");
        assertEquals("1", board.getProperty("wc"));
        assertEquals("0", board.getProperty("bc"));
    }

    @Test
    public void crazyhouseCapturedPieceIsDroppedBack() {
        Variant2 v = Variant2.Crazyhouse;
        // 1.e4 d5 2.exd5 Qxd5 3.P@d4: each capture goes to the capturer's hand
        Board board = play(v, v.getRules().getBoard(), "mC", "ZJ", "CJ", "7J");
        assertEquals("bp", pieceOn(board, "blackhand"));
        assertEquals("wp", pieceOn(board, "whitehand"));
        play(v, board, "=B");
        assertEquals("wp", pieceOn(board, "d4"));
        assertEquals("", pieceOn(board, "whitehand"));
    }

    @Test
    public void bughouseCapturedPieceGoesToThePartner() {
        Variant2 v = Variant2.Bughouse;
        // 1.e4 d5 2.exd5: the pawn goes to the partner's hand, not white's own
        Board board = play(v, v.getRules().getBoard(), "mC", "ZJ", "CJ");
        assertEquals("bp", pieceOn(board, "linkedblackhand"));
        assertFalse(pieceOn(board, "whitehand").contains("p"));
    }

    @Test
    public void kingOfTheHillKingWalksToTheCentre() {
        Variant2 v = Variant2.KingOfTheHill;
        // 1.e4 a6 2.Ke2 a5 3.Kd3 a4 4.Kd4, but not into the e5 pawn's reach
        Board board = play(v, v.getRules().getBoard(), "mC", "WO", "em", "OG", "mt", "Gy", "tB");
        assertEquals("wk", pieceOn(board, "d4"));
        assertEquals("d4", board.getProperty("wk"));
        Board other = play(v, v.getRules().getBoard(), "mC", "0K", "em", "WO", "mt", "OG");
        Move intoCheck = v.getRuleSet().parse("tB", other);
        assertFalse(v.getRules().isLegal(intoCheck, other));
    }
}
