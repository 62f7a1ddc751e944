package com.dorvolio.live.client;

/**
 * Unchecked exception. The login failure stays null unless it is passed to a constructor.
 */
public class ClientException extends RuntimeException {
	private com.dorvolio.live.client.connection.LoginFailure connection;

	public ClientException(String str) {
		super(str);
	}

	public ClientException(String str
			, com.dorvolio.live.client.connection.LoginFailure connection) {
		super(str);
		this.connection = connection;
	}

	public ClientException(String str, Throwable throwable) {
		super(str, throwable);
	}

	public ClientException(String str, Throwable throwable, com.dorvolio.live.client.connection.LoginFailure connection) {
		super(str, throwable);
		this.connection = connection;
	}
}
