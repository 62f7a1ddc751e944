/*
 * Unchecked exception for client errors that can carry the login failure behind it.
 */
package com.dorvolio.live.client;

public class ClientException extends RuntimeException {
	/**
	 * Stays null when a constructor without a login failure is used.
	 */
	private com.dorvolio.live.client.connection.LoginFailure connection;

	public ClientException(String message) {
		super(message);
	}

	public ClientException(String message
			, com.dorvolio.live.client.connection.LoginFailure connection) {
		super(message);
		this.connection = connection;
	}

	public ClientException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public ClientException(String message, Throwable throwable, com.dorvolio.live.client.connection.LoginFailure connection) {
		super(message, throwable);
		this.connection = connection;
	}
}
