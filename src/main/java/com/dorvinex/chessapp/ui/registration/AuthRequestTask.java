/*
 * Sends one email/password login through `GameServerApi.loginUser` on a background thread, then
 * tells the listener on the main thread that it finished. An `IOException` is logged and yields a
 * null result. The listener is called either way and is not given the `ErrorResponse`.
 */
package com.dorvinex.chessapp.ui.registration;

import android.os.AsyncTask;

import com.selmetec.util.GameServerApi;
import com.quatelio.selmetec.model.AuthRequest;
import com.quatelio.selmetec.model.ErrorResponse;

import java.io.IOException;

public class AuthRequestTask extends AsyncTask<Void, Void, ErrorResponse> {
	private final String email;
	private final String password;
	private final AuthRequest authRequest;
	/**
	 * Package-visible and may be null; `onPostExecute` checks before calling it.
	 */
	AuthRequestListener listener;

	public AuthRequestTask(String email, String pw, AuthRequestListener listener, AuthRequest authRequest) {
		this.email = email;
		this.password = pw;
		this.authRequest = authRequest;
		this.listener = listener;
	}

	@Override
	protected ErrorResponse doInBackground(Void... params) {
		try {
			ErrorResponse response = GameServerApi.loginUser(email, password, authRequest);
			return response;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ErrorResponse errorResponse) {
		super.onPostExecute(errorResponse);
		if (listener != null)
			listener.onRequestFinished();
	}

	public interface AuthRequestListener {
		void onRequestFinished();
	}
}
