package com.selmetec.java.autoreset;

import galtetix.position.Position;

import com.selmetec.java.autoreset.ParkedPieces.ParkedSquare;
import com.selmetec.java.autoreset.PathGenerator.BoardSquare;
import com.selmetec.java.autoreset.PathGenerator.Point2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

public class PathPlanner {
	ParkedPieces geometry=new ParkedPieces();
	
	private static final String TAG = PathGenerator.class.getSimpleName();
	private static final boolean DEBUG =false;	

	private static void log(String msg) {
		if (DEBUG==true){
			System.out.println(TAG+" "+msg);
		}
	}
	
	public static final float[] DIRECTIONS = new float[] { 0, -1f, 1f};

	/*
	 * a piece that is on the target board but not where the current board
	 * wants it is routed to the square it belongs on
	 */
	private List<Point2> routeDisplacedPiece(Position bCurrent, Position bTarget, int piece) {
		ArrayList<int[]> sourceSquares = findSquaresWithPiece(piece, bTarget, bCurrent);
		if (sourceSquares.size() > 0) {
			int[] pair = sourceSquares.get(0);
			int source = pair[0];
			// A pair of 0 and 0 is taken as nothing to move.
			if (source == 0 && pair[1] == 0) {
				return null;
			}
			return computeRoute(bTarget, piece, source, pair[1]);
		}
		return null;
	}

	/*
	 * change from col,row to Point2
	 */
	private Point2 newSquare(boolean convert, float f1, float f2) {
		Point2 ret;
		if (convert){
			ret=new ParkedSquare(f1, f2);	
		}else {
			ret= new BoardSquare(f1, f2);	
		}
		return ret;
		
	}

	// empty square: bring the wanted piece from the board or from the parking area.
	// occupied square: move the piece away unless it is already right
	private List<Point2> pathsForSquare(Position bCurrent, Position bTarget, int cardinal, short[] parkedArray) {
		int piece = bTarget.getStone(cardinal);
		if (piece == 0) {
			int wanted = bCurrent.getStone(cardinal);
			int[] source = findUniqueSource(wanted, bTarget, bCurrent, cardinal, parkedArray);
			if (source != null) {
				return computeRoute(bTarget, wanted, source[0], cardinal);
			}
			return computeDetour(bTarget, wanted, geometry.indexOfPiece(wanted, parkedArray), cardinal,
					parkedArray);
		}
		if (isOccupiedBy(cardinal, bCurrent, piece)) {
			return null;
		}
		return routeDisplacedPiece(bCurrent, bTarget, piece);
	}

	//find out which direction the mover is moving in
	//if moving in one direction, remove repeats
	//if movers change direction in a middle of a path, 
	//find a point in the path where the direction of the path changes
	public List<Point2> mergeCollinear(List<Point2> path) {
		int slopeCount[] = new int[4];
		// Paths with fewer than three points come back unchanged. Otherwise the list is changed in
		// place and the same list is returned.
		if (path.size() >= 3) {
			int i = 0;
			while (i < path.size()) {
				Point2 p1 = path.get(i);
				Point2 p2;
				int j = i + 1;
				if (j < path.size()) {
					p2 = path.get(j);
				} else {
					break;// end of list
				}
				/*
				 * cannot do slope because of vertical and horizontal lines y=mx
				 * +b - y = row x=col
				 */

				int diagonalSlope = diagonalSlope(p1, p2);
				int aDiagonalSlope = antiDiagonalSlope(p1, p2);
				// 99 means the two points are not on that diagonal
				if (diagonalSlope != 99) {
					recordMerge(path, slopeCount, i, p1, 0);

				} else if (aDiagonalSlope != 99) {
					recordMerge(path, slopeCount, i, p1, 1);
				} else if (sharesY(p1, p2)) {
					recordMerge(path, slopeCount, i, p1, 2);
				} else if (sharesX(p1, p2)) {
					recordMerge(path, slopeCount, i, p1, 3);
				}
				i = j;
			}
		}
		

		return path;
	}

	boolean sharesX(Point2 p1, Point2 p2) {
		boolean share = p2.file == p1.file;
		return share;
	}

	boolean sharesY(Point2 p1, Point2 p2) {
		boolean share = p2.rank == p1.rank;
		return share;
	}

	private void recordMerge(List<Point2> path, int slopeCount[], //
			int i, Point2 pathi, int j) {
		
		// Counts how many steps in a row share direction j. At the second such step the point at
		// i, the middle of three collinear points, is removed and the merge starts over. Example:
		// (0,0),(1,1),(2,2) becomes (0,0),(2,2).
		slopeCount[j]++;
		resetOtherCounts(slopeCount, j);// reset all also
		// delete ith, the last one wins
		if (slopeCount[j] == 2) {
			path.remove(i);
			mergeCollinear(path);
		}
	}

	void resetOtherCounts(int slopeCount[],int j){
		for (int ndx=0;ndx<slopeCount.length;ndx++) {
			if (j==ndx) {
				;//don't reset me
			}else {
				slopeCount[ndx] = 0;
			}
		}
	}
	
	/**
	 * Returns diffY when the file and rank differences are equal, otherwise 99. Two equal points
	 * give 0, so a repeated point counts as a diagonal step. Example: (2,3) to (4,5) gives 2.
	 */
	int diagonalSlope(Point2 c1, Point2 c2) {
		int slope = 99;
		float diffX = c2.file - c1.file;
		float diffY = c2.rank - c1.rank;
		if (diffX == diffY) {
			slope = (int) diffY;
		}
		return slope;
	}

	/**
	 * Same as diagonalSlope with the rank difference negated. Example: (2,5) to (4,3) gives 2.
	 */
	int antiDiagonalSlope(Point2 c1, Point2 c2) {
		int slope = 99;
		float diffX = c2.file - c1.file;
		float diffY = c1.rank - c2.rank;
		if (diffX == diffY) {
			slope = (int) diffY;
		}
		return slope;
	}

	int findEmptyNear(Position b, int cardinal ){
		int ret=-1;
		int topOrBottom=0;
		// Above square 32 the search uses squares 40 to 47, otherwise squares 16 to 23. Square 32
		// itself uses 16 to 23. Returns -1 when none of them gives 0 from h.
		if (cardinal>32) {
			topOrBottom=5;
		}else {
			topOrBottom=2;
		}
		//find empty spot in the other rank
		int row=galtetix.Chess.sqiToCol(cardinal);
		int start=0;
		int end=0;
		// A row of 4 or less scans from file 0 upward, any other row from file 7 downward.
		if (row<=4){
			//scan upwards
			start=0;end=7;
		}else if (row>=5){
			//scan downwards
			start=7;end=0;
		}
		
		start=start+(topOrBottom*8);
		end=end+(topOrBottom*8);
		
		if (end>start) {
			for (int i=start;i<=end;i++) {
				if (b.getStone(i)==0) {
					ret=i;
					break;
				}
			}
		}else {
			for (int i=start;i>=end;i--) {
				if (b.getStone(i)==0) {
					ret=i;
					break;
				}
			}
		}
		
		return ret;
	}

	// return an int pair {cardinal, target cardinal}, or null if the piece
	// is nowhere to be taken from
	public int[] findUniqueSource(int piece, Position fromMatrix,
			Position toMatrix, int cardinal, short parkedArray[]) {
		int[] uniqueSource = null;
		ArrayList<int[]> sourceSquares = findSquaresWithPiece(piece,
				fromMatrix, toMatrix);
		// No candidates give null, one is returned as is, and several go to pickNearest.
		if (sourceSquares.size() > 0) {
			if (sourceSquares.size() > 1) {
				uniqueSource = pickNearest(cardinal, sourceSquares,
						piece);
			} else {
				uniqueSource = sourceSquares.get(0);
			}
		}
		return uniqueSource;
	}

	// find nearest source square
	private int[] pickNearest(int cardinal, ArrayList<int[]> sourceSquares, int piece) {
		int[] nearest = null;
		int distance = 0;
		// take the last one on the same row
		if (galtetix.Chess.stoneToPiece(piece) == galtetix.Chess.PAWN) {
			for (int j = 0; j < sourceSquares.size(); j++) {
				int[] proposedPair = sourceSquares.get(j);
				int proposedSquare = proposedPair[0];
				int row = galtetix.Chess.sqiToCol(proposedSquare);
				int cardinalRow = galtetix.Chess.sqiToCol(cardinal);
				if (row == cardinalRow) {
					nearest = proposedPair;
				}
			}
		}

		else if (galtetix.Chess.stoneToPiece(piece) == galtetix.Chess.BISHOP) {
			for (int j = 0; j < sourceSquares.size(); j++) {
				int[] proposedPair = sourceSquares.get(j);
				int proposedSquare = proposedPair[0];
				if (galtetix.Chess.squareColor(proposedSquare) == galtetix.Chess.squareColor(cardinal)) {
					nearest = proposedPair;
				}

			}
		}
		if (nearest == null) {
			// fall back to the smallest Manhattan distance
			for (int j = 0; j < sourceSquares.size(); j++) {
				int[] proposedPair = sourceSquares.get(j);
				int proposedSquare = proposedPair[0];
				
				int c1Row = galtetix.Chess.sqiToCol(cardinal), c1Col = galtetix.Chess.sqiToRow(cardinal);
				int c2Row = galtetix.Chess.sqiToCol(proposedSquare), c2Col = galtetix.Chess.sqiToRow(proposedSquare);

				// Manhattan distance, for example rows 1 and 3 with columns 2 and 5 give 2 + 3 =
				// 5. The strict comparison keeps the earlier of two equally distant candidates.
				int d = Math.abs(c2Row - c1Row) + Math.abs(c2Col - c1Col);

				if (distance == 0) {
					nearest = proposedPair;
					distance = d;
				} else {
					if (d < distance) {
						distance = d;
						nearest = proposedPair;
					}
				}
			}
		}

		return nearest;
		
	}

	// finds all squares holding the piece that are not already where toMatrix
	// has the same piece
	private ArrayList<int[]> findSquaresWithPiece(int piece, Position fromMatrix,
			Position toMatrix) {
		ArrayList<int[]> al = new ArrayList<int[]>();
		for (int cardinal = 0; cardinal < 64; cardinal++) {
			int pieceFrom = fromMatrix.getStone(cardinal);
			int pieceTo = toMatrix.getStone(cardinal);
			// Every pair gets the same second entry: the first square, from 0 up, where toMatrix
			// holds the piece and fromMatrix does not, or -1.
			if (pieceFrom == piece && pieceFrom != pieceTo) {
				int[] pair = new int[2];
				pair[0] = cardinal;
				pair[1] = findTargetSquare(piece, fromMatrix, toMatrix);
				al.add(pair);
			}
		}
		// if no piece
		// al will have length 0!

		return al;
	}

	int findTargetSquare(int piece, Position fromMatrix, Position toMatrix) {
		int targetSquare = -1;
		for (int cardinal = 0; cardinal < 64; cardinal++) {
			if (toMatrix.getStone(cardinal) == piece) {
				// toMatrix.h is destination
				int fromPiece = fromMatrix.getStone(cardinal);
				if (fromPiece != piece) {

					targetSquare = cardinal;
					break;
				}
			}
		}
		return targetSquare;
	}

	public List<Point2> computeRoute(Position b, int p1, int source, int dest) {
		BoardSquare sourceC = new BoardSquare(galtetix.Chess.sqiToRow(source),
				galtetix.Chess.sqiToCol(source));
		BoardSquare destC = new BoardSquare(galtetix.Chess.sqiToRow(dest),
				galtetix.Chess.sqiToCol(dest));
		List<Point2> path = breadthFirstSearch(b, sourceC, destC, DIRECTIONS, null);

		System.out.println("Shortest path for " + sourceC + " end " + destC
				+ " : " + path);

		// The move is written to b, clearing source and then setting dest, so later searches on
		// this board see it. If no path is found and dest is missing or occupied, b is left
		// unchanged.
		if (path != null && path.size() > 0) {
			b.setStone(source, 0);
			b.setStone(dest, p1);
		} else {
			// no path found, use fixed waypoints if the destination is empty
			if (dest > -1 && b.getStone(dest) == 0) {
				b.setStone(source, 0);
				b.setStone(dest, p1);
				path = buildWaypoints(source, dest, false);
			}
		}
		return path;
	}

	/*
	 * path from the parked piece to the destination square
	 */
	public List<Point2> computeDetour(Position fromMatrix, int p1, int parkedIndex,
			int destCardinal, short parkedArray[]) {
		int row = ParkedPieces.parkedRow(parkedIndex);
		int col = ParkedPieces.parkedCol(parkedIndex);
		ParkedSquare sourceC = new ParkedSquare(col, row);
		int destRow = galtetix.Chess.sqiToCol(destCardinal);
		int destCol = galtetix.Chess.sqiToRow(destCardinal);
		BoardSquare destC = new BoardSquare(destCol, destRow);
		// The search runs before the destination and the parked slot are updated. After that, dest
		// gets p1 and the slot is set to 0 whether or not a path was found.
		List<Point2> path = breadthFirstSearch(fromMatrix, sourceC, destC, DIRECTIONS, parkedArray);
		fromMatrix.setStone(destCardinal, p1);
		if (parkedIndex != -1) {
			parkedArray[parkedIndex] = 0;// no piece
		}
		if (path != null && path.size() > 0) {
			fromMatrix.setStone(destCardinal, p1);
		} else {
			path = buildWaypoints(parkedIndex, destCardinal, true);
		}

		return path;
	}

	// puts neighbours on the same rank as the given point first
	static class RowOrderComparator implements Comparator<Point2> {
		private Point2 point;
		public RowOrderComparator(Point2 point) {
			this.point=point;
		}
		
		@Override
		public int compare(Point2 arg0, Point2 arg1) {
			int ret=0;
			if (arg0.rank==point.rank) {
				ret=-1;
			}else if (arg1.rank==point.rank) {
				ret=1;
			}
			return ret;
			
		}

	}

	/**
	 * Returns the points from start to end inclusive. It returns an empty list when end is never
	 * reached or when start equals end, because start is the only key mapped to null.
	 */
	List<Point2> breadthFirstSearch(Position b, Point2 start, Point2 end, float directions[],
			short parkedArray[]) {
		List<Point2> path = new ArrayList<Point2>();
		HashMap<Point2, Point2> visited = new HashMap<Point2, Point2>();
		Queue<Point2> q = new LinkedList<Point2>();// FIFO data structure for
														// opened nodes
		visited.put(start, null); // null means there isn't a previous coord
		q.add(start); // add start as the first node to visit

		while ((q.peek() != null)) { // while there still are nodes to search
			Point2 s = q.poll(); // get the next spot from the FIFO queue
			if (s.equals(end)) { // we found the end of the search path
				break;
			}

			List<Point2> neighbours = neighbours(s, b, directions, parkedArray);

			// update previousMap
			for (Point2 n : neighbours) {
				if (!visited.containsKey(n)) {
					visited.put(n, s);
					q.add(n);
				}
			}
		}

		// walk back from the end until the start, which has no predecessor
		for (Point2 b1 = end; visited.get(b1) != null; b1 = visited.get(b1)) {
			path.add(b1);
		}
		if (path.size() > 0) {
			path.add(start);
		}
		Collections.reverse(path); 

		return path;
	}

	// paths as "rank,file:rank,file|", one per path with more than one point
	public String formatPaths(List<List<Point2>> paths) {
		StringBuilder path = new StringBuilder();
		// The US locale keeps the decimal mark a '.', since ',' already separates rank from file,
		// and "#.##" prints 3.08 as "3.08" and 4.0 as "4".
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		  // there is now a distinction between NumberFormat & DecimalFormat
		  DecimalFormat df=null;
		  if (nf instanceof DecimalFormat) {
		      df = (DecimalFormat) nf;
		      df.applyPattern("#.##");
		  } else {
		      df = new DecimalFormat("#.##");
		    
		  }
		StringBuilder temp1 = new StringBuilder();
				
		for (int j = 0; j < paths.size(); j++) {
			List<Point2> path1 = paths.get(j);
			adjustFinalPoint(path1);
			if (path1.size() > 1) {
				// Each point is written as rank, comma, file; the k++ and k-- pair only peeks
				// ahead to choose ':' between points or '|' after the last one, so three points
				// give "r,f:r,f:r,f|".
				for (int k = 0; k < path1.size(); k++) {
					BoardSquare p = (BoardSquare)path1.get(k);
					temp1.append(df.format(p.rank));
					temp1.append(',');
					temp1.append(df.format(p.file));
					
					k++;
					if (k == path1.size()) {
						temp1.append('|');
						path.append(temp1.toString());
						temp1.delete(0, temp1.length());
					} else {
						temp1.append(':');
					}
					k--;
				}
			}
		}
		return path.toString();
	}

	// nudge the end point a little further in the direction of the last step
	public void adjustFinalPoint(List<Point2> rawPath) {
		System.out.println("paths = "+rawPath);
		float target_x=0;
		float target_y=0;
		
		float lastPointRank = rawPath.get(rawPath.size()-2).rank;
		float lastPointFile = rawPath.get(rawPath.size()-2).file;

		float endPointRank=rawPath.get(rawPath.size()-1).rank;
		float endPointFile=rawPath.get(rawPath.size()-1).file;

		if (endPointRank>lastPointRank && endPointFile>lastPointFile) {
			target_y=1;
			target_x=1;
			
		}
		else if (endPointRank>lastPointRank && endPointFile<lastPointFile) {
			target_y=1;
			target_x=-1;
			
		}
		else if (endPointFile>lastPointFile && endPointRank<lastPointRank) {
			target_y=-1;
			target_x=1;
			
		}
		
		else if (endPointFile<lastPointFile && endPointRank<lastPointRank) {
			target_y=-1;
			target_x=-1;
			
		}
		
		else if (endPointFile==lastPointFile && endPointRank>lastPointRank) {
			target_y=1;
			target_x=0;
			
		}
		else if (endPointFile==lastPointFile && endPointRank<lastPointRank) {
			target_y=-1;
			target_x=0;
			
			
		}
		else if (endPointFile<lastPointFile && endPointRank==lastPointRank) {
			target_y=0;
			target_x=-1;
			
		}
		else if (endPointFile>lastPointFile && endPointRank==lastPointRank) {
			target_y=0;
			target_x=1;
			
		}
		else {
			;//same
		}
		// The offset is 0.5/6.25 = 0.08, so an end point (3,4) reached from (2,3) becomes
		// (3.08,4.08). This needs at least two points in the path.
		float offset = 0.5f/6.25f;
		float newEndPointFile=endPointFile+(offset*target_x);
		float newEndPointRank=endPointRank+(offset*target_y);
		float testX = rawPath.get(rawPath.size()-1).file % 1;
		float testY = rawPath.get(rawPath.size()-1).rank % 1;
		// Only a whole-numbered end point or a ParkedSquare is nudged, and it is replaced by a
		// BoardSquare; a half-square end point is left as it is.
		if ((testX==0 && testY==0)
				|| rawPath.get(rawPath.size()-1) instanceof ParkedSquare) {
		
		BoardSquare square = new BoardSquare(newEndPointFile, newEndPointRank);
		rawPath.set(rawPath.size()-1, square);
		}
	}

	// for an empty square find what piece would go there and find where the
	// piece is to compute the
	// [source] + full path to [dest]
	public List<List<Point2>> computePaths(String sTo) {
		int currentCardinal = 0;

		// bTarget is the working board, and every route found changes it. The fixed order is
		// squares 0 to 4, then 7, 6 and 5, then refill and correct squares 0 to 7. The same
		// pattern follows for 56 to 63, then 8 to 15 and 48 to 55, then any square left empty in 0
		// to 15 or 48 to 63.
		Position bCurrent = Position.startPosition();
		Position bTarget = new Position(sTo);
		short parkedArray[]=geometry.buildParkedArray(bTarget);
		
		List<List<Point2>> paths = new ArrayList<List<Point2>>();// a path
																		// for
																		// each

		processSquares(bCurrent, bTarget, paths,0, 4, parkedArray);
		processSquares(bCurrent, bTarget, paths,7, 7, parkedArray);
		processSquares(bCurrent, bTarget, paths,6, 6, parkedArray);
		processSquares(bCurrent, bTarget, paths,5, 5, parkedArray);
		while (true ) {
			currentCardinal=findEmptyInRange(bTarget,0,7);
			if (currentCardinal !=-1) {
				processSquares(bCurrent, bTarget, paths,currentCardinal, currentCardinal, parkedArray);
			}else {
				break;//no more to process
			}
		}
		collectUnmovedSquares(bCurrent, bTarget, parkedArray, paths,0, 7);
		
		
		// 56 to 63
		processSquares(bCurrent, bTarget, paths,56, 60, parkedArray);
		processSquares(bCurrent, bTarget, paths,63, 63, parkedArray);
		processSquares(bCurrent, bTarget, paths,62, 62, parkedArray);
		processSquares(bCurrent, bTarget, paths,61, 61, parkedArray);
		while (true ) {
			currentCardinal=findEmptyInRange(bTarget,56,63);
			if (currentCardinal !=-1) {
				processSquares(bCurrent, bTarget,paths, currentCardinal, currentCardinal, parkedArray);
			}else {
				break;//no more to process
			}
		}
		
		collectUnmovedSquares(bCurrent, bTarget, parkedArray, paths,56, 63);

		// 8 to 15
		processSquares(bCurrent, bTarget, paths, 8, 15, parkedArray);
		
		// 48 to 55
		processSquares(bCurrent, bTarget, paths,48, 55, parkedArray);
		
		boolean done=false;
		while (!done ) {
			currentCardinal=findEmptySquare(bTarget,parkedArray);
			if (currentCardinal !=0) {// 0 means none found
				processSquares(bCurrent, bTarget, paths,currentCardinal, currentCardinal, parkedArray);
			}else {
				done=true;//no more to process
			}
		}
		
		for (List<Point2> path: paths){
		}
		
		return paths;
		
	}

	void processSquares(Position bCurrent, Position bTarget,
			List<List<Point2>> paths, int from, int to,short[] parkedArray) {
		// Both ends of the range are included, and a route is kept only when it has at least one
		// point.
		for (int currentCardinal=from;currentCardinal<=to;currentCardinal++) {
			List<Point2> path = pathsForSquare(bCurrent, bTarget, currentCardinal,parkedArray);
			

			if (path != null && path.size() > 0) {
				List mergedPath = mergeCollinear(path);
				log("\n\nfinal merged paths " + mergedPath);
				paths.add(mergedPath);
			}
		}
	}

	// moves pieces that differ from the wanted board to an empty square
	// nearby and then refills the empty squares of the range
	public void collectUnmovedSquares(Position b, Position t, short[] parkedArray, List<List<Point2>> paths, int fromRank,int toRank) {
		findFirstDifference(t, b, fromRank, toRank);
		while (true) {
			// Each pass moves the piece on the first differing square to a square chosen by
			// findEmptyNear, then refills every square in the range where h gives 0.
			int differenceSquare = findFirstDifference(t, b, fromRank, toRank);
			if (differenceSquare > -1) {
				int emptySquareNearDiff = findEmptyNear(t,
						differenceSquare);
				if (emptySquareNearDiff == -1) {
					return;// no empty square to move the piece to
				}

				int p1 = t.getStone(differenceSquare);
				List<Point2> rawMvNear = buildWaypoints(differenceSquare,
						emptySquareNearDiff, false);

				paths.add(rawMvNear);
				t.setStone(differenceSquare, 0);
				t.setStone(emptySquareNearDiff, p1);  
				
				while (true) {
					int currentCardinal=findEmptyInRange(t,fromRank,toRank);
					if (currentCardinal !=-1) {
						processSquares(b, t, paths,currentCardinal, currentCardinal, parkedArray);
					}else {
						break;//no more to process
					}
				}
			}else {
				//no differences, stop
				return;
			}
		}

	}
	
	
	/**
	 * Sizes are joined by '|', so paths of 5 and 3 points give "5|3". Paths with a single point
	 * are skipped.
	 */
	public String formatPathLengths(List<List<Point2>> paths) {
		StringBuilder path = new StringBuilder();
		for (int j = 0; j < paths.size(); j++) {
			List<Point2> path1 = paths.get(j);
			if (path1.size() > 1) {
					path.append(path1.size());
					path.append('|');
			}
		}
		if (path.length()>0) {
			path.deleteCharAt(path.length()-1);//get rid of last |
		}
		return path.toString();
	}	
	
	/**
	 * Worked example, file 1 rank 1 to file 4 rank 5: (1,1), (1.5,1.5), (1.5,4.5), (3.5,4.5),
	 * (4,5). The inner points sit on the half-square lines between squares.
	 */
	public List<Point2> buildWaypoints(int source, int dest, boolean isHome) {
		// source could be parked or on the board
		int destRank = galtetix.Chess.sqiToCol(dest);
		int destFile = galtetix.Chess.sqiToRow(dest);
		int sourceRank = 0;
		int sourceFile = 0;

		if (isHome == true)// src
		{
			sourceFile = ParkedPieces.parkedCol(source);
			sourceRank = ParkedPieces.parkedRow(source);
		} else {
			sourceRank = galtetix.Chess.sqiToCol(source);
			sourceFile = galtetix.Chess.sqiToRow(source);
		}

		float nextPointFile = 0;
		float nextPointRank = 0;

		List<Point2> rawPath = new ArrayList<Point2>();
		Point2 point = newSquare(isHome, sourceFile, sourceRank);
		
		rawPath.add(point);
		
		// waypoints run along the lines between squares
		if (sourceFile < destFile) {
			nextPointFile = Math.min(sourceFile, destFile);
			nextPointFile = nextPointFile + 0.5f;

		} else {
			if (sourceFile == destFile) {
			// On the same file the line to the right is used, except on file 7, where the line to
			// the left keeps the point within the board.
			if (sourceFile!=7){
				nextPointFile=sourceFile+0.5f;
			}else {
				nextPointFile=sourceFile-0.5f;
				
			}}else {
			nextPointFile = Math.max(sourceFile, destFile);
			nextPointFile = nextPointFile - 0.5f;}
		}
		
		if (sourceRank < destRank) {
			nextPointRank = sourceRank;
		    nextPointRank=nextPointRank+0.5f;
		}else {
			nextPointRank = sourceRank;
			nextPointRank=nextPointRank-0.5f;
			
		}

		log("next row "+nextPointFile+"" +" col " +""+nextPointRank );
		point = newSquare(isHome, nextPointFile, nextPointRank);
		log("next coord "+point);
		rawPath.add(point);
		
		
		// The extra corner along the rank is added only when both rank and file differ by more
		// than one.
		if ((Math.abs(sourceRank - destRank)>1)&&(Math.abs(sourceFile-destFile)>1)){
			// only when multiple squares away
			if (sourceRank<destRank) {
				nextPointRank=Math.max(sourceRank,destRank);
				nextPointRank=nextPointRank-0.5f;
		}else {
			nextPointRank=Math.min(sourceRank,destRank);
			nextPointRank=nextPointRank+0.5f;
		}
		point = newSquare(isHome, nextPointFile, nextPointRank);
		rawPath.add(point);}
		
		
		if (sourceFile < destFile) {
			// 2nd to last point should be next to dest file
			nextPointFile = Math.max(nextPointFile, destFile);
			nextPointFile=nextPointFile-0.5f;
		} else {
			if (sourceFile == destFile) {
				if (sourceRank < destRank) {
					nextPointRank = Math.max(nextPointRank, destRank);
					nextPointRank=nextPointRank-0.5f;
				} else {
					nextPointRank = Math.min(nextPointRank, destRank);
					nextPointRank=nextPointRank+0.5f;
				}
			} else {
				nextPointFile = Math.min(nextPointFile, destFile);
				nextPointFile = nextPointFile + 0.5f;
			}
		}
		
		Point2 s2 = rawPath.get(rawPath.size()-1);
		
		
		BoardSquare s3 = new BoardSquare(s2.file,s2.rank);
		newSquare(isHome, nextPointFile, nextPointRank);
		// If the next point would equal the last one added, both coordinates move half a square
		// further toward the destination so no point repeats.
		if (s3.rank==nextPointRank && s3.file==nextPointFile) {
			//that is its the same point
			if (sourceFile < destFile) {
				nextPointFile = Math.max(nextPointFile, destFile);
				nextPointFile=nextPointFile-0.5f;
			} 
			
			if (sourceRank < destRank) {
					nextPointRank = Math.max(nextPointRank, destRank);
					nextPointRank=nextPointRank-0.5f;
			} else {
					nextPointRank = Math.min(nextPointRank, destRank);
					nextPointRank=nextPointRank+0.5f;
			}
		}
		point = newSquare(isHome, nextPointFile, nextPointRank);
		rawPath.add(point);
		// add the final point itself
		point = newSquare(isHome, destFile, destRank);
		rawPath.add(point);

		return rawPath;
	}

	/**
	 * fromRank and toRank are square numbers, both inclusive, and -1 means the boards agree on all
	 * of them.
	 */
	int findFirstDifference(Position bt, Position br, int fromRank, int toRank) {
		int differenceSquare=-1;
		for (int currentCardinal=fromRank;currentCardinal<=toRank;currentCardinal++) {
			int pt = bt.getStone(currentCardinal);
			int pb = br.getStone(currentCardinal);

			if (pt != pb) {
				differenceSquare = currentCardinal;
				break;
			}
		}
		return differenceSquare;
	}

	int findEmptyInRange(Position bt, int fromRank, int toRank){
		int currentCardinal = fromRank;
		int emptySquare=-1;
		while (currentCardinal <=toRank) {
			int pt = bt.getStone(currentCardinal);
			if (pt == 0) {
				emptySquare=currentCardinal;
				break;
			}
			currentCardinal++;
		}
		return emptySquare;
	}

	// first empty square in the two upper or two lower ranks, 0 if none
	private int findEmptySquare(Position bt,short[] parkedArray ) {
		// Squares 0 to 15 are checked before 48 to 63.
		for (int currentCardinal = 0; currentCardinal <= 15; currentCardinal++) {
			if (bt.getStone(currentCardinal) == 0) {
				log("found empty square at " + currentCardinal);
				return currentCardinal;
			}
		}
		for (int currentCardinal = 48; currentCardinal <= 63; currentCardinal++) {
			if (bt.getStone(currentCardinal) == 0) {
				log("found empty square at " + currentCardinal);
				return currentCardinal;
			}
		}
		return 0;
	}

	boolean isOccupiedBy(int source, Position fromMatrix, int piece) {
		boolean occupied = fromMatrix.getStone(source) == piece;
		return occupied;
	}

	public ArrayList<Point2> neighbours(Point2 start, Position b,
			float directions[], short parkedArray[]) {
		ArrayList<Point2> neighbours = new ArrayList<Point2>();
		for (float f1 : directions) { 
		     for (float f2 : directions) {
		        	float s_f=start.file+f1;
		        	float s_r=start.rank+f2;
		        	if (s_f == start.file && s_r==start.rank) {
		        		;//no change
		        	}
		        	/*
		        	 * just off the board vertically lie the parking areas
		        	 */
		        	else if ( (s_r==-1 || s_r==8) && s_f<8 && parkedArray!=null) {
		        		
		        		if ( ParkedPieces.isOnBoard(s_f, s_r) &&
		        					ParkedPieces.isBlocked(parkedArray, s_f, s_r)==false) {
	    					neighbours.add(new ParkedSquare(s_f, s_r));
	    				}
		        	}else  if ( BoardSquare.isOnBoard(s_f, s_r)) {
		        		// isFreeCoord is false for any fractional coordinate, so half-square
		        		// points are never candidates. A whole-numbered point is added only when
		        		// K is false for its square (no piece on it).
		        		if (this.isFreeCoord(b,s_f, s_r)) {
		        			neighbours.add(newSquare(false, s_f, s_r));
		        		}
				}
			
		     }
		}
		// The enqueue order decides which of several equally short paths the search keeps, and
		// this comparator puts same-rank neighbours ahead.
		Collections.sort(neighbours, new RowOrderComparator(start));
		return neighbours;
	}

	private boolean isFreeSquare(Position b, int f, int r) {
		int sq = galtetix.Chess.colRowToSqi(r,f);
		boolean ret = false;
		if (sq >= 0 && sq < 64) {
			ret = !b.isOccupied(sq);
		} else {
			// A square number outside 0..63 counts as free.
			ret = true;
		}
		return ret;
	}
	
	//only care about board pieces
	private boolean isFreeCoord(Position b ,float f, float r) {
		boolean ret=false;
		if (f%1==0 && r%1==0){
			ret=isFreeSquare(b,(int)f, (int)r);
		}
		return ret;
	}

}
