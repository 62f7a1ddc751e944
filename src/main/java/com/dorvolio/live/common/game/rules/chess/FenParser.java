/*
 * Splits a FEN-style string with one anchored regular expression and turns its placement field
 * into a map from square names to piece letters. parse hands the matcher to ParsedFen, which reads
 * the six groups and walks the placement; any mismatch or off-board step throws
 * InvalidFenException.
 */
package com.dorvolio.live.common.game.rules.chess;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FenParser {

  /**
   * Groups: 1 placement (any non-space run, checked later), 2 side to move, 3 castling letters or
   * '-', 4 optional en passant square, 5 and 6 optional counters.
   */
  public static final Pattern fenPattern = Pattern.compile(
    "^(\\S+)\\ ([wb])\\ ([A-HK]?[A-HQ]?[a-hk]?[a-hq]?|\\-)\\ ?(\\-|[a-h][36])?\\ ?([0-9]+)?\\ ?([0-9]+)?$");

  public ParsedFen parse(String fen) {
    Matcher matcher = fenPattern.matcher(fen);
    if (!matcher.find()) {
      throw new InvalidFenException();
    }

    return new ParsedFen(matcher);
  }

  public static class ParsedFen {

    /**
     * Keys are file letter plus rank digit, e.g. "e4", in placement order: rank 8 first, files a
     * to h.
     */
    private final Map<String, String> pieces = new LinkedHashMap<>();
    private String activeColor;
    private String castlingRights;
    private String enPassant;
    private String halfmoveClock, fullmoveNumber;

    public ParsedFen(Matcher matcher) {
      String fenPieces = matcher.group(1);
      activeColor = matcher.group(2);
      castlingRights = matcher.group(3);
      enPassant = matcher.group(4);
      halfmoveClock = matcher.group(5);
      fullmoveNumber = matcher.group(6);

      char x = 'a', c;
      int y = 8;
      for (int i = 0; i < fenPieces.length(); i++) {
        c = fenPieces.charAt(i);
        // A digit skips that many files: in "4P3", '4' moves x from a to e, P lands on e4, x
        // becomes f, and '3' gives 'i'; anything past 'i' overflows.
        if (c >= 48 && c <= 57) {
          c -= 48;
          c += x;
          if (c > 'i') {
            throw new InvalidFenException();
          }
          x = c;
        } else if (c == '/') {
          if (--y < 1) {
            throw new InvalidFenException();
          }
          x = 'a';
        } else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
          pieces.put(String.valueOf((char) x) + y, String.valueOf((char) c));
          x++;
          if (x > 'i') {
            throw new InvalidFenException();
          }
        } else {
          throw new InvalidFenException();
        }
      }
    }

    public String getActiveColor() {
      return activeColor;
    }

    public String getCastlingRights() {
      return castlingRights;
    }

    public String getEnPassant() {
      return enPassant;
    }

    public Map<String, String> getPieces() {
      return Collections.unmodifiableMap(pieces);
    }
  }

  public static class InvalidFenException extends RuntimeException {
  }
}
