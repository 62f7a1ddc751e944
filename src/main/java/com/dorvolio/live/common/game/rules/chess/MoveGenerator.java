/*
 * Generates legal chess moves on a 12x12 byte board whose playing area is indices 2 to 9, with y=2
 * as rank 8 and y=9 as rank 1. A square's byte is a colour bit (0x40 for the side whose pawns move
 * toward lower y, 0x20 for the other) plus a type: 1 pawn, 2 rook, 3 knight, 4 bishop, 5 queen, 6
 * king. getLegalMoves loads side to move, en passant file and castling flags into the position,
 * generatePseudoMoves walks the pieces and offers targets to tryMove, which plays each on the
 * scratch snapshot, drops moves that leave the own king attacked and records the rest as
 * MoveCandidates, later turned into Move objects.
 */
package com.dorvolio.live.common.game.rules.chess;

import com.dorvolio.live.common.game.rules.Move;
import com.dorvolio.live.common.game.rules.Piece;
import com.dorvolio.live.common.game.rules.Square;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

class MoveGenerator {

  /**
   * Copies board into snapshot, plays the move there with applyMove and keeps it only if the
   * mover's king is then not attacked; flag 2 repeats this once per promotion piece. The return
   * value tells sliders whether to continue: it is true only when the target was empty on the
   * unchanged board, so a ray goes on past a square even when the move to it was rejected for
   * leaving the king in check.
   */
  static boolean tryMove(ChessPosition position, Collection<MoveCandidate> moves, int x, int y, int targetX, int targetY, byte color, byte flag) {
    byte[][] fixedBoard = position.board;
    byte[][] board = position.snapshot;

    // A target sharing the colour bit ends both the move and the ray.
    if ((fixedBoard[targetX][targetY] & color) != 0) {
      return false;
    }
    if (flag == 2) {
      // try every promotion piece
      int kingX = 0;
      int kingY = 0;
      byte ownKing = (byte) (color + 6);
      for (int z = 0; z < 4; z++) {
        // restore current board
        for (int m = 0; m < 12; m++) {
          // The snapshot still holds the previous promotion's result, so it is reset before each
          // try.
          System.arraycopy(fixedBoard[m], 0, board[m], 0, 12);
        }
        // Tried in the order knight (3), bishop (4), rook (2), queen (5); getLegalMoves turns
        // these codes into letters.
        int promoteTo = z == 0 ? 3 : z == 1 ? 4 : z == 2 ? 2 : 5;
        applyMove(board, x, y, targetX, targetY, color, flag, promoteTo);

        boolean kingFound = false;
        // Only the playing area is scanned; the inner break plus the !kingFound test in the outer
        // loop leave both loops at the first match.
        for (int kx = 2; kx < 10 && !kingFound; kx++) {
          for (int ky = 2; ky < 10; ky++) {
            if (board[kx][ky] == ownKing) {
              kingX = kx;
              kingY = ky;
              kingFound = true;
              break;
            }
          }
        }

        if (isSquareAttacked(board, kingX, kingY, color)) {
          // this is not a legit move
          continue;
        }

        // 96 - color swaps 0x40 and 0x20.
        int opponentColor = 96 - color;
        byte opponentKing = (byte) (opponentColor + 6);
        kingFound = false;
        for (int kx = 2; kx < 10 && !kingFound; kx++) {
          for (int ky = 2; ky < 10; ky++) {
            if (board[kx][ky] == opponentKing) {
              kingX = kx;
              kingY = ky;
              kingFound = true;
              break;
            }
          }
        }

        MoveCandidate moveCandidate = new MoveCandidate();
        // Board coordinates become 0..63 with file = index % 8; e.g. x=6, y=9 gives 4 + 7*8 = 60,
        // which getLegalMoves prints as "e1".
        moveCandidate.fromIndex = x - 2 + (y - 2) * 8;
        moveCandidate.toIndex = targetX - 2 + (targetY - 2) * 8;
        moveCandidate.moveType = flag;
        // inCheck records whether the move gives check to the other king.
        moveCandidate.inCheck = isSquareAttacked(board, kingX, kingY, opponentColor);
        moveCandidate.promotion = promoteTo;
        moves.add(moveCandidate);
      }
    } else {
      // restore current board
      byte ownKing = (byte) (color + 6);
      for (int m = 0; m < 12; m++) {
        System.arraycopy(fixedBoard[m], 0, board[m], 0, 12);
      }

      // Same steps as one promotion pass, with promoteTo 0 and no promotion recorded.
      applyMove(board, x, y, targetX, targetY, color, flag, 0);

      int kingX = 0;
      int kingY = 0;
      boolean kingFound = false;
      for (int kx = 2; kx < 10 && !kingFound; kx++) {
        for (int ky = 2; ky < 10; ky++) {
          if (board[kx][ky] == ownKing) {
            kingX = kx;
            kingY = ky;
            kingFound = true;
            break;
          }
        }
      }
      if (!isSquareAttacked(board, kingX, kingY, color)) {
        int opponentColor = 96 - color;
        byte opponentKing = (byte) (opponentColor + 6);
        kingFound = false;
        for (int kx = 2; kx < 10 && !kingFound; kx++) {
          for (int ky = 2; ky < 10; ky++) {
            if (board[kx][ky] == opponentKing) {
              kingX = kx;
              kingY = ky;
              kingFound = true;
              break;
            }
          }
        }

        MoveCandidate moveCandidate = new MoveCandidate();
        moveCandidate.fromIndex = x - 2 + (y - 2) * 8;
        moveCandidate.toIndex = targetX - 2 + (targetY - 2) * 8;
        moveCandidate.moveType = flag;
        moveCandidate.inCheck = isSquareAttacked(board, kingX, kingY, opponentColor);
        moves.add(moveCandidate);
      }
    }

    return (fixedBoard[targetX][targetY] & 0x60) == 0;
  }

  /**
   * Visits board x from fromX+1 to toX+1 and y from fromY+1 to toY+1, so the bounds are 1-based
   * files and rows counted from rank 8. Each piece of color offers its targets to tryMove, which
   * already filters out moves that leave the own king attacked. With firstOnly it returns as soon
   * as any visited square has produced a move.
   */
  private static Collection<MoveCandidate> generatePseudoMoves(ChessPosition position, byte color, boolean firstOnly, int fromX, int toX, int fromY, int toY) {

    byte[][] board = position.board;

    Collection<MoveCandidate> moves = new LinkedList<>();

    for (int x = fromX + 1; x <= toX + 1; x++) {
      for (int y = fromY + 1; y <= toY + 1; y++) {

        int value = board[x][y];
        if ((value & 0x60) != color) {
          continue;
        }

        // Dropping the colour bits leaves the piece type that drives the switch.
        value &= 0x07;

        switch (value) {
          case 1:
            if (color == 0x40) {
              // A 0x40 pawn on y=3 steps onto y=2, the last rank, so its forward and capture moves
              // all become promotions (flag 2).
              byte promoFlag = (byte) (y == 3 ? 2 : 0);
              if ((board[x][y - 1] & 0x60) == 0) {
                tryMove(position, moves, x, y, x, y - 1, color, promoFlag);
                // Double step (flag 3) only from the starting row y=8 and only when the
                // single-step square was also empty.
                if (y == 8 && (board[x][y - 2] & 0x60) == 0) {
                  tryMove(position, moves, x, y, x, y - 2, color, (byte) 3);
                }
              }

              // capture or ep
              if ((board[x - 1][y - 1] & 0x60) == 0x20) {
                tryMove(position, moves, x, y, x - 1, y - 1, color, promoFlag);
              }
              if ((board[x + 1][y - 1] & 0x60) == 0x20) {
                tryMove(position, moves, x, y, x + 1, y - 1, color, promoFlag);
              }
              // marker is the en passant file with 'a' as 0, so marker == x - 3 means the target x
              // - 1 equals marker + 2, that file's board index; e.g. marker 0 and x=3 capture onto
              // x=2. Flag 1 makes applyMove remove the pawn beside the mover.
              if (position.marker == x - 3 && y == 5) {
                tryMove(position, moves, x, y, x - 1, y - 1, color, (byte) 1);
              }
              if (position.marker == x - 1 && y == 5) {
                tryMove(position, moves, x, y, x + 1, y - 1, color, (byte) 1);
              }
            } else {
              byte promoFlag = (byte) (y == 8 ? 2 : 0);
              if ((board[x][y + 1] & 0x60) == 0) {
                tryMove(position, moves, x, y, x, y + 1, color, promoFlag);
                if (y == 3 && (board[x][y + 2] & 0x60) == 0) {
                  tryMove(position, moves, x, y, x, y + 2, color, (byte) 3);
                }
              }

              // capture or ep
              if ((board[x - 1][y + 1] & 0x60) == 0x40) {
                tryMove(position, moves, x, y, x - 1, y + 1, color, promoFlag);
              }
              if ((board[x + 1][y + 1] & 0x60) == 0x40) {
                tryMove(position, moves, x, y, x + 1, y + 1, color, promoFlag);
              }
              if (position.marker == x - 3 && y == 6) {
                tryMove(position, moves, x, y, x - 1, y + 1, color, (byte) 1);
              }
              if (position.marker == x - 1 && y == 6) {
                tryMove(position, moves, x, y, x + 1, y + 1, color, (byte) 1);
              }
            }

            break;
          case 2:
            // Flags 6 and 5 mark a rook leaving x=2 or x=9 on its own back row; applyMove handles
            // them like ordinary moves.
            byte flag = 0;
            if (color == 0x40) {
              if (x == 2 && y == 9) {
                flag = 6;
              }
              if (x == 9 && y == 9) {
                flag = 5;
              }
            } else {
              if (x == 2 && y == 2) {
                flag = 6;
              }
              if (x == 9 && y == 2) {
                flag = 5;
              }
            }

            for (int z = 0; z < 4; z++) {
              int dx = z == 0 ? 1 : z == 1 ? -1 : 0;
              int dy = z == 2 ? 1 : z == 3 ? -1 : 0;
              int i = x;
              int j = y;
              // The ray advances until tryMove reports a target that was not empty; a capture is
              // recorded before the loop stops.
              while (true) {
                i += dx;
                j += dy;
                if (!tryMove(position, moves, x, y, i, j, color, flag)) {
                  break;
                }
              }
            }
            break;
          case 4:
            for (int z = 0; z < 4; z++) {
              int dx = z == 0 ? 1 : z == 1 ? 1 : z == 2 ? -1 : -1;
              int dy = z == 0 ? 1 : z == 1 ? -1 : z == 2 ? 1 : -1;
              int i = x;
              int j = y;
              while (true) {
                i += dx;
                j += dy;
                if (!tryMove(position, moves, x, y, i, j, color, (byte) 0)) {
                  break;
                }
              }
            }
            break;
          case 5:
            for (int z = 0; z < 8; z++) {
              int dx = z == 0 ? 1 : z == 1 ? 1 : z == 2 ? -1 : z == 3 ? -1 : z == 4 ? 1 : z == 5 ? -1 : z == 6 ? 0 : 0;
              int dy = z == 0 ? 1 : z == 1 ? -1 : z == 2 ? 1 : z == 3 ? -1 : z == 4 ? 0 : z == 5 ? 0 : z == 6 ? 1 : -1;
              int i = x;
              int j = y;
              while (true) {
                i += dx;
                j += dy;
                if (!tryMove(position, moves, x, y, i, j, color, (byte) 0)) {
                  break;
                }
              }
            }
            break;
          case 6:
            // Flag 4 marks a single king step.
            tryMove(position, moves, x, y, x + 1, y, color, (byte) 4);
            tryMove(position, moves, x, y, x + 1, y + 1, color, (byte) 4);
            tryMove(position, moves, x, y, x, y + 1, color, (byte) 4);
            tryMove(position, moves, x, y, x - 1, y + 1, color, (byte) 4);
            tryMove(position, moves, x, y, x - 1, y, color, (byte) 4);
            tryMove(position, moves, x, y, x - 1, y - 1, color, (byte) 4);
            tryMove(position, moves, x, y, x, y - 1, color, (byte) 4);
            tryMove(position, moves, x, y, x + 1, y - 1, color, (byte) 4);
            if (color == 0x40) {
              // e1, f1, g1
              if (position.kingFlags[0] && board[0 + 5 + 2][9] == 0 && board[1 + 5 + 2][9] == 0) {
                if (!isSquareAttacked(board, 0 + 4 + 2, 9, color) && !isSquareAttacked(board, 1 + 4 + 2, 9, color) && !isSquareAttacked(board, 2 + 4 + 2, 9, color)) {
                  tryMove(position, moves, x, y, x + 2, y, color, (byte) 7);
                }
              }
              // Long castling needs b, c and d empty and c, d and e not attacked; flag 8 then
              // moves the rook from x-4 to x-1.
              if (position.rookFlags[0] && board[0 + 1 + 2][9] == 0 && board[1 + 1 + 2][9] == 0 && board[2 + 1 + 2][9] == 0) {
                if (!isSquareAttacked(board, 0 + 2 + 2, 9, color) && !isSquareAttacked(board, 1 + 2 + 2, 9, color) && !isSquareAttacked(board, 2 + 2 + 2, 9, color)) {
                  tryMove(position, moves, x, y, x - 2, y, color, (byte) 8);
                }
              }
            } else {
              if (position.kingFlags[1] && board[0 + 5 + 2][2] == 0 && board[1 + 5 + 2][2] == 0) {
                if (!isSquareAttacked(board, 0 + 4 + 2, 2, color) && !isSquareAttacked(board, 1 + 4 + 2, 2, color) && !isSquareAttacked(board, 2 + 4 + 2, 2, color)) {
                  tryMove(position, moves, x, y, x + 2, y, color, (byte) 7);
                }
              }
              if (position.rookFlags[1] && board[0 + 1 + 2][2] == 0 && board[1 + 1 + 2][2] == 0 && board[2 + 1 + 2][2] == 0) {
                if (!isSquareAttacked(board, 0 + 2 + 2, 2, color) && !isSquareAttacked(board, 1 + 2 + 2, 2, color) && !isSquareAttacked(board, 2 + 2 + 2, 2, color)) {
                  tryMove(position, moves, x, y, x - 2, y, color, (byte) 8);
                }
              }
            }
            break;
          case 3:
            // all eight knight jumps
            tryMove(position, moves, x, y, x + 1, y + 2, color, (byte) 0);
            tryMove(position, moves, x, y, x + 1, y - 2, color, (byte) 0);
            tryMove(position, moves, x, y, x - 1, y + 2, color, (byte) 0);
            tryMove(position, moves, x, y, x - 1, y - 2, color, (byte) 0);
            tryMove(position, moves, x, y, x + 2, y + 1, color, (byte) 0);
            tryMove(position, moves, x, y, x + 2, y - 1, color, (byte) 0);
            tryMove(position, moves, x, y, x - 2, y + 1, color, (byte) 0);
            tryMove(position, moves, x, y, x - 2, y - 1, color, (byte) 0);
            break;
        }
        if (firstOnly && !moves.isEmpty()) {
          return moves;
        }
      }
    }


    return moves;
  }

  /**
   * Writes side to move, en passant file and castling flags into position, where
   * generatePseudoMoves and tryMove read them, then converts each candidate into a Move. The range
   * arguments are the 1-based bounds passed on to generatePseudoMoves, and duplicate moves
   * collapse in the HashSet through Move's equals.
   */
  public static Set<Move> getLegalMoves(ChessPosition position, int fromX, int toX, int fromY, int toY) {

    Set<Move> result = new HashSet<>();

    // 0x7f is a file value no pawn test can match, standing for no en passant target.
    position.marker = 0x00 + 0x7f;
    byte color = (byte) (position.getProperty("sm").equals("1") ? 0x40 : 0x20);
    String ep = position.getProperty("ep");
    if (!ep.equals("-")) {
      // File letter to 0-based index: 'a' gives 0.
      position.marker = (byte) (ep.charAt(0) - 96 - 1);
    }
    String cs = position.getProperty("cs");
    position.kingFlags[0] = cs.indexOf("k") != -1;
    position.kingFlags[1] = cs.indexOf("K") != -1;
    position.rookFlags[0] = cs.indexOf("q") != -1;
    position.rookFlags[1] = cs.indexOf("Q") != -1;

    Collection<MoveCandidate> pseudoMoves = generatePseudoMoves(position, color, false, fromX, toX, fromY, toY);

    for (MoveCandidate pseudoMove : pseudoMoves) {

      // Index 12 gives 'a' + 4 = 'e' and '1' + (7 - 1) = '7', so "e7".
      String from = "" + (char) (97 + pseudoMove.fromIndex % 8) +
        (char) (49 + (7 - pseudoMove.fromIndex / 8));

      String to = "" + (char) (97 + pseudoMove.toIndex % 8) +
        (char) (49 + (7 - pseudoMove.toIndex / 8));

      Square fromSquare = position.getSquare(from);
      Square toSquare = position.getSquare(to);
      // The moving piece is the first piece listed on the origin square.
      Piece piece = (Piece) fromSquare.getPieces().iterator().next();
      String promoteTo;
      if (pseudoMove.moveType == 2) {
        switch (pseudoMove.promotion) {
          case 2:
            promoteTo = "r";
            break;
          case 3:
            promoteTo = "n";
            break;
          case 4:
            promoteTo = "b";
            break;
          case 5:
            promoteTo = "q";
            break;
          default:
            throw new RuntimeException("?");
        }
      } else {
        promoteTo = null;
      }
      Move move = new Move(piece, fromSquare, toSquare, promoteTo);
      result.add(move);
    }

    return result;
  }

  /**
   * Tells whether any piece of the side opposite to color attacks (x, y) by comparing exact
   * colour+type bytes, so pieces must be stored with no other bits. Knight offsets reach two cells
   * past the square, which the two-cell border keeps inside the array for squares of the playing
   * area.
   */
  static boolean isSquareAttacked(byte[][] board, int x, int y, int color) {
    int bP, bN, bB, bR, bQ, bK, ysp, ysm;
    int opponentColor = 96 - color;
    bP = opponentColor + 1;
    bN = opponentColor + 3;
    bB = opponentColor + 4;
    bR = opponentColor + 2;
    bQ = opponentColor + 5;
    bK = opponentColor + 6;
    ysp = y + 1;
    ysm = y - 1;

    // Verify Pawns FAST
    if (color == 0x40) {
      // Opponent pawns of 0x40 move toward higher y, so they attack from y - 1; for 0x20 the
      // attackers sit at y + 1.
      if (board[x - 1][ysm] == bP || board[x + 1][ysm] == bP) {
        return true;
      }
    } else {
      if (board[x - 1][ysp] == bP || board[x + 1][ysp] == bP) {
        return true;
      }
    }

    if (board[x + 1][y + 2] == bN || board[x + 1][y - 2] == bN || board[x - 1][y + 2] == bN || board[x - 1][y - 2] == bN ||
      board[x + 2][ysp] == bN || board[x + 2][ysm] == bN || board[x - 2][ysp] == bN || board[x - 2][ysm] == bN) {
      return true;
    }


    int z;
    for (z = 0; z < 4; z++) {
      int dx = z == 0 ? 1 : z == 1 ? 1 : z == 2 ? -1 : -1;
      int dy = z == 0 ? 1 : z == 1 ? -1 : z == 2 ? 1 : -1;
      int i = x;
      int j = y;
      while (true) {
        // Empty cells are skipped and the first non-zero cell ends the ray, so the cells around
        // the playing area must be non-zero for the scan to stop.
        byte b = board[i += dx][j += dy];
        if (b == 0) {
          continue;
        }
        if (b == bB || b == bQ) {
          return true;
        }
        break;
      }
    }

    for (z = 0; z < 4; z++) {
      int dx = z == 0 ? 1 : z == 1 ? -1 : 0;
      int dy = z == 2 ? 1 : z == 3 ? -1 : 0;
      int i = x;
      int j = y;
      while (true) {
        byte b = board[i += dx][j += dy];
        if (b == 0) {
          continue;
        }
        if (b == bR || b == bQ) {
          return true;
        }
        break;
      }
    }

    // verify King
    if (board[x + 1][y] == bK || board[x + 1][ysp] == bK) {
      return true;
    }
    if (board[x][ysp] == bK) {
      return true;
    }
    if (board[x - 1][ysp] == bK || board[x - 1][y] == bK || board[x - 1][ysm] == bK) {
      return true;
    }
    if (board[x][ysm] == bK) {
      return true;
    }
    if (board[x + 1][ysm] == bK) {
      return true;
    }

    return false;
  }

  /**
   * Turns the origin name into a 1-based file and row counted from rank 8 ("e2" gives x=5, y=7),
   * limits generation to that one square and checks membership through Move's equals and hashCode.
   */
  public static boolean isLegal(Move move, ChessPosition position) {
    String fromName = move.getFrom().getName();
    // AH -> 1x8
    int x = fromName.charAt(0) - 97 + 1;
    int y = '8' - fromName.charAt(1) + 1;

    return getLegalMoves(position, x, x, y, y).contains(move);
  }

  /**
   * Moves the byte from (x, y) to (toX, toY) in place, then applies each flag's side effect: 1
   * clears the captured pawn on the origin row of the target file, 2 puts color + promoteTo on the
   * target, 7 and 8 move the rook from three cells right or four cells left of the king to the
   * cell beside it.
   */
  static boolean applyMove(byte[][] newBound, int x, int y, int toX, int toY, int color, byte flag, int promoteTo) {

    newBound[toX][toY] = newBound[x][y];
    newBound[x][y] = 0;
    if (flag == 1) {
      newBound[toX][y] = 0;
    }
    if (flag == 2) {
      newBound[toX][toY] = (byte) (color + promoteTo);
    }
    if (flag == 7) {
      newBound[x + 1][y] = newBound[x + 3][y];
      newBound[x + 3][y] = 0;
    }
    if (flag == 8) {
      newBound[x - 1][y] = newBound[x - 4][y];
      newBound[x - 4][y] = 0;
    }

    return true;
  }

  /**
   * Indices run 0..63 with file = index % 8 and row 0 as rank 8; moveType is tryMove's flag and
   * promotion is the piece type, set only for flag 2.
   */
  public static final class MoveCandidate {
    int fromIndex;
    int toIndex;
    byte moveType;
    boolean inCheck;
    int promotion;
  }
}
