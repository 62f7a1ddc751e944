package com.dorvinex.common.ui;

/**
 * Callback for the positive and negative buttons of a dialog.
 */
public interface DialogClickListener
{
	/**
	 * Invoked when the user taps the "positive" button.
	 */
	void onPositiveClick(int dialogId);

	/**
	 * Invoked when the user taps the "negative" button.
	 */
	void onNegativeClick(int dialogId);
}
