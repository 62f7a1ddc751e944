/*
 * Shared constants: a global logger, and a protocol version read from a resource bundle.
 */
package com.dorvolio.live.client;

import com.dorvolio.live.tools.log.Logger2;

import java.util.ResourceBundle;

public interface ClientConstants {
	// Global logger
    Logger2 logger = Logger2.forName(ClientConstants.class.getPackage().getName() + ".GlobalLogger");

    /**
     * Loaded when the interface is first initialized. A missing bundle or key makes that
     * initialization fail.
     */
    ResourceBundle resourceBundle = ResourceBundle.getBundle("com.dorvolio.live.client.lcc");
	String protocolVersion = resourceBundle.getString("live.chess.client.versionInfo.protocolVersion");
}
