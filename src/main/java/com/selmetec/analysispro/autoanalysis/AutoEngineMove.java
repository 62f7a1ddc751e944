/*
 * Holds one engine result for a position, with one slot per multi-PV line in parallel arrays for
 * moves, centipawn scores and mate distances, plus the display text, depth, FEN and flags for book
 * move, mate and stalemate. Index i of each array refers to the same line.
 */
package com.selmetec.analysispro.autoanalysis;

import java.util.Arrays;

public class AutoEngineMove {
	public float[] centiPawns;
	public String[] moves;
	public String displayEval, depth, fen;
	public int[] mateIn;
	public boolean isBookMove, isMate, isStaleMate;

	@Override
	public String toString() {
		return "AutoEngineMove{" +
				"moves=" + Arrays.toString(moves) +
				", centiPawns=" + Arrays.toString(centiPawns) +
				", displayEval='" + displayEval + '\'' +
				", mateIn=" + Arrays.toString(mateIn) +
				", depth='" + depth + '\'' +
				", fen='" + fen + '\'' +
				", isBookMove=" + isBookMove +
				", isMate=" + isMate +
				", isStaleMate=" + isStaleMate +
				'}';
	}

	/**
	 * All three arrays get maxMultiPv slots and never change size afterwards. displayEval and
	 * depth stay null until reset is called.
	 */
	public AutoEngineMove(int maxMultiPv) {
		centiPawns = new float[maxMultiPv];
		mateIn = new int[maxMultiPv];
		moves = new String[maxMultiPv];
		clearEvaluations();
	}

	/**
	 * Clears every field so the object can be reused for the next position.
	 */
	public void reset() {
		clearEvaluations();
		displayEval = "";
		depth = "";
		fen = null;
		isBookMove = false;
		isMate = false;
		isStaleMate = false;
	}
	public void clearEvaluations() {
		// The moves array is replaced with a new one of the same length, all null. The score
		// arrays are cleared in place.
		moves = new String[moves.length];

		for(int i = 0;i < centiPawns.length ; i++) {
			// NaN marks a line that has no score yet. A mate distance of 0 means no mate.
			centiPawns[i] = Float.NaN;
			mateIn[i] = 0;
		}
	}
}
