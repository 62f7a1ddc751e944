/*
 * Converts an integer grid into a Position and computes a path from one cleared square.
 * buildPosition reads rows 7 down to 0, so row 7 fills squares 0 to 7, and findCoordinates uses
 * the same square numbering.
 */
package com.calberia;

import galtetix.position.Position;
import com.selmetec.java.autoreset.PathGenerator;

import java.util.List;

public class BoardSetup {
	public final static float[] SIGNS = new float[] {0, -1, 1};

	PositionEncoder encoder = new PositionEncoder();
	
	public static Position buildPosition(int[][] composite) {
		
        int square = 0;
		Position engine = new Position(false);
		
		for (int row = 7; row >= 0; row--)
			for (int  col = 0; col < composite[row].length; col++) {				
				if (composite[row][col] == -10) engine.setStone(square, -5);
				else if (composite[row][col] == -20) engine.setStone(square, 5);
				else engine.setStone(square, 0);
				
				square++;
			}

		return engine;
	}

	public List<PathGenerator.Point2> findCoordinates(int row, int col, Position engine) {

		// Equals 56 - 8*row + col, matching buildPosition's order: row 7, col 0 gives 0; row 0,
		// col 0 gives 56.
		int index = 64 - row * 8 - (8 - col);
		engine.setStone(index, 0);
		short[] encoded = new PositionEncoder().encode(engine);
		int upperLimit = 15 - engine.countPieces(5, 0);
		PathGenerator generator = new PathGenerator();
		List<PathGenerator.Point2> cords = generator.generatePath(engine, index, -5, upperLimit, encoded);
		System.out.println(" corrdinates = " + cords);
		return cords;
	}
}
