package com.dorvolio.live.client.examine;

import com.dorvolio.live.client.ClientFeature;

/**
 * Identifies examination manager interface.
 */
public interface ExamineManager extends ClientFeature<ExamineListener> {
	/**
	 * Returns the examine with the given identifier.
	 *
	 * @param id examine identifier
	 */
	Examine getExamine(Long id);

	/**
	 * Called when examine is removed
	 *
	 * @param id examine identifier
	 */
	void onExamineRemoved(Long id);

	/**
	 * Resets given examine
	 * @param id examine to reset
	 * @param cancelConnection cancel flag
	 * @param silentReset reset without notification
	 */
	void resetExamine(Examine id, Boolean cancelConnection, Boolean silentReset);
}
