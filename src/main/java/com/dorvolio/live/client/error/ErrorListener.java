package com.dorvolio.live.client.error;

import com.dorvolio.live.client.ClientListener;

public interface ErrorListener extends ClientListener {

	/**
	 * Called on an error of a known type.
	 *
	 * @param type error type
	 * @param message error message
	 * @param throwable actual exception
	 */
	void onTypedError(ErrorType type, String message, Throwable throwable);

	/**
	 * Counterpart of onTypedError, for failures reported without an ErrorType.
	 */
	void onFailure(String message, Throwable throwable);
}
