/*
 * Names the kinds of error passed to ErrorListener.onTypedError.
 */
package com.dorvolio.live.client.error;

public enum ErrorType {
	ReconnectNone,
	OnTransportFailureDebug,
	ConnectSendMetaHandshakeDebug,
	SetUserOnHandshake,
	ErrorOnMessagePublishCallback,
	NullAuthkeyOnHandshake
}
