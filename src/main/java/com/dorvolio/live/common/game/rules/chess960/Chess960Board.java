package com.dorvolio.live.common.game.rules.chess960;

import com.dorvolio.live.common.game.rules.Board;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Board implementation for Fischer Random Chess (Chess 960).
 */
public final class Chess960Board extends Board {

  /**
   * The 8x8 board occupies indices 2 to 9 of a 12x12 grid, with a two-cell border on every side.
   */
  private static final byte[][] baseTemplate = new byte[12][12];

  static {
    // Initialize the base template
    for (int rank = 0; rank < 12; rank++) {
      for (int file = 0; file < 12; file++) {
        byte code;
        // Off the board (+2 border)
        if (rank < 2 || rank >= 10 || file < 2 || file >= 10) {
          // Border cells hold '`' and are non-zero; inner cells start at 0, meaning empty.
          code = '`';
        } else {
          code = 0;
        }
        baseTemplate[rank][file] = code;
      }
    }
  }

  private static final Random random = new Random();

  /**
   * A random start position of the 960: bishops on squares of both colours, the king between the
   * rooks, white mirrored by black, all castlings allowed.
   */
  public static String getStartingFen() {
    char[] rank = new char[8];
    rank[random.nextInt(4) * 2] = 'b';
    rank[random.nextInt(4) * 2 + 1] = 'b';
    for (char piece : new char[]{'q', 'n', 'n'}) {
      int file;
      do {
        file = random.nextInt(8);
      } while (rank[file] != 0);
      rank[file] = piece;
    }
    // The three files left take rook, king, rook in that order.
    char[] rest = {'r', 'k', 'r'};
    for (int file = 0, i = 0; file < 8; file++) {
      if (rank[file] == 0) rank[file] = rest[i++];
    }
    String black = new String(rank);
    return black + "/pppppppp/8/8/8/8/PPPPPPPP/" + black.toUpperCase() + " w KQkq - 0 1";
  }

  /**
   * Half move clock is a count of half-moves (or plys) that have been made since the last pawn move
   * or capture.
   */
  private int halfMoveClock = 0;

  /**
   * A Map of FEN strings versus count. The count represents the number of times that the FEN has
   * occurred.
   */
  private Map<String, Integer> positionCounts = new HashMap<String, Integer>();

  /**
   * Maps piece bytes to FEN letters. A byte is base 64 or 32 plus the kind value, e.g. 64 + 1 = 65
   * = 'A' gives "P", and 32 + 3 = 35 = '#' gives "n".
   */
  private static final Map<Byte, String> pieceSymbols;

  static {
    pieceSymbols = new HashMap<Byte, String>();
    pieceSymbols.put(new Byte((byte) 'A'), "P");
    pieceSymbols.put(new Byte((byte) 'C'), "N");
    pieceSymbols.put(new Byte((byte) 'D'), "B");
    pieceSymbols.put(new Byte((byte) 'B'), "R");
    pieceSymbols.put(new Byte((byte) 'E'), "Q");
    pieceSymbols.put(new Byte((byte) 'F'), "K");
    pieceSymbols.put(new Byte((byte) '!'), "p");
    pieceSymbols.put(new Byte((byte) '#'), "n");
    pieceSymbols.put(new Byte((byte) '$'), "b");
    pieceSymbols.put(new Byte((byte) '"'), "r");
    pieceSymbols.put(new Byte((byte) '%'), "q");
    pieceSymbols.put(new Byte((byte) '&'), "k");
  }

  final byte[][] board = new byte[12][12];
  final byte[][] valueBoard = new byte[12][12];

  byte spareByte;

  boolean[] castleKingside = new boolean[2];
  boolean[] castleQueenside = new boolean[2];

  public Chess960Board() {
    // Create the board
    for (int rank = 0; rank < 12; rank++) {
      // Copying row by row gives each board its own arrays rather than sharing the static
      // template.
      System.arraycopy(baseTemplate[rank], 0, board[rank], 0, 12);
    }
  }

  /**
   * Writes placement, side to move, castling and, optionally, en passant; no move counters are
   * appended.
   */
  public String toFen(boolean includeEnPassant) {
    StringBuilder posBuffer = new StringBuilder();
    for (int rank = 2; rank < 10; rank++) {
      int empty = 0;
      for (int file = 2; file < 10; file++) {
        // Indexed [file][rank] as BoardSquare writes it. Row 2 holds the eighth rank, so rows come
        // out from the eighth rank down.
        byte piece = board[file][rank];
        if (piece != 0) {
          // Runs of empty cells collapse into a count, e.g. a row holding only a "K" on the e-file
          // gives "4K3".
          if (empty > 0) posBuffer.append(empty);
          posBuffer.append(pieceSymbols.get((new Byte(piece))));
          empty = 0;
        } else {
          empty++;
        }
      }
      if (empty > 0) posBuffer.append(empty);
      if (rank < 9) posBuffer.append("/");
    }

    StringBuilder castlingBuilder = new StringBuilder();

    String requestedCastling = getProperty("cs");
    if (requestedCastling.indexOf("k") != -1) castlingBuilder.append("K");
    if (requestedCastling.indexOf("q") != -1) castlingBuilder.append("Q");
    if (requestedCastling.indexOf("K") != -1) castlingBuilder.append("k");
    if (requestedCastling.indexOf("Q") != -1) castlingBuilder.append("q");
    // With no castling rights, FEN uses "-".
    if (castlingBuilder.length() == 0) castlingBuilder.append("-");

    posBuffer.append(" ");
    // Side to move is "w" only when property "sm" is exactly "1"; any other value gives "b".
    posBuffer.append((getProperty("sm").equals("1")) ? "w" : "b");

    posBuffer.append(" ");
    posBuffer.append(castlingBuilder);

    if (includeEnPassant) {
      posBuffer.append(" ");
      posBuffer.append(getProperty("ep"));
    }

    return posBuffer.toString();
  }

  public void incrementHalfMoveClock() {
    halfMoveClock++;
  }

  public void resetHalfMoveClock() {
    halfMoveClock = 0;
  }

  public void recordPosition() {
    // Repetition counts are keyed on FEN without en passant, so positions differing only there
    // share a count. A first occurrence stores 1.
    String position = toFen(false);// Do not include en passant

    Integer count = positionCounts.get(position);
    if (count == null) positionCounts.put(position, 1);
    else positionCounts.put(position, count + 1);
  }
}
