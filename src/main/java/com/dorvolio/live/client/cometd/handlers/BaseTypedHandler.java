/*
 * Holds the command type and optional sub-type key shared by typed handlers, and gives subclasses
 * a helper that reads a message's "codemessage" entry.
 */
package com.dorvolio.live.client.cometd.handlers;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.common.ServerMessageCode;

import java.util.Map;

public abstract class BaseTypedHandler implements TypedHandler {
	private final CommandType type;
	private final String subType;

	protected BaseTypedHandler(CommandType type) {
		this(type, null);
	}

	protected BaseTypedHandler(CommandType type, String subType) {
		this.type = type;
		this.subType = subType;
	}

	@Override
	public CommandType getType() {
		return type;
	}

	/**
	 * A non-null string that fromKey maps to null is reported to the client's error listeners with
	 * a null cause. A missing entry is never reported. The fromKey result is returned in both
	 * cases.
	 */
	protected ServerMessageCode parseCodeMessage(Map map, CometDClientFacade client) {
		String codeMessageStr = (String)map.get("codemessage");
		ServerMessageCode result = ServerMessageCode.fromKey(codeMessageStr);
		if(codeMessageStr != null && result == null) {
			client.notifyErrorListeners("Unknown CodeMessage: " + client.getUsername() + ", codeMessage=" + codeMessageStr, null);
		}
		return result;
	}

	public String getSubType() {
		return subType;
	}
}
