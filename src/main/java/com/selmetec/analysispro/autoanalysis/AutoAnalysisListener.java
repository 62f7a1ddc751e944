/*
 * Callbacks an automatic game analysis raises as it starts, progresses, updates the game and ends.
 */
package com.selmetec.analysispro.autoanalysis;

public interface AutoAnalysisListener {

	void startAnalysis();

	void onProgress(int totalMoves, int remainingMoves);
	void onAnalysisFinished(int validationState);

	void onGameUpdate(galtetix.game.Game game);

	void onAnalysisStopped();
}
