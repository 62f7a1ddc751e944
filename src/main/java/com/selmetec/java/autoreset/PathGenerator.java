/*
 * Plans the piece moves that turn the Position built from a FEN string into
 * Position.startPosition(), and encodes them as point lists. generatePaths visits squares in a
 * fixed order. For each wrong square it picks a source piece and routes it with a breadth-first
 * search over free squares, which crosses the parking rows only when a parking array is passed. If
 * the search finds nothing, buildPath supplies a route along the half-square lines between
 * squares. Each move is applied at once to the FEN-side Position, so later searches see the
 * updated board. mergeStraightRuns thins each route, and formatPaths and summarizeLengths turn the
 * routes into strings.
 */
package com.selmetec.java.autoreset;

import galtetix.position.Position;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

public class PathGenerator {

	/**
	 * A point whose equality and hash use the exact float coordinates, so it can key the search's
	 * visited map.
	 */
	public static class BoardSquare extends Point2 {

		public static int boardSize = 8;

		public BoardSquare(float file, float rank) {
			super();
			this.file = file;
			this.rank = rank;
		}
		
		/**
		 * Exclusive upper bound: with size 8, 7.5 passes and 8 fails.
		 */
		public static boolean isOnBoard(float col, float row) {
			return col >= 0 && col < boardSize && row >= 0 && row < boardSize;
		}
		
		@Override
		public boolean equals(Object o) {
			BoardSquare t = (BoardSquare) o;
			return Float.compare(t.file, file) == 0 && Float.compare(t.rank, rank) == 0;
		}
		
		@Override
		public int hashCode() {
		    int fileBits = Float.floatToIntBits(file);
		    int rankBits = Float.floatToIntBits(rank);
		    // Points that Float.compare finds equal have equal bit patterns and so equal hashes;
		    // rotating the rank bits keeps swapped pairs such as (1,2) and (2,1) from cancelling
		    // out.
		    return fileBits ^ ((rankBits << 16) | (rankBits >>> 16));
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			// Rank is rendered with colToChar and file with rowToChar, each truncated to int; a
			// fractional coordinate adds a '.' after its character.
			char ch = (char) galtetix.Chess.colToChar((int) rank);
		     
			if (rank % 1 == 0f ) {
				 builder.append(ch);
			} else {
				builder.append(ch);
				builder.append('.');
			}
			 
			ch = (char) galtetix.Chess.rowToChar((int)file);
		     
			if (file % 1 == 0f ) {
				 builder.append(ch);
			} else {
				builder.append(ch);
				builder.append('.');
			}
			
			return builder.toString();
		}
		
	}
	
	/**
	 * Used for both axes in neighbours: the nine offset pairs minus (0,0) give the eight king-step
	 * neighbours.
	 */
	public static final float[] DIRECTIONS = {0f, -1f, 1f};
	ParkedPieces parking = new ParkedPieces();

	// debug output is disabled
	private static void log(String s) {
	}
	
	/**
	 * Moves the first misplaced piece of this type, in square order 0..63, to the first square
	 * where the start layout wants it, updating the FEN-side position. Returns null when there is
	 * nothing to move or the entry is {0,0}.
	 */
	private List<Point2> findPath(Position current, Position target, int piece) {
		int srcIndex = 0;

		ArrayList<int[]> sourceList = findPieceSquares(piece, target, current);

		if (sourceList.size() > 0) {
			int[] source = sourceList.get(0);
			
			srcIndex = source[0];
			int tgtIndex = source[1];
			
			if (srcIndex == 0 && tgtIndex == 0) {
				return null;
			}

			return shortestPath(target, piece, srcIndex, tgtIndex);
		}

		return null;
	}
	
	/**
	 * Pushes the final point 0.08 of a square further along the last segment, using only the signs
	 * of its rank and file changes; needs at least two points. A segment from (file 3.5, rank 2.5)
	 * to (4, 3) ends at (4.08, 3.08). Only whole-number or parked end points are changed.
	 */
	public static void adjustLastPoint(List<Point2> p) {
		System.out.println("paths = " + p);
		float y0 = p.get(p.size() - 2).file;
		float x0 = p.get(p.size() - 2).rank;
		float y = p.get(p.size() - 1).file;
		float x = p.get(p.size() - 1).rank;
		
		float dx, dy;
		
		if (y > y0 && x > x0) {
			dx = 1;
			dy = 1;
		} else if (y < y0 && x > x0) {
			dx = 1;
			dy = -1;
		} else if (y > y0 && x < x0) {
			dx = -1;
			dy = 1;
		} else if (y < y0 && x < x0) {
			dx = -1;
			dy = -1;
		} else if (y == y0 && x > x0) {
			dx = 1;
			dy = 0;
		} else if (y == y0 && x < x0) {
			dx = -1;
			dy = 0;
		} else if (y < y0 && x == x0) {
			dx = 0;
			dy = -1;
		} else if (y > y0 && x == x0) {
			dx = 0;
			dy = 1;
		} else {
			dx = 0;
			dy = 0;
		}

		float newCol = x + dx * 0.08f;
		float newRow = y + dy * 0.08f;

		float row = p.get(p.size() - 1).file % 1f;
		float col = p.get(p.size() - 1).rank % 1f;

		if ((row == 0 && col == 0) || p.get(p.size() - 1) instanceof ParkedPieces.ParkedSquare) {
			PathGenerator.BoardSquare newLast = new PathGenerator.BoardSquare(newRow, newCol);
			p.set(p.size() - 1, newLast);
		}
	}
	
	/**
	 * The first float becomes the file and the second the rank in both kinds of point; buildPath
	 * passes column, then row.
	 */
	private Point2 newPoint(boolean parked, float next_row, float next_col) {
		return parked ?
		new ParkedPieces.ParkedSquare(next_row, next_col) :
			new BoardSquare(next_row, next_col);
	}
	
	/**
	 * The second consecutive step in one direction class deletes the point between the two steps,
	 * then reruns mergeStraightRuns on the shorter list.
	 */
	private void countAndRemove(List<Point2> p, int[] count, int i, Point2 point, int pos) {
		count[pos]++;
		resetOthers(count, pos);

		if (count[pos] == 2) {
			p.remove(i);
			mergeStraightRuns(p);
		}
	}
	
	/**
	 * If square i is empty, the piece the start layout has there is brought in, from the nearest
	 * misplaced copy or else from parking. If i holds a piece that does not belong there, findPath
	 * routes that piece type away. A matching square yields null.
	 */
	private List<Point2> getPathForSquare(Position current, Position target, int i, short[] parkingArray) {
		int pieceTarget = target.getStone(i);
		
		if (pieceTarget == 0) {
			// must be empty
			int pieceSrc = current.getStone(i);
			
			int[] closest = findClosestPiece(pieceSrc, target, current, i, parkingArray);

			if (closest != null) {
				return shortestPath(target, pieceSrc, closest[0], i);
			} else {
				// still a piece in parking?
				int parkedPos = parking.indexOfPiece(pieceSrc, parkingArray);
				return generateFromParking(target, pieceSrc, parkedPos, i, parkingArray);
			}
		}
		
		if (!isOccupiedBy(i, current, pieceTarget)) {
			return findPath(current, target, pieceTarget);
		}
		
		return null;
	}

	/**
	 * Pawns prefer a source in the same column and bishops one on the same square colour. The
	 * loops do not stop early, so with several matches the last one in the list wins.
	 */
	private int[] closestEntry(int i, ArrayList<int[]> sourceList, int pieceTarget) {
		int[] closest = null;
		
		if (galtetix.Chess.stoneToPiece(pieceTarget) == galtetix.Chess.PAWN) {
			// prefer a source on the same column
			
			for (int j = 0; j < sourceList.size(); j++) {
				int[] cls = sourceList.get(j);
				
				if (galtetix.Chess.sqiToCol(cls[0]) == galtetix.Chess.sqiToCol(i)) {
					closest = cls;
				}
			}
		} else if (galtetix.Chess.stoneToPiece(pieceTarget) == galtetix.Chess.BISHOP) {
			for (int j = 0; j < sourceList.size(); j++) {
				int[] cls = sourceList.get(j);
				
				if (galtetix.Chess.squareColor(cls[0]) == galtetix.Chess.squareColor(i)) {
					closest = cls;
				}
			}
		}
		
		if (closest == null) {
			// otherwise take the source with the smallest row plus column distance
			int diagDistance = 0;
			
			for (int j = 0; j < sourceList.size(); j++) {
				int[] cls = sourceList.get(j);
				int n = cls[0];
				
				int tgtCol = galtetix.Chess.sqiToCol(i), tgtRow = galtetix.Chess.sqiToRow(i);
				int srcCol = galtetix.Chess.sqiToCol(n), srcRow = galtetix.Chess.sqiToRow(n);

				int newDiagDistance = Math.abs(srcCol - tgtCol) + Math.abs(srcRow - tgtRow); 
				
				if (diagDistance == 0 || newDiagDistance < diagDistance) {
					diagDistance = newDiagDistance;
					closest = cls;
				}
			}
		}
		
		return closest;
	}

	/**
	 * Each entry pairs a square holding the piece in target but not in current with
	 * findTargetSquare's result, which is the same for every entry.
	 */
	private ArrayList<int[]> findPieceSquares(int piece, Position target, Position current) {
		ArrayList<int[]> sourceList = new ArrayList<int[]>();
		
		for (int i = 0; i < 64; i++) {
			int pieceAtTarget = target.getStone(i);
			
			if (pieceAtTarget == piece) {
				// right piece, but is it in the wrong place?
				if (!isOccupiedBy(i, current, pieceAtTarget)) {
					int tgtIndex = findTargetSquare(piece, target, current);
					sourceList.add(new int[] {i, tgtIndex});
				}
			}
		}
		
		return sourceList;
	}

	/**
	 * Returns the first empty square in 0..15, then in 48..63. The fallback 0 is the value that
	 * generatePaths' loop stops on.
	 */
	private int findEmptyParkingSquare(Position current, short[] parkingArray) {
		for (int i = 0; i <= 15; i++) {
			if (current.getStone(i) == 0) {
				log("found empty square at " + i);
				return i;
			}
		}
		for (int i = 48; i <= 63; i++) {
			if (current.getStone(i) == 0) {
				log("found empty square at " + i);
				return i;
			}
		}
		
		return 0;
	}

	private boolean isFreeSquare(Position current, int x, int y) {
		int sq = galtetix.Chess.colRowToSqi(y, x);
		// Indexes outside 0..63 count as free.
		return sq < 0 || sq >= 64 ? true : !current.isOccupied(sq);
	}

	private boolean isFreeCell(Position current, float col, float row) {
		// Only whole-number coordinates can be free, so the search never lands on the half-square
		// points that buildPath uses.
		if (col % 1 == 0 && row % 1 == 0) {
			return isFreeSquare(current, (int)col, (int)row);
		}

		return false;
	}

	// drops points that continue a run in the same direction
	public List<Point2> mergeStraightRuns(List<Point2> p)
	{
	    // One run counter per direction class: 0 diagonal, 1 anti-diagonal, 2 same rank, 3 same
	    // file.
	    int[] count = new int[4];

	    if (p.size() < 3) {
	    	return p;
	    }
	    
	    int i = 0;
	    
	    // Example: (0,0),(1,1),(2,2) make two diagonal steps, so (1,1) is removed, giving
	    // (0,0),(2,2). The list is changed in place and also returned.
	    while (i < p.size())
	    {
	        Point2 point = p.get(i);
	        i++;
	        if (i<p.size())
	        {
	            Point2 pointNext = p.get(i);
	            int diagDir1 = diagonalStep(point, pointNext);
	            int diagDir2 = antiDiagonalStep(point, pointNext);

	            // Classes are tried in this order, so a zero step between duplicate points counts
	            // as diagonal.
	            if (diagDir1 != 99) {
	            	countAndRemove(p, count, i-1, point, 0);
	            } else if (diagDir2 != 99) {
	            	countAndRemove(p, count, i-1, point, 1);
	            } else if (sameRank(point, pointNext)) {
	            	countAndRemove(p, count, i-1, point, 2);
	            } else if (sameFile(point, pointNext)) {
	            	countAndRemove(p, count, i-1, point, 3);
	            }
	        }
	    }

	    return p;
	}

	boolean sameFile(Point2 point, Point2 pointNext) {
		return pointNext.file == point.file;
	}

	boolean sameRank(Point2 point, Point2 pointNext) {
		return pointNext.rank == point.rank;
	}

	void resetOthers(int[] count, int pos) {
		for (int i = 0; i < count.length; i++) {
			if (pos != i) {
				count[i] = 0;
			}
		}
	}

	/**
	 * Returns the step size when file and rank change equally, else the sentinel 99; (0,0) to
	 * (2,2) returns 2.
	 */
	int diagonalStep(Point2 point, Point2 pointNext) {
		float dX = pointNext.file - point.file;
		float dY = pointNext.rank - point.rank;
		
		if (dX == dY) {
			return (int) dY;
		}
		
		return 99;
	}

	/**
	 * Same test with the rank change negated, so (0,0) to (1,-1) returns 1.
	 */
	int antiDiagonalStep(Point2 point, Point2 pointNext) {
		float dX = pointNext.file - point.file;
		float dY = point.rank - pointNext.rank;
		
		if (dX == dY) {
			return (int) dY;
		}
		
		return 99;
	}

	/**
	 * Looks in row 2 when idx is 32 or less, else row 5, using index 8*row+col. If sqiToCol(idx)
	 * is above 4, the scan runs from column 7 down; otherwise from column 0 up. In row 2 that
	 * means squares 23 to 16 or 16 to 23. Returns -1 when the row is full.
	 */
	int findEmptyHomeSquare(Position state, int idx) {
		int homeBeginRow, homeEndRow;
		int inc;
		
		homeBeginRow = idx > 32 ? 5 : 2;
		homeEndRow = homeBeginRow; 
		
		int row = galtetix.Chess.sqiToCol(idx);
		
		int homeBeginCol = 0, homeEndCol = 7;
		
		if (row > 4) {
			homeBeginCol = 7;
			homeEndCol = 0;
		}
		
		int begin = 8 * homeBeginRow + homeBeginCol;
		int end = 8 * homeEndRow + homeEndCol;
		
		if (end > begin) {
			inc = 1;
			for (int i = begin; i <= end; i += inc) {
				if (state.getStone(i) == 0) {
					return i;
				}
			}
		} else {
			inc = -1;
			for (int i = begin; i >= end; i += inc) {
				if (state.getStone(i) == 0) {
					return i;
				}
			}
		}
		
		return -1;
	}

	/**
	 * Returns null with no candidates and the sole entry with one; only with several does
	 * closestEntry choose.
	 */
	public int[] findClosestPiece(int pieceType, Position target, Position current, int tgtIndex, short[] parkingArray) {
		ArrayList<int[]> sourceList = findPieceSquares(pieceType, target, current);

		if (sourceList.size() > 0) {
			if (sourceList.size() > 1) {
				int[] closest = closestEntry(tgtIndex, sourceList, pieceType);
				return closest;
			}
			
			return sourceList.get(0);
		}
		
		return null;
	}

	/**
	 * generateFromParking also records the piece and clears its slot; the route is then thinned in
	 * place.
	 */
	public List<Point2> generatePath(Position current, int tgtIndex, int pieceType, int srcIndex, short[] parkingArray) {
		List<Point2> path = null;
		 
		new ParkedPieces();
		path = generateFromParking(current, pieceType, srcIndex, tgtIndex, parkingArray);

		mergeStraightRuns(path);

		return path;
	}

	/**
	 * Handles squares in the range that still differ after the fill passes. The first differing
	 * piece goes to a free holding-row square along a buildPath route, then empty squares in the
	 * range are refilled. The loop ends when the range matches or the holding row is full.
	 */
	public void fillRange(Position current, Position target, short[] parkingArray, List<List<Point2>> finalPaths, int begin, int end) {
		findDifference(target, current, begin, end);

		while (true) {
			int diff = findDifference(target, current, begin, end);

			if (diff <= -1) {
				break;
			}

			int tgtIndex = findEmptyHomeSquare(target, diff);

			if (tgtIndex == -1) {
				break;
			}
			int pieceType = target.getStone(diff);

			List<Point2> path = buildPath(diff, tgtIndex, false);
			finalPaths.add(path);

			target.setStone(diff, 0);
			target.setStone(tgtIndex, pieceType);

			int emptySq = -1;

			while ((emptySq = findEmptyIn(target, begin, end)) != -1) {
				 processSquares(current, target, finalPaths, emptySq, emptySq, parkingArray);
			}
		}
	}

	/**
	 * Searches from the parking slot, crossing parking rows if needed, then records the piece on
	 * tgtIndex and clears the slot. If the search finds nothing, a buildPath route from the
	 * parking coordinates is used, so a non-empty list always returns.
	 */
	public List<Point2> generateFromParking(Position current, int pieceType, int srcIndex, int tgtIndex, short[] parkingArray) {
		int col = ParkedPieces.parkedCol(srcIndex);
		int row = ParkedPieces.parkedRow(srcIndex);
		
		List<Point2> path = bfsPath(current,
				new ParkedPieces.ParkedSquare(col, row),
				new BoardSquare(
					galtetix.Chess.sqiToRow(tgtIndex),
					galtetix.Chess.sqiToCol(tgtIndex)
				),
				DIRECTIONS, parkingArray);

		current.setStone(tgtIndex, pieceType);
		parkingArray[srcIndex] = 0;
		
		if (path == null || path.size() <= 0) {
			path = buildPath(srcIndex, tgtIndex, true);
		} else {
			current.setStone(tgtIndex, pieceType);
		}
 
		return path;
	}

	/**
	 * No parking array is passed, so the search stays on the board. An occupied tgtIndex is never
	 * reached. The fallback and the position update need a valid, empty tgtIndex; otherwise the
	 * empty list from bfsPath is returned and the position is unchanged.
	 */
	public List<Point2> shortestPath(Position current, int pieceType, int srcIndex, int tgtIndex) {
		Point2 start = new BoardSquare(
				galtetix.Chess.sqiToRow(srcIndex),
				galtetix.Chess.sqiToCol(srcIndex)
			);
		
		Point2 end = new BoardSquare(
				galtetix.Chess.sqiToRow(tgtIndex),
				galtetix.Chess.sqiToCol(tgtIndex)
			);
		
		List<Point2> path = bfsPath(current, start, end, DIRECTIONS, null);
		
		System.out.println("Shortest path for " + start + " end " + end + " : " + path);
		
		if (path == null || path.size() <= 0) {
			if (tgtIndex > -1 && current.getStone(tgtIndex) == 0) {
				current.setStone(srcIndex, 0);
				current.setStone(tgtIndex, pieceType);
				
				path = buildPath(srcIndex, tgtIndex, false);
			}
		} else {
			current.setStone(srcIndex, 0);
			current.setStone(tgtIndex, pieceType);
		}

		return path;
	}

	/**
	 * A fallback route along the half-square lines: start, a point half a square off it, an
	 * optional corner, a point half a square before the target, then the target. Column 1 row 0 to
	 * column 4 row 3 gives (1,0), (1.5,0.5), (1.5,2.5), (3.5,2.5), (4,3).
	 */
	public List<Point2> buildPath(int src_sq, int tgt_sq, boolean parked) {
	    int src_row, src_col;
        
        if (parked) {
    	    src_row = ParkedPieces.parkedRow(src_sq);
    	    src_col = ParkedPieces.parkedCol(src_sq);
        } else {
    	    src_row = galtetix.Chess.sqiToCol(src_sq);
    	    src_col = galtetix.Chess.sqiToRow(src_sq);
        }
        
	    int tgt_col = galtetix.Chess.sqiToRow(tgt_sq); 
	    int tgt_row = galtetix.Chess.sqiToCol(tgt_sq);
	    
	    List<Point2> coords = new ArrayList<Point2>();
	    
	    float col = src_col;
	    float row = src_row;
	    
	    coords.add(newPoint(parked, col, row));
	    
	    // step half a square off the start
	    float next_col;
	    if (src_col >= tgt_col) {
	    	// A piece staying in its column steps right, except in column 7, where it steps left
	    	// to stay on the board.
	    	if (src_col == tgt_col) {
	    		if (src_col != 7) {
	    			next_col = col + 0.5f;
	    		} else {
	    			next_col = col - 0.5f;
	    		}
	    	} else {
	    		col = Math.max(src_col, tgt_col);
	    		next_col = col - 0.5f;
	    	}
	    } else {
	    	col = Math.min(src_col, tgt_col);
	    	next_col = col + 0.5f;
	    }
	    
	    // and half a square towards the target
	    float next_row;
	    if (src_row < tgt_row) {
	    	next_row = row + 0.5f;
	    } else {
	    	next_row = row - 0.5f;
	    }

	    log("next row " + next_col + " col " + next_row);
	    
	    Point2 next = newPoint(parked, next_col, next_row);
	    log("next coord " + next);
	    
	    coords.add(next);

	    // A corner is added only when both distances exceed one square.
	    if (Math.abs(src_row - tgt_row) > 1 && Math.abs(src_col - tgt_col) > 1) {
	    	if (src_row < tgt_row) {
	    		next_row = Math.max(src_row, tgt_row) - 0.5f;
	    	} else {
	    		next_row = Math.min(src_row, tgt_row) + 0.5f;
	    	}
	    	 
		    next = newPoint(parked, next_col, next_row);
		    
		    coords.add(next);
	    }
	    
	    // move along the lines up to half a square before the target
	    if (src_col < tgt_col) {
    		next_col = Math.max(next_col, tgt_col) - 0.5f;
    	} else if (src_col == tgt_col) {
    	    if (src_row < tgt_row) {
    	    	next_row = Math.max(next_row, tgt_row) - 0.5f;
    	    } else {
    	    	next_row = Math.min(next_row, tgt_row) + 0.5f;
    	    }
    	} else {
    		next_col = Math.min(next_col, tgt_col) + 0.5f;
    	}
	    
	    next = new BoardSquare(next.file, next.rank);
	    
	    // An approach point equal to the last point added means no progress yet, so it is pushed
	    // toward the target: column 5 row 0 to column 4 row 3 gives (4.5,2.5) instead of repeating
	    // (4.5,0.5).
	    if (next.rank == next_row && next.file == next_col) {
		    if (src_col < tgt_col) {
	    		next_col = Math.max(next_col, tgt_col) - 0.5f;
	    	}

	    	if (src_row < tgt_row) {
	    		next_row = Math.max(next_row, tgt_row) - 0.5f;
	    	} else {
	    		next_row = Math.min(next_row, tgt_row) + 0.5f;
	    	}
	    }
	    
	    coords.add(newPoint(parked, next_col, next_row));
	    
	    coords.add(newPoint(parked, tgt_col, tgt_row));
	    
	    return coords;
	}

	/**
	 * Each path updates the position and parking array, so later squares are planned against the
	 * board left by earlier ones.
	 */
	void processSquares(Position current, Position target, List<List<Point2>> finalPaths, int f, int t, short[] parkingArray) {
		List<Point2> point;
		
		for (int i = f; i <= t; i++) {
			point = getPathForSquare(current, target, i, parkingArray);
			if (point != null && point.size() > 0) {
				List<Point2> merged = mergeStraightRuns(point);
				log("\n\nfinal merged paths " + merged);
				finalPaths.add(merged);
			}
		}
	}

	public List<List<Point2>> generatePaths(String fen) {
		
		log("generate shortest path for " + fen);
		Position current = Position.startPosition();
		Position target = new Position(fen);

		short[] parkingArray = parking.buildParkedArray(target);
		
		List<List<Point2>> finalPaths = new ArrayList<List<Point2>>();
		  
		// The order is 0 to 4, then 7, 6, 5, then refills of empty squares, then fillRange;
		// squares 56..63 follow the same pattern.
		processSquares(current, target, finalPaths, 0, 4, parkingArray);
		processSquares(current, target, finalPaths, 7, 7, parkingArray);
		processSquares(current, target, finalPaths, 6, 6, parkingArray);
		processSquares(current, target, finalPaths, 5, 5, parkingArray);
		int empty;
		
		while ((empty = findEmptyIn(target, 0, 7)) != -1) {
			System.out.println("empty sq " + empty);
			processSquares(current, target, finalPaths, empty, empty, parkingArray);
		}
		
		fillRange(current, target, parkingArray, finalPaths, 0, 7);
		
		processSquares(current, target, finalPaths, 56, 60, parkingArray);
		processSquares(current, target, finalPaths, 63, 63, parkingArray);
		processSquares(current, target, finalPaths, 62, 62, parkingArray);
		processSquares(current, target, finalPaths, 61, 61, parkingArray);
		
		while ((empty = findEmptyIn(target, 56, 63)) != -1) {
			processSquares(current, target, finalPaths, empty, empty, parkingArray);
		}
		
		fillRange(current, target, parkingArray, finalPaths, 56, 63);
		
		processSquares(current, target, finalPaths, 8, 15, parkingArray);
		processSquares(current, target, finalPaths, 48, 55, parkingArray);
		
		log("parking array in the end " + Arrays.toString(parkingArray) + " pos fen " + target.toFen());
		
		// Leftover empty squares in 0..15 and 48..63 are processed one at a time until
		// findEmptyParkingSquare returns 0.
		while ((empty = findEmptyParkingSquare(target, parkingArray)) != 0) {
			log("has more pieces in parking, lets regenerate shortest path " + empty);
			processSquares(current, target, finalPaths, empty, empty, parkingArray);
		}

		log("==========");
		for (List<Point2> p : finalPaths) {
			log("final path: " + p);
		}

		return finalPaths;
	}

	/**
	 * Writes each point of every multi-point path as "rank,file|", such as "2.5,3.08|". The
	 * US-locale pattern #.## fixes '.' as the separator and drops trailing zeros, so 3.0 prints as
	 * 3.
	 */
	public String formatPaths(List<List<Point2>> list) {
		StringBuilder s = new StringBuilder();

		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		
		DecimalFormat formatter = null;
		
		if (nf instanceof DecimalFormat) {
			formatter = (DecimalFormat) nf;
			formatter.applyPattern("#.##");
		} else {
			formatter = new DecimalFormat("#.##");
		}
		
		StringBuilder t = new StringBuilder();
		
		for (int i = 0; i < list.size(); i++) {
			List<Point2> p = list.get(i);
			// Adjusts each path's end point in place, so the caller's lists change too.
			adjustLastPoint(p);
			if (p.size() > 1) {
				int count = 0;
				
				for (int j = 0; j < p.size(); j++) {
					BoardSquare t1 = (BoardSquare) p.get(j);
							
			 		t.append(formatter.format(t1.rank));
					t.append(',');
					t.append(formatter.format(t1.file));
					t.append('|');
					count++;
					
					boolean lastCoord = count == p.size();
					
					// Flushing every third point and at each path's end still yields the plain
					// concatenation of all points.
					if (count % 3 == 0 || lastCoord) {
				 		s.append(t.toString());
						t.delete(0, t.length());
				 	}
				}
			}
		}
		return s.toString();
	}

	/**
	 * Returns the first square where src holds pieceType and target does not, or -1.
	 */
	int findTargetSquare(int pieceType, Position target, Position src) {
		for (int i = 0; i < 64; i++) {
			if (src.getStone(i) == pieceType) {
				if (target.getStone(i) != pieceType) {
					return i;
				}
			}
		}
		
		return -1;
	}

	/**
	 * visited maps each reached point to its predecessor, with start mapped to null. Walking back
	 * from end and reversing gives start to end. If end is never reached, or equals start, the
	 * walk stops at once and an empty list, never null, is returned.
	 */
	List<Point2> bfsPath(Position current, Point2 start,
			Point2 end, float[] dirs, short parkingArray[]) {
		List<Point2> path = new ArrayList<Point2>();
		HashMap<Point2, Point2> visited = new HashMap<Point2, Point2>();

		Queue<Point2> q = new LinkedList<Point2>();
		visited.put(start, null);
		q.add(start);

		while (q.peek() != null) {
			Point2 current2 = q.poll();

			if (current2.equals(end)) {
				break;
			}

			List<Point2> neighbours = neighbours(current2, current, dirs, parkingArray);

			// Neighbour order decides which of several equally short paths is recorded.
			for (Point2 n : neighbours) {
				if (!visited.containsKey(n)) {
					visited.put(n, current2);
					q.add(n);
				}
			}
		}

		while (visited.get(end) != null) {
			path.add(end);
			end = visited.get(end);
		}

		if (path.size() > 0) {
			path.add(start);
		}
		
		Collections.reverse(path);
		
		return path;
	}

	/**
	 * Paths of 3, 1 and 5 points give "3|5"; no multi-point path gives an empty string.
	 */
	public String summarizeLengths(List<List<Point2>> finalPaths) {
		StringBuilder s = new StringBuilder();
		
		for (int i = 0; i < finalPaths.size(); i++) {
			List<Point2> p = finalPaths.get(i); 
			
			if (p.size() > 1) {
				s.append(p.size());
				s.append('|');
			}
		}
		
		if (s.length() > 0) {
			s.deleteCharAt(s.length() - 1);
		}
		
		return s.toString();
	}

	/**
	 * Ranks -1 and 8 are parking squares, allowed only with a parking array and ParkedPieces'
	 * approval; other neighbours must be on a free whole-number board square.
	 */
	public ArrayList<Point2> neighbours(Point2 point, Position current, float[] dirs, short[] parkingArray) {
		ArrayList<Point2> neighbours = new ArrayList<Point2>();

		for (float dX : dirs) {
			for (float dY : dirs) {
				float nX = 0;
				float nY = 0;
				nX = point.file + dX;
				nY = point.rank + dY;

				// skip the point itself
				if (nX != point.file || nY != point.rank) {
					if ((nY == -1f || nY == 8f) && nX < 8f && parkingArray != null) {
						if (ParkedPieces.isOnBoard(nX, nY) &&
								!ParkedPieces.isBlocked(parkingArray, nX, nY)) {
							Point2 out = new ParkedPieces.ParkedSquare(nX, nY);
							neighbours.add(out);
						}
					} else {
						if (BoardSquare.isOnBoard(nX, nY) && isFreeCell(current, nX, nY)) {
							Point2 out = new BoardSquare(nX, nY);
							neighbours.add(out);
						}
					}
				}
			}
		}

		Collections.sort(neighbours, new RankComparator(point));

		return neighbours;
	}

	/**
	 * Returns the first empty square in the inclusive range, or -1.
	 */
	int findEmptyIn(Position src, int begin, int end) {
		for (int i = begin; i <= end; i++) {
			if (src.getStone(i) == 0) {
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * Returns the first square in the inclusive range where the stones differ, or -1.
	 */
	int findDifference(Position target, Position current, int begin, int end) {
		for (int i = begin; i <= end; i++) {
			if (current.getStone(i) != target.getStone(i)) {
				return i;
			}
		}
		
		return -1;
	}

	boolean isOccupiedBy(int tgtIndex, Position current, int pieceType) {
		return current.getStone(tgtIndex) == pieceType;
	}
	
	/**
	 * Whole values name squares; values ending in .5, which buildPath produces, lie halfway
	 * between them.
	 */
	public static class Point2 {
		public float file;
		public float rank;
	}

	/**
	 * compare returns -1 when o1 shares p2's rank, 1 when only o2 does, and 0 when neither does.
	 */
	public static class RankComparator implements Comparator<PathGenerator.Point2> {
		private Point2 p2;
		
		public RankComparator(Point2 p2) {
			this.p2 = p2;
		}

		@Override
		public int compare(Point2 o1, Point2 o2) {
			if (o1.rank == p2.rank) {
				return -1;
			} else if (o2.rank == p2.rank) {
				return 1;
			}
			
			return 0;
		}
		
	}
	
}
