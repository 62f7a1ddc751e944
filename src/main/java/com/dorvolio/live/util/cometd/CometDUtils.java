/*
 * Helpers for CometD code: one puts a value into a map only when it is present. The other renders
 * a Bayeux message as a readable multi-line dump for logging.
 */
package com.dorvolio.live.util.cometd;

import com.dorvolio.live.util.Utils;

import java.util.Map;

import org.cometd.bayeux.Message;

public class CometDUtils extends Utils {

	/**
	 * A null value leaves any existing entry under that name in place.
	 */
	public static void addIfNotNull(Map<String, Object> data, String name, Object value) {
        if (value != null) {
            data.put(name, value);
        }
    }

    /**
     * nl separates the lines, and nested maps are indented by passing nl plus two spaces to
     * Utils.mapToString. Missing advice, data, data map or ext print as "null". When
     * includeStackTrace is set, a stack trace string joined with newline-tab is appended after the
     * closing brace.
     */
    public static String messageToString(Message message, String nl, boolean includeStackTrace) {

        return nl + "Message" + nl +
                "{" + nl +
                "  class          = " + message.getClass().getName() + nl +
                "  id             = " + message.getId() + nl +
                "  isMeta         = " + message.isMeta() + nl +
                "  isPublishReply = " + message.isPublishReply() + nl +
                "  isSuccessful   = " + message.isSuccessful() + nl +
                "  clientId       = " + message.getClientId() + nl +
                "  channel        = " + message.getChannel() + nl +
                "  channelId      = " + message.getChannelId() + nl +
                "  advice         = " + (message.getAdvice() != null ? Utils.mapToString(message.getAdvice(), nl + "  ") : null) + nl +
                "  data.class     = " + (message.getData() != null ? message.getData().getClass().getName() : null) + nl +
                "  data           = " + message.getData() + nl +
                "  dataAsMap      = " + (message.getDataAsMap() != null ? Utils.mapToString(message.getDataAsMap(), nl + "  ") : null) + nl +
                "  JSON           = " + message.getJSON() + nl +
                "  ext            = " + (message.getExt() != null ? Utils.mapToString(message.getExt(), nl + "  ") : null) + nl +
                "}" +
                (includeStackTrace ? nl + "StackTrace: " + Utils.stackTraceToString("\n\t") : "");
    }
}
